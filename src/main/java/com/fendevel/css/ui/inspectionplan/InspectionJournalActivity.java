/*
 * Shows a month calendar above a paged list of inspection plans for the chosen day, and lets the
 * plan's creator delete plans that are not finished. onCreate works out today's date and its
 * calendar cell, then getData fetches page 1 from the plan endpoint. setData rebuilds the row list
 * as a calendar row, a count row and one row per plan, and installs a fresh adapter. A calendar
 * tap resets paging and refetches. Load-more appends later pages through addData. Shared state:
 * patrolList, selectEntities, pageIndex and requestGeneration, changed on the main thread by the
 * view callbacks and, via getData and delete, by the HTTP callbacks.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.InspectionPlanListBean;
import com.fendevel.css.qhjbean.SelectEntity;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.newcalendar.ClickDataListener;
import com.fendevel.css.view.newcalendar.NewCalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检计划
 */
public class InspectionJournalActivity extends BaseActivity implements OnMoreListener {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Replaced with a new instance on every setData call, so code holding an old reference must
     * re-read this field.
     */
    private LightFragmentAdapter lightFragmentAdapter;
    /**
     * Adapter rows: index 0 is the calendar, index 1 the count, and plan rows start at index 2, in
     * the same order as patrolList.
     */
    private List<SelectEntity> selectEntities;
    /**
     * View types stored in each SelectEntity and returned by getItemViewType; they choose the
     * layout and holder in onCreateViewHolder.
     */
    private static final int JOURNAL_TITLE = 1;
    private static final int CONTENT_DATA = 2;
    private static final int JOURNAL_COUNT = 3;
    private String token;
    /**
     * Number of the last page requested; 0 means none yet, because getData increments it before
     * sending.
     */
    private int pageSize = 20;
    private int pageIndex;
    /**
     * Bumped on each date click so responses from requests for an earlier date are ignored.
     */
    private int requestGeneration;
    /**
     * Every plan loaded so far for the selected day, in page order; its size drives the count row
     * and the load-more check.
     */
    private List<InspectionPlanListBean.PatrolBean> patrolList = new ArrayList<>();
    private InspectionPlanListBean inspectionPlanListBean;
    private String startTime;
    private String userId;
    /**
     * Selected date with a 1-based month. It is handed back to the calendar each time the calendar
     * row is bound.
     */
    private int currentYear, currentMonth, currentDay;
    private boolean isFirst = true;
    /**
     * Calendar cell of the selected day; -1 until onCreate computes it.
     */
    private int mPosition = -1;
    private String project_group_id;

