/*
 * Lets the user pick two months, requests a per-category comparison of counts for them, and draws
 * the result as a column chart with two bars per category. onCreate binds the views, reads the
 * optional project_group_id extra and the stored token, and routes clicks to onClick. The two time
 * labels open a popup picker that sets startTime or endTime; search checks both and calls getData.
 * A successful reply is parsed into findCompareBean, then getAxisXLables must run before
 * generateDefaultData, since the chart reads the list and axis labels it fills. In landscape the
 * date input row is hidden.
 */
package com.fendevel.css.ui.inspectioncount;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.FindCompareBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class FindCompareActivity extends BaseActivity {
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_input)
    LinearLayout llInput;
    @BindView(R.id.column_chart_view)
    ColumnChartView column_chart_view;
    @BindView(R.id.activity_find_compare)
    LinearLayout activityFindCompare;
    private String token;
    private String startTime;//开始时间
    private String endTime;
    /**
     * Rebuilt on every successful reply; label i matches chart column i.
     */
    private List<AxisValue> mRectAxisXValues = new ArrayList<>();//x坐标轴所有值
    /**
     * Set by getAxisXLables from the latest reply and read by generateDefaultData and its viewport
     * loop.
     */
    private List<FindCompareBean.CompareResultBean> resultBeanList;
    private ColumnChartData data;
    private FindCompareBean findCompareBean;
    private String project_group_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_find_compare, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);
        // The top spacer view is shown under the same SDK check that makes the status bar
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // Token comes from shared preferences and is sent unchanged as the Authorization header;
        // it is null if none was stored.
        token = SpUtils.getInstance(context).get("token", null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the input row's visibility changes here; the chart keeps its data and viewport.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            Toast.makeText(this, "现在是竖屏", Toast.LENGTH_SHORT).show();
            llInput.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "现在是横屏", Toast.LENGTH_SHORT).show();
            llInput.setVisibility(View.GONE);

        }
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Start and end labels share one picker method, told apart by type 1 or 2.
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
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.shortgmsg(this, "开始时间不能为空！");
                } else if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.shortgmsg(this, "结束时间不能为空！");
                } else if ((TimeTools.parseTime(startTime).substring(0, 4) + (TimeTools.parseTime(startTime).substring(5, 7)))

                        .equals(TimeTools.parseTime(endTime).substring(0, 4) + (TimeTools.parseTime(endTime).substring(5, 7)))) {
                    ToastUtils.shortgmsg(this, "对比时间不能相同!");
                } else {
                    getData();
                }
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.getPSComparisionByTime;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The query carries each time as a six-character year-month key, built the same way as the
        // equality check in onClick.
        params.addQueryStringParameter("firstTime", TimeTools.parseTime(startTime).substring(0, 4) + (TimeTools.parseTime(startTime).substring(5, 7)));
        // The project group filter is sent only when the launching intent supplied one.
        if (!TextUtils.isEmpty(project_group_id)) {
            params.addQueryStringParameter("project_group_id",project_group_id);
        }
        params.addQueryStringParameter("nextTime", TimeTools.parseTime(endTime).substring(0, 4) + (TimeTools.parseTime(endTime).substring(5, 7)));
        HttpUtils httpUtils = new HttpUtils();
        // loadStart switches the page to its loading state; every callback path below then leaves
        // it via loadSuccess, loadNoData or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String msg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                Log.e("TAG", "" + msg.toString());
                loadNonet();

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // loadSuccess runs before parsing; a JSONException then switches the page to the
                // no-network view.
                loadSuccess();
                Log.e("tag", "" + arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string; any value other than "200" shows the
                    // server's msg in a toast.
                    if (errcode.equals("200")) {
                        findCompareBean = JsonUtils.ToGson(msg, FindCompareBean.class);
                        // A null or empty result list shows the no-data view and leaves the
                        // previous chart as it was.
                        if (findCompareBean.result != null && findCompareBean.result.size() > 0) {
                            getAxisXLables();
                            generateDefaultData();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private void getAxisXLables() {
        // Replaces the list and clears the axis values first so labels from an earlier search do
        // not remain.
        resultBeanList = findCompareBean.result;
        mRectAxisXValues.clear();
        for (int i = 0; i < resultBeanList.size(); i++) {
            // AxisValue position i lines up with the column added at index i in
            // generateDefaultData, so each category name sits under its own pair of bars.
            mRectAxisXValues.add(new AxisValue(i).setLabel(resultBeanList.get(i).type_name));
        }

    }

    /**
     * 柱状图
     */
    private void generateDefaultData() {
        // Two bars per category: index 0 is first_count in green for the start month, index 1 is
        // next_count in blue for the end month.
        int numSubcolumns = 2;
        List<Column> columns = new ArrayList<Column>();

        for (int i = 0; i < resultBeanList.size(); ++i) {

            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if (j == 0) {
                    // Counts arrive as strings and are parsed here for bar heights, and again as
                    // integers below for the y-axis limit.
                    values.add(new SubcolumnValue(Float.parseFloat(resultBeanList.get(i).first_count), Color.parseColor("#7fd6a0")));
                } else if (j == 1) {
                    values.add(new SubcolumnValue(Float.parseFloat(resultBeanList.get(i).next_count), Color.parseColor("#6b8aed")));
                }
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            // Labels are drawn on every bar, not only on the touched one.
            column.setHasLabelsOnlyForSelected(false);

            columns.add(column);

        }

        data = new ColumnChartData(columns);

        Axis axisX = new Axis().setValues(mRectAxisXValues);
        Axis axisY = new Axis().setHasLines(true);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        // Each column takes half of its slot; the other half is the gap between categories.
        data.setFillRatio(0.5f);
        column_chart_view.setColumnChartData(data);

        //**********设置可以左右滚动
        //首先获取它的视图区域
        Viewport v = new Viewport(column_chart_view.getMaximumViewport());

        // The y axis starts at zero whatever the smallest count is.
        v.bottom = 0;

        // y轴上限取最大计数（至少100）再留出余量
        int num = 100;
        for (int i = 0; i < resultBeanList.size(); ++i) {
            if (num < Integer.parseInt(resultBeanList.get(i).first_count)) {
                num = Integer.parseInt(resultBeanList.get(i).first_count);
            }
            if (num < Integer.parseInt(resultBeanList.get(i).next_count)) {
                num = Integer.parseInt(resultBeanList.get(i).next_count);
            }
        }

        // Example: largest count 250 gives a top of 260; if every count is under 100, the top
        // stays at 110.
        v.top = num + 10;
        // The maximum viewport spans all categories, one unit per column.
        v.right = resultBeanList.size();

        column_chart_view.setMaximumViewport(v);
        // The current viewport is four units wide, so four categories show at once and the rest
        // are reached by scrolling; with zoom disabled that width stays fixed.
        v.right = 4;
        //限制可视区域范围
        column_chart_view.setCurrentViewport(v);
        column_chart_view.setZoomEnabled(false);
        column_chart_view.setVisibility(View.VISIBLE);
    }

    /**
     * 选择并展示时间显示
     *
     * @param type 区分是开始时间还是结束时间
     */
    private void showTimePicker(final int type) {
        // A new popup and picker are built on every tap; nothing is reused between openings.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        // Picker type 4 is passed unchanged to TimePickerView; the values it yields are then
        // formatted by TimeTools to year and month.
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tvClear = (TextView) view.findViewById(R.id.tv_clear);
        // A one-element array lets the listener hand its value to the submit handler; it starts
        // null for each popup, so a pick from an earlier opening never carries over.
        final String[] picked = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // getTime fires on every scroll, so the picked value is held until submit stores
                // it in startTime or endTime; cancel leaves both as the labels show them.
                picked[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type == 1) {
                    // If the wheel never moved, the earlier startTime is kept; if that is also
                    // empty, the current month becomes the start time.
                    if (null != picked[0]) startTime = picked[0];
                    if (!TextUtils.isEmpty(startTime)) {
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 8));
                    } else {
                        // The current time's first eight characters match the "yyyy年MM月" pattern
                        // and are turned back into a timestamp string, so startTime keeps the same
                        // form as a picked value.
                        startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 8));
                    }
                } else if (type == 2) {
                    // Same defaulting as for the start time, applied to endTime and its label.
                    if (null != picked[0]) endTime = picked[0];
                    if (!TextUtils.isEmpty(endTime)) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0, 8));
                    } else {
                        endTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                        tvEndTime.setText(TimeTools.getCurTime().substring(0, 8));
                    }
                }

                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup is open; the dismiss listener restores full alpha
        // whether the popup closes by submit, cancel or an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // The background drawable is set with outside-touchable, so a tap outside the popup closes
        // it and runs the dismiss listener.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityFindCompare, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(FindCompareActivity.this, 1f);
            }
        });
    }
}
