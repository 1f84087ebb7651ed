/*
 * Shows one of three month-based reports for the type passed in the launching Intent and opens the
 * report the server returns. The user first picks a month in a bottom popup, which stores it in
 * the monthTime field, then taps search. Search dispatches on type to one of three GET requests,
 * each sending the stored token as Authorization and the month as period. When the reply has
 * errcode "200" and a non-empty mime value, that value is opened as a URI through ACTION_VIEW.
 * Searching before a month is submitted only shows a toast.
 */
package com.fendevel.css.ui.inspectioncount;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

/**
 * Both intent extras are read in onCreate; monthTime is written only by the picker's submit button
 * and read by the three fetch methods.
 */
public class QualityQuestionBeWriteActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.tv_search_one)
    TextView tvSearchOne;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.activity_quality_question_be_write)
    LinearLayout activityQualityQuestionBeWrite;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Read from the "project_group_id" extra; the requests built below do not add it.
     */
    private String project_group_id;
    /**
     * String form of what TimeTools.date2TimeStamp returns for a yyyy年MM月 label; null until the
     * picker is first submitted.
     */
    private String monthTime;
    /**
     * Only "1", "2" and "4" are handled; any other value or null leaves the title unset and makes
     * search do nothing.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_question_be_write);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 21) { //透明状态栏
            StatusBarUtil.setImgTransparent(this);
        }
        // Uses the same API-21 test as the status bar call, so the spacer view shows exactly when
        // the status bar is made transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Must run before the title branch below, which reads type.
        fetchIntent();
        setListener();

        if (("1").equals(type)) {
            tvTitle.setText("质量/安全 表现一览表");
        } else if (("2").equals(type)) {
            tvTitle.setText("项目安全评价");
        } else if (("4").equals(type)) {
            tvTitle.setText("质量等级状态汇总表评分");
        }

    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        tvSearchOne.setOnClickListener(this);
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        type = getIntent().getStringExtra("type");
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back button, month label and search button were all registered with this activity as
        // their listener in setListener.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_month_time:
                showMonthTimePicker();
                break;
            case R.id.tv_search_one:
                // Type picks the endpoint: "1" the quality/safety chart, "2" project safety, "4"
                // the quality grade summary.
                if (("1").equals(type)) {
                    getChart();
                } else if (("2").equals(type)) {
                    getSafeData();

                } else if (("4").equals(type)) {
                    getFourData();
                }
                break;
        }
    }

    /**
     * 获取报表
     */
    private void getChart() {
        // Builds the request, checks the month, then sends asynchronously; the result arrives in
        // one of the two callbacks below.
        String url = ConstantUtils.getPSQualityAndSaftyScore;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The params are built before this check but are discarded when no month is chosen.
        if (TextUtils.isEmpty(monthTime)) {
            ToastUtils.shortgmsg(QualityQuestionBeWriteActivity.this, "请选择月份！");
        } else {
            // Converts the stored value back to text and joins characters 0–3 (year) with 5–6
            // (month), skipping the 年 at index 4. A label of the form yyyy年MM月 therefore becomes
            // the six-digit period yyyyMM.
            params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));
            HttpUtils httpUtils = new HttpUtils();
            // Shown before sending; each of the two callbacks dismisses it, so it closes on
            // success and on failure.
            Dialog dialog = Util.createProgressDialog(context, "正在搜素");
            dialog.show();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String errorMsg) {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    UtilLog.e("TAG", "" + errorMsg.toString());
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    UtilLog.e("tag", "" + responseInfo.result.toString());
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        // Both keys are read as strings first so msg can go into the error toast.
                        // A missing key throws JSONException, which is only printed, so the user
                        // sees no message.
                        String errCode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if (errCode.equals("200")) {
                            // On success the same msg key is read again, this time as an object.
                            // In this endpoint the link sits one level deeper, under msg.result.
                            JSONObject jsonObjectmsg = json.getJSONObject("msg");
                            JSONObject jsonReslut = jsonObjectmsg.getJSONObject("result");
                            String mime = jsonReslut.getString("mime");

                            // An empty mime means no report for the month. Otherwise the link is
                            // handed to whatever app handles ACTION_VIEW for that URI.
                            if(TextUtils.isEmpty(mime)){
                                ToastUtils.shortgmsg(context, "暂无表数据！");
                            }else{
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri path = Uri.parse(mime);
                                intent.setData(path);
                                startActivity(intent);
                            }

                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }




    }
    /**
     * 获取质量等级状态汇总表数据
     */
    private void getFourData() {
        // Same flow and period format as getChart. The only differences are the endpoint and that
        // mime is read directly from msg.
        String url = ConstantUtils.getPSQualityGrade;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (TextUtils.isEmpty(monthTime)) {
            ToastUtils.shortgmsg(QualityQuestionBeWriteActivity.this, "请选择月份！");
        } else {
            // Same yyyyMM derivation as in getChart.
            params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));
            HttpUtils httpUtils = new HttpUtils();
            Dialog dialog = Util.createProgressDialog(context, "正在搜素");
            dialog.show();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String errorMsg) {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    UtilLog.e("TAG", "" + errorMsg.toString());
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    UtilLog.e("tag", "" + responseInfo.result.toString());

                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String errCode = json.getString("errcode");
                        String msg = json.getString("msg");
                        // Only the string "200" counts as success; anything else shows the
                        // server's msg after the failure text.
                        if (errCode.equals("200")) {
                            JSONObject jsonObjectmsg = json.getJSONObject("msg");
                            // Read directly from msg here, without the result level that getChart
                            // uses.
                            String mime = jsonObjectmsg.getString("mime");
                            if(TextUtils.isEmpty(mime)){
                                ToastUtils.shortgmsg(context, "暂无数据！");
                            }else{
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri path = Uri.parse(mime);
                                intent.setData(path);
                                startActivity(intent);
                            }

                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }




    }
    /**
     * 获取项目安全数据
     */
    private void getSafeData() {
        // Same flow as getFourData, with mime directly under msg, but against the project safety
        // endpoint.
        String url = ConstantUtils.getPSProjectSafty;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (TextUtils.isEmpty(monthTime)) {
            ToastUtils.shortgmsg(QualityQuestionBeWriteActivity.this, "请选择月份！");
        } else {
            // Same yyyyMM derivation as in getChart.
            params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));
            HttpUtils httpUtils = new HttpUtils();
            Dialog dialog = Util.createProgressDialog(context, "正在搜素");
            dialog.show();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String errorMsg) {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    UtilLog.e("TAG", "" + errorMsg.toString());
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    UtilLog.e("tag", "" + responseInfo.result.toString());

                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String errCode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if (errCode.equals("200")) {
                            JSONObject jsonObjectmsg = json.getJSONObject("msg");
                            String mime = jsonObjectmsg.getString("mime");

                            // An empty link shows the no-data toast, and no activity is started.
                            if(TextUtils.isEmpty(mime)){
                                ToastUtils.shortgmsg(context, "暂无数据！");
                            }else{
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri path = Uri.parse(mime);
                                intent.setData(path);
                                startActivity(intent);
                            }

                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }




    }
    /**
     * 展示时间选择器
     */
    private void showMonthTimePicker() {
        // A new popup is built on each tap of the month label, so a pick left unsubmitted in one
        // popup is never carried into the next.
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        final TextView tvClear = (TextView) view.findViewById(R.id.tv_clear);
        // One-element array because the anonymous listeners can only capture effectively final
        // locals. It stays null until the wheel reports a time.
        final String[] pickedMonthTime = new String[1];
        /**
         * 时间回调
         */
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // The first eight characters of the wheel text are the year-and-month part, which
                // is what the yyyy年MM月 pattern parses.
                Log.e("TAG", "timetime" + time);
                // The wheel value is kept as a timestamp string and copied into monthTime only on
                // submit, together with the label.
                pickedMonthTime[0] = "" + TimeTools.date2TimeStamp(time.substring(0, 8), "yyyy年MM月");
                Log.e("TAG", "timetime" + time.substring(0, 8));
            }



        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null pick means the wheel never moved, so the month submitted earlier is kept.
                if (pickedMonthTime[0] != null) {
                    monthTime = pickedMonthTime[0];
                }
                // With no pick and no earlier month, the first eight characters of
                // TimeTools.getCurTime() become both the label and the stored value. The label and
                // the later period then agree on the current month.
                if (!TextUtils.isEmpty(monthTime)) {
                    // Shows the stored value as its first eight characters, the yyyy年MM月 form.
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0, 8));
                } else {
                    monthTime = "" + TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月");
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
                }
                pw_timepicker.dismiss();
            }
        });
        // Cancel only closes the popup, so a wheel pick that was not submitted is dropped.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });


        /**
         * 设置背景颜色半透明
         */
        Util.setScreenAlpha(this, 0.7f);
        // The screen was dimmed to 0.7 alpha just above; the dismiss listener set below restores
        // it.
        pw_timepicker.setContentView(view);
        // A background drawable is set alongside focusable and outside-touchable so that a tap
        // outside the popup or the back key closes it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Anchored to the root layout, with its window token, and slid in from the bottom using
        // the animation style.
        pw_timepicker.showAtLocation(activityQualityQuestionBeWrite, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        /**
         * PopupWindow消失监听方法
         */
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close path (submit, cancel, outside tap), so the dimming applied
                // before showing is always undone.
                Util.setScreenAlpha(QualityQuestionBeWriteActivity.this, 1.0f);
            }

        });
    }
}
