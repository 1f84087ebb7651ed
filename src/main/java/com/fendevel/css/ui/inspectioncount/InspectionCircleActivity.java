/*
 * Shows one month of inspection statistics by type as a pie chart, with a colour-keyed list of
 * types and percentages under it. onCreate reads an optional project group id from the intent,
 * sets the current month and calls getData. getData sends an authorized GET and, when errcode is
 * "200", parses the msg field into InspectionCountBean and hands it to setData. setData draws the
 * slices, then addContentData builds the list rows, and both pick colours by position so row i
 * matches slice i. monthTime is the month filter shared by the picker popup and getData; a picked
 * month only takes effect when the search text is tapped.
 */
package com.fendevel.css.ui.inspectioncount;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.InspectionCountBean;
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

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionCircleActivity extends BaseActivity {
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.chart)
    PieChartView chart;
    @BindView(R.id.ll_data)
    LinearLayout llData;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.tv_search_one)
    TextView tvSearchOne;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Optional project group filter taken from the intent; sent only when non-empty.
     */
    private String project_group_id;
    /**
     * The selected month as the string form of the timestamp that date2TimeStamp returns; getData
     * turns it back into text with parseTime, and an empty value means no time parameter is sent.
     */
    private String monthTime;
    private InspectionCountBean inspectionCountBean;
    /**
     * Kept from the last successful response so addContentData can reuse the list that setData
     * charted.
     */
    private List<InspectionCountBean.InspectionStatisticBean> statistics;
    private PieChartData data;
    /**
     * Palette indexed by statistic position; the pie slice and the legend row for the same index
     * use the same entry.
     */
    private int[] colors = {Color.parseColor("#e51023"),Color.parseColor("#e91e63"), Color.parseColor("#9c27b0"),
            Color.parseColor("#673a67"), Color.parseColor("#3f51b5"), Color.parseColor("#5677fc"),
            Color.parseColor("#00bcd4"), Color.parseColor("#009688"),Color.parseColor("#259b24"),
            Color.parseColor("#8bc34a"), Color.parseColor("#cddc39"), Color.parseColor("#ffeb3b"),
            Color.parseColor("#ffc107"), Color.parseColor("#ff9800"),Color.parseColor("#ff5722"),
            Color.parseColor("#795548"),Color.parseColor("#9e9e9e"),Color.parseColor("#607d8b"),
            Color.parseColor("#f50057"),Color.parseColor("#d500f9"),Color.parseColor("#4527a0"),
            Color.parseColor("#283593"),Color.parseColor("#3b50ce"),Color.parseColor("#056f00"),
            Color.parseColor("#ff8f00"),Color.parseColor("#d84315"),Color.parseColor("#37474f")};
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.activity_inspection_circle)
    LinearLayout activityInspectionCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inspection_circle, R.id.ll_top, R.id.ll_data);
        ButterKnife.bind(this);

        // viewTop is shown only on API 21 and up, the same versions where the status bar is made
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);

        } else {
            viewTop.setVisibility(View.GONE);

        }
        // Runs before getData so the first request already carries the project group filter.
        fetchIntent();
        setListener();

        // The first eight characters of the current time are parsed with the eight-character
        // pattern yyyy年MM月, so the current time text must start in that form.
        monthTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
        tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
        getData();
    }

    private void getData() {

        String url = ConstantUtils.getPatrolStatisticsByType;
        // The token is stored under "token" and is sent unchanged as the Authorization header; it
        // is null if none was saved.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);

        RequestParams params = new RequestParams();
        //添加header
        params.addHeader("Authorization", token);
        if (!TextUtils.isEmpty(project_group_id)) {
            params.addQueryStringParameter("project_group_id", project_group_id);
        }
        if (!TextUtils.isEmpty(monthTime)) {

            // parseTime turns the stored timestamp back into text, and its first eight characters
            // are again in yyyy年MM月 form.
            String timeMonth = TimeTools.parseTime(monthTime).substring(0, 8);

            // Characters 0 to 3 are the year and 5 to 6 the month, skipping 年 at index 4, so the
            // server receives a six-digit yyyyMM value.
            params.addQueryStringParameter("time", timeMonth.substring(0, 4) + timeMonth.substring(5, 7));
            Log.e("TAG", timeMonth.substring(0, 4) + timeMonth.substring(5));
        }
        HttpUtils httpUtils = new HttpUtils();
        // Each callback path below ends by setting another load state, which replaces this loading
        // state.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                Log.e("tag", "" + message.toString());

                loadNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", "" + responseInfo.result.toString());
                // Set before parsing, so the error branches below can still switch to the no-data
                // or no-network state.
                loadSuccess();

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is absent, which sends the
                    // response to the catch block and the no-network state.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // On success msg holds the payload JSON; on any other errcode it holds the
                        // text shown in the toast.
                        inspectionCountBean = JsonUtils.ToGson(msg, InspectionCountBean.class);
                        // A null or empty statistics list shows the no-data state instead of an
                        // empty chart.
                        if (inspectionCountBean.statistics!=null&&inspectionCountBean.statistics.size()>0) {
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

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retries with the current monthTime and project group id.
        getData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        llData.setVisibility(View.VISIBLE);
        tvTitle.setText(inspectionCountBean.name + "");
        statistics = inspectionCountBean.statistics;
        List<SliceValue> values = new ArrayList<SliceValue>();

        // Each slice is sized by its parsed percentage and labelled with the raw text plus "%", so
        // percentages "25" and "75" give a quarter slice labelled 25% and a three-quarter slice
        // labelled 75%.
        for (int i = 0; i < statistics.size(); ++i) {
            SliceValue sliceValue = new SliceValue();
            sliceValue.setValue(Float.parseFloat(statistics.get(i).percentage));
            sliceValue.setColor(colors[i]);
            sliceValue.setLabel(statistics.get(i).percentage + "%");
            values.add(sliceValue);
        }


        data = new PieChartData(values);
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        // Labels are drawn outside a solid pie, with rotation and selection turned off, so the
        // chart is static.
        data.setHasLabelsOutside(true);
        data.setHasCenterCircle(false);
        chart.setChartRotationEnabled(false);
        chart.setPieChartData(data);
        chart.setValueSelectionEnabled(false);
        // The pie takes 70 percent of the space available to the circle.
        chart.setCircleFillRatio(0.7f);

        addContentData();
    }

    /**
     * 给底下的列表添加数据
     */
    private void addContentData() {

        // Clearing first keeps repeated searches from stacking old rows under the new ones.
        llContent.removeAllViews();
        for (int i = 0; i < statistics.size(); i++) {

            View view = View.inflate(this, R.layout.qh_score_content, null);

            View view_left = view.findViewById(R.id.view_left);
            TextView tv_content_left = (TextView) view.findViewById(R.id.tv_content_left);
            TextView tv_content_right = (TextView) view.findViewById(R.id.tv_content_right);

            view_left.setBackgroundColor(colors[i]);
            tv_content_left.setText(statistics.get(i).type_name);
            tv_content_right.setText("占比" + statistics.get(i).percentage + "%");

            llContent.addView(view);
        }
    }

    private void setListener() {

        // All three views route to this activity's onClick, which dispatches by view id.
        rlBack.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        tvSearchOne.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_month_time:
                showMonthTimePicker();
                break;
            case R.id.tv_search_one:

                // Searches with whatever monthTime currently holds, including a month picked but
                // not yet confirmed.
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * 显示月份时间选择器
     */
    private void showMonthTimePicker() {

        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // monthTime updates as soon as the picker changes. Cancel restores the month held before
        // the popup opened.
        final String previousMonthTime = monthTime;
        // Every change in the picker overwrites monthTime at once, before submit or cancel is
        // pressed.
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                monthTime = TimeTools.date2TimeStamp(time.substring(0, 8), "yyyy年MM月") + "";
                Log.e("TAG", "timetime" + time.substring(0, 8));
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit only updates the label and does not fetch; if monthTime is empty it falls
                // back to the current month, so the label and the filter stay in step.
                if (!TextUtils.isEmpty(monthTime)) {
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0, 8));
                } else {
                    monthTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthTime = previousMonthTime;
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed while the popup is open; the dismiss listener restores full alpha.
        Util.setScreenAlpha(this, 0.7f);

        pw_timepicker.setContentView(view);
        // A background drawable is set so that touches outside can dismiss the popup on older
        // platform versions.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        // Dismissal by an outside touch runs only the dismiss listener, not the cancel handler, so
        // a month changed in the picker stays in monthTime.
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionCircle, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Runs on every dismissal, whether by submit, cancel or an outside touch, so the dimming
        // is always undone.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionCircleActivity.this, 1.0f);
            }
        });
    }

    private void fetchIntent() {

        // Null when the extra is absent, and then getData sends no project group parameter.
        project_group_id = getIntent().getStringExtra("project_group_id");
    }
}
