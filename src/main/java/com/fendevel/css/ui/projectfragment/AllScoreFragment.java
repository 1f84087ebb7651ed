/*
 * Fetches the average score of each project group and shows it three ways: a column chart, a line
 * chart and a scrolling list. initData uses the views that initView looks up through bindViews, so
 * initView must run first; initData then reads the token, configures the recycler view and calls
 * getData. When a successful response holds at least one group, setData stores the list and then
 * fills the axis labels, the column data, the line data and the adapter in that order, because
 * both charts read the label lists filled first. Each point and bar is colored by the group's
 * grade_number. The iv_change button switches which chart is visible, tracked by the type field,
 * and onReloadClick repeats the request.
 */
package com.fendevel.css.ui.projectfragment;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.fendevel.css.qhjbean.MainProjectScoreBean;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;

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
 * 全部评分
 */
public class AllScoreFragment extends BaseFragment {
    private View view;
    private LineChartView lineChartView;
    private ImageView iv_change;
    private String token;
    private ColumnChartView column_chart_view;
    /**
     * Column chart model built in generateDefaultData and handed to column_chart_view.
     */
    private ColumnChartData data;
    private SuperRecyclerView super_recycler_view;
    /**
     * Last parsed response; setData copies its projectGroupScore list into projectGroupScoreList,
     * which the charts and the adapter read.
     */
    private MainProjectScoreBean mainProjectScoreBean;
    private List<MainProjectScoreBean.ProjectGroupScore> projectGroupScoreList;
    private String project_group_id;
    private String kind;

    /*-----------折线图------------*/
    //定义数据
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mRectAxisXValues = new ArrayList<AxisValue>(); //矩形图X轴标签
    private List<AxisValue> mLineAxisXValues = new ArrayList<AxisValue>(); // 折线图X轴标签
    /**
     * onClick keeps this at "1" while the column chart is showing and "2" while the line chart is;
     * it starts at "1", so the first tap shows the line chart.
     */
    private String type = "1";//图标显示val
    /*-----------折线图------------*/