    /**
     * Order matters: fetchIntent must fill project_group_id, userId and token, and setListener
     * must set the layout manager, before the first getData builds the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inspection_journal, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        // The first eleven characters of the current time are parsed as yyyy年MM月dd日, so only the
        // date part is used; the timestamp becomes a string for the start_time query.
        startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 11), "yyyy年MM月dd日") + "";
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日");
        int dayOfWeek = 0;
        try {
            // The first eight characters give year and month, and 01日 is added to get the first
            // day of this month.
            Date date = format.parse(TimeTools.getCurTime().substring(0, 8) + "01日");
            c.setTime(date);
            // DAY_OF_WEEK counts from Sunday as 1, so after subtracting 1 this is 0 for Sunday
            // through 6 for Saturday. On a parse failure it stays 0.
            dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero-based cell of today, counting from the first week's Sunday: if the month starts on
        // a Wednesday (3) and today is the 10th, this gives 10 + 3 - 1 = 12.
        mPosition = currentDay + dayOfWeek - 1;
        getData(startTime);
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /***
     * 巡检计划列表
     */
    private void getData(String startTime) {
        // Requests page pageIndex + 1 of the plans for startTime. The token is read again from
        // SpUtils here rather than taken from the field.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolPlans;
        // Incremented before the send so the request carries the new page; every failure path
        // decrements it again, so the same page is asked for next time.
        ++pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (!TextUtils.isEmpty(project_group_id)) {
            params.addQueryStringParameter("project_group_id", project_group_id);//项目编号
        }
        params.addQueryStringParameter("status", "-1");
        params.addQueryStringParameter("pageIndex", pageIndex + "");//页码
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("start_time", startTime);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在加载");
        dialog.show();
        // Captured so the callbacks can tell whether another date was tapped while this request
        // was in flight.
        final int generation = requestGeneration;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // A stale failure changes nothing, so pageIndex, which the date tap has already
                // reset to 0, is not decremented again.
                if (generation != requestGeneration) {
                    return;
                }
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                superRecyclerView.setLoadingMore(false);
                // Failures in onSuccess and here step pageIndex back, so the page is retried on
                // the next load.
                --pageIndex;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (generation != requestGeneration) {
                    return;
                }
                Log.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The success body is a wrapper whose msg field holds the JSON payload parsed
                    // into InspectionPlanListBean; errcode is compared as the string "200".
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        inspectionPlanListBean = JsonUtils.ToGson(msg, InspectionPlanListBean.class);
                        // If the total is zero, the list is cleared and only the calendar and
                        // count rows are shown.
                        if (inspectionPlanListBean.totalRecorder > 0) {
                            // Page 1 rebuilds the rows and the adapter; later pages only append to
                            // both lists.
                            if (pageIndex == 1) {
                                patrolList.clear();
                                patrolList.addAll(inspectionPlanListBean.patrolPlans);
                                setData();
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                patrolList.addAll(inspectionPlanListBean.patrolPlans);
                                addData();
                                lightFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Clears plans that belong to the previously selected day.
                            patrolList.clear();
                            setData();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                        // A non-200 errcode shows msg in the toast and lets the page be requested
                        // again.
                        --pageIndex;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                    --pageIndex;
                }
            }
        });
    }

    /**
     * Appends just the newly received page to selectEntities as plan rows, matching what was
     * already added to patrolList. It needs the row list that setData built for page 1.
     */
    private void addData() {
        if (inspectionPlanListBean.patrolPlans != null && inspectionPlanListBean.patrolPlans.size() > 0) {
            for (int i = 0; i < inspectionPlanListBean.patrolPlans.size(); i++) {
                SelectEntity selectEntity = new SelectEntity();
                selectEntity.setType(CONTENT_DATA);
                selectEntity.setObject(inspectionPlanListBean.patrolPlans.get(i));
                selectEntities.add(selectEntity);
            }
        }
        lightFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a new row list with the calendar and count rows, adds a row for each loaded plan, and
     * installs a new adapter, so callers need not notify. The calendar row is rebound with the
     * stored date.
     */
    private void setData() {
        selectEntities = new ArrayList<>();
        SelectEntity journalSelect = new SelectEntity();
        journalSelect.setType(JOURNAL_TITLE);
        selectEntities.add(journalSelect);

        SelectEntity countSelect = new SelectEntity();
        countSelect.setType(JOURNAL_COUNT);
        selectEntities.add(countSelect);

        // With no plans, the list still shows the two header rows.
        if (patrolList != null && patrolList.size() > 0) {
            for (int i = 0; i < patrolList.size(); i++) {
                SelectEntity selectEntity = new SelectEntity();
                selectEntity.setType(CONTENT_DATA);
                selectEntity.setObject(patrolList.get(i));
                selectEntities.add(selectEntity);
            }
        }
        lightFragmentAdapter = new LightFragmentAdapter();
        superRecyclerView.setAdapter(lightFragmentAdapter);
    }

    /**
     * Renders selectEntities; each row's stored type picks both its layout and how it is bound.
     */
    class LightFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Inflates the layout that belongs to the row type and wraps it in the matching holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case JOURNAL_TITLE:
                    view = View.inflate(context, R.layout.qhj_item_journal_plan, null);
                    viewHolder = new JournalViewHolder(view);
                    break;
                case CONTENT_DATA:
                    view = View.inflate(context, R.layout.qhj_item_plan, null);
                    viewHolder = new LocalViewHolder(view);
                    break;
                case JOURNAL_COUNT:
                    view = View.inflate(context, R.layout.qhj_item_count_plan, null);
                    viewHolder = new CountViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        /**
         * Binds calendar, count or plan rows. Plan data comes from the row's object, which is null
         * for the two header rows.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectEntity selectEntity = selectEntities.get(position);
            Object object = selectEntity.getObject();
            switch (getItemViewType(position)) {
                case JOURNAL_TITLE:
                    if (holder instanceof JournalViewHolder) {
                        JournalViewHolder journalViewHolder = (JournalViewHolder) holder;
                        // Restores the selected date and cell on the calendar, so a rebuilt
                        // adapter keeps the highlighted day.
                        if (currentYear != 0) {
                            Log.e("TAG", "currentYear" + currentYear + "currentMonth" + currentMonth + "currentDay" + currentDay + "mPosition" + mPosition);
                            journalViewHolder.calendarView.setTime(currentYear, currentMonth, currentDay, mPosition);
                        }
                        journalViewHolder.calendarView.setClickDataListener(new ClickDataListener() {
                            @Override
                            public void clickData(String year, String month, String day, int position) {
                                // Month and day are joined as given by the calendar and parsed
                                // with the pattern yyyy-MM-dd.
                                String time = year + "-" + month + "-" + day;
                                currentYear = Integer.parseInt(year);
                                currentMonth = Integer.parseInt(month);
                                currentDay = Integer.parseInt(day);
                                mPosition = position;
                                startTime = TimeTools.date2TimeStamp(time, "yyyy-MM-dd") + "";
                                // Increments the generation so replies to requests for the
                                // previous date are ignored, then resets paging so getData asks
                                // for page 1 and rebuilds the list.
                                requestGeneration++;
                                pageIndex = 0;
                                getData(startTime);
                            }
                        });
                    }
                    break;
                case CONTENT_DATA:
                    if (holder instanceof LocalViewHolder) {
                        final InspectionPlanListBean.PatrolBean patrolBean = (InspectionPlanListBean.PatrolBean) object;
                        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
                        // Shows the first eleven characters of the parsed start time, or clears
                        // the text when start_time is empty, since holders are reused.
                        if (!TextUtils.isEmpty(patrolBean.start_time)) {
                            localViewHolder.tv_term.setText("" + TimeTools.parseTime(patrolBean.start_time).substring(0, 11));
                        } else {
                            localViewHolder.tv_term.setText("");
                        }
                        localViewHolder.tv_title.setText(patrolBean.title);
                        // Types 1 to 4 each pick an icon. Any other type hides it with INVISIBLE,
                        // which keeps the icon's space.
                        if ("1".equals(patrolBean.type)) {
                            localViewHolder.iv_plan_type.setVisibility(View.VISIBLE);
                            localViewHolder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan1);
                        } else if ("2".equals(patrolBean.type)) {
                            localViewHolder.iv_plan_type.setVisibility(View.VISIBLE);
                            localViewHolder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan2);
                        } else if ("3".equals(patrolBean.type)) {
                            localViewHolder.iv_plan_type.setVisibility(View.VISIBLE);
                            localViewHolder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan3);
                        } else if ("4".equals(patrolBean.type)) {
                            localViewHolder.iv_plan_type.setVisibility(View.VISIBLE);
                            localViewHolder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan4);
                        } else {
                            localViewHolder.iv_plan_type.setVisibility(View.INVISIBLE);
                        }
                        //0:未完成;2:已完成
                        if ("2".equals(patrolBean.status)) {
                            localViewHolder.iv_status.setVisibility(View.VISIBLE);
                            localViewHolder.iv_status.setBackgroundResource(R.drawable.qh_plan_finish);
                        } else if ("0".equals(patrolBean.status)) {
                            localViewHolder.iv_status.setVisibility(View.VISIBLE);
                            localViewHolder.iv_status.setBackgroundResource(R.drawable.qh_plan_no_finish);
                        } else {
                            // Any other status hides the icon and frees its space.
                            localViewHolder.iv_status.setVisibility(View.GONE);
                        }
                        // Opens the detail screen for this plan, passing its patrol_plan_id.
                        localViewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PatrolPlanDetailActivity.class);
                                intent.putExtra("patrol_plan_id", patrolBean.patrol_plan_id);
                                startActivity(intent);
                            }
                        });
                        localViewHolder.ll_all.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Deletion is offered only when the plan is not finished, the row
                                // is a plan row (position above 1) and the stored user id equals
                                // the plan's create_user.
                                if (!"2".equals(patrolBean.status)) {
                                    //没有结束的计划才可以删除
                                    if (position > 1 && userId.equals(patrolBean.create_user)) {
                                        Util.showDialog(context, "是否删除?",
                                                "是", "否",
                                                new DialogButtonOnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        // The row position is passed along, but delete finds
                                                        // the plan again by its id.
                                                        delete(position, patrolBean.patrol_plan_id);
                                                    }
                                                },
                                                new DialogButtonOnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                });
                                        // Consumed, so the release does not also open the plan.
                                        return true;
                                    }
                                }
                                // Without the delete question the press is not consumed.
                                return false;
                            }
                        });
                    }
                    break;
                case JOURNAL_COUNT:
                    if (holder instanceof CountViewHolder) {
                        CountViewHolder countViewHolder = (CountViewHolder) holder;
                        // Shows how many plans are loaded, not totalRecorder. A
                        // notifyDataSetChanged after a delete rebinds this row with the smaller
                        // count.
                        countViewHolder.tv_count.setText("相关计划：" + patrolList.size() + "个");
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return selectEntities.size();
        }

        /**
         * Reads the type stored in the row, so the adapter's view types are exactly the three
         * constants.
         */
        @Override
        public int getItemViewType(int position) {
            SelectEntity object = selectEntities.get(position);
            return object.getType();
        }
    }

    /**
     * Holds the calendar view of the first row.
     */
    static class JournalViewHolder extends RecyclerView.ViewHolder {
        public NewCalendarView calendarView;

        public JournalViewHolder(View itemView) {
            super(itemView);
            calendarView = itemView.findViewById(R.id.calendar_view);
        }
    }

    /**
     * Holds the label of the plan count row.
     */
    static class CountViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_count;

        public CountViewHolder(View itemView) {
            super(itemView);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Holds the views of one plan row. ll_all takes the click and long-click listeners.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_all;
        public TextView tv_time;
        public ImageView iv_status;
        public ImageView iv_plan_type;
        public TextView tv_title;
        public TextView tv_term;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ll_all = itemView.findViewById(R.id.ll_all);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_status = itemView.findViewById(R.id.iv_status);
            iv_plan_type = itemView.findViewById(R.id.iv_plan_type);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_term = itemView.findViewById(R.id.tv_term);
        }
    }

    /**
     * Sets up the list with a vertical layout, a blue refresh spinner and item dividers, and makes
     * this activity the load-more listener.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setOnMoreListener(this);
    }

    /**
     * 删除巡检计划
     */
    private void delete(final int position, String patrol_plan_id) {
        // Sends a DELETE with the plan id as a query parameter, using the token stored by
        // fetchIntent.
        String url = ConstantUtils.deletePatrolPlan;//网址
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("patrol_plan_id", patrol_plan_id);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在删除");
        dialog.show();
        // The progress dialog is dismissed in both callbacks.
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // The value is unused, but if msg is missing getString throws and the delete
                    // is reported as failed, even after a 200.
                    json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "删除成功", true);
                        // Plan rows sit two places after the calendar and count rows, so patrolList
                        // index 3 is row 5. The plan is found by its id, as the rows may have been
                        // reloaded since the long press. Both lists must shrink together.
                        for (int i = 0; i < patrolList.size(); i++) {
                            if (TextUtils.equals(patrolList.get(i).patrol_plan_id, patrol_plan_id)) {
                                patrolList.remove(i);
                                selectEntities.remove(i + 2);
                                break;
                            }
                        }
                        // A full refresh also updates the count row with the new size of
                        // patrolList.
                        lightFragmentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.imgmsg(context, "删除失败", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "删除失败", false);
                }
            }
        });
    }

    /**
     * 接收参数
     */
    private void fetchIntent() {
        // project_group_id may be absent. getData then sends no project filter.
        project_group_id = getIntent().getStringExtra("project_group_id");
        userId = SpUtils.getInstance(context).get("user_id", null);
        token = SpUtils.getInstance(context).get("token", null);
    }

    /**
     * Called by SuperRecyclerView near the end of the list. It hides the extra progress view and
     * loads the next page only if needed.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        // Loads more only when some plans are shown and either nothing was parsed yet or fewer
        // than totalRecorder are loaded. With a total of 45 and pageSize 20, pages 1 and 2 give 40
        // plans, so page 3 is fetched, and at 45 loading stops.
        if ((inspectionPlanListBean == null || patrolList.size() < inspectionPlanListBean.totalRecorder) && patrolList.size() > 0) {
            getData(startTime);
        }
    }
}
