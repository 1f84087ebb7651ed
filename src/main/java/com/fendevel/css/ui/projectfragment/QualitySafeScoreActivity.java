/*
 * Fetches per-period project quality and safety scores from a statistics endpoint and shows them
 * as a two-line chart and as a list of rows. onCreate binds views, wires the back button and list,
 * then calls getData to send the request. On a 200 result with a non-empty quality list, setData
 * merges the two score lists so they cover the same sorted periods. That shared state feeds
 * getAxisXLables, initLineChart and the adapter, in that order. The adapter reads both lists at
 * the same index.
 */
package com.fendevel.css.ui.projectfragment;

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
import com.fendevel.css.qhjbean.ProjectScoreBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

/**
 * Relies on BaseActivity for context, click dispatch and the load* view-state calls used below.
 */
public class QualitySafeScoreActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.line_chart_view)
    LineChartView lineChartView;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.activity_quality_safe_score)
    LinearLayout activityQualitySafeScore;
    /**
     * Read from shared preferences on every getData call with a null default and sent as the
     * Authorization header, so a reload picks up a newly stored token.
     */
    private String token;
    /**
     * Last parsed response; setData replaces a null safetyScore list with an empty one before
     * merging.
     */
    private ProjectScoreBean projectScoreBean;
    /**
     * Merged quality scores sorted by ascending period, assigned only in setData and read by the
     * axis, chart and adapter.
     */
    private List<ProjectScoreBean.QualityScoreBean> qualityScoreList;
    /**
     * Merged safety scores, aligned index for index with qualityScoreList once setData has run.
     */
    private List<ProjectScoreBean.SafetyScoreBean> safetyScoreList;
    /**
     * X-axis labels; index 0 holds a blank label so that chart points, whose x values start at 1,
     * line up with labels 1..n.
     */
    private List<AxisValue> mAxisXValues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_quality_safe_score, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);
        // Both version checks use the same condition: from Lollipop on, the status bar is made
        // transparent and viewTop is shown; below it viewTop is GONE and takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置状态栏透明
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // setListener runs first so the list already has its layout manager and divider when
        // setData later attaches the adapter.
        setListener();
        getData();
    }

    private void setListener() {
        // The activity itself is the listener, so the tap arrives in onClick below.
        rlBack.setOnClickListener(this);
        //设置布局管理器
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        //设置刷新时动画的颜色，可以设置4个
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(
                R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.rl_back:
                this.finish();
                break;
        }
    }

    /**
     * 网络请求获取数据
     */
    private void getData() {
        String url = ConstantUtils.getPatrolStatisticsScore;
        token = SpUtils.getInstance(context).get("token", null);

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();

        // Both time bounds are sent as empty query parameters.
        String start_time2 = "";
        String end_time2 = "";
        params.addQueryStringParameter("start_time", start_time2);
        params.addQueryStringParameter("end_time", end_time2);
        // loadStart runs before sending, and each callback path then calls loadSuccess, loadNoData
        // or loadNonet.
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
                // The loading state is cleared before parsing. A JSONException below switches to
                // the no-network view.
                loadSuccess();
                Log.e("tag", responseInfo.result.toString() + "");
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The envelope carries errcode and msg; on success msg holds the score payload
                    // as a JSON string that Gson turns into ProjectScoreBean, otherwise msg is
                    // shown as the error text.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        projectScoreBean = JsonUtils.ToGson(msg, ProjectScoreBean.class);
                        // A missing or empty quality list counts as no data even when safety
                        // scores exist; this also guarantees setData a non-empty quality list.
                        if (projectScoreBean.qualityScore == null || projectScoreBean.qualityScore.size() <= 0) {
                            loadNoData();
                        } else {
                            setData();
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
        // Normalises a null safety list to empty so the loops below can iterate it.
        if (projectScoreBean.safetyScore == null) {
            projectScoreBean.safetyScore = new ArrayList<>();
        }
        // Builds quality placeholders for periods that only have safety scores. Each safety entry
        // is copied, then every copy whose period matches a real quality entry is removed. Because
        // qualityScoreOne is non-empty here, each surviving copy is visited at least once and
        // reset to score 0, grade number 4 and the fixed low-grade text, so copied safety scores
        // never survive.
        List<ProjectScoreBean.QualityScoreBean> qualityScoreOne = projectScoreBean.qualityScore;
        List<ProjectScoreBean.QualityScoreBean> qualityScoreTwo = new ArrayList<>();
        List<ProjectScoreBean.SafetyScoreBean> safetyScoreSort = projectScoreBean.safetyScore;
        for (int i = 0; i < safetyScoreSort.size(); i++) {
            ProjectScoreBean.QualityScoreBean qualityScoreBean = new ProjectScoreBean.QualityScoreBean();
            qualityScoreBean.grade_number = safetyScoreSort.get(i).grade_number;
            qualityScoreBean.grade = safetyScoreSort.get(i).grade;
            qualityScoreBean.avg_score = safetyScoreSort.get(i).avg_score;
            qualityScoreBean.period = safetyScoreSort.get(i).period;
            qualityScoreTwo.add(qualityScoreBean);
        }
        for (int i = 0; i < qualityScoreOne.size(); i++) {
            // Walking j downward means remove(j) never shifts an entry that has not been visited
            // yet.
            for (int j = qualityScoreTwo.size() - 1; j >= 0; j--) {
                if (qualityScoreOne.get(i).period.equals(qualityScoreTwo.get(j).period)) {
                    qualityScoreTwo.remove(j);
                } else {
                    qualityScoreTwo.get(j).avg_score = "0";
                    qualityScoreTwo.get(j).grade_number = "4";
                    qualityScoreTwo.get(j).grade = "较差";
                }
            }
        }
        // Example: quality periods P1, P2 and safety periods P2, P3 leave placeholder P3; after
        // the real entries are added and sorted the list is P1, P2, P3.
        qualityScoreTwo.addAll(qualityScoreOne);
        // Each period is parsed as an int and the results subtracted, so a non-numeric period
        // throws NumberFormatException and aborts setData.
        Collections.sort(qualityScoreTwo, new Comparator<ProjectScoreBean.QualityScoreBean>() {
            @Override
            public int compare(ProjectScoreBean.QualityScoreBean lhs, ProjectScoreBean.QualityScoreBean rhs) {
                return Integer.parseInt(lhs.period) - Integer.parseInt(rhs.period);
            }
        });
        qualityScoreList = qualityScoreTwo;


//安全
        List<ProjectScoreBean.SafetyScoreBean> safetyScoreOne = projectScoreBean.safetyScore;

        // Mirrors the quality merge. Placeholders start from every quality period already zeroed,
        // matches with a real safety period are removed, and the else branch rewrites the same
        // zero values. In the example above, placeholders P1 and P2 become P1 after removal, and
        // the sorted result is P1, P2, P3. If no safety scores exist, every quality period keeps a
        // zero placeholder.
        List<ProjectScoreBean.SafetyScoreBean> safetyScoreTwo = new ArrayList<>();

        List<ProjectScoreBean.QualityScoreBean> qualityScoreSort = projectScoreBean.qualityScore;
        for (int i = 0; i < qualityScoreSort.size(); i++) {
            ProjectScoreBean.SafetyScoreBean safetyScoreBean = new ProjectScoreBean.SafetyScoreBean();
            safetyScoreBean.grade_number = "4";
            safetyScoreBean.grade = "较差";
            safetyScoreBean.avg_score = "0";
            safetyScoreBean.period = qualityScoreSort.get(i).period;
            safetyScoreTwo.add(safetyScoreBean);
        }

        for (int i = 0; i < safetyScoreOne.size(); i++) {
            for (int j = safetyScoreTwo.size() - 1; j >= 0; j--) {
                if (safetyScoreOne.get(i).period.equals(safetyScoreTwo.get(j).period)) {
                    safetyScoreTwo.remove(j);
                } else {
                    safetyScoreTwo.get(j).avg_score = "0";
                    safetyScoreTwo.get(j).grade_number = "4";
                    safetyScoreTwo.get(j).grade = "较差";
                }
            }
        }
        safetyScoreTwo.addAll(safetyScoreOne);
        Collections.sort(safetyScoreTwo, new Comparator<ProjectScoreBean.SafetyScoreBean>() {
            @Override
            public int compare(ProjectScoreBean.SafetyScoreBean lhs, ProjectScoreBean.SafetyScoreBean rhs) {
                return Integer.parseInt(lhs.period) - Integer.parseInt(rhs.period);
            }
        });
        safetyScoreList = safetyScoreTwo;

        // Real scores are reformatted to two decimals; placeholders equal to "0" are skipped and
        // stay "0".
        for (int i = 0; i < qualityScoreList.size(); i++) {
            if (!"0".equals(qualityScoreList.get(i).avg_score)) {
                // ROUND_UP rounds away from zero. For example "87.341" becomes
                // "87.35" and "90" becomes "90.00".
                BigDecimal bigDecimal = new BigDecimal(qualityScoreList.get(i).avg_score).setScale(2, BigDecimal.ROUND_UP);
                qualityScoreList.get(i).avg_score = bigDecimal + "";
            }
        }
        // Safety scores get the same two-decimal rounding and the same skip for "0".
        for (int i = 0; i < safetyScoreList.size(); i++) {
            if (!"0".equals(safetyScoreList.get(i).avg_score)) {
                BigDecimal bigDecimal = new BigDecimal(safetyScoreList.get(i).avg_score).setScale(2, BigDecimal.ROUND_UP);
                safetyScoreList.get(i).avg_score = bigDecimal + "";
            }
        }
        // Order matters: labels are built first because initLineChart hands mAxisXValues to the X
        // axis, and the adapter is attached only after both lists are final.
        getAxisXLables();
        initLineChart();
        ProjectScoreAdapter projectScoreAdapter = new ProjectScoreAdapter();
        superRecyclerView.setAdapter(projectScoreAdapter);
    }

    /**
     * recycleView的adapter
     */
    class ProjectScoreAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_two_score, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {
            ProjectScoreBean.QualityScoreBean qualityScoreBean = qualityScoreList.get(position);
            ProjectScoreBean.SafetyScoreBean safetyScoreBean = safetyScoreList.get(position);
            holder.tv_time.setText(qualityScoreBean.period);
            holder.tv_quality.setText(qualityScoreBean.avg_score);
            holder.tv_safe.setText(safetyScoreBean.avg_score);

        }

        @Override
        public int getItemCount() {
            // The row count follows the quality list, which matches the safety list's length after
            // the merge.
            return qualityScoreList.size();
        }
    }

    /**
     * ViewHolder类包含有Item中的控件
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_quality;
        public TextView tv_safe;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_quality = (TextView) itemView.findViewById(R.id.tv_quality);
            tv_safe = (TextView) itemView.findViewById(R.id.tv_safe);
        }
    }

    /**
     * Builds size+1 labels from the longer list: index 0 is blank, and index k labels entry k-1
     * with period characters 2-3 plus the year character, then characters 4-5 plus the month
     * character. Every period therefore needs at least six characters or substring throws.
     */
    private void getAxisXLables() {
        if (qualityScoreList.size() >= safetyScoreList.size()) {
            for (int i = 0; i <= qualityScoreList.size(); i++) {
                if (i == 0) {
                    mAxisXValues.add(new AxisValue(i).setLabel(""));
                } else {
                    mAxisXValues.add(new AxisValue(i).setLabel(qualityScoreList.get(i - 1).period.substring(2,4)+"年"+qualityScoreList.get(i - 1).period.substring(4,6)+"月"));
                }
            }
        } else {
            for (int i = 0; i <= safetyScoreList.size(); i++) {
                if (i == 0) {
                    mAxisXValues.add(new AxisValue(i).setLabel(""));
                } else {
                    mAxisXValues.add(new AxisValue(i).setLabel(safetyScoreList.get(i - 1).period.substring(2,4)+"年"+safetyScoreList.get(i - 1).period.substring(4,6)+"月"));
                }
            }
        }

    }

    private void initLineChart() {
        List<Line> lines = new ArrayList<Line>();
        // Two passes build two series: i == 0 plots quality and i == 1 plots safety, each with its
        // own line color.
        for (int i = 0; i < 2; i++) {
            List<PointValue> values = new ArrayList<>();
            if (i == 0) {
                for (int j = 1; j <= qualityScoreList.size(); j++) {
                    ProjectScoreBean.QualityScoreBean qualityScoreBean = qualityScoreList.get(j - 1);
                    // Point x is j, starting at 1 to match axis label j; y is the parsed
                    // avg_score, so placeholders plot at 0.
                    PointValue pointValue = new PointValue(j, Float.parseFloat(qualityScoreBean.avg_score));
                    // grade_number 1 to 4 picks the point color; any other value leaves the point
                    // color unset.
                    if ("1".equals(qualityScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#aedea0"));
                    } else if ("2".equals(qualityScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#a9c9ff"));
                    } else if ("3".equals(qualityScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#ffa349"));
                    } else if ("4".equals(qualityScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#f2685e"));
                    }
                    values.add(pointValue);
                }
            } else {
                for (int j = 1; j <= safetyScoreList.size(); j++) {
                    ProjectScoreBean.SafetyScoreBean safetyScoreBean = safetyScoreList.get(j - 1);
                    PointValue pointValue = new PointValue(j, Float.parseFloat(safetyScoreBean.avg_score));
                    if ("1".equals(safetyScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#aedea0"));
                    } else if ("2".equals(safetyScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#a9c9ff"));
                    } else if ("3".equals(safetyScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#ffa349"));
                    } else if ("4".equals(safetyScoreBean.grade_number)) {
                        pointValue.setPointColor(Color.parseColor("#f2685e"));
                    }
                    values.add(pointValue);
                }
            }

            Line line = new Line(values);
            line.setStrokeWidth(1);
            line.setPointRadius(4);
            // 折线的颜色
            if (i == 0) {
                line.setColor(Color.parseColor("#9600ff"));
            } else {
                line.setColor(Color.parseColor("#ff6c00"));
            }
            // 线的形状
            line.setCubic(false);
            line.setShape(ValueShape.CIRCLE);
            line.setHasLabels(true); // 是否在线上显示点值，true显示
            line.setHasLines(true); // 是否画线，true画线
            line.setHasPoints(true);// 是否显示坐标
            lines.add(line);// 将新数据集添加到数据行中
        }
        LineChartData data = new LineChartData();
        data.setLines(lines);// 添加数据集到表中
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false);// X轴下面坐标轴字体直角显示
        axisX.setTextColor(Color.BLACK);// 设置字体颜色
        axisX.setTextSize(10);// 设置字体大小
        axisX.setValues(mAxisXValues);
        axisX.setHasLines(true); // x 轴分割线

        data.setAxisXBottom(axisX);// x轴在底部显示
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setTextColor(Color.BLACK);
        data.setAxisYLeft(axisY);// y轴在左侧显示

        lineChartView.setZoomEnabled(false);
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(data);
        lineChartView.setVisibility(View.VISIBLE);

        // The maximum viewport spans y 0 to 100 and x 0 to count+1, so the first and last points
        // sit one unit in from the edges; 8 periods give x 0 to 9.
        Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = 100;
        viewport.left = 0;
        viewport.right = qualityScoreList.size() + 1;
        lineChartView.setMaximumViewport(viewport);
        // The initial window is then narrowed to x 0 to 6, showing the points at x 1 to 5, while
        // the maximum viewport still covers every period.
        viewport.right = 6;
        lineChartView.setCurrentViewport(viewport);

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
}