    @Override
    public View initView() {
        bindViews();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // The token is read once here and reused by every later getData call, including reloads.
        token = SpUtils.getInstance(context).get("token", null);
        iv_change.setOnClickListener(this);
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));

        getData();
    }


    private void getData() {
        String url = ConstantUtils.getPatrolStatisticsPGScore;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils utils = new HttpUtils();
        loadStart();
        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                Log.e("TAG", "" + s.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                // Assumes result is non-null; the raw body is logged before parsing.
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // Only "200" counts as success; any other code shows the server's msg in a
                    // toast and switches to the no-network state.
                    if (errcode.equals("200")) {
                        // The "msg" field carries a nested JSON text that is parsed into the score
                        // bean.
                        mainProjectScoreBean = JsonUtils.ToGson(msg, MainProjectScoreBean.class);
                        if (mainProjectScoreBean.projectGroupScore != null && mainProjectScoreBean.projectGroupScore.size() > 0) {
                            // setData runs only for a non-empty group list, so the chart code
                            // below can assume at least one group.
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_change:
                if ("1".equals(type)){
                    lineChartView.setVisibility(View.VISIBLE);
                    column_chart_view.setVisibility(View.GONE);
                    iv_change.setBackgroundResource(R.drawable.qh_count_rect);
                    type = "2";
                }else {
                    lineChartView.setVisibility(View.GONE);
                    column_chart_view.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_count_line);
                    type = "1";
                }

                break;
            default:
                break;
        }
    }

    private void setData() {
        projectGroupScoreList = mainProjectScoreBean.projectGroupScore;
        //矩形图 横坐标-项目
        getAxisXLables();
        //设置数据并适配
        generateDefaultData();

        //折线图 坐标-品质评分
        initLineChart();

        ProjectScoreAdapter adapter = new ProjectScoreAdapter();
        super_recycler_view.setAdapter(adapter);
    }

    /**
     * 获取x轴的标注
     */
    private void getAxisXLables() {
        // Column chart labels sit at x = i for group i, counting from 0, matching the column order
        // in generateDefaultData.
        for (int i = 0; i < projectGroupScoreList.size(); i++) {
            mRectAxisXValues.add(new AxisValue(i).setLabel(projectGroupScoreList.get(i).number));
        }
        // Line chart labels are shifted by one to line up with points placed at x = 1..size; with
        // 3 groups the labels at x = 0..3 are blank, group 0, group 1 and group 2.
        for (int i = 0; i <= projectGroupScoreList.size(); i++) {
            if (i == 0) {
                mLineAxisXValues.add(new AxisValue(i).setLabel(""));
            }
            else {
                mLineAxisXValues.add(new AxisValue(i).setLabel(projectGroupScoreList.get(i-1).number));
            }
        }
    }

    /**
     * 生成矩形图展示的数据
     */
    private void generateDefaultData() {
        // A single subcolumn per column, so each project group is drawn as one bar.
        int numSubcolumns = 1;

        List<Column> columns = new ArrayList<Column>();
        for (int i = 0; i < projectGroupScoreList.size(); i++) {

            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; j++) {

                // grade_number "1" to "4" picks the bar color; any other value adds no subcolumn,
                // leaving that column empty. avg_score must parse as a float.
                if ("1".equals(projectGroupScoreList.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(projectGroupScoreList.get(i).avg_score), Color.parseColor("#7fd6a0")));
                }else if ("2".equals(projectGroupScoreList.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(projectGroupScoreList.get(i).avg_score), Color.parseColor("#6b8aed")));
                } else if("3".equals(projectGroupScoreList.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(projectGroupScoreList.get(i).avg_score), Color.parseColor("#f5bf2d")));
                }else if("4".equals(projectGroupScoreList.get(i).grade_number)){
                    values.add(new SubcolumnValue(Float.parseFloat(projectGroupScoreList.get(i).avg_score), Color.parseColor("#e1453a")));
                }
            }

            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);
        Axis axisX = new Axis().setValues(mRectAxisXValues);
        Axis axisY = new Axis().setHasLines(true);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        // Each column fills 40% of the width of its slot.
        data.setFillRatio(0.4f);
        column_chart_view.setColumnChartData(data);
        // The y range is fixed at 0–110 and the x range spans one unit per group; the same
        // Viewport is then narrowed to right = 6 for the visible window, e.g. with 10 groups the
        // full range is 0–10 and the first view shows up to x = 6.
        Viewport v = new Viewport(column_chart_view.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;  //坐标最大值
        v.right = projectGroupScoreList.size();
        column_chart_view.setMaximumViewport(v);
        v.right = 6;  //当前显示
        column_chart_view.setCurrentViewport(v);
        column_chart_view.setZoomEnabled(false);
    }



    /**
     * 初始化LineChart的一些设置
     */
    private void initLineChart() {
        List<Line> lines = new ArrayList<Line>();
        // The outer loop runs once, so the chart holds a single line.
        for (int i = 0; i < 1; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 1; j <= projectGroupScoreList.size(); j++) {
                MainProjectScoreBean.ProjectGroupScore qualityScoreBean = projectGroupScoreList.get(j-1);
                // x starts at 1 rather than 0 so point j lines up with label j from
                // getAxisXLables.
                PointValue pointValue = new PointValue(j, Float.parseFloat(qualityScoreBean.avg_score));

                //根据等级设置点的颜色
                if ("1".equals(qualityScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#7fd6a0"));
                }else if ("2".equals(qualityScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#6b8aed"));
                }else if ("3".equals(qualityScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#f5bf2d"));
                }else if ("4".equals(qualityScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#e1453a"));
                }
                values.add(pointValue);
            }

            Line line = new Line(values);
            line.setStrokeWidth(1);
            line.setPointRadius(4);
            // The line stroke uses the qh_tint_line color resource, while each point keeps its own
            // grade color set above.
            line.setColor(context.getResources().getColor(R.color.qh_tint_line));
            line.setCubic(false);
            line.setShape(ValueShape.CIRCLE);
            line.setHasLabels(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        }

        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false); //坐标是否斜着显示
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
        // The y range is 0–100 here, unlike the column chart's 110; right = size + 1 leaves one
        // unit of margin after the last point, e.g. 4 groups give points at x = 1..4 and a range
        // that ends at 5.
        Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;  //坐标最大值
        v.left = 0;
        v.right = projectGroupScoreList.size()+1;
        lineChartView.setMaximumViewport(v);
        v.right = 6;  //当前显示
        lineChartView.setCurrentViewport(v);
    }






    private void bindViews() {
        // The child views below are looked up from the root returned by createViewLoad, which
        // initView then returns.
        view = createViewLoad(R.layout.fragment_all_score, 0, R.id.ll_content);
        iv_change = (ImageView) view.findViewById(R.id.iv_change);
        column_chart_view = (ColumnChartView) view.findViewById(R.id.column_chart_view);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
        lineChartView = (LineChartView) view.findViewById(R.id.line_chart_view);
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }


    class ProjectScoreAdapter extends RecyclerView.Adapter<LocalViewHolder>{

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_project_score, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Reads projectGroupScoreList directly, which setData assigns before creating this
            // adapter.
            MainProjectScoreBean.ProjectGroupScore projectGroupScore = projectGroupScoreList.get(position);
            holder.tv_num.setText(projectGroupScore.number);
            holder.tv_name.setText(projectGroupScore.project_group_name);
            // BigDecimal parses avg_score from its string form; with HALF_UP, "87.5" shows as 88分
            // and "87.49" as 87分.
            BigDecimal decimal = new BigDecimal(projectGroupScore.avg_score)
                    .setScale(0, BigDecimal.ROUND_HALF_UP); //保留整数，四舍五入
            holder.tv_score.setText(decimal + "分");
            holder.tv_grade.setText(projectGroupScore.grade);
        }

        @Override
        public int getItemCount() {
            return projectGroupScoreList.size();
        }
    }

    /**
     * Caches the four text views of a score row so binding doesn't repeat findViewById.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num;
        public TextView tv_name;
        public TextView tv_score;
        public TextView tv_grade;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_grade = (TextView) itemView.findViewById(R.id.tv_grade);
        }
    }
}
