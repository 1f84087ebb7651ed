/*
 * Shows one month of daily construction log rows for a project group, with one row per day, and
 * lets the user pick the year and month in bottom popups. onCreate reads the group id and the
 * stored project start time, wires the listeners, sets the shown year and month to today, then
 * fetches. getData sends a GET for localYear/localMonth, and on errcode "200" setData builds
 * mList: a placeholder per day, server logs written over their days, days before the project start
 * cut off. Tapping a row opens CstLogDetailActivity for a result, and result code 1 triggers a
 * refetch. The local* fields hold the pending pick and the last* fields the committed one.
 */
package com.fendevel.css.ui.constructionlog;

import android.content.Intent;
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
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstructionNewLogActivity extends BaseActivity {
    /**
     * These values are both the row type stored in each SelectEntity and the RecyclerView view
     * type the adapter switches on.
     */
    private static final int YES_JOURNAL = 2;//有日志
    private static final int NO_JOURNAL = 1;//无日志
    /**
     * Parsed response from the last successful fetch; set in getData just before setData reads it.
     */
    private InspectionJournalBean inspectionJournalBean;
    /**
     * Adapter rows; before trimming, index i is day i+1 of the selected month.
     */
    private List<SelectEntity> mList = new ArrayList<>();
    private String project_group_id;
    @BindView(R.id.ll_top)
    LinearLayout ll_top;
    @BindView(R.id.rl_back)
    RelativeLayout rl_back;
    @BindView(R.id.tv_year)
    TextView tv_year;
    @BindView(R.id.tv_month)
    TextView tv_month;
    /**
     * localYear/localMonth are what the pickers edit and what getData sends; lastYear/lastMonth
     * are the committed values restored on cancel or dismiss. The start* strings are set only when
     * a project start time is stored.
     */
    private String localYear, localMonth, lastYear, lastMonth, startYear, startMonth, startDay;
    /**
     * Today's date as numbers, month 1-based; it caps the day list and the picker ranges.
     */
    private int currentYear, currentMonth, currentDay;
    @BindView(R.id.bt_look_journal)
    Button bt_look_journal;
    @BindView(R.id.journal_text1)
    TextView journal_text1;
    private String project_start_time; //项目起始时间
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView super_recycler_view;
    @BindView(R.id.activity_inspection_log)
    LinearLayout activity_inspection_log;
    @BindView(R.id.view_top)
    View viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setViewLoad(R.layout.activity_construction_new_log, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // initTime must run before getData, because the query sends localYear and localMonth,
        // which are null until initTime sets them.
        fetchIntent();
        setListener();
        initTime();
        getData();

    }

    private void initTime() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1; the month string has no leading zero, so March
        // becomes "3".
        lastYear = c.get(Calendar.YEAR) + "";
        lastMonth = (c.get(Calendar.MONTH) + 1) + "";
        localYear = lastYear;
        localMonth = lastMonth;
        tv_year.setText(localYear);
        tv_month.setText(localMonth);
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DATE);

    }


    /**
     * The group id comes from the intent, and the start time from SpUtils with "" as default. An
     * empty start time leaves the start* fields null, and every later use checks for that first.
     */
    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        project_start_time = SpUtils.getInstance(this).getString("projectgroupstarttime", "");

        if (!TextUtils.isEmpty(project_start_time)) {
            // The parsed time must hold year, month and day at offsets 0-4, 5-7 and 8-10.
            // startMonth and startDay may keep a leading zero, so later code compares them as
            // ints.
            startYear = TimeTools.parseTime(project_start_time).substring(0, 4);
            startMonth = TimeTools.parseTime(project_start_time).substring(5, 7);
            startDay = TimeTools.parseTime(project_start_time).substring(8, 10);
        }
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_year.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        bt_look_journal.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        //添加分隔线
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        // The tapped position indexes mList directly, so it stays correct after setData trims
        // early days. user_log_id is added only for rows holding a server log; placeholder rows
        // send just the date.
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                InspectionJournalBean.CstJournalBean journalBean = (InspectionJournalBean.CstJournalBean) mList.get(position).getObject();
                Intent intent = new Intent(context, CstLogDetailActivity.class);
                if (YES_JOURNAL == mList.get(position).getType()) {
                    intent.putExtra("user_log_id", journalBean.user_log_id);//日志的id
                }
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("year", journalBean.year);
                intent.putExtra("month", journalBean.month);
                intent.putExtra("day", journalBean.day);
                // Request code 1 is the one onActivityResult checks before refetching.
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
        // Only result code 1 from the detail screen refreshes the list; any other result leaves it
        // as it is.
        if (requestCode == 1 && resultCode == 1) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Picking a year or month only changes the labels. The list is refetched only when
        // bt_look_journal is pressed.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_year:
                showTimePicker(localYear);
                break;
            case R.id.tv_month:
                showMonthPicker(localMonth);
                break;
            case R.id.bt_look_journal:
                getData();
                break;
        }
    }

    private void getData() {

        String url = ConstantUtils.getUserLogs;
        // Both values default to null when absent; the token goes in the Authorization header and
        // the user id in the query.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String userId = SpUtils.getInstance(getApplicationContext()).get("user_id", null);

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("year", localYear);
        params.addQueryStringParameter("month", localMonth);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                // loadSuccess ends the loading state on both paths; on success it runs before
                // parsing, so a parse error still ends it.
                loadSuccess();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.e("tag", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch and shows a generic toast. On "200", msg holds the JSON that Gson
                    // turns into the bean; otherwise msg is shown in the toast.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        inspectionJournalBean = JsonUtils.ToGson(msg, InspectionJournalBean.class);
                        setData();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    private void setData() {
        mList.clear();
        int dayNumber = Util.getDayNumber(Integer.parseInt(localYear), Integer.parseInt(localMonth));//1-12月的天数
        // For the current month, rows stop at today: with today as day 10, only days 1 to 10 are
        // listed.
        if (Integer.parseInt(localYear) == currentYear && Integer.parseInt(localMonth) == currentMonth) {
            dayNumber = currentDay; //当前相应的天数
        }
        // Every day first gets a NO_JOURNAL placeholder, so each index has a row before logs are
        // placed.
        for (int i = 0; i < dayNumber; i++) {
            InspectionJournalBean.CstJournalBean journalBean = new InspectionJournalBean.CstJournalBean();
            journalBean.year = localYear;
            journalBean.month = localMonth;
            journalBean.day = (i + 1) + "";
            SelectEntity selectEntity = new SelectEntity();

            selectEntity.setObject(journalBean);
            selectEntity.setType(NO_JOURNAL);
            mList.add(selectEntity);
        }
        // Each log replaces the row at index day-1, so a log for day "5" goes to index 4. If two
        // logs share a day, the later one wins. Each log's day must parse as an int within
        // 1..dayNumber.
        if (inspectionJournalBean.logs != null && inspectionJournalBean.logs.size() > 0) {
            for (int i = 0; i < inspectionJournalBean.logs.size(); i++) {
                String day = inspectionJournalBean.logs.get(i).day;
                SelectEntity selectEntity = new SelectEntity();
                selectEntity.setType(YES_JOURNAL);
                selectEntity.setObject(inspectionJournalBean.logs.get(i));
                mList.set(Integer.parseInt(day) - 1, selectEntity);
            }
        }
        // index of the last day before the project start, -1 if none
        int initDay = -1;
        // Trimming only applies when the selected year and month are the project's start month.
        // For startDay "05", initDay is 3, so indices 3..0 (days 1-4) are removed and the list
        // starts at day 5.
        if (!TextUtils.isEmpty(project_start_time)) {
            if (localYear.equals(startYear) && Integer.parseInt(localMonth) == Integer.parseInt(startMonth)) {
                initDay = Integer.parseInt(startDay) - 2;
            }
        }
        if (initDay >= 0) {
            // Removing from the highest index down keeps the lower indices pointing at the same
            // days while the list shrinks.
            for (int i = initDay; i >= 0; i--) {
                mList.remove(i);
            }

        }
        // A new adapter is set on each load; it reads mList directly.
        InspectionLogAdapter inspectionLogAdapter = new InspectionLogAdapter();
        super_recycler_view.setAdapter(inspectionLogAdapter);
    }


    /**
     * The year list runs from startYear to currentYear when a start time is known; otherwise it
     * holds only last year and this year. onSelect writes localYear at once, submit commits it,
     * and cancel or dismiss restore localYear from lastYear.
     */
    private void showTimePicker(String time) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = (JournalPickerView) view.findViewById(R.id.journal_time);
        Calendar c = Calendar.getInstance();

        // sYear is read again here, so it can differ from currentYear only if the year changed
        // after initTime.
        int sYear = c.get(Calendar.YEAR);
        List<String> yearList = new ArrayList<>();
        if (!TextUtils.isEmpty(project_start_time)) {
            for (int i = Integer.parseInt(startYear); i <= currentYear; i++) {
                yearList.add(i + "");
            }
        } else {
            yearList.add((sYear - 1) + "");
            yearList.add(sYear + "");
        }

        journal_time.setData(yearList);
        journal_time.setSelected(time);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                localYear = text;

            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastYear is set before dismiss, so the dismiss listener's restore of localYear
                // keeps the new year.
                lastYear = localYear;
                tv_year.setText(localYear);
                //选择今年的时候，月份默认为当前月份
                if (Integer.parseInt(localYear) == currentYear) {
                    lastMonth = currentMonth + "";
                    localMonth = currentMonth + "";
                    tv_month.setText(localMonth);

                }

                pw_timepicker.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localYear = lastYear;
                pw_timepicker.dismiss();
            }
        });
        // The window is dimmed to 0.7 while the popup shows; onDismiss sets it back to 1 whether
        // the popup closes by submit, cancel or an outside touch.
        Util.setScreenAlpha(this, (float) 0.7);
        pw_timepicker.setContentView(view);
        // With a background set and the popup focusable and outside-touchable, a touch outside
        // closes it and runs the dismiss listener.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activity_inspection_log, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                localYear = lastYear;
                Util.setScreenAlpha(ConstructionNewLogActivity.this, 1);
            }
        });

    }

    /**
     * Months start at the project start month when the committed year is the start year, and at 1
     * otherwise. They run to 12 for past years and to currentMonth for this year: a start month of
     * "03" in the current year, with current month 7, gives 3..7.
     */
    private void showMonthPicker(String month) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = (JournalPickerView) view.findViewById(R.id.journal_time);

        List<String> monthList = new ArrayList<>();
        int initMonth = 1;
        if (!TextUtils.isEmpty(project_start_time)) {
            if (localYear.equals(startYear)) {
                initMonth = Integer.parseInt(startMonth);
            }
        }
        // localYear here is the committed year, because every dismiss of the year picker resets it
        // to lastYear.
        if (Integer.parseInt(localYear) < currentYear) {
            for (int i = initMonth; i < 13; i++) {
                monthList.add(i + "");
            }

        } else {
            for (int i = initMonth; i < currentMonth + 1; i++) {
                monthList.add(i + "");
            }
        }

        journal_time.setData(monthList);
        journal_time.setSelected(month);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                localMonth = text;

            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the year picker, lastMonth is committed before dismiss so that onDismiss
                // keeps the chosen month.
                lastMonth = localMonth;
                tv_month.setText(localMonth);
                pw_timepicker.dismiss();
            }

        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localMonth = lastMonth;
                pw_timepicker.dismiss();
            }
        });
        Util.setScreenAlpha(this, (float) 0.7);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activity_inspection_log, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                localMonth = lastMonth;
                Util.setScreenAlpha(ConstructionNewLogActivity.this, 1);
            }
        });

    }

    /**
     * Each row's stored type picks its layout, and binding checks both the holder class and the
     * payload type before filling the views.
     */
    class InspectionLogAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // holder stays null only for a type other than the two constants; setData only ever
            // stores those two.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case YES_JOURNAL:
                    View yes_journal = LayoutInflater.from(context).inflate(R.layout.item_yes_journal, null);
                    holder = new JournalViewHolder(yes_journal);
                    break;
                case NO_JOURNAL:
                    View no_journal = LayoutInflater.from(context).inflate(R.layout.item_no_journal, null);
                    holder = new NoJournalViewHolder(no_journal);
            }

            return holder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object object = mList.get(position).getObject();

            switch (getItemViewType(position)) {
                case YES_JOURNAL:
                    if (holder instanceof JournalViewHolder && object != null && object instanceof InspectionJournalBean.CstJournalBean) {
                        InspectionJournalBean.CstJournalBean journalBean = (InspectionJournalBean.CstJournalBean) object;
                        JournalViewHolder journalViewHolder = (JournalViewHolder) holder;
                        journalViewHolder.tv_name.setText(journalBean.log_content);
                        // file_count is a numeric string; any count above zero shows the photo
                        // icon.
                        if (Integer.parseInt(journalBean.file_count) > 0) {
                            journalViewHolder.iv_photo.setVisibility(View.VISIBLE);
                        } else {
                            journalViewHolder.iv_photo.setVisibility(View.GONE);
                        }
                        // The date label is built as year年month月day日 from the bean's string
                        // fields.
                        journalViewHolder.tv_time.setText(journalBean.year + "年" + journalBean.month + "月" + journalBean.day + "日");

                    }
                    break;
                case NO_JOURNAL:
                    if (holder instanceof NoJournalViewHolder && object != null && object instanceof InspectionJournalBean.CstJournalBean) {
                        InspectionJournalBean.CstJournalBean journalBean = (InspectionJournalBean.CstJournalBean) object;
                        NoJournalViewHolder noJournalViewHolder = (NoJournalViewHolder) holder;
                        noJournalViewHolder.tv_time.setText(journalBean.year + "年" + journalBean.month + "月" + journalBean.day + "日");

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
     * Holder for rows with a server log: content text, photo icon and date.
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
     * Holder for placeholder rows, which show only the date.
     */
    static class NoJournalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;

        public NoJournalViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

}
