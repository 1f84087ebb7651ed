/*
 * Shows one person's construction log entries within a project group for a chosen year and month.
 * onCreate reads the group id, user id and name from the launching intent, sets the year and month
 * to today and requests the logs at once. The query button requests again with whatever year and
 * month the two bottom popups have confirmed. A successful reply is parsed into
 * InspectionJournalBean, wrapped row by row into mList and shown through a freshly built
 * InspectionLogAdapter. Tapping a row opens OtherCstLogDetailActivity, and a result code of 1 from
 * it reloads the list.
 */
package com.fendevel.css.ui.constructionlog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fendevel.css.qhjbean.InspectionJournalBean;
import com.fendevel.css.qhjbean.SelectEntity;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.JournalPickerView;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherCstLogListActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.activity_inspection_log)
    LinearLayout activityInspectionLog;
    // 年
    @BindView(R.id.journal_text1)
    TextView journalText1;
    @BindView(R.id.tv_year)
    TextView tvYear;
    // 月
    @BindView(R.id.tv_month)
    TextView tvMonth;

    /**
     * Pending year and month: they are sent as query parameters by getData and change live as a
     * picker scrolls. Cancel or dismissing a popup resets them to lastYear/lastMonth.
     */
    private String localYear;
    private String localMonth;

    /**
     * Confirmed year and month, written only by initTime and the pickers' submit buttons; they are
     * what cancel and dismiss fall back to.
     */
    private String lastYear;
    private String lastMonth;

    @BindView(R.id.bt_look_journal)
    Button btLookJournal;

    /**
     * View-type tags stored in each SelectEntity; setData tags every row YES_JOURNAL, the only
     * type onCreateViewHolder builds a holder for.
     */
    private static final int YES_JOURNAL = 2;
    private static final int NO_JOURNAL = 1;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    /**
     * Backing list shared by the adapter and the row click listener, so a click position indexes
     * straight into it; setData clears and refills it on each successful load.
     */
    private List<SelectEntity> mList = new ArrayList<>();
    private InspectionJournalBean inspectionJournalBean;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    // 当前年月日
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private String project_group_id;
    private String userId;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_other_cst_log_list, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        // Only on API 21 and above is the status bar made transparent and the view_top spacer
        // shown; older versions hide the spacer.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        }else {
            viewTop.setVisibility(View.GONE);
        }
        // Order matters: fetchIntent and initTime set project_group_id, userId, localYear and
        // localMonth, which getData reads as query parameters, and setListener installs the layout
        // manager before setData attaches an adapter.
        fetchIntent();
        setListener();
        initTime();
        getData();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        userId = getIntent().getStringExtra("user_id");
        name=getIntent().getStringExtra("name");
        tvTitle.setText(name+"施工日志");
    }

    private void initTime() {
        Calendar c = Calendar.getInstance();
        lastYear = "" + c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1: a zero-based value of 2 becomes "3". The
        // strings are not zero-padded.
        lastMonth = "" + (c.get(Calendar.MONTH) + 1);

        localYear = lastYear;
        localMonth = lastMonth;

        tvYear.setText(localYear);
        tvMonth.setText(localMonth);

        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DATE);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        btLookJournal.setOnClickListener(this);

        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows come only from inspectionJournalBean.logs, so the cast matches what setData
                // stored. Request code 1 is what onActivityResult checks for.
                InspectionJournalBean.CstJournalBean journalBean = (InspectionJournalBean.CstJournalBean) mList.get(position).getObject();
                Intent intent = new Intent(context, OtherCstLogDetailActivity.class);
                intent.putExtra("user_log_id", journalBean.user_log_id);
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("year", journalBean.year);
                intent.putExtra("month", journalBean.month);
                intent.putExtra("day", journalBean.day);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload only when the detail screen returns request 1 with result code 1; any other
        // result leaves the current list as it is.
        if (requestCode == 1 && resultCode == 1) {
            getData();
        }
    }

    /**
     * The base class handles the click first; this switch then routes by view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_year:
                // Each picker opens preselected on the current pending value.
                showTimePicker(localYear);
                break;
            case R.id.tv_month:
                showMonthPicker(localMonth);
                break;
            case R.id.bt_look_journal:
                // Queries with the year and month as they stand now, so a confirmed picker change
                // takes effect only here.
                getData();
                break;
        }
    }

    /**
     * 联网请求数据
     */
    private void getData() {
        String url = ConstantUtils.getUserLogs;
        // The stored login token goes into the Authorization header, with null as the default when
        // none is saved.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("year", localYear);
        params.addQueryStringParameter("month", localMonth);

        HttpUtils httpUtils = new HttpUtils();

        // Starts the loading state; both callbacks end it with loadSuccess, and the success path
        // may then switch to the no-data state.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadSuccess();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                Log.e("tag", "" + result.result.toString());
                // Loading ends before parsing. A body that is not valid JSON shows the no-data
                // state, as a non-200 reply does.
                loadSuccess();
                JSONObject json;
                try {
                    json = new JSONObject(result.result);
                    // The body must hold string-readable "errcode" and "msg" keys; a missing key
                    // throws JSONException and lands in loadNoData. On "200", msg carries the
                    // payload JSON that JsonUtils parses into the bean.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (str.equals("200")) {

                        inspectionJournalBean = JsonUtils.ToGson(msg, InspectionJournalBean.class);
                        setData();

                    } else {
                        // For any other errcode, msg is shown as the failure text.
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
        });
    }

    private void setData() {
        // Clearing first keeps reloads from duplicating rows; a null or empty logs leaves mList
        // empty and the adapter with zero items.
        mList.clear();

        if(inspectionJournalBean.logs!=null&&inspectionJournalBean.logs.size()>0){
            for (int i = 0; i < inspectionJournalBean.logs.size(); i++) {
                SelectEntity selectEntity = new SelectEntity();
                selectEntity.setType(YES_JOURNAL);
                selectEntity.setObject(inspectionJournalBean.logs.get(i));
                mList.add(selectEntity);
            }
        }

        // A new adapter replaces the old one on every load instead of notifying the existing one.
        InspectionLogAdapter inspectionLogAdapter = new InspectionLogAdapter();
        superRecyclerView.setAdapter(inspectionLogAdapter);

    }

    /**
     * Reads mList directly, so it always reflects the list's current contents.
     */
    class InspectionLogAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // The row's SelectEntity type decides the layout; setData only ever stores
            // YES_JOURNAL.
            return mList.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
            case YES_JOURNAL:
                // YES_JOURNAL rows use item_yes_journal, whose three views JournalViewHolder
                // caches.
                View view = LayoutInflater.from(context).inflate(R.layout.item_yes_journal, null);
                holder = new JournalViewHolder(view);
                break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object object = mList.get(position).getObject();

            switch (getItemViewType(position)) {
                case YES_JOURNAL:
                    if (holder instanceof JournalViewHolder) {
                        if (object != null && object instanceof InspectionJournalBean.CstJournalBean) {
                            InspectionJournalBean.CstJournalBean journalBean = (InspectionJournalBean.CstJournalBean) object;
                            JournalViewHolder journalViewHolder = (JournalViewHolder) holder;

                            journalViewHolder.tv_name.setText(journalBean.log_content);
                            // file_count arrives as a string and is parsed: "3" shows the photo
                            // icon, "0" hides it.
                            if(Integer.parseInt(journalBean.file_count)>0){
                                journalViewHolder.iv_photo.setVisibility(View.VISIBLE);
                            }else {
                                journalViewHolder.iv_photo.setVisibility(View.GONE);
                            }

                            // The date is shown as year年month月day日, built from the entry's three
                            // separate fields.
                            journalViewHolder.tv_time.setText(journalBean.year+"年"+journalBean.month+"月"+journalBean.day+"日");

                        }
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Looks up the name, photo and time views once per inflated row so binding does not repeat
     * findViewById.
     */
    static class JournalViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public ImageView iv_photo;
        public TextView tv_time;

        public JournalViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * 显示年的选择框
     */
    private void showTimePicker(String year) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = (JournalPickerView) view.findViewById(R.id.journal_time);

        Calendar c = Calendar.getInstance();
        int sYear = c.get(Calendar.YEAR);

        // Only the previous and the current year are offered: if the current year is N, the
        // choices are N-1 and N.
        List<String> yearList = new ArrayList<String>();
        yearList.add("" + (sYear - 1));
        yearList.add("" + sYear);

        journal_time.setData(yearList);
        journal_time.setSelected(year);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Scrolling writes the pending year at once; only submit copies it into lastYear.
                localYear = text;

            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastYear = localYear;
                tvYear.setText(localYear);
                // When the current year is chosen, the month is reset to the current month,
                // because the month picker for that year offers only months up to currentMonth.
                // Viewing December of last year and switching to this year in March gives month 3.
                // Choosing the previous year keeps the month.
                if(Integer.parseInt(localYear)==currentYear){
                    lastMonth = "" + currentMonth;
                    localMonth = "" + currentMonth;
                    tvMonth.setText(localMonth);
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel throws away the scrolled year by restoring the confirmed one.
                localYear = lastYear;
                pw_timepicker.dismiss();
            }
        });

        // Dims the activity to 0.7 alpha while the popup shows; onDismiss brings it back to 1.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view); // 设置弹出框的布局
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable()); // 必须要有这个东西,而且是空的,否则菜单不会消失
        pw_timepicker.setFocusable(true); // 让pw获得焦点
        pw_timepicker.setOutsideTouchable(true); // 允许点击外部消失
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to the root layout at the bottom centre, shifted 20 pixels left.
        pw_timepicker.showAtLocation(activityInspectionLog, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        // 设置dissmiss监听,
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, including an outside touch. After submit, lastYear
                // already equals localYear, so only unconfirmed scrolling is reverted.
                localYear = lastYear;
                Util.setScreenAlpha(OtherCstLogListActivity.this, 1f);
            }
        });
    }

    /**
     * 显示月的选择框
     */
    private void showMonthPicker(String month) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_select, null);

        JournalPickerView journal_time = (JournalPickerView) view.findViewById(R.id.journal_time);
        List<String> monthList = new ArrayList<String>();
        // Uses the confirmed year, since the last year popup's dismissal reset localYear to
        // lastYear. A past year offers all 12 months; the current year offers 1 to currentMonth,
        // so a currentMonth of 5 gives 1 to 5.
        if (Integer.parseInt(localYear) < currentYear) {
            for (int i = 1; i < 13; i++) {
                monthList.add("" + i);
            }
        } else {
            for (int i = 1; i < currentMonth + 1; i++) {
                monthList.add("" + i);
            }
        }

        journal_time.setData(monthList);
        journal_time.setSelected(month);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Scrolling writes the pending month at once; only submit copies it into
                // lastMonth.
                localMonth = text;
            }


        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirms the month and shows it; the list itself reloads only when the query
                // button is pressed.
                lastMonth = localMonth;
                tvMonth.setText(localMonth);
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel throws away the scrolled month by restoring the confirmed one.
                localMonth = lastMonth;
                pw_timepicker.dismiss();
            }
        });

        // Dims the activity behind the popup in the same way as the year picker; onDismiss
        // restores full alpha.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view); // 设置弹出框的布局
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable()); // 必须要有这个东西,而且是空的,否则菜单不会消失
        pw_timepicker.setFocusable(true); // 让pw获得焦点
        pw_timepicker.setOutsideTouchable(true); // 允许点击外部消失
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionLog, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        // 设置dissmiss监听,
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal; after submit it changes nothing, otherwise it reverts
                // the scrolled month.
                localMonth = lastMonth;
                Util.setScreenAlpha(OtherCstLogListActivity.this, 1f);
            }
        });
    }
}
