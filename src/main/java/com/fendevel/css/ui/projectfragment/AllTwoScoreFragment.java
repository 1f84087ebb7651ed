/*
 * Fetches each project's average score for one month and one kind, then shows the results as a
 * column chart, a line chart and a list. initData reads the stored token, wires the clicks, writes
 * the current month into tv_time and calls getData. getData builds the period from that text. When
 * the errcode is 200 and the result list is non-empty, setData fills the shared axis-label lists,
 * then both charts, then the adapter; all of them read resultScoreBeanList. iv_change stays hidden
 * until a load succeeds, and it switches which chart is visible. The time picker rewrites tv_time
 * and calls getData again.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.qhjbean.AllScoreBean;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.TimePickerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes kind. kind is kept in a field and in the
 * arguments and is sent unchanged as the "kind" query parameter on every request.
 */
@SuppressLint("ValidFragment")
public class AllTwoScoreFragment extends BaseFragment {

    private View view;
    private LineChartView lineChartView;
    private ColumnChartView column_chart_view;
    /**
     * Column chart data, rebuilt by generateDefaultData on each successful load. The line chart
     * builds its own local data object.
     */
    private ColumnChartData data;
    private TextView tv_time;
    private LinearLayout ll_content,ll_all;
    /**
     * Timestamp string of the last submitted month. It outlives the popup, so each time the picker
     * opens it starts from this value.
     */
    private String startTime;
    private ImageView iv_change;
    private SuperRecyclerView super_recycler_view;
    /**
     * Set by setData from allScoreBean.result. The label builder, both chart builders and the
     * adapter all index into it, so it must be assigned before any of them runs.
     */
    private List<AllScoreBean.ResultScoreBean> resultScoreBeanList;
    private AllScoreBean allScoreBean;
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    /**
     * Column-chart labels sit at x = 0..n-1, one per project.
     */
    private List<AxisValue> mRectAxisXValues = new ArrayList<AxisValue>();
    /**
     * Line-chart labels sit at x = 0..n: a blank label at 0, then the projects, because line
     * points start at x = 1.
     */
    private List<AxisValue> mLineAxisXValues = new ArrayList<AxisValue>();
    private String project_group_id;//项目组id
    /**
     * Changed only by iv_change clicks. A reload does not reset it, so the chart the user picked
     * stays visible across loads.
     */
    private String type = "1";//1柱状图 2折线图
    private String token;
    private String kind;

    /**
     * Used when the framework recreates the fragment. kind is then recovered from the arguments in
     * initView.
     */
    public AllTwoScoreFragment() {
    }

    public AllTwoScoreFragment(String kind) {
        this.kind = kind;
        Bundle args = new Bundle();
        args.putString("kind", kind);
        setArguments(args);
    }

