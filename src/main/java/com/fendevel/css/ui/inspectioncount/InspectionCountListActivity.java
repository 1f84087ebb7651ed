/*
 * Shows a menu of inspection statistics entries and either opens the matching screen or, for two
 * entries, asks for a month and fetches a document link to open. onCreate inflates and binds the
 * views, reads the scope flag and project id from the launching Intent and the saved unit type,
 * then wires the click handlers and hides entries by scope. onClick sends most entries to other
 * activities with the project id or scope as extras. The reply-rate and monthly-change entries go
 * through showTimePicker, which stores the chosen month in the startTime and time fields. It then
 * calls getReplyCount or getMonthChange, which send an authorized GET and open the returned "mime"
 * URI with ACTION_VIEW.
 */
package com.fendevel.css.ui.inspectioncount;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fendevel.css.ui.projectfragment.MainInspectionCountActivity;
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
 * Statistics menu screen; click handling comes through BaseActivity, which must be a
 * View.OnClickListener since this is passed to every setOnClickListener call.
 */
public class InspectionCountListActivity extends BaseActivity {

    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_reply_count)
    RelativeLayout rlReplyCount;
    @BindView(R.id.rl_problem_chart)
    RelativeLayout rlProblemChart;
    @BindView(R.id.rl_month_change)
    RelativeLayout rlMonthChange;
    @BindView(R.id.rl_project_safe)
    RelativeLayout rlProjectSafe;
    @BindView(R.id.rl_project_problem)
    RelativeLayout rlProjectProblem;
    @BindView(R.id.rl_safe_count)
    RelativeLayout rlSafeCount;
    @BindView(R.id.rl_quality_safe_count)
    RelativeLayout rlQualitySafeCount;
    @BindView(R.id.rl_compare)
    RelativeLayout rlCompare;
    @BindView(R.id.rl_alert_file)
    RelativeLayout rlAlertFile;

    //    项目ID
    private String project_group_id;
    /**
     * Scope flag from the Intent: the value "1" selects the all-projects view, and any other
     * value, null included, is treated as the single-project view.
     */
    private String all;
    /**
     * Unit type read from SpUtils; it only decides whether the task-search entry is visible in the
     * all-projects view.
     */
    private String unitType;
    /**
     * Selected month as produced by TimeTools; it is kept between popups, so a later submit
     * without moving the picker reuses the last month chosen.
     */
    private String startTime;
    /**
     * Month string sent as the "time" query parameter; it is only set in the picker's submit
     * handler, which always runs before either request.
     */
    private String time;
    @BindView(R.id.activity_inspection_count_list)
    LinearLayout activityInspectionCountList;
    @BindView(R.id.rl_inspection_task_search)
    RelativeLayout rlInspectionTaskSearch;
    @BindView(R.id.rl_safe_pdf)
    RelativeLayout rlSafePdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_count_list);
        // Binding must happen before any view field is touched, since fetchIntent and setListener
        // both use the bound views.
        ButterKnife.bind(this);
        //        设置状态栏全透明
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(InspectionCountListActivity.this);
        }
        // viewTop is shown only on API 21 and above, the same condition under which the status bar
        // was made transparent just above.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Order matters: setListener reads all and unitType, so the Intent and preferences must be
        // read first.
        fetchIntent();
        setListener();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
