/*
 * Requests a project group's score statistics over HTTP and shows the safety part as a line chart
 * plus a month-by-month list. The constructor saves the group id and kind into the fragment
 * arguments, and initView reads them back, inflates the layout and finds the chart and the list.
 * initData reads the stored token, prepares the list and calls getData. A successful reply with a
 * non-empty safetyScore list goes to setData, which builds the axis labels, draws the chart and
 * attaches the adapter, all from the shared safetyScoreList. Request failures, non-200 codes and
 * unparsable JSON show the no-network state, and onReloadClick sends the request again.
 */
package com.fendevel.css.ui.projectscore;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.fendevel.css.qhjbean.ProjectScoreBean;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SafeScoreFragment extends BaseFragment {

    private SuperRecyclerView super_recycler_view;
    private ProjectScoreBean projectScoreBean;
    private List<ProjectScoreBean.SafetyScoreBean> safetyScoreList;
    private LineChartView lineChartView;
    /**
     * Holds the X-axis ticks rebuilt by getAxisXLables; tick i labels the i-th safety score, and
     * tick 0 is left blank.
     */
    private List<AxisValue> mAxisXValues = new ArrayList<>();
    private View view;
    private String token;
    private String kind;
    private String project_group_id;

    public SafeScoreFragment() {
    }

    /**
     * Both values also go into the arguments bundle, because a fragment recreated by the system is
     * built through the no-argument constructor and keeps only its arguments.
     */
    public SafeScoreFragment(String project_group_id,String kind) {
        this.kind = kind;
        this.project_group_id = project_group_id;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("kind", kind);
        setArguments(args);
    }


    @Override
    public View initView() {
        // Restores the fields from the arguments, so they are set whichever constructor created
        // the instance.
        project_group_id = getArguments().getString("project_group_id");
        kind = getArguments().getString("kind");
        bindViews();
        return view;
    }


    @Override
    public void initData() {
        super.initData();

        // Read before getData, which sends it as the Authorization header.
        token = SpUtils.getInstance(context).get("token", null);

        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(
                R.color.qh_blue_font,
                R.color.qh_blue_font,
                R.color.qh_blue_font,
                R.color.qh_blue_font);

        super_recycler_view.addItemDecoration(
                new DividerItemDecoration(context, 1));
        getData();
    }

    private void getData() {
        String url = ConstantUtils.getPatrolStatisticsScore;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        HttpUtils httpUtils = new HttpUtils();

        // The request is the same as QualityScoreFragment's, with empty start_time and end_time;
        // this fragment differs only in reading safetyScore from the reply.
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("start_time", "");
        params.addQueryStringParameter("end_time", "");

        // Each callback path replaces this loading state.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String content) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                Log.e("TAG", "" + content.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Success is marked first; the no-data, non-200 and JSON-error branches below
                // replace it with their own state.
                loadSuccess();
                Log.e("tag", "" + response.result.toString());
                try {

                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    // On success msg holds the payload parsed into ProjectScoreBean; otherwise its
                    // text is appended to the failure toast.
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        projectScoreBean = JsonUtils.ToGson(msg, ProjectScoreBean.class);
                        // A null or empty safety list shows the no-data state and returns, so
                        // setData and the adapter only run with at least one entry.
                        if (projectScoreBean.safetyScore == null || projectScoreBean.safetyScore.size() <= 0) {
                            loadNoData();
                            return;
                        }
                        setData();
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


    private void setData(){
        safetyScoreList = projectScoreBean.safetyScore;
        // The labels are built first because initLineChart passes mAxisXValues to the X axis.
        getAxisXLables();
        initLineChart();
        // The adapter class is named QualityAdapter but binds rows from safetyScoreList.
        QualityAdapter qualityAdapter = new QualityAdapter();
        super_recycler_view.setAdapter(qualityAdapter);
    }

    private void bindViews() {
        // Inflates the same layout as QualityScoreFragment, so both pages share one chart-and-list
        // design.
        view = createViewLoad(R.layout.fragment_quality_score,0,R.id.ll_content);
        lineChartView = (LineChartView) view.findViewById(R.id.line_chart_view);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }


    /**
     * Yields size+1 ticks, with tick 0 blank so the point at x=1 stays clear of the Y axis.
     * Characters 2–3 of each yyyyMM period give a two-digit year and 4–5 the month, so every
     * period needs at least six characters.
     */
    private void getAxisXLables() {
        mAxisXValues.clear();
        for (int i = 0; i <= safetyScoreList.size(); i++) {
            if (i == 0){
                mAxisXValues.add(new AxisValue(i).setLabel(""));
            }else {
                mAxisXValues.add(
                        new AxisValue(i).setLabel(safetyScoreList.get(i - 1).period.substring(2, 4) + "年"
                                + safetyScoreList.get(i - 1).period.substring(4, 6) + "月"));
            }

        }
    }

    private void initLineChart() {
        List<Line> lines = new ArrayList<>();
        // Runs once, so the chart gets exactly one line.
        for (int i = 0; i < 1; i++) {
            List<PointValue> values = new ArrayList<>();
            // Point j sits at x=j, lining up with tick j; each avg_score must parse as a float.
            for (int j = 1; j <= safetyScoreList.size(); j++) {
                ProjectScoreBean.SafetyScoreBean safetyScoreBean = safetyScoreList.get(j - 1);
                PointValue pointValue = new PointValue(j, Float.parseFloat(safetyScoreBean.avg_score));
                // Grade numbers "1" to "4" each map to a point colour; any other value leaves the
                // point colour unset.
                if("1".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#aedea0"));
                }else if ("2".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#a9c9ff"));
                }else if ("3".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#ffa349"));
                }else if ("4".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#f2685e"));
                }
                values.add(pointValue);
            }

            Line line = new Line(values);
            line.setStrokeWidth(1);
            line.setPointRadius(4);
            line.setColor(getResources().getColor(R.color.qh_tint_line));
            line.setCubic(false);
            line.setShape(ValueShape.CIRCLE);
            line.setHasLabels(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);
        }

        LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axisX = new Axis();     //X轴
        axisX.setHasTiltedLabels(false);//标签是否倾斜
        axisX.setTextColor(Color.BLACK);
        axisX.setTextSize(10);//设置字体大小
        //X轴下面坐标轴刻度
        axisX.setValues(mAxisXValues);
        axisX.setHasLines(true); //x 轴分割线

        // 给X轴设置标签
        data.setAxisXBottom(axisX);

        //创建Y轴（左边）
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setTextColor(Color.BLACK);
        data.setAxisYLeft(axisY);

        lineChartView.setZoomEnabled(false);

        lineChartView.setZoomType(ZoomType.HORIZONTAL);

        lineChartView.setLineChartData(data);

        lineChartView.setVisibility(View.VISIBLE);

        // Copies the maximum viewport and fixes Y to 0–100 and X to 0 through size+1; with 4
        // scores X runs 0 to 5 and the points sit at 1 to 4.
        Viewport v = new Viewport(lineChartView.getMaximumViewport());

        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = safetyScoreList.size()+1;

        lineChartView.setMaximumViewport(v);
        // The current viewport reuses that object with right set to 6, so the visible window spans
        // x from 0 to 6 and later points lie beyond the right edge.
        v.right = 6;
        lineChartView.setCurrentViewport(v);

    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Holds the time, score and grade text views of one row.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_time;
        public TextView tv_score;
        public TextView tv_grade;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_grade = (TextView) itemView.findViewById(R.id.tv_grade);
        }
    }

    class QualityAdapter extends RecyclerView.Adapter<LocalViewHolder> {


        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_score, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Rows show the four-digit year from characters 0–3 of the period, while the chart
            // ticks use only a two-digit year.
            ProjectScoreBean.SafetyScoreBean safetyScoreBean = safetyScoreList.get(position);
            holder.tv_time.setText(safetyScoreBean.period.substring(0, 4) + "年"
                    + safetyScoreBean.period.substring(4, 6) + "月");
            holder.tv_grade.setText(safetyScoreBean.grade);
            holder.tv_score.setText(safetyScoreBean.avg_score+"分");
        }

        @Override
        public int getItemCount() {
            // Only reached after onSuccess has set a non-empty safetyScoreList and attached this
            // adapter.
            return safetyScoreList.size();
        }
    }
}
