/*
 * Shows a project group's patrol score history as a line chart and a list. getData sends one GET
 * with the stored token and group id. A reply with errcode "200" and a non-empty result goes to
 * setData, which stores the list in resultList and then builds the x-axis labels, the chart and
 * the adapter from it. The labels come first because initLineChart reads mAxisXValues.
 * onReloadClick repeats the request. The chart's points sit at x positions 1 to the number of
 * results, and position 0 is left as a blank margin.
 */
package com.fendevel.css.ui.checkcountscore;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.fendevel.css.qhjbean.CheckScoreBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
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

public class CheckScoreActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.activity_check_score)
    LinearLayout activityCheckScore;
    @BindView(R.id.line_chart_view)
    LineChartView lineChartView;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    private String project_group_id;
    private String token;
    private CheckScoreBean checkScoreBean;
    /**
     * Month entries in the order the server returns them. Both the chart and QualityAdapter index
     * into this list, so it is set before either is built.
     */
    private List<CheckScoreBean.CheckResultBean> resultList;
    /**
     * Labels built by getAxisXLables; entry k labels chart position k.
     */
    private List<AxisValue> mAxisXValues = new ArrayList<>();//x轴


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_score,R.id.ll_top,R.id.ll_content);
        ButterKnife.bind(this);
        //5.0及以上版本开启状态栏沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        //5.0及以上版本显示顶部占位view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // The token is read once at startup and reused by every getData call, including reloads.
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        // No adapter is set here; setData creates one only after data arrives.
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.getPatrolSOfProjectGroup;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        params.addQueryStringParameter("project_group_id", project_group_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                Log.e("TAG", msg.toString() + "");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.e("tag", responseInfo.result.toString() + "");
                try {
                    JSONObject json = new JSONObject(responseInfo.result );
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // msg holds JSON text, which is parsed into CheckScoreBean.
                        checkScoreBean = JsonUtils.ToGson(msg, CheckScoreBean.class);
                        if (null != checkScoreBean.result && checkScoreBean.result.size()>0) {
                            setData();
                        }else {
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
        resultList = checkScoreBean.result;
        getAxisXLables();
        initLineChart();
        QualityAdapter qualityAdapter = new QualityAdapter();
        superRecyclerView.setAdapter(qualityAdapter);
    }

    /**
     * 设置X 轴的显示
     */
    private void getAxisXLables() {
        // Builds size + 1 labels: index 0 is blank, and index i shows the month of result i - 1
        // without its first two characters. With three results, positions 0 to 3 get "" followed
        // by the trimmed months of results 0, 1 and 2.
        for (int i = 0; i <= resultList.size(); i++) {
            if (i == 0) {
                mAxisXValues.add(new AxisValue(i).setLabel(""));
            } else {
                mAxisXValues.add(new AxisValue(i).setLabel("" + resultList.get(i - 1).month.substring(2)));
            }
        }
    }

    /**
     * 图表的每个点的显示
     */
    private void initLineChart() {
        List<Line> lines = new ArrayList<Line>();
        // The outer loop runs once, so the chart has a single line.
        for (int i = 0; i < 1; i++) {
            List<PointValue> values = new ArrayList<PointValue>();
            // Point j uses result j - 1, which lines it up with the label at axis position j.
            // avg_score must be numeric text, since Float.parseFloat throws on anything else.
            for (int j = 1; j <= resultList.size(); j++) {

                CheckScoreBean.CheckResultBean safetyScoreBean =  resultList.get(j - 1);
                PointValue pointValue = new PointValue(j, Float.parseFloat(safetyScoreBean.avg_score));
                //根据级别给每个节点设置相应的颜色
                if ("1".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#aedea0"));
                }else if("2".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#a9c9ff"));
                }else if("3".equals(safetyScoreBean.grade_number)){
                    pointValue.setPointColor(Color.parseColor("#ffa349"));
                }else if("4".equals(safetyScoreBean.grade_number)){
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
        //坐标轴
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false);  //X轴坐标值不倾斜
        axisX.setTextColor(Color.BLACK);
        axisX.setTextSize(10);
        axisX.setValues(mAxisXValues);
        axisX.setHasLines(true);
        data.setAxisXBottom(axisX);
        Axis axisY = new Axis();  //Y轴
        axisY.setHasLines(true);
        axisY.setTextColor(Color.BLACK);
        data.setAxisYLeft(axisY);
        lineChartView.setZoomEnabled(false);
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(data);
        lineChartView.setVisibility(View.VISIBLE);
        // The Y range is fixed at 0 to 100. The maximum x range is 0 to size + 1, so the last
        // point is not on the edge, while the first view shows only 0 to 6. With ten results, for
        // example, the chart can span 0 to 11 but opens on 0 to 6.
        Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 100;
        v.left = 0;
        v.right = resultList.size() + 1;
        lineChartView.setMaximumViewport(v);
        v.right = 6;
        lineChartView.setCurrentViewport(v);
    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * One row per entry of resultList, showing its month, grade and average score with a unit
     * suffix.
     */
    class QualityAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_score, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            CheckScoreBean.CheckResultBean safetyScoreBean = resultList.get(position);
            holder.tv_time.setText("" + safetyScoreBean.month);
            holder.tv_grade.setText(safetyScoreBean.grade);
            holder.tv_score.setText(safetyScoreBean.avg_score + "分");
        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }
    }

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
}