//        控制权限的all
        all = getIntent().getStringExtra("all");
        // Defaults to an empty string, which matches none of the task-search unit types and so
        // hides that entry.
        unitType = SpUtils.getInstance(this).getString("unit_type","");
    }

    /**
     * Attaches this activity as the click listener and applies scope-based visibility;
     * rlProjectSafe is bound but gets no listener here.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        rlReplyCount.setOnClickListener(this);
        rlProblemChart.setOnClickListener(this);
        rlMonthChange.setOnClickListener(this);
        rlProjectProblem.setOnClickListener(this);
        rlSafeCount.setOnClickListener(this);
        rlQualitySafeCount.setOnClickListener(this);
        rlCompare.setOnClickListener(this);
        rlAlertFile.setOnClickListener(this);
        rlSafePdf.setOnClickListener(this);
//        巡视任务查询
        rlInspectionTaskSearch.setOnClickListener(this);

        // All-projects scope shows the reply count, alert file and safety PDF entries; the
        // task-search entry also needs unit type 18, 19 or 17.
        if ("1".equals(all)) {
//            全部
//            政府、咨询、监理显示
//            政府18咨询 19监理17
            if ("18".equals(unitType)||"19".equals(unitType)||"17".equals(unitType)){
                rlInspectionTaskSearch.setVisibility(View.VISIBLE);
            }else {
                rlInspectionTaskSearch.setVisibility(View.GONE);
            }

            rlReplyCount.setVisibility(View.VISIBLE);
            rlAlertFile.setVisibility(View.VISIBLE);
            rlSafePdf.setVisibility(View.VISIBLE);
        } else {
//            项目
            rlReplyCount.setVisibility(View.GONE);
            rlAlertFile.setVisibility(View.GONE);
//            巡视任务查询
            rlInspectionTaskSearch.setVisibility(View.GONE);
            rlSafePdf.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        // The BaseActivity handler runs first for every click, before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_reply_count:
//                回复率统计
//                showTimePicker type=1
                showTimePicker(1);
                break;
            case R.id.rl_problem_chart:
//                各个安全问题占比
                Intent intent2 = new Intent(this, SafePdfCountActivity.class);
                intent2.putExtra("type","3");
                // The scope is forwarded as "1" or "2", so a null or unexpected all value reaches
                // SafePdfCountActivity as "2".
                if ("1".equals(all)) {
                    intent2.putExtra("all","1");
                } else {
                    intent2.putExtra("all","2");
                }
                startActivity(intent2);
                break;
            case R.id.rl_month_change:
//                整改月度变化
                showTimePicker(2);
                break;
            case R.id.rl_project_problem:
//                项目组安全问题占比
                Intent intent = new Intent(this, SafePdfCountActivity.class);
                // The project id extra is left out when empty, so the next screen sees no extra
                // instead of an empty string.
                if (!TextUtils.isEmpty(project_group_id)) {
                    intent.putExtra("project_group_id", project_group_id);
                }
                intent.putExtra("type","2");
                startActivity(intent);
                break;
            case R.id.rl_safe_count:
//                安全巡视圈统计
                Intent intent1 = new Intent(context, InspectionCircleActivity.class);
                if (!TextUtils.isEmpty(project_group_id)) {
                    intent1.putExtra("project_group_id", project_group_id);
                }
                startActivity(intent1);
                break;

            case R.id.rl_quality_safe_count:
//                质量安全统计
                Intent intent3 = null;
                // A non-empty project id opens the per-project statistics screen, and no project
                // id opens MainInspectionCountActivity.
                if (!TextUtils.isEmpty(project_group_id)) {
                    intent3 = new Intent(this, InspectionCountActivity.class);
                    intent3.putExtra("project_group_id", project_group_id);
                } else {
                    intent3 = new Intent(this, MainInspectionCountActivity.class);
                }
                startActivity(intent3);
                break;
            case R.id.rl_safe_pdf:
//                安全问题统计
                Intent intent4 = new Intent(this, SafePdfCountActivity.class);
                intent4.putExtra("type","1");
                startActivity(intent4);
                break;
            case R.id.rl_compare:
//                今日对比
                Intent intent5 = new Intent(this, FindCompareActivity.class);
                // Unlike the cases above, the id is put even when null or empty.
                intent5.putExtra("project_group_id",project_group_id);
                startActivity(intent5);
                break;
            case R.id.rl_alert_file:
//                难以达到整改通知
                Intent intent6 = new Intent(context, AlertFileActivity.class);
                intent6.putExtra("project_group_id", project_group_id);
                startActivity(intent6);
                break;

            case R.id.rl_inspection_task_search:
//                巡视任务查询
                Intent intent7 = new Intent(context, SearchInspectionTaskActivity.class);
                startActivity(intent7);
                break;
        }
    }


    /**
     * Requests the reply-rate file for the chosen month only; unlike getMonthChange it never sends
     * the project id, whatever the scope.
     */
    private void getReplyCount() {
        String url = ConstantUtils.getPSReplay;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        // The token comes from SpUtils with a null default, so a missing token is sent as a null
        // Authorization value.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("time", time);
        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                UtilLog.e("TAG", "" + message.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                UtilLog.e("tag", "" + response.result.toString());
                try {
                    // A body that is not JSON, or that lacks errcode, msg or mime, raises
                    // JSONException; it is only printed, so the user gets no toast.
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode "200", msg is read as an object holding "mime"; on other codes
                    // the string form of msg goes into the error toast.
                    if (errcode.equals("200")) {

                        JSONObject msgs = json.getJSONObject("msg");
                        String mime = msgs.getString("mime");
                        if (TextUtils.isEmpty(mime)) {
                            ToastUtils.shortgmsg(context, "暂无数据！");
                        } else {
                            // The "mime" value is treated as a URI and handed to any app that can
                            // view it.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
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

    //    显示选择日期的控件
    //type=1  回复率统计   type=2  整改月度变化
    private void showTimePicker(final int type) {
        // Builds a bottom popup with a month picker; submitting fixes startTime and time and then
        // runs the request picked by type, and cancelling just closes it.
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        // Picker type 4 is passed to TimePickerView as is.
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tvClear = (TextView) view.findViewById(R.id.tv_clear);
        // One-element array so the anonymous listeners can share and change the picked value while
        // the local stays final.
        final String[] picked = new String[1];

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Updated on every picker change; it stays null if the user never moves the
                // picker.
                picked[0] = TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new pick overwrites startTime, and with no pick the value from an earlier
                // popup is kept.
                if (picked[0] != null) startTime = picked[0];
                if (!TextUtils.isEmpty(InspectionCountListActivity.this.startTime)) {
                    // Characters 0–3 and 5–6 of the formatted time are joined, dropping the
                    // separator at index 4, so a value starting "1234-56" gives "123456".
                    time = TimeTools.parseTime(startTime).substring(0, 4) + TimeTools.parseTime(startTime).substring(5, 7);
                } else {
                    // With no month ever chosen, the current time's first 8 characters are parsed
                    // with the 8-character pattern "yyyy年MM月" (4 + 1 + 2 + 1), giving the current
                    // month's timestamp.
                    startTime = "" + TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月");
                    time = TimeTools.parseTime(startTime).substring(0, 4) + TimeTools.parseTime(startTime).substring(5, 7);
                }

                // type 1 and type 2 match the reply-count and month-change click cases; any other
                // value only closes the popup.
                if (type == 1) {
//                    回复率统计
                    getReplyCount();
                } else if (type == 2) {
//                    整改月度变化
                    getMonthChange();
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

        // Dims the window while the popup shows; the dismiss listener below brings alpha back to
        // 1.0, however the popup closes.
        Util.setScreenAlpha(InspectionCountListActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // or the back key close the popup, which also fires the alpha restore.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionCountList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionCountListActivity.this, 1.0f);
            }
        });
    }

    /**
     * Requests the monthly rectification-change file and handles the reply like getReplyCount:
     * open "mime" with ACTION_VIEW, toast when it is empty, toast msg on a non-200 errcode.
     */
    private void getMonthChange() {
        String url = ConstantUtils.getPSPatrolByTime;
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("time", time);
        // The project filter is added only outside the all-projects scope; in that scope the
        // request covers every project.
        if (!"1".equals(all)) {
            params.addQueryStringParameter("project_group_id", project_group_id);
        }
        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                UtilLog.e("TAG", "" + message.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                UtilLog.e("tag", "" + response.result.toString());
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        JSONObject msgs = json.getJSONObject("msg");
                        String mime = msgs.getString("mime");
                        if (TextUtils.isEmpty(mime)) {
                            ToastUtils.shortgmsg(context, "暂无数据！");
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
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
