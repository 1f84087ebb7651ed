/*
 * Shows one month of inspection journal entries as a list with one row per day. The screen reads
 * the project group id from its launching intent and starts at the current year and month. getData
 * requests that month's logs with the stored token and user id. setData then builds a placeholder
 * row for every day and overwrites the row of each day the server returned a log for, before
 * handing the list to a new adapter. The year and month pickers edit localYear and localMonth,
 * while lastYear and lastMonth keep the confirmed values that are restored on cancel or dismiss.
 * The list reloads only when the look button is pressed or the detail screen returns result code
 * 1.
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

public class InspectionNewLogActivity extends BaseActivity {

    /**
     * These row type flags are stored in each SelectEntity and also serve as RecyclerView view
     * types, so the adapter chooses the item_no_journal or item_yes_journal layout from them.
     */
    private static final int NO_JOURNAL = 1;
    private static final int YES_JOURNAL = 2;

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.bt_look_journal)
    Button btLookJournal;
    @BindView(R.id.journal_text1)
    TextView journalText1;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    private String project_group_id;
    private InspectionJournalBean inspectionJournalBean;
    /**
     * Backing list for the adapter, with one entry per displayed day: index i holds day i+1, so a
     * server log for day d replaces index d-1.
     */
    private List<SelectEntity> mList = new ArrayList<>();
    /**
     * localYear and localMonth are the values being edited in the pickers and sent as query
     * parameters; lastYear and lastMonth hold the last confirmed choice and are copied back
     * whenever a picker closes without confirming.
     */
    private String localYear;
    private String localMonth;
    private String lastYear;
    private String lastMonth;
    /**
     * Today's date as numbers, captured once in initTime. They limit which months the month picker
     * offers and how many days the current month shows.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    @BindView(R.id.activity_inspection_log)
    LinearLayout activityInspectionLog;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inspection_new_log, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        // The top spacer view is shown only on Lollipop and later, the same versions where the
        // status bar was made transparent just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        // The order matters here: the project group id must be read before getData sends it, and
        // initTime must fill localYear and localMonth before getData uses them as query
        // parameters.
        fetchIntent();
        setListener();
        initTime();
        getData();

    }

    private void initTime() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added; March gives 2 and is stored as "3".
        // Confirmed and editing values start out equal, so the first load covers the current
        // month.
        lastYear = c.get(Calendar.YEAR) + "";
        lastMonth = (c.get(Calendar.MONTH) + 1) + "";
        localYear = lastYear;
        localMonth = lastMonth;
        tvYear.setText(localYear);
        tvMonth.setText(localMonth);
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        btLookJournal.setOnClickListener(this);

        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh()
                .setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                        R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        // Tapping a row opens the detail screen for that day. Only rows backed by a server log
        // (YES_JOURNAL) carry user_log_id, so a placeholder row passes just the group id and the
        // date.
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                InspectionJournalBean.JournalBean journalBean = (InspectionJournalBean.JournalBean) mList.get(position).getObject();
                Intent intent = new Intent(context, LogDetailActivity.class);
                if (YES_JOURNAL == mList.get(position).getType()) {
                    intent.putExtra("user_log_id", journalBean.user_log_id);
                }
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("year", journalBean.year);
                intent.putExtra("month", journalBean.month);
                intent.putExtra("day", journalBean.day);
                // Request code 1 is what onActivityResult checks to decide whether to reload the
                // list.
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
        // The list reloads only when the detail screen returns result code 1; any other result
        // leaves the current rows in place.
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
                // The picker receives the year currently in use so it can preselect it.
                showTimePicker(localYear);
                break;

            case R.id.tv_month:
                showMonthPicker(localMonth);
                break;

            case R.id.bt_look_journal:
                // This button is what applies a changed year or month. Confirming in a picker only
                // updates the fields and labels; this call fetches the list for them.
                getData();
                break;

        }
    }

    /**
     * Sends a GET for the chosen month's logs, with the token as the Authorization header.
     * loadStart runs before sending and loadSuccess runs in both callbacks, so the loading state
     * is cleared on failure as well as on success.
     */
    private void getData() {
        String url = ConstantUtils.getPatrolLogLists;
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String userId = SpUtils.getInstance(getApplicationContext()).get("user_id", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("year", localYear);
        params.addQueryStringParameter("month", localMonth);

        HttpUtils httpUtils = new HttpUtils();
        loadStart();//开始加载
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadSuccess();//加载完成
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();//加载成功
                Log.e("tag", "" + arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    // The response wraps the payload as errcode plus msg. On "200", msg is parsed
                    // into InspectionJournalBean; otherwise msg is shown as the error text. A
                    // missing key throws JSONException and ends in the generic failure toast.
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errCode.equals("200")) {
                        inspectionJournalBean = JsonUtils.ToGson(msg,
                                InspectionJournalBean.class);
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

    /**
     * 按天生成列表，已有日志的日期替换为日志条目
     */
    private void setData() {
        // The list is cleared first so rows from the previously shown month do not remain.
        mList.clear();
        //显示有多少天现在到1号
        int dayNumber = Util.getDayNumber(Integer.parseInt(localYear), Integer.parseInt(localMonth));

        // For the current month, the row count is cut to today: on the 15th only days 1 to 15 are
        // listed.
        if (Integer.parseInt(localYear) == currentYear && Integer.parseInt(localMonth) == currentMonth) {
            dayNumber = currentDay;
        }

        // Fills one NO_JOURNAL placeholder per day, with day numbers 1 to dayNumber stored as
        // strings.
        for (int i = 0; i < dayNumber; i++) {
            //创建对象
            InspectionJournalBean.JournalBean journalBean = new InspectionJournalBean.JournalBean();
            journalBean.year = localYear;
            journalBean.month = localMonth;
            journalBean.day = (i + 1) + "";

            SelectEntity selectEntity = new SelectEntity();
            selectEntity.setObject(journalBean);
            selectEntity.setType(NO_JOURNAL);
            mList.add(selectEntity);
        }

        if (inspectionJournalBean.patrolLogLists != null) {
            if (inspectionJournalBean.patrolLogLists.size() > 0) {
                for (int i = 0; i < inspectionJournalBean.patrolLogLists.size(); i++) {
                    String day = inspectionJournalBean.patrolLogLists.get(i).day;
                    SelectEntity selectEntity = new SelectEntity();
                    selectEntity.setType(YES_JOURNAL);
                    selectEntity.setObject(inspectionJournalBean.patrolLogLists.get(i));
                    // The server's day string becomes the list index, so day "5" replaces index 4.
                    // If two logs share a day, the later one in the list wins.
                    mList.set(Integer.parseInt(day) - 1, selectEntity);
                }
            }
        }

        // A new adapter is built on every load instead of notifying the old one, so it always
        // reads the freshly filled mList.
        InspectionLogAdapter inspectionLogAdapter = new InspectionLogAdapter();
        superRecyclerView.setAdapter(inspectionLogAdapter);
    }

    private void showTimePicker(String year) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View
                .inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = view.findViewById(R.id.journal_time);
        //选择时间
        Calendar c = Calendar.getInstance(); //取当前日期。
        int sYear = c.get(Calendar.YEAR);

        // Only two years are offered: for a current year Y, the entries are Y-1 and Y.
        List<String> yearList = new ArrayList<>();
        yearList.add((sYear - 1) + "");
        yearList.add(sYear + "");
        journal_time.setData(yearList);

        journal_time.setSelected(year);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Scrolling writes straight into localYear; the value becomes confirmed only when
                // submit copies it into lastYear.
                localYear = text;
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastYear = localYear;
                tvYear.setText(localYear);
                //设置年的时候，将月特殊处理：选中当前年份时月份重置为当前月
                if (Integer.parseInt(localYear) == currentYear) {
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
                localYear = lastYear;
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed to 0.7 while the popup is open, and onDismiss restores it to 1.
        Util.setScreenAlpha(this, (float) 0.7);
        pw_timepicker.setContentView(view);
        // A background drawable combined with outside touch lets a tap outside the popup dismiss
        // it, which then runs the dismiss listener.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        //设置相对父布局的位置
        pw_timepicker.showAtLocation(activityInspectionLog, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dismiss listener runs after submit, after cancel and after an outside tap.
                // After submit, lastYear already equals localYear, so this line only undoes
                // unconfirmed scrolling.
                localYear = lastYear;
                Util.setScreenAlpha(InspectionNewLogActivity.this, (float) 1);
            }
        });
    }

    private void showMonthPicker(String month) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View
                .inflate(context, R.layout.pw_show_time_select, null);
        JournalPickerView journal_time = view.findViewById(R.id.journal_time);

        List<String> monthList = new ArrayList<>();
        //早于当前年份显示全部月份，否则只显示到当前月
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
        journal_time.setSelected(month);

        TextView tv_cancle = view.findViewById(R.id.tv_cancle);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        journal_time.setOnSelectListener(new JournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                localMonth = text;
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming copies the scrolled month into lastMonth, so the dismiss listener
                // below keeps it instead of reverting it.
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
        Util.setScreenAlpha(this, (float) 0.7);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        //设置相对父布局的位置
        pw_timepicker.showAtLocation(activityInspectionLog, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // As in the year picker, this discards any month that was scrolled to but not
                // confirmed.
                localMonth = lastMonth;
                Util.setScreenAlpha(InspectionNewLogActivity.this, (float) 1);
            }
        });
    }

    /**
     * Reads mList directly; each row's type flag picks its layout and how it is bound.
     */
    class InspectionLogAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return mList.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder stays null for any other view type, but setData only ever assigns the two
            // flags handled here.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case YES_JOURNAL:
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.item_yes_journal, null);
                    holder = new JournalViewHolder(view);
                    break;

                case NO_JOURNAL:
                    View viewNoJournal = LayoutInflater.from(context).inflate(
                            R.layout.item_no_journal, null);
                    holder = new NoJournalViewHolder(viewNoJournal);
                    break;
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Object object = mList.get(position).getObject();
            // Each branch checks the holder class and the object type before casting, so a
            // mismatched pair is left unbound instead of failing.
            switch (getItemViewType(position)) {
                case YES_JOURNAL:
                    if (holder instanceof JournalViewHolder) {
                        if (object != null && object instanceof InspectionJournalBean.JournalBean) {
                            InspectionJournalBean.JournalBean journalBean = (InspectionJournalBean.JournalBean) object;
                            JournalViewHolder journalViewHolder = (JournalViewHolder) holder;
                            journalViewHolder.tv_name.setText(journalBean.log_content);
                            // The photo icon is shown only when file_count parses to a number
                            // above 0.
                            if (Integer.parseInt(journalBean.file_count) > 0) {
                                journalViewHolder.iv_photo.setVisibility(View.VISIBLE);
                            } else {
                                journalViewHolder.iv_photo.setVisibility(View.GONE);
                            }
                            // The date is written as year年month月day日 from the bean's string
                            // fields.
                            journalViewHolder.tv_time.setText(journalBean.year + "年" + journalBean.month + "月" + journalBean.day + "日");
                        }
                    }
                    break;

                case NO_JOURNAL:
                    if (holder instanceof NoJournalViewHolder) {
                        if (object != null && object instanceof InspectionJournalBean.JournalBean) {
                            InspectionJournalBean.JournalBean journalBean = (InspectionJournalBean.JournalBean) object;
                            NoJournalViewHolder noJournalViewHolder = (NoJournalViewHolder) holder;
                            noJournalViewHolder.tv_time.setText(journalBean.year + "年" + journalBean.month + "月" + journalBean.day + "日");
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
     * Holds the name, photo icon and date views of a row that has a log.
     */
    static class JournalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_photo;
        public TextView tv_time;

        public JournalViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Holds only the date view of a placeholder row for a day without a log.
     */
    static class NoJournalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;

        public NoJournalViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
