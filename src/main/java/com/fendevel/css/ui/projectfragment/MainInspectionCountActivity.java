/*
 * Shows inspection statistics for a chosen period and patrol kind, fetched from a server and
 * listed in a sectioned RecyclerView. The user picks a kind tab, then either a single month or a
 * start and end time in bottom popup pickers, and taps the search button of the active mode.
 * lookThrough sends a GET request, and its callback hands the parsed bean to setData. setData
 * flattens the first statistics entry into selectEntities, a list of title and content rows that
 * InspectionCountAdapter reads by position. The fields patrol_kind, timeType and the time strings
 * are shared by the click handlers, pickers and request, and are read only when a search starts.
 */
package com.fendevel.css.ui.projectfragment;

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
import com.fendevel.css.qhjbean.InspectionCountBean;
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

/**
 * 类描述:  主界面的巡检统计界面
 */
public class MainInspectionCountActivity extends BaseActivity {
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_quality)
    TextView tvQuality;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_safe)
    TextView tvSafe;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    @BindView(R.id.tv_search_one)
    TextView tvSearchOne;
    @BindView(R.id.iv_two)
    ImageView ivTwo;
    @BindView(R.id.tv_search_two)
    TextView tvSearchTwo;
    private String projectName;
    /**
     * Rows shown by the adapter, in display order. setData replaces the whole list, and the
     * adapter reads this field on every call, so it sees the new list after notifyDataSetChanged.
     */
    private List<SelectEntity> selectEntities = new ArrayList<>();
    private InspectionCountAdapter inspectionCountAdapter;
    /**
     * Row view types stored on each SelectEntity and returned by getItemViewType. Title rows use 1
     * and 3 and content rows use 2 and 4; the values only need to differ from each other.
     */
    private static final int TYPE_TITLE = 3;
    private static final int GRADE_CONTENT = 2;
    private static final int TYPE__CONTENT = 4;
    private static final int GRADE_TITLE = 1;
    /**
     * Range bounds hold the string the picker produced, or seconds since the epoch when submit
     * fell back to now. Empty means not picked.
     */
    private String endTime;
    private String startTime;
    /**
     * Timestamp string of the chosen month, empty until a month is submitted.
     */
    private String monthTime;
    /**
     * 1 means month mode and 2 means range mode. It decides which search button is visible and
     * which query parameters lookThrough sends.
     */
    private String timeType = "1";
    /**
     * Kind sent with the next request: 1 from the quality tab, 2 from the safe tab. Changing it
     * does not refetch by itself.
     */
    private String patrol_kind;
    /**
     * The patrol_kind the currently shown data was fetched with.
     */
    private String dataPatrolKind;
    /**
     * Last parsed response; setData reads its first statistics entry.
     */
    private InspectionCountBean inspectionCountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_main_inspection_count, R.id.ll_top, R.id.super_recycler_view);
        //1.绑定butterKnife
        ButterKnife.bind(this);
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        // The top spacer is shown only where the status bar was made transparent, using the same
        // API check as above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        //2、获取传递的值
        fetchIntent();
        //3、设置值
        setListener();

        // Starts on the quality tab with kind 1, matching what a tap on that tab does.
        setTypeSelect(tvQuality);
        patrol_kind = "1";

        // No request is sent on start, so the empty state shows until the first search returns.
        loadNoData();

        ivRight.setVisibility(View.GONE);
        // Starts in month mode with the month icon selected, the month search button visible and
        // all times cleared.
        setTimeData(ivOne, tvSearchOne);
    }

    private void fetchIntent() {
    }

    private void setListener() {
        //点击事件
        rlBack.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSearchOne.setOnClickListener(this);
        tvSearchTwo.setOnClickListener(this);
        tvQuality.setOnClickListener(this);
        tvSafe.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // The adapter is attached here while selectEntities is still empty, so the list starts
        // with no rows.
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        //4、加载适配器
        inspectionCountAdapter = new InspectionCountAdapter();
        superRecyclerView.setAdapter(inspectionCountAdapter);
    }

    /**
     * 设置类型选中项
     *
     * @param textView
     */
    private void setTypeSelect(TextView textView) {
        // Both tabs are reset to the plain look first, so after the call only the given tab has
        // the blue border.
        tvQuality.setBackgroundResource(0);
        tvSafe.setBackgroundResource(0);
        tvQuality.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        tvSafe.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));

        textView.setBackgroundResource(R.drawable.qh_text_blue_border);
        textView.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    @Override
    public void onClick(View v) {
        // Tab taps change only patrol_kind and the highlight. The list keeps its rows until a
        // search is run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_quality:
                setTypeSelect(tvQuality);
                patrol_kind = "1";
                break;
            case R.id.tv_safe:
                setTypeSelect(tvSafe);
                patrol_kind = "2";
                break;
            case R.id.tv_start_time:
                // Tapping a range field in month mode first switches to range mode, which also
                // clears the month and both bounds. Within range mode, the other bound is kept.
                if ("1".equals(timeType)) {
                    timeType = "2";
                    setTimeData(ivTwo, tvSearchTwo);
                }
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                if ("1".equals(timeType)) {
                    timeType = "2";
                    setTimeData(ivTwo, tvSearchTwo);
                }
                showTimePicker(2);
                break;
            case R.id.tv_month_time:
                // Switching back to month mode likewise clears any picked start and end.
                if ("2".equals(timeType)) {
                    timeType = "1";
                    setTimeData(ivOne, tvSearchOne);
                }
                showMonthTimePicker();
                break;
            case R.id.tv_search_one:
                // A month search needs a picked month. Otherwise a toast asks for a time and
                // nothing is sent.
                if (!TextUtils.isEmpty(monthTime)) {
                    lookThrough();
                } else {
                    ToastUtils.shortgmsg(this, "请选择时间");
                }
                break;
            case R.id.tv_search_two:
                // A range search needs both bounds; if either is empty, no request is sent.
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    lookThrough();
                } else {
                    ToastUtils.shortgmsg(this, "请选择时间");
                }
                break;
        }
    }

    /**
     * Resets both modes, clears all three time values and restores their prompt labels. It then
     * marks the given icon and shows the given search button, so only that mode's search button is
     * visible after the call.
     */
    private void setTimeData(ImageView imageView, TextView textView) {
        ivOne.setSelected(false);
        ivTwo.setSelected(false);

        tvSearchOne.setVisibility(View.GONE);
        tvSearchTwo.setVisibility(View.GONE);

        startTime = "";
        endTime = "";
        monthTime = "";

        tvMonthTime.setText("选择月");
        tvStartTime.setText("选择开始时间");
        tvEndTime.setText("选择结束时间");

        imageView.setSelected(true);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * 网络请求
     */
    private void lookThrough() {
        String url = ConstantUtils.getPatrolStatistic;
        // The saved token, or null when none is stored, is sent as the Authorization header.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        //2.添加token到头文件中
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        //3.添加请求参数
        params.addQueryStringParameter("patrol_kind", patrol_kind);
        if ("2".equals(timeType)) {
            // Range mode sends the picked start and end (seconds); setTimeData cleared monthTime.
            params.addQueryStringParameter("start_time", startTime);
            params.addQueryStringParameter("end_time", endTime);
        } else {
            // monthTime is turned back into formatted date text before the period is cut from it.
            String date = TimeTools.parseTime(monthTime);
            // The period is cut by position from the formatted month: four year digits, one separator,
            // then two month digits. A text beginning "yyyy年MM" becomes "yyyyMM".
            params.addQueryStringParameter("period", date.substring(0, 4) + date.substring(5, 7));
        }
        //4.设置请求方法
        HttpUtils httpUtils = new HttpUtils();

        //5.发送请求
        loadStart();
        // The kind is copied when the request starts. A tab tapped while the request is in flight
        // therefore does not change how the returned rows are labelled.
        final String requestPatrolKind = patrol_kind;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows a toast and switches to the empty state.
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", "" + responseInfo.result.toString());
                // The success state is set before parsing. A non-200 errcode replaces it with
                // loadNonet, and an empty result replaces it with loadNoData. A JSONException
                // replaces it with loadNonet.
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode or msg is missing, and that
                    // lands in the catch below.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    if (errcode.equals("200")) {
                        // On success, msg holds the JSON text of the statistics bean.
                        inspectionCountBean = JsonUtils.ToGson(msg, InspectionCountBean.class);

                        // dataPatrolKind is updated only when there are rows to show, so an empty
                        // result leaves the earlier kind in place.
                        if (inspectionCountBean.statistics != null && inspectionCountBean.statistics.size() > 0) {
                            dataPatrolKind = requestPatrolKind;
                            setData();
                        } else {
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
     * 处理数据
     */
    private void setData() {
        // A new list is built each time, so rows from the previous search are dropped, and only
        // the first statistics entry is used. Example: two grades and three types give seven rows:
        // grade title, two grade rows, type title and three type rows.
        selectEntities = new ArrayList<>();
        InspectionCountBean.InspectionStatisticBean inspectionStatisticBean = inspectionCountBean.statistics.get(0);
        if (inspectionStatisticBean.gradeLists != null && inspectionStatisticBean.gradeLists.size() > 0) {
            SelectEntity selectEntityTitle = new SelectEntity();
            selectEntityTitle.setType(GRADE_TITLE);
            selectEntityTitle.setObject("按重量级");
            selectEntities.add(selectEntityTitle);
            for (int i = 0; i < inspectionStatisticBean.gradeLists.size(); i++) {
                SelectEntity selectEntityContent = new SelectEntity();
                selectEntityContent.setObject(inspectionStatisticBean.gradeLists.get(i));
                selectEntityContent.setType(GRADE_CONTENT);
                selectEntities.add(selectEntityContent);
            }
        } else if (inspectionStatisticBean.typeLists == null || inspectionStatisticBean.typeLists.size() == 0) {
            // Neither list has entries, so the empty state is shown.
            loadNoData();
        }
        // The type section follows the grade section, each with its own title row. A list that is
        // null or empty leaves its section out.
        if (inspectionStatisticBean.typeLists != null && inspectionStatisticBean.typeLists.size() > 0) {
            SelectEntity selectEntityTitle = new SelectEntity();
            selectEntityTitle.setType(TYPE_TITLE);
            selectEntityTitle.setObject("按类型");
            selectEntities.add(selectEntityTitle);
            for (int i = 0; i < inspectionStatisticBean.typeLists.size(); i++) {
                SelectEntity selectEntityContent = new SelectEntity();
                selectEntityContent.setObject(inspectionStatisticBean.typeLists.get(i));
                selectEntityContent.setType(TYPE__CONTENT);
                selectEntities.add(selectEntityContent);
            }
        } else if (selectEntities.isEmpty()) {
            loadNoData();
        }

        // This runs even when the list is empty, so rows from an earlier search disappear.
        inspectionCountAdapter.notifyDataSetChanged();
    }

    /**
     * 弹出月份选择器
     **/
    private void showMonthTimePicker() {
        // Each call builds a new popup. The chosen value is written to monthTime only on submit,
        // so cancelling or dismissing keeps the previous month.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        // A one-element array lets the anonymous listener store the latest wheel value through a
        // final local. It stays null if the wheel never moves.
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                // The first eight characters of the picker text are read with the pattern
                // yyyy年MM月, which is itself eight characters long. The resulting timestamp is kept
                // as a string.
                pickedTime[0] = (TimeTools.date2TimeStamp(time.substring(0, 8), "yyyy年MM月") + "");
                Log.e("TAG", "timetime" + time.substring(0, 8));
            }
        });

        /**
         * 提交按钮功能
         */
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting without moving the wheel keeps the month already chosen. If there is
                // none, the current month is used.
                if (pickedTime[0] != null) monthTime = pickedTime[0];
                if (!TextUtils.isEmpty(monthTime)) {
                    // The label is the first eight characters of the formatted timestamp, the same
                    // width as the yyyy年MM月 pattern.
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0, 8));
                } else {
                    monthTime = (TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "");
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
                }

                pw_timepicker.dismiss();
            }
        });
        /**
         * 取消按钮功能
         */
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup is open and restored by the dismiss listener below,
        // which runs for submit, cancel and outside touches alike.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable, together with the focusable and outside-touchable settings, lets
        // a touch outside the popup dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainInspectionCountActivity.this, 1f);
            }
        });
    }


    /**
     * Builds the same popup as the month picker with the default wheel type. On submit, i selects
     * whether startTime (1) or endTime (2) is written; any other value only dismisses.
     */
    private void showTimePicker(final int i) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Kept until submit, where i (1 start time, 2 end time) decides which it sets.
                pickedTime[0] = TimeTools.createTime(time);
            }
        });

        /**
         * 提交按钮功能
         */
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == 1) {
                    // Submitting without moving the wheel keeps the start already picked in this
                    // mode.
                    if (pickedTime[0] != null) startTime = pickedTime[0];
                    if (!TextUtils.isEmpty(startTime)) {
                        // The label shows the first eleven characters of the formatted time.
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 11));
                    } else {
                        // Falls back to now in seconds by keeping the first ten digits of the
                        // millisecond clock, so 1700000000123 becomes 1700000000. This works while
                        // the clock value has thirteen digits.
                        startTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                } else if (i == 2) {
                    // The end time follows the same rules as the start time above.
                    if (pickedTime[0] != null) endTime = pickedTime[0];
                    if (!TextUtils.isEmpty(endTime)) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0, 11));
                    } else {
                        endTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvEndTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                }
                pw_timepicker.dismiss();
            }
        });
        /**
         * 取消按钮功能
         */
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // Dimming and outside-touch dismissal work the same way as in the month picker.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(MainInspectionCountActivity.this, 1f);
            }
        });
    }

    /**
     * Reads selectEntities directly, so the row count and types match the list setData last built.
     */
    class InspectionCountAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // The stored type doubles as the view type, so each row gets a holder of its matching
            // kind.
            return selectEntities.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // Both title types share one layout and holder, and both content types share another.
            // Views are inflated without a parent.
            switch (viewType) {
                case GRADE_TITLE:
                    View view = LayoutInflater.from(context).inflate(R.layout.item_grade_title, null);
                    viewHolder = new TitleViewHolder(view);
                    break;
                case GRADE_CONTENT:
                    View view2 = LayoutInflater.from(context).inflate(R.layout.item_grade_content, null);
                    viewHolder = new ContentViewHolder(view2);
                    break;
                case TYPE_TITLE:
                    View view3 = LayoutInflater.from(context).inflate(R.layout.item_grade_title, null);
                    viewHolder = new TitleViewHolder(view3);
                    break;
                case TYPE__CONTENT:
                    View view4 = LayoutInflater.from(context).inflate(R.layout.item_grade_content, null);
                    viewHolder = new ContentViewHolder(view4);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The payload is a String for title rows and a grade or type bean for content rows, as
            // setData stored them.
            Object object = selectEntities.get(position).getObject();

            switch (getItemViewType(position)) {
                case GRADE_TITLE:
                    // The instanceof and null checks skip binding instead of failing when the
                    // holder or payload does not match the row type.
                    if (holder instanceof TitleViewHolder) {
                        if (object != null) {
                            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                            titleViewHolder.tv_title.setText((String) object);
                        }
                    }
                    break;
                case GRADE_CONTENT:
                    if (holder instanceof ContentViewHolder) {
                        if (object != null) {
                            InspectionCountBean.InspectionStatisticBean.InspectionGradeBean inspectionGradeBean = (InspectionCountBean.InspectionStatisticBean.InspectionGradeBean) object;
                            ContentViewHolder titleViewHolder = (ContentViewHolder) holder;
                            titleViewHolder.tv_count.setText(inspectionGradeBean.count_number);
                            // The kind the data was fetched with decides the grade format, so
                            // tapping a tab without searching does not change how rows show it.
                            if ("1".equals(dataPatrolKind)) {
                                // For kind 1, the grade text is shown as the server sent it.
                                titleViewHolder.tv_content.setText(inspectionGradeBean.grade);
                            } else {
                                // For any other kind, grade codes 1, 2, 3 and 5 are shown as low,
                                // medium, high and critical. Other codes set no text.
                                if ("1".equals(inspectionGradeBean.grade)) {
                                    titleViewHolder.tv_content.setText("低");
                                } else if ("2".equals(inspectionGradeBean.grade)) {
                                    titleViewHolder.tv_content.setText("中");
                                } else if ("3".equals(inspectionGradeBean.grade)) {
                                    titleViewHolder.tv_content.setText("高");
                                } else if ("5".equals(inspectionGradeBean.grade)) {
                                    titleViewHolder.tv_content.setText("关键");
                                }
                            }
                        }
                    }
                    break;
                case TYPE_TITLE:
                    if (holder instanceof TitleViewHolder) {
                        if (object != null) {
                            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                            titleViewHolder.tv_title.setText((String) object);
                        }
                    }
                    break;
                case TYPE__CONTENT:
                    if (holder instanceof ContentViewHolder) {
                        if (object != null) {
                            InspectionCountBean.InspectionStatisticBean.InspectionTypeBean inspectionTypeBean = (InspectionCountBean.InspectionStatisticBean.InspectionTypeBean) object;
                            ContentViewHolder titleViewHolder = (ContentViewHolder) holder;
                            // Type rows show the theme name and its count.
                            titleViewHolder.tv_content.setText(inspectionTypeBean.theme_name);
                            titleViewHolder.tv_count.setText(inspectionTypeBean.count_number);
                        }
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
     * Holder used by both section title rows.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder used by both grade and type content rows: a label and its count.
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

}
