/*
 * Shows a project group's patrol-work completion counts by type for a time range the user picks.
 * Tapping the start or end field opens a bottom popup picker, and its submit button writes
 * startTime or endTime. The search button checks their order and sends a GET with the project
 * group id and both bounds. A successful reply with a non-empty result is flattened by setData
 * into selectEntities: one title row, then one row per result. CheckCountAdapter reads that list
 * on every call, so selectEntities is the state the response handler and the adapter share.
 */
package com.fendevel.css.ui.checkcountscore;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.CheckCountBean;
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
import com.fendevel.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCountActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    /**
     * Read from the launching intent and sent unchanged as a query parameter.
     */
    private String project_group_id;
    private String projectName;
    /**
     * Kept as strings for the query, but lookThrough compares them with Long.parseLong, so they
     * must be numeric text when both are set. A null value means no pick has been submitted for
     * that bound yet.
     */
    private String startTime,endTime;
    private CheckCountAdapter checkCountAdapter;
    private CheckCountBean checkCountBean;
    /**
     * Row model for the adapter: index 0 is a title row and each later index holds one
     * CheckCountBean.ResultBean. setData replaces the whole list.
     */
    private List<SelectEntity> selectEntities = new ArrayList<>();
    /**
     * View types stored in each SelectEntity and returned by getItemViewType; onCreateViewHolder
     * handles only these two values.
     */
    private static final int TYPE_TITLE = 3;
    private static final int TYPE__CONTENT = 4;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_count,R.id.ll_top,R.id.super_recycler_view);
        ButterKnife.bind(this);
        //5.0及以上版本开启状态栏沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        //5.0及以上版本显示顶部占位view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Order matters: fetchIntent writes into the bound tvProjectName, and setListener installs
        // the adapter before any response can call setData. loadNoData shows the empty state until
        // the first search returns.
        fetchIntent();
        setListener();
        loadNoData();
    }


    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // The project name comes from shared preferences, not from the intent; a missing key shows
        // an empty string.
        projectName = SpUtils.getInstance(this).getString("project_name", "");
        tvProjectName.setText(projectName);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        // The adapter is created once here; later searches only swap selectEntities and notify it.
        checkCountAdapter = new CheckCountAdapter();
        superRecyclerView.setAdapter(checkCountAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
            case R.id.tv_search:
                lookThrough();
                break;
        }
    }

    /**
     * Checks the range, then queries. The order check runs only when both bounds are set; for
     * example, start "1700" and end "1600" stops with a toast before any request. If either bound
     * is empty, the request goes out without that check.
     */
    private void lookThrough() {
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            if (Long.parseLong(startTime) > Long.parseLong(endTime)) {
                ToastUtils.shortgmsg(this, "开始时间不能大于结束时间！");
                return;
            }
        }
        String url = ConstantUtils.getPatrolSCountByType;
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        RequestParams params = new RequestParams();
        // The stored token goes in the Authorization header; it is null if none was saved.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("start_time", startTime);
        Log.e("TAG",startTime+"---"+endTime);
        params.addQueryStringParameter("end_time", endTime);
        HttpUtils httpUtils = new HttpUtils();
        // Every callback path ends the loading state. Failure shows the empty state; success calls
        // loadSuccess and may then switch to the empty or no-network state.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString() + "");
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        //巡检工作完成次数
                        checkCountBean = JsonUtils.ToGson(msg, CheckCountBean.class);
                        if (null != checkCountBean.result && checkCountBean.result.size()>0) {
                            setData();
                        }else {
                            loadNoData();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * Flattens the result into rows. With three result beans, selectEntities gets four entries: a
     * TYPE_TITLE string at 0 and TYPE__CONTENT beans at 1 to 3. A fresh list is assigned rather
     * than the old one cleared; because the adapter reads the field on each call,
     * notifyDataSetChanged picks up the new list.
     */
    private void setData() {
        selectEntities = new ArrayList<>();
        List<CheckCountBean.ResultBean> resultBeanList = checkCountBean.result;
        SelectEntity entityTitle = new SelectEntity();
        entityTitle.setType(TYPE_TITLE);
        entityTitle.setObject("按类型");
        selectEntities.add(entityTitle);
        for (int i = 0; i < resultBeanList.size(); i++) {
            SelectEntity entityContent = new SelectEntity();
            entityContent.setObject(resultBeanList.get(i));
            entityContent.setType(TYPE__CONTENT);
            selectEntities.add(entityContent);
        }
        checkCountAdapter.notifyDataSetChanged();
    }

    /**
     * Has no copy of its own: it reads selectEntities directly, so it always reflects the latest
     * setData.
     */
    class CheckCountAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            return selectEntities.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_TITLE:
                    view = LayoutInflater.from(context).inflate(R.layout.item_grade_title, null);
                    holder = new TitleViewHolder(view);
                    break;
                case TYPE__CONTENT:
                    view = LayoutInflater.from(context).inflate(R.layout.item_grade_content, null);
                    holder = new ContentViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The stored object is cast by view type: a String for title rows, a ResultBean for
            // content rows. The instanceof and null checks skip binding when they don't match.
            SelectEntity entity = selectEntities.get(position);
            Object object = entity.getObject();
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    if (holder instanceof TitleViewHolder && object != null) {
                        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                        titleViewHolder.tv_title.setText((String) object);
                    }
                    break;
                case TYPE__CONTENT:
                    if (holder instanceof ContentViewHolder && object != null) {
                        CheckCountBean.ResultBean resultBean = (CheckCountBean.ResultBean) object;
                        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                        contentViewHolder.tv_content.setText(resultBean.patrol_type_name);
                        contentViewHolder.tv_count.setText(resultBean.count);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return selectEntities.size();
        }
    }
    /**
     * Each holder looks up its TextViews once per inflated row, so binding does no lookups.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TitleViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
    /**
     * Content rows hold two texts: the patrol type name and its count.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_content;
        public TextView tv_count;
        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
    /**
     * `i` is 1 for the start time and 2 for the end time. The scrolled value is held until submit
     * writes the field, so a cancelled pick is not searched.
     */
    private void showTimePicker(final int i) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // A one-element array lets the change listener store the latest scrolled time for the
        // submit handler to read. It stays null if the user never scrolls.
        final String[] picked = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                picked[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user submits without scrolling, the existing bound is kept and shown
                // again. If that bound was never set either, it falls back to the current time,
                // keeping the first 10 digits of the 13-digit millisecond clock (seconds); for
                // example, 1700000000123 becomes "1700000000".
                if (i == 1) {
                    if (null != picked[0]) startTime = picked[0];
                    if (null != startTime) {
                        // Only the first 11 characters of the formatted time are shown.
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 11));
                    } else {
                        startTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                } else if (i == 2) {
                    if (null != picked[0]) endTime = picked[0];
                    if (null != endTime) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0, 11));
                    } else {
                        endTime =  (System.currentTimeMillis() + "").substring(0, 10);
                        tvEndTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                }
                pw_timepicker.dismiss();
            }
        });
        // Cancel closes the popup without touching startTime or endTime.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed while the popup is open. The dismiss listener restores full alpha
        // whether the popup closes by submit, cancel or an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable plus focusable and outside-touchable lets a touch outside the
        // popup, or the back key, dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(CheckCountActivity.this, 1f);
            }
        });
    }
}
