/*
 * Lets the user pick a month and asks the getPatrolPalnStatistics endpoint for that month's
 * result, then opens the returned address with any app that handles ACTION_VIEW. showTimePicker
 * sets startTime and the tvTime label; getData reads startTime, so searching before a month is
 * confirmed only shows a prompt. A settings icon leading to InspectionProjectGradeActivity is
 * shown only when the stored unit_type equals "18".
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.TimePickerView;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionChartActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.activity_inspection_chart)
    LinearLayout activityInspectionChart;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.iv_setting)
    ImageView ivSetting;
    /**
     * Read from SpUtils in fetchIntent with an empty-string default; it only controls whether the
     * settings icon is visible.
     */
    private String unitType;
    /**
     * A timestamp string for the chosen month. It is written only by the picker's confirm button
     * and stays null until then.
     */
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_chart);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        // This is an exact string comparison, so a missing unit_type (the "" default) hides the
        // icon.
        if ("18".equals(unitType)) {
            ivSetting.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
        }
    }

    private void fetchIntent() {
        unitType = SpUtils.getInstance(InspectionChartActivity.this).getString("unit_type", "");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_time:
                showTimePicker();
                break;
            case R.id.tv_search:
                getData();
                break;
            case R.id.iv_setting:
                Intent intent = new Intent(this, InspectionProjectGradeActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.getPatrolPalnStatistics;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The emptiness check comes after the header is built but before any request, so nothing
        // is sent without a month.
        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.shortgmsg(this, "请输入时间");
            return;
        }
        // Takes characters 0–3 and then 5–6 of the formatted time, skipping the separator at index
        // 4. A value starting "yyyy年MM" becomes "yyyyMM".
        params.addQueryStringParameter("month", TimeTools.parseTime(startTime).substring(0, 4) + TimeTools.parseTime(startTime).substring(5, 7));
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在搜索");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.shortgmsg(InspectionChartActivity.this.context, "请求失败,请检查网络");
                UtilLog.e("TAG", msg.toString() + "");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag", responseInfo.result.toString() + "");
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On "200", msg is an object whose result.mime holds the address. An empty
                    // address gives a no-data toast; otherwise the address is parsed into a Uri
                    // and opened with a VIEW intent.
                    if (str.equals("200")) {
                        JSONObject object = json.getJSONObject("msg");
                        JSONObject object1 = object.getJSONObject("result");
                        String mime = object1.getString("mime");
                        if (TextUtils.isEmpty(mime)) {
                            ToastUtils.shortgmsg(InspectionChartActivity.this.context, "暂无数据！");
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri mUri = Uri.parse(mime);
                            intent.setData(mUri);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.shortgmsg(InspectionChartActivity.this.context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(InspectionChartActivity.this.context, "请求失败");
                }
            }
        });
    }

    private void showTimePicker() {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tvClear = (TextView) view.findViewById(R.id.tv_clear);
        // The one-element array lets the anonymous listener record the wheel value. That value
        // reaches startTime only on confirm, so cancel keeps the previously chosen month.
        final String[] pickedTime = {null};
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                pickedTime[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the wheel was not moved this time, any earlier startTime is kept.
                if (pickedTime[0] != null) {
                    startTime = pickedTime[0];
                }
                if (!TextUtils.isEmpty(startTime)) {
                    tvTime.setText(TimeTools.parseTime(startTime).substring(0, 8));
                } else {
                    // With no month chosen yet, the current month is used. The first 8 characters
                    // of getCurTime are parsed with the 8-character pattern "yyyy年MM月", stored as
                    // a string, and shown in the label.
                    startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tvTime.setText(TimeTools.getCurTime().substring(0, 8));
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

        // The screen is dimmed here; the dismiss listener restores full opacity after confirm,
        // cancel or an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionChart, Gravity.BOTTOM
                + Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionChartActivity.this, 1f);
            }
        });
    }

}
