/*
 * Shows patrol record statistics by grade for one month as a column chart. initView binds the
 * views and reads kind, then initData puts the current month in the label and calls getData.
 * getData sends a GET with the token, a period taken from that label, the optional project group
 * id and kind. On errcode "200" the msg payload becomes a GradeScoreBean, whose statistics feed
 * setData to build the x-axis labels and then the columns. The month picker and the project list
 * only change the label or project_group_id; only initData, the search button and reload send a
 * request.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.qhjbean.GradeScoreBean;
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
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GradeScoreTwoFragment extends BaseFragment {
    /**
     * Root view returned by initView, built by createViewLoad in bindViews.
     */
    private View                         view;
    private TextView                     tv_start_time,tv_search,
            tv_name;
    private LinearLayout                 ll_content,ll_data;
    private RelativeLayout rl_change_time;
    /**
     * Read once in initData with a null default and sent as the Authorization header on each
     * request.
     */
    private String           token;
    /**
     * startTime holds the last submitted pick as produced by TimeTools and only drives the month
     * label; requests read the label text, not this field.
     */
    private String           startTime,endTime;
    /**
     * 注意 图表的每个点的显示图形种类的数据结合
     */

    private ColumnChartView column_chart_view;
    /**
     * Null or empty means the request is sent without a project group filter.
     */
    private String project_group_id;//工程分组ID

    private GradeScoreBean gradeScoreBean;
    // 图表的数据
    private ColumnChartData data;
    // 坐标点的集合
    private List<PointValue> mPointValues = new ArrayList<>();
    // X轴标注的集合
    private List<AxisValue>  mAxisXValues = new ArrayList<>();

    /**
     * Set by setData before either chart builder runs; both index into it, so column i and x label
     * i describe the same entry.
     */
    private List<GradeScoreBean.GradeStatistic> statistics;
    private String kind;

    public GradeScoreTwoFragment() {
    }

    /**
     * kind is set here, kept in the arguments for a restored fragment, and is sent as a query
     * parameter on every request.
     */
    public GradeScoreTwoFragment(String kind){
        this.kind=kind;
        Bundle args = new Bundle();
        args.putString("kind", kind);
        setArguments(args);
    }

    @Override
    public View initView() {
        // The arguments must carry kind; the no-arg constructor sets none itself, so kind is
        // always re-read here rather than taken from the field.
        kind = getArguments().getString("kind");
        bindViews();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // Chart area stays hidden until setData gets a non-empty result; nothing else here makes
        // it visible.
        ll_data.setVisibility(View.GONE);
        token = SpUtils.getInstance(context).get("token", null);
        tv_start_time.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        rl_change_time.setOnClickListener(this);
        // The label must be filled before getData, which cuts the period out of this text.
        tv_start_time.setText(TimeTools.getCurTime().substring(0,8));
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_start_time:
                showTimePicker(1);
                break;

            case R.id.tv_search:
                getData();
                break;
            case R.id.rl_change_time:
                Intent intent = new Intent(getActivity(),ProjectListActivity.class);
                // Started from this fragment with request code 1, so the result comes back to
                // onActivityResult below.
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     * Only records the choice; the new id takes effect on the next getData (search or reload).
     */
    protected void setData(String project_name,String project_group_id){
        tv_name.setText(project_name);
        this.project_group_id = project_group_id;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ProjectListActivity answers with result code 1; its "全部项目" row carries no id.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            setData(data.getStringExtra("project_name"), data.getStringExtra("project_group_id"));
        }
    }

    /**
     * 获取巡查记录-按等级统计
     */
    private void getData() {
        String url = ConstantUtils.getPatrolStatisticGrade;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The label has the form yyyy年MM月 (the pattern the picker fallback parses), so characters
        // 0..3 give yyyy and 5..6 give MM, sending period as yyyyMM.
        params.addQueryStringParameter("period", tv_start_time.getText()
                .toString().trim().substring(0,4)+tv_start_time.getText().toString().trim().substring(5,7));
        // Skipped when no project is chosen, or when the chosen row returned no id.
        if (!TextUtils.isEmpty(project_group_id)){
            params.addQueryStringParameter("project_group_id", project_group_id);
        }
        params.addQueryStringParameter("kind", kind);


        HttpUtils httpUtils = new HttpUtils();
        // Every callback path below ends in loadNonet, loadNoData or the chart being drawn,
        // replacing this loading state.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                        Log.e("TAG", "" + arg1.toString());
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // loadSuccess() runs before parsing. A JSONException below switches to the
                        // no-network state.
                        loadSuccess();
                        Log.e("tag", "" + arg0.result.toString());
                        JSONObject json = null;
                        try {
                            json = new JSONObject(arg0.result);
                            // errcode is compared as the string "200"; msg carries the payload
                            // JSON on success and error text otherwise, which is why it is shown
                            // in the failure toast.
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (str.equals("200")) {
                                gradeScoreBean = JsonUtils.ToGson(msg, GradeScoreBean.class);
                                // An empty or missing list shows the no-data state instead of
                                // drawing an empty chart.
                                if (gradeScoreBean.statistics != null && gradeScoreBean.statistics
                                        .size() > 0) {
                                    setData();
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

    private void setData() {
        ll_data.setVisibility(View.VISIBLE);
        statistics = gradeScoreBean.statistics;
        getAxisXLables();//获取x轴的标注
        generateDefaultData();
    }
    /**
     * X 轴的显示
     */
    private void getAxisXLables() {
        // 你要显示的轴上的内容
        mAxisXValues = new ArrayList<AxisValue>();
        // AxisValue(i) uses the same index as column i in generateDefaultData, so each grade label
        // sits under its own column.
        for (int i = 0; i < statistics.size(); i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(statistics.get(i).grade));
        }
    }

    /**
     * 填充柱状图的数据
     */
    private void generateDefaultData() {
        int numSubcolumns = 1;//每根柱子的子柱个数
        // 柱子的集合
        List<Column> columns = new ArrayList<Column>();
        for (int i = 0; i < statistics.size(); ++i) {
            // 柱子的子柱数值
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            // Exactly one subcolumn per column, so each grade is a single bar.
            for (int j = 0; j < numSubcolumns; ++j) {
                // 需要显示的点的Y轴数值
                if ("1".equals(statistics.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(statistics.get(i).count_number), Color.parseColor("#aedea0")));
                }else if ("2".equals(statistics.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(statistics.get(i).count_number), Color.parseColor("#a9c9ff")));
                }else if ("3".equals(statistics.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(statistics.get(i).count_number), Color.parseColor("#ffa349")));
                }else if ("4".equals(statistics.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(statistics.get(i).count_number), Color.parseColor("#f2685e")));
                }
            }
            Column column = new Column(values);
            // Value labels are drawn on every bar, not only on a selected one.
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);
        // 坐标轴
        Axis axisX = new Axis().setValues(mAxisXValues);
        Axis axisY = new Axis().setHasLines(true);
        data.setAxisXBottom(axisX);//x坐标轴在底部
        data.setAxisYLeft(axisY);//y坐标轴在左侧
        data.setFillRatio(0.4f);//自定义柱形图的宽度
        column_chart_view.setColumnChartData(data);

        // Copies the chart's maximum viewport, then fixes the vertical range to 0..110 and the
        // horizontal extent to one unit per entry; with 6 statistics the scrollable range ends at
        // 6.
        Viewport v = new Viewport(column_chart_view.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;
        v.right = statistics.size();//横向可滑动个数
        column_chart_view.setMaximumViewport(v);
        //这里是显示当前的Viewport
        v.right = 4;//一屏显示个数
        column_chart_view.setCurrentViewport(v);
        // Zoom is turned off so the fixed 0..110 range and the four-column window stay as set.
        column_chart_view.setZoomEnabled(false);
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_grade_score,R.id.ll_top,R.id.ll_data);
        column_chart_view = (ColumnChartView) view.findViewById(R.id.column_chart_view);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        rl_change_time = (RelativeLayout)view.findViewById(R.id.rl_change_time);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_search = (TextView)view.findViewById(R.id.tv_search);
    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
    private void showTimePicker(final int type) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);//时间选择器类型
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear =  (TextView) view.findViewById(R.id.tv_clear);
        // One-element array so the listener can write to it; it stays null until the picker
        // reports a change, so submitting without moving the picker keeps the previous startTime.
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Held until submit; only type 1 is used by onClick, which records it in startTime.
                pickedTime[0] = TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1){
                    if (pickedTime[0] != null) startTime = pickedTime[0];
                    // If nothing was ever picked, startTime is empty, so it falls back to the
                    // timestamp of the current month's yyyy年MM月 string and the label shows the
                    // current month.
                    if (!TextUtils.isEmpty(startTime)){
                        tv_start_time.setText(TimeTools.parseTime(startTime).substring(0,8));
                    }else {
                        startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0,8),"yyyy年MM月")+"";
                        tv_start_time.setText(TimeTools.getCurTime().substring(0,8));
                    }
                }else if (type == 2){

                }
               // Dismissing fires the dismiss listener below, which restores screen brightness.
               pw_timepicker.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // Screen is dimmed while the popup is open; every way of closing it (submit, cancel,
        // outside touch) goes through onDismiss, which restores alpha 1.0.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_content, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Registered after showing, which still works because dismissal can only happen later
        // through a user action.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
    }
}