    @Override
    public View initView() {
        // Reading kind back from the arguments keeps it set after recreation through the empty
        // constructor.
        kind = getArguments().getString("kind");
        bindViews();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // Sent unchanged as the Authorization header on every request. It is null when no token is
        // stored.
        token = SpUtils.getInstance(context).get("token",null);

        tv_time.setOnClickListener(this);//选择时间
        iv_change.setOnClickListener(this);

        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font,R.color.qh_blue_font,R.color.qh_blue_font,R.color.qh_blue_font);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        // Per the pattern used in showTimePicker, the first eight characters are the yyyy年MM月 part
        // of the current time, so the first load asks for the current month.
        tv_time.setText(TimeTools.getCurTime().substring(0,8));
        getData();

    }

    private void getData() {
        // Hidden while a request is pending. It is shown again only after setData has filled the
        // charts.
        iv_change.setVisibility(View.GONE);
        String url = ConstantUtils.getPSQualityByTime;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("kind",kind);
        // Empty text only shows a toast. No request is sent and the load state is not changed.
        if(TextUtils.isEmpty(tv_time.getText().toString().trim())){
            ToastUtils.shortgmsg(context,"请选择时间");
        }else {
            // For text shaped yyyy年MM月, characters 0–3 hold the year and 5–6 the month. The period
            // is therefore yyyyMM, with the separator at index 4 dropped.
            params.addQueryStringParameter("period",tv_time.getText().toString().trim().substring(0,4)+
                    tv_time.getText().toString().trim().substring(5,7));
            HttpUtils httpUtils = new HttpUtils();
            loadStart();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    // Any transport failure puts the view in the no-network state. From there
                    // onReloadClick can retry.
                    Log.e("TAG", "" + s.toString());
                    loadNonet();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The success state is set before parsing. A JSONException switches it to the
                    // no-network state.
                    loadSuccess();
                    Log.e("tag", "" + responseInfo.result.toString());
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        // getString throws JSONException when either key is absent, which the
                        // catch below turns into the no-network state.
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if (errcode.equals("200")) {
                            // When errcode is "200", msg carries the payload as JSON text. On
                            // other codes the same field is shown as the error text.
                            allScoreBean = JsonUtils.ToGson(msg, AllScoreBean.class);
                            // A null or empty result gives the no-data state. The toggle icon
                            // stays hidden.
                            if(allScoreBean.result!=null && allScoreBean.result.size()>0){
                                setData();

                                iv_change.setVisibility(View.VISIBLE);
                            }else{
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
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_time:
                showTimePicker(1);
                break;
            case R.id.iv_change:
                // Switches between column ("1") and line ("2"). The icon gets qh_count_rect while
                // the line chart is showing and qh_count_line while the column chart is showing.
                if("1".equals(type)){
                    lineChartView.setVisibility(View.VISIBLE);
                    column_chart_view.setVisibility(View.GONE);
                    iv_change.setBackgroundResource(R.drawable.qh_count_rect);
                    type = "2";
                }else{
                    lineChartView.setVisibility(View.GONE);
                    column_chart_view.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_count_line);
                    type = "1";
                }
                break;
        }
    }

    private void setData() {
        // The order is required: the label lists must be filled before either chart reads them,
        // and the adapter reads the list set here.
        resultScoreBeanList = allScoreBean.result;
        //柱状图和折线图
        getAxisXLables();
        generateDefaultData();
        initLineChart();
        //项目列表
        ProjectScoreAdapter projectScoreAdapter = new ProjectScoreAdapter();
        super_recycler_view.setAdapter(projectScoreAdapter);
    }

    //获取X轴的标注
    private void getAxisXLables() {
        // Cleared first so a reload replaces the previous labels instead of appending to them.
        mRectAxisXValues.clear();
        mLineAxisXValues.clear();
        for (int i = 0; i < resultScoreBeanList.size(); i++) {
            mRectAxisXValues.add(new AxisValue(i).setLabel(resultScoreBeanList.get(i).project_number));
        }
        // Uses <= so there are n + 1 labels. For example, with 3 projects: x0 is blank, and x1,
        // x2, x3 carry the project numbers of items 0, 1 and 2.
        for (int i = 0; i <= resultScoreBeanList.size(); i++) {
            if (i == 0) {
                mLineAxisXValues.add(new AxisValue(i).setLabel(""));
            } else {
                mLineAxisXValues.add(new AxisValue(i).setLabel(resultScoreBeanList.get(i - 1).project_number));
            }

        }
    }

    /**
     * 构造数据
     */
    private void generateDefaultData() {
        // One subcolumn per column, so each project gets a single bar.
        int numSubcolumns = 1;
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < resultScoreBeanList.size(); ++i) {
            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                // grade_number "1" to "4" selects the bar colour. Any other value adds no
                // subcolumn, which leaves an empty column at that x.
                if ("1".equals(resultScoreBeanList.get(i).grade_number)) {
                    values.add(new SubcolumnValue(Float.parseFloat(resultScoreBeanList.get(i).avg_score), Color.parseColor("#aedea0")));
                } else if ("2".equals(resultScoreBeanList.get(i).grade_number)) {
                    values.add(new SubcolumnValue(Float.parseFloat(resultScoreBeanList.get(i).avg_score), Color.parseColor("#a9c9ff")));
                } else if ("3".equals(resultScoreBeanList.get(i).grade_number)) {
                    values.add(new SubcolumnValue(Float.parseFloat(resultScoreBeanList.get(i).avg_score), Color.parseColor("#ffa349")));
                } else if ("4".equals(resultScoreBeanList.get(i).grade_number)) {
                    values.add(new SubcolumnValue(Float.parseFloat(resultScoreBeanList.get(i).avg_score), Color.parseColor("#f2685e")));
                }
            }

            // Column i lines up with label i in mRectAxisXValues.
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        Axis axisX = new Axis().setValues(mRectAxisXValues);
        Axis axisY = new Axis().setHasLines(true);
        // 大表坐标轴设置
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setFillRatio(0.4f);//柱子的宽度
        column_chart_view.setColumnChartData(data);

        // The y range is fixed at 0–110 whatever the scores are. The maximum x span equals the
        // project count, and the visible window is cut to x ≤ 6. For example, with 10 projects the
        // maximum right edge is 10 but only 0–6 shows at first.
        Viewport v = new Viewport(column_chart_view.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;
        v.right = resultScoreBeanList.size();
        column_chart_view.setMaximumViewport(v);
        v.right = 6;
        column_chart_view.setCurrentViewport(v);
        column_chart_view.setZoomEnabled(false);

    }

    /**
     * 初始化LineChart的一些设置
     */
    private void initLineChart() {
        List<Line> lines = new ArrayList<Line>();
        // Runs exactly once, producing a single line.
        for (int i = 0; i < 1; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            PointValue point;
            AllScoreBean.ResultScoreBean resultScoreBean;
            // Points sit at x = 1..n, so item j−1 lines up with label j in mLineAxisXValues. For
            // example, item 0 is at x = 1 under its project_number.
            for (int j = 1; j <= resultScoreBeanList.size(); ++j) {
                resultScoreBean = resultScoreBeanList.get(j - 1);
                point = new PointValue(j, Float.parseFloat(resultScoreBean.avg_score));
                // Same grade-to-colour mapping as the columns. With any other grade_number, no
                // point colour is set.
                if ("1".equals(resultScoreBean.grade_number)) {
                    point.setPointColor(Color.parseColor("#aedea0"));
                } else if ("2".equals(resultScoreBean.grade_number)) {
                    point.setPointColor(Color.parseColor("#a9c9ff"));
                } else if ("3".equals(resultScoreBean.grade_number)) {
                    point.setPointColor(Color.parseColor("#ffa349"));
                } else if ("4".equals(resultScoreBean.grade_number)) {
                    point.setPointColor(Color.parseColor("#f2685e"));
                }
                values.add(point);
            }

            Line line = new Line(values);
            line.setStrokeWidth(1);
            line.setPointRadius(4);
            line.setColor(context.getResources().getColor(R.color.qh_tint_line));
            line.setCubic(false);
            line.setShape(ValueShape.CIRCLE);
            line.setHasLabels(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        }
        // A local variable that shadows the field. Only the column chart's data is kept in the
        // field.
        LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false);
        axisX.setTextSize(10);
        axisX.setValues(mLineAxisXValues);
        axisX.setHasLines(true);

        data.setAxisXBottom(axisX);
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        data.setAxisYLeft(axisY);

        lineChartView.setZoomEnabled(false);
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(data);

        // y runs 0–100 here, against 110 for the columns. x runs 0..n+1 so there is a margin at
        // both ends: with 3 projects the range is 0–4 and the points are at 1–3. The visible
        // window is again cut to x ≤ 6.
        Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = resultScoreBeanList.size() + 1;
        lineChartView.setMaximumViewport(v);
        v.right = 6;
        lineChartView.setCurrentViewport(v);
    }

    private void bindViews() {
        // Every view below is looked up from the view that createViewLoad returns, and initView
        // returns that same view.
        view = createViewLoad(R.layout.fragment_main_score, R.id.rl_title, R.id.ll_content);
        iv_change = (ImageView) view.findViewById(R.id.iv_change);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        column_chart_view = (ColumnChartView) view.findViewById(R.id.column_chart_view);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
        lineChartView = (LineChartView) view.findViewById(R.id.line_chart_view);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    //显示时间选择器
    private void showTimePicker(final int type) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // A one-element array lets the listener store a value that the submit handler can read. It
        // stays null if the picker was not moved this time.
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Held until submit. startTime is a field, so a month submitted earlier persists. A
                // later submit without changing the picker reuses it.
                pickedTime[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pickedTime[0] != null) startTime = pickedTime[0];
                // With a stored startTime, the label shows that month. Otherwise it falls back to
                // the current month, and the matching timestamp for the first eight characters is
                // stored using the yyyy年MM月 pattern.
                if (!TextUtils.isEmpty(startTime)) {
                    tv_time.setText(TimeTools.parseTime(startTime).substring(0,8));
                } else {
                    startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0,8), "yyyy年MM月") + "";
                    tv_time.setText(TimeTools.getCurTime().substring(0,8));
                }
                // Requests data for the new label before dismissing. The request is asynchronous,
                // so the popup closes straight away.
                getData();
                pw_timepicker.dismiss();
            }
        });
        // Cancel only dismisses: tv_time and startTime stay as they were, and no request is sent.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the popup is open. The dismiss listener restores full alpha on
        // every way of closing: submit, cancel, or an outside touch.
        Util.setScreenAlpha(getActivity(), 0.7f);
        pw_timepicker.setContentView(view);
        // With a background set, plus focusable and outside-touchable, a touch outside the popup
        // dismisses it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(getActivity(), 1.0f);
            }
        });
    }

    //填充列表
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num, tv_name, tv_score, tv_grade;

        /**
         * Looks up the four text views once per inflated row, so binding only needs to set their
         * text.
         */
        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_grade = (TextView) itemView.findViewById(R.id.tv_grade);
        }
    }

    /**
     * Reads the fragment's resultScoreBeanList directly. setData attaches a new instance on every
     * successful load.
     */
    class ProjectScoreAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            View view = View.inflate(context, R.layout.qhj_item_project_score, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {

            AllScoreBean.ResultScoreBean resultScoreBean = resultScoreBeanList.get(position);
            // Shows the project number, group name, avg_score as received with a 分 suffix, and the
            // grade text.
            holder.tv_num.setText(resultScoreBean.project_number);
            holder.tv_name.setText(resultScoreBean.project_group_name);
            BigDecimal bd = new BigDecimal(resultScoreBean.avg_score);
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            holder.tv_score.setText(resultScoreBean.avg_score + "分");
            holder.tv_grade.setText(resultScoreBean.grade);


        }

        @Override
        public int getItemCount() {
            // Row count follows the current list. It is only called after setData has assigned the
            // list.
            return resultScoreBeanList.size();
        }
    }

}
