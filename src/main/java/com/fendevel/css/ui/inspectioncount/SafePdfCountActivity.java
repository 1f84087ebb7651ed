/*
 * Lets the user pick a month and fetch a report for it from one of three server endpoints, chosen
 * by the "type" intent extra, then opens the returned address with an ACTION_VIEW intent. onCreate
 * reads the extras, wires clicks to onClick and resets the time state through setTimeData. Tapping
 * the month label opens a bottom popup whose submit stores a timestamp string in monthTime. The
 * search button then calls lookThrough, getDescData or getQualityData, each of which derives a
 * period from monthTime, sends a GET with the stored token and reads errcode, msg and mime from
 * the reply.
 */
package com.fendevel.css.ui.inspectioncount;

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
import com.fendevel.css.qhjbean.InspectionCountBean;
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

public class SafePdfCountActivity extends BaseActivity {

    private static final int GRADE_TITLE = 1;
    private static final int GRADE_CONTENT = 2;
    private static final int TYPE_TITLE = 3;
    private static final int TYPE__CONTENT = 4;


    private InspectionCountBean inspectionCountBean;

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    @BindView(R.id.tv_search_one)
    TextView tvSearchOne;
    @BindView(R.id.rl_two)
    RelativeLayout rlTwo;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.iv_two)
    ImageView ivTwo;
    @BindView(R.id.tv_search_two)
    TextView tvSearchTwo;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;

    /**
     * Time mode flag: "1" is the month mode set up at start; onClick on the month label treats "2"
     * as another mode and switches back to "1" before opening the picker.
     */
    private String timeType = "1";
    /**
     * startTime and endTime are cleared by setTimeData and only logged by lookThrough; no request
     * sends them.
     */
    private String startTime;
    private String endTime;
    /**
     * Timestamp string from TimeTools.date2TimeStamp for the chosen month, empty until the
     * picker's submit runs; every request derives its period from it, and search one refuses to
     * run while it is empty.
     */
    private String monthTime;
    /**
     * When this extra is "2" and type is "3", the project name saved under project_name is shown.
     */
    private String all;
    /**
     * "1", "2" and "3" choose the title and the request; any other value or null matches no
     * branch, so the layout's own title stays.
     */
    private String type;
    private String projectName;
    /**
     * Sent only by getDescData, and only when non-empty.
     */
    private String project_group_id;
    private String patrol_kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @BindView fields stay null until ButterKnife.bind runs, so every view use in this
        // method comes after it.
        setViewLoad(R.layout.activity_main_safe_count, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }

        // viewTop is shown only on API 21 and above, the same condition under which the status bar
        // is made transparent; below that it takes no space.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Must run before the type checks below, which read the extras it stores.
        fetchIntent();//获取传入参数
        setListener();//设置监听器

        // Starts in month mode: selects ivOne, shows only tvSearchOne and clears every stored
        // time.
        setTimeData(ivOne, tvSearchOne);//设置图片和文字
        if ("1".equals(type)) {
            tvTitle.setText("安全巡检发现项统计");

            rlTwo.setVisibility(View.GONE);
        } else if ("2".equals(type)) {
            tvTitle.setText("安全问题描述表");
            rlTwo.setVisibility(View.GONE);

        } else if ("3".equals(type)) {
            tvTitle.setText("质量问题描述表");
            rlTwo.setVisibility(View.GONE);
            // Only type 3 uses the all extra; other types leave tvProjectName as the layout sets
            // it.
            if ("2".equals(all)) {

                projectName = SpUtils.getInstance(this).getString("project_name", "");
                tvProjectName.setText(projectName);
                tvProjectName.setVisibility(View.VISIBLE);
            } else {
                tvProjectName.setVisibility(View.GONE);
            }
        }

    }

    private void fetchIntent() {
        // A missing extra gives null; the string checks put the literal first, so a null type or
        // all just matches no branch instead of throwing.
        type = getIntent().getStringExtra("type");
        project_group_id = getIntent().getStringExtra("project_group_id");
        all = getIntent().getStringExtra("all");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvSearchOne.setOnClickListener(this);
        tvSearchTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_month_time:
                // Leaving mode "2" goes through setTimeData, which also clears monthTime, so the
                // picker then starts from an empty choice.
                if ("2".equals(timeType)) {
                    timeType = "1";
                    setTimeData(ivOne, tvSearchOne);
                }
                showMonthTimePicker();
                break;
            case R.id.tv_search_one:
                // With no month chosen only a toast appears and no request is sent; a type outside
                // 1 to 3 sends nothing either.
                if (!TextUtils.isEmpty(monthTime)) {
                    if ("1".equals(type)) {
                        lookThrough();

                    } else if ("2".equals(type)) {
                        getDescData();

                    } else if ("3".equals(type)) {
                        getQualityData();
                    }
                } else {
                    ToastUtils.shortgmsg(SafePdfCountActivity.this, "请选择月份");
                }
                break;
            // Dispatches only for types 1 and 2; type 3 does nothing from this button.
            case R.id.tv_search_two:
                if ("1".equals(type)) {
                    lookThrough();

                } else if ("2".equals(type)) {
                    getDescData();
                }
                break;
        }
    }

    /**
     * Resets both mode icons and both search buttons, then selects the given pair, so exactly the
     * passed icon and button end up active.
     */
    private void setTimeData(ImageView imageView, TextView textView) {
        ivOne.setSelected(false);
        ivTwo.setSelected(false);

        tvSearchOne.setVisibility(View.GONE);
        tvSearchTwo.setVisibility(View.GONE);

        // Clearing monthTime here means any mode change discards the chosen month and restores the
        // placeholder labels.
        startTime = "";
        endTime = "";
        monthTime = "";
        tvMonthTime.setText("选择月");
        tvStartTime.setText("选择开始时间");
        tvEndTime.setText("选择结束时间");
        imageView.setSelected(true);
        textView.setVisibility(View.VISIBLE);
    }


    /**
     * Requests the quality report for the chosen month; unlike lookThrough it shows no loading
     * state and sends only the period.
     */
    private void getQualityData() {
        String url = ConstantUtils.getPSQualityProblemDescribe;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Joins characters 0–3 and 5–6 of the parsed time; for a parsed string starting with
        // 2021年07月 the period is 202107.
        params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                UtilLog.e("TAG", "" + errorMsg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is compared as a string. If it or msg is missing, getString throws,
                    // and the JSONException below shows a failure toast.
                    String errcode = json.getString("errcode");
                    // org.json returns an object value's JSON text from getString, so msg serves
                    // as the failure text here while the success branch reads it again as an
                    // object.
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        // If msg is not an object or has no mime key, getJSONObject or getString
                        // throws and the catch below shows the failure toast.
                        String mime = json.getJSONObject("msg").getString("mime");

                        // An empty mime means the month has no report, so only a toast is shown.
                        if(TextUtils.isEmpty(mime)){
                            ToastUtils.shortgmsg(context, "暂无数据！");

                        }else{
                            // The mime value is used as a URI and handed to whichever app handles
                            // ACTION_VIEW for it.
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
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    /**
     * Requests the safety problem description for the month; same flow as getQualityData except
     * that it may add project_group_id.
     */
    private void getDescData() {
        String url = ConstantUtils.getPSImportentDescForSafty;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The project group is optional: with no extra the request carries only the period.
        if (!TextUtils.isEmpty(project_group_id)) {
            params.addQueryStringParameter("project_group_id", project_group_id);
        }
        params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                UtilLog.e("TAG", "" + errorMsg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        // Here mime sits directly under msg, as in getQualityData.
                        String mime = json.getJSONObject("msg").getString("mime");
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
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    /**
     * Requests the safety statistics report for the month and is the only request that shows the
     * loading state.
     */
    private void lookThrough() {
        String url = ConstantUtils.getPSProjectStatisticsSafety;
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("period", TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));
        Log.e("TAG", startTime + "---" + endTime);

        HttpUtils httpUtils = new HttpUtils();
        // loadStart runs before send, and both callbacks call loadSuccess, so the loading state
        // ends on network failure as well.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadSuccess();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", "" + responseInfo.result.toString());
                // Called before parsing so the loading state also ends when the JSON is malformed.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        // This endpoint nests mime one level deeper, under msg.result; a reply
                        // without result throws and falls to the catch.
                        String mime = json.getJSONObject("msg").getJSONObject("result").getString("mime");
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
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }


    /**
     * Builds a fresh month picker popup on each call; monthTime changes only when submit is
     * tapped.
     */
    private void showMonthTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tvClear = (TextView)view.findViewById(R.id.tv_clear);

        // A one-element array lets the anonymous listener store the picked value, since captured
        // locals must be effectively final.
        final String[] pickedTime = {""};
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                Log.e("TAG", "timetime" + time);
                // The first 8 characters hold year, 年, two-digit month and 月, which matches the
                // length of the yyyy年MM月 pattern used to turn them into a timestamp.
                pickedTime[0] = "" + TimeTools.date2TimeStamp(time.substring(0, 8), "yyyy年MM月");
                Log.e("TAG", "timetime" + time.substring(0, 8));

            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the picker was never moved, pickedTime stays empty and the previous monthTime
                // is kept.
                if (!TextUtils.isEmpty(pickedTime[0])) {
                    monthTime = pickedTime[0];
                }
                if (!TextUtils.isEmpty(monthTime)) {
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0, 8));
                } else {
                    // When no month was ever chosen, submit falls back to the current month from
                    // TimeTools.getCurTime, so monthTime is non-empty after any submit.
                    monthTime = "" + TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月");
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
                }

                pw_timepicker.dismiss();
            }
        });
        // Cancel leaves monthTime and the label as they were.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });


        // Dims the screen while the popup is open; the dismiss listener below restores full
        // opacity.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable together with focusable and outsideTouchable lets a touch outside
        // the popup close it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Runs on every dismissal, whether by submit, cancel or an outside touch, so the dimming
        // is always undone.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SafePdfCountActivity.this, 1f);
            }
        });

    }

}
