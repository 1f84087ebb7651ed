/*
 * Lists one user's inspection logs for a chosen year and month. onCreate reads the project group,
 * user and display name, then initTime sets the period to today's year and month, and getData
 * requests the logs with those query parameters. On success, setData wraps each entry in a
 * SelectEntity of type YES_JOURNAL inside mList and installs a new adapter that reads mList.
 * Tapping a row opens OtherLogDetailActivity with that entry's id and date. The year and month
 * popups edit localYear and localMonth, while lastYear and lastMonth keep the confirmed values;
 * the list reloads only through the look button or a detail result of 1.
 */
package com.fendevel.css.ui.inspectionlog;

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

public class OtherLogListActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.bt_look_journal)
    Button btLookJournal;
    @BindView(R.id.activity_inspection_log)
    LinearLayout activityInspectionLog;
    @BindView(R.id.journal_text1)
    TextView journalText1;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;

    private String project_group_id;
    private String userId;
    private String name;
    private InspectionJournalBean inspectionJournalBean;
    /**
     * Row type stored on every SelectEntity built in setData, and returned by getItemViewType.
     */
    private static final int YES_JOURNAL = 2;
    private static final int NO_JOURNAL = 1;
    /**
     * Backs both the adapter and the item-click handler, so a click position indexes the same
     * entry that the row shows.
     */
    private List<SelectEntity> mList = new ArrayList<SelectEntity>();
    /**
     * lastYear and lastMonth hold the confirmed selection. localYear and localMonth are the
     * working values: the pickers write to them while scrolling, and getData sends them.
     * Cancelling or dismissing a popup copies the last values back into the local ones.
     */
    private String lastYear;
    private String lastMonth;
    private String localYear;
    private String localMonth;
    /**
     * Today's date, captured once in initTime; currentYear and currentMonth bound the choices the
     * month picker offers.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_other_log_list, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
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
        initTime();
        getData();
    }


    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        userId = getIntent().getStringExtra("user_id");
        name = getIntent().getStringExtra("name");

        // The title is the passed name followed by the log label; a missing name shows as "null".
        tvTitle.setText(name + "巡检日志");

    }

    private void initTime() {
        Calendar c = Calendar.getInstance();
        lastYear = c.get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from zero, hence the +1. The values are unpadded strings, so March
        // becomes "3", not "03".
        lastMonth = (c.get(Calendar.MONTH) + 1) + "";
        localYear = lastYear;
        localMonth = lastMonth;
        tvYear.setText(localYear);
        tvMonth.setText(localMonth);

        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        btLookJournal.setOnClickListener(this);

        // The divider, the refresh colours and the click listener are attached once here, while
        // the adapter itself is replaced on every load.
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(
                R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context,
                1));

        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Assumes the SelectEntity holds an InspectionJournalBean.JournalBean, which is
                // what setData always stores.
                InspectionJournalBean.JournalBean journalBean = (InspectionJournalBean.JournalBean) mList.get(position).getObject();
                Intent intent = new Intent(context, OtherLogDetailActivity.class);
                intent.putExtra("user_log_id", journalBean.user_log_id);
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("year", journalBean.year);
                intent.putExtra("month", journalBean.month);
                intent.putExtra("day", journalBean.day);
                // Request code 1 pairs with the check in onActivityResult.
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
        // A reload happens only when both the request code and the result code are 1; any other
        // result leaves the list as it is.
        if (requestCode == 1 && resultCode == 1) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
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
            // Picking a year or a month does not fetch anything by itself; this button requests
            // the logs for the current localYear and localMonth.
            case R.id.bt_look_journal:
                getData();
                break;
            default:
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.getPatrolLogLists;
        // The token is read again on every call, so a token stored later is picked up on the next
        // load.
        String token = SpUtils.getInstance(getApplicationContext()).get(
                "token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("year", localYear);
        params.addQueryStringParameter("month", localMonth);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                        // Failure clears the loading state instead of showing a no-network page,
                        // so any list already shown stays in place.
                        loadSuccess();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.e("tag", "" + arg0.result.toString());
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Same contract as the detail screen: errcode "200" means msg holds
                            // the JSON to parse, and otherwise msg is shown as the error.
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
        // Clearing first drops the previous month's rows. A null or empty patrolLogLists therefore
        // leaves an empty list.
        mList.clear();
        if (null != inspectionJournalBean.patrolLogLists
                && inspectionJournalBean.patrolLogLists.size() > 0) {
            for (int i = 0; i < inspectionJournalBean.patrolLogLists.size(); i++) {
                SelectEntity selectEntity = new SelectEntity();
                selectEntity.setType(YES_JOURNAL);
                selectEntity.setObject(inspectionJournalBean.patrolLogLists.get(i));
                mList.add(selectEntity);
            }
        }
        // A fresh adapter on each load replaces the old one instead of notifying it about changed
        // data.
        InspectionLogAdapter inspectionLogAdapter = new InspectionLogAdapter();
        superRecyclerView.setAdapter(inspectionLogAdapter);
    }

    class InspectionLogAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            // Only YES_JOURNAL builds a holder, which matches the single type that setData
            // assigns.
            switch (viewType) {

                case YES_JOURNAL:
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_yes_journal, null);
                    holder = new JournalViewHolder(view);
                    break;

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            Object object = mList.get(position).getObject();
            switch (getItemViewType(position)) {

                case YES_JOURNAL:
                    if (holder instanceof JournalViewHolder) {
                        if (null != object
                                && object instanceof InspectionJournalBean.JournalBean) {
                            InspectionJournalBean.JournalBean journalBean = (InspectionJournalBean.JournalBean) object;
                            JournalViewHolder journalViewHolder = (JournalViewHolder) holder;
                            journalViewHolder.tv_name
                                    .setText(journalBean.log_content);
                            // file_count arrives as a numeric string: "3" shows the photo icon and
                            // "0" hides it. A null or non-numeric value throws
                            // NumberFormatException.
                            if(Integer.parseInt(journalBean.file_count)>0){
                                journalViewHolder.iv_photo.setVisibility(View.VISIBLE);
                            }else {
                                journalViewHolder.iv_photo.setVisibility(View.GONE);
                            }
                            // Joins the entry's year, month and day with the Chinese year, month
                            // and day characters, taken as the server sent them.
                            journalViewHolder.tv_time.setText(journalBean.year+"年"+journalBean.month+"月"+journalBean.day+"日");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

    }

    /**
     * Caches the content, photo-icon and date views of one row so binding does not look them up
     * again.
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
     * Offers only two years: with a current year of N, the choices are N-1 and N. The year passed
     * in is preselected.
     */
    private void showTimePicker(String year) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = (JournalPickerView) view
                .findViewById(R.id.journal_time);
        Calendar c = Calendar.getInstance();
        int sYear = c.get(Calendar.YEAR);
        List<String> yearList = new ArrayList<String>();
        yearList.add(sYear - 1 + "");
        yearList.add(sYear + "");
        journal_time.setData(yearList);
        journal_time.setSelected(year);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Scrolling writes the working year directly; it becomes confirmed only when
                // submit copies it into lastYear.
                localYear = text;
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastYear = localYear;
                tvYear.setText(localYear);
                // Choosing the current year resets the month to currentMonth. For example, if the
                // month shows 2 and today falls in month 6, it becomes 6 and the later-month limit
                // of the month picker is respected.
                if(Integer.parseInt(localYear)==currentYear){
                    lastMonth = currentMonth + "";
                    localMonth = currentMonth + "";
                    tvMonth.setText(localMonth);
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel restores the working year to the last confirmed one.
                localYear = lastYear;
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed to 0.7 alpha while the popup is open; the dismiss listener restores
        // full alpha.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionLog,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, -20, 0);
        pw_timepicker
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal also follows submit, but lastYear already equals localYear by
                        // then, so the reset only undoes unconfirmed scrolling after a cancel,
                        // back press or outside tap.
                        localYear = lastYear;
                        Util.setScreenAlpha(OtherLogListActivity.this, 1f);
                    }
                });
    }

    private void showMonthPicker(String month) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = (JournalPickerView) view
                .findViewById(R.id.journal_time);

        List<String> monthList = new ArrayList<String>();
        // Past years offer months 1 to 12. The current year offers months 1 to currentMonth; with
        // currentMonth 4 that is 1, 2, 3 and 4.
        if (Integer.parseInt(localYear) < currentYear) {
            for (int i = 1; i < 13; i++) {
                monthList.add(i + "");
            }
        } else {
            for (int i = 1; i < currentMonth + 1; i++) {
                monthList.add(i + "");
            }

        }
        journal_time.setData(monthList);
        // Preselects the month currently held in localMonth.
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
                // Confirms the working month; the list still waits for the look button.
                lastMonth = localMonth;
                tvMonth.setText(localMonth);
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
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionLog,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, -20, 0);
        pw_timepicker
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // As with the year picker, dismissal throws away an unconfirmed month and
                        // undims the screen.
                        localMonth = lastMonth;
                        Util.setScreenAlpha(OtherLogListActivity.this, 1f);
                    }
                });
    }

}
