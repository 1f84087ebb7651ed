/*
 * Lets the user pick a month, loads that month's project groups from the server, and shows each
 * group in a list with three grade choices. Tapping a choice writes "1", "2" or "3" into that
 * group's level field, and the setting button posts the whole list with the month. startTime and
 * projectGroups are shared by the loader, the list adapter and the save request. Neither request
 * is sent until a month has been chosen through the bottom picker, and each submit reloads the
 * list, which drops grades that were edited but not saved.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.InspectionProjectGroup;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.TimePickerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检计划项目分级
 */

public class InspectionProjectGradeActivity extends BaseActivity {


    @BindView(R.id.tv_setting)
    TextView tvSetting;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.activity_inspection_project_grade)
    LinearLayout activityInspectionProjectGrade;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Result of the last successful load; only its projectGroups list is used afterwards.
     */
    private InspectionProjectGroup inspectionProjectGroup;
    /**
     * The same list object backs the adapter and becomes the "projects" body in setGrade. Grade
     * taps change its beans in place, so a save sends exactly what is on screen.
     */
    private List<InspectionProjectGroup.ProjectGroupBean> projectGroups = new ArrayList<>();
    /**
     * The chosen month as a string, either from TimeTools.createTime or a timestamp for the
     * current month. It is empty until the picker is first submitted, and both requests refuse to
     * run while it is empty.
     */
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the @BindView fields stay unbound.
        // The two ids passed here are the views that loadStart, loadSuccess, loadNoData and
        // loadNonet swap between.
        setViewLoad(R.layout.activity_inspection_project_grade, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        // viewTop is only shown where the status bar is made transparent, so content is not drawn
        // under it.
        if (Build.VERSION.SDK_INT >= 21) {//设置状态栏高度
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        setListener();
        // No month is chosen yet, so the list starts in the empty state instead of loading.
        loadNoData();
    }

    private void setListener() {
        // The activity itself handles these three clicks; onClick dispatches them by view id.
        rlBack.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The DividerItemDecoration argument 1 is passed through unchanged.
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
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
            case R.id.tv_setting:
                setGrade();
                break;
        }
    }

    /**
     * Posts the month and every project group with its current level as one JSON body, showing a
     * progress dialog that both callbacks close.
     */
    private void setGrade() {
        // As in getData, nothing is sent before a month is chosen.
        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.shortgmsg(this, "请输入时间");
            return;
        }
        // The token is read with a null default and added as the Authorization header in any case.
        String token = SpUtils.getInstance(context).get("token", null);//获取token
        String url = ConstantUtils.addPatrolPlanProjectLevel;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
        // The month key is built from the parsed time text: characters 0–3 followed by characters
        // 5–6, with the character at index 4 left out. getData builds its query parameter the same
        // way, so the save and the load use one key.
        hasMap.put("time", TimeTools.parseTime(startTime).substring(0, 4) + TimeTools.parseTime(startTime).substring(5, 7));
        // Gson serialises the beans as they stand, including levels changed by grade taps since
        // the last load.
        hasMap.put("projects", projectGroups);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在保存");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UtilLog.e("tag", "" + message.toString());
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    //解析成功
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" and JSON errors give feedback. Other codes and network
                    // failures only close the dialog and log.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "操作成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    /**
     * Fetches the groups for the chosen month with the month as a "time" query parameter, then
     * rebuilds the list or switches to the empty or no-network state.
     */
    private void getData() {
        //获取token以及地址拼接
        String token = SpUtils.getInstance(context).get("token", null);//获取token
        String url = ConstantUtils.getPatrolPlanAllProjects;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.shortgmsg(this, "请输入时间");
        } else {
            params.addQueryStringParameter("time", TimeTools.parseTime(startTime).substring(0, 4) + TimeTools.parseTime(startTime).substring(5, 7));
            HttpUtils httpUtils = new HttpUtils();
            // Shows the loading state before the request; every callback path replaces it.
            loadStart();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("tag", responseInfo.result.toString());
                    // Called before parsing; the branches below may still switch the view to
                    // no-data or no-network.
                    loadSuccess();
                    //解析json
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        //解析成功
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if (errcode.equals("200")) {
                            // On success msg holds the payload JSON, which is mapped to
                            // InspectionProjectGroup.
                            inspectionProjectGroup = JsonUtils.ToGson(msg, InspectionProjectGroup.class);
                            if (inspectionProjectGroup.projectGroups != null && inspectionProjectGroup.projectGroups.size() > 0) {
                                // A new adapter is set for each successful load, so the list
                                // always reflects the fresh groups. Any unsaved grade edits from
                                // the previous list are dropped.
                                projectGroups = inspectionProjectGroup.projectGroups;
                                ProjectGradeAdapter projectGradeAdapter = new ProjectGradeAdapter();
                                superRecyclerView.setAdapter(projectGradeAdapter);
                            } else {
                                // An empty month leaves no earlier month's groups to be saved under it.
                                projectGroups = new ArrayList<>();
                                loadNoData();
                            }
                        } else {
                            loadNonet();

                            // For a non-200 errcode, msg is the server's error text and is shown
                            // after the failure prefix.
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                }
            });
        }
    }

    /**
     * Builds a new bottom popup on every call with a month wheel, submit and cancel. It dims the
     * screen to 70% while open and restores full alpha when the popup is dismissed in any way.
     */
    private void showTimePicker() {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        // Picker type 4 is passed through to TimePickerView as is.
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // A one-element array lets the listeners below write a value from inside anonymous
        // classes. It stays null if the wheels are never moved.
        final String[] pickedTime = {null};
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // The wheels only set the pending month; submit takes it, cancel drops it.
                pickedTime[0] = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheels were not moved, the previous startTime is kept.
                if (pickedTime[0] != null) {
                    startTime = pickedTime[0];
                }
                // With no previous month either, the current month is used. The first eight
                // characters of getCurTime are parsed as yyyy年MM月 into a timestamp and stored as a
                // string.
                if (!TextUtils.isEmpty(startTime)) {
                    tvTime.setText(TimeTools.parseTime(startTime).substring(0, 8));
                } else {
                    startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tvTime.setText(TimeTools.getCurTime().substring(0, 8));
                }
                // Every submit reloads, even when the month is unchanged, and this replaces the
                // list and any unsaved grade edits.
                getData();
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // or the back key dismiss the popup.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityInspectionProjectGrade, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Set after showing, but it still runs on any later dismissal, including the cancel and
        // submit buttons.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionProjectGradeActivity.this, 1.0f);
            }
        });
    }

    /**
     * Holds the row's name, the three grade tap areas and their icons so binding does no repeated
     * view lookups. It is static, so the context is passed in explicitly.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public LinearLayout ll_grade_one;
        public ImageView iv_grade_one;
        public LinearLayout ll_grade_two;
        public ImageView iv_grade_two;
        public LinearLayout ll_grade_three;
        public ImageView iv_grade_three;
        public Context mContext;

        public LocalViewHolder(View view, Context context) {
            super(view);
            mContext = context;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_grade_one = (LinearLayout) view.findViewById(R.id.ll_grade_one);
            iv_grade_one = (ImageView) view.findViewById(R.id.iv_grade_one);
            ll_grade_two = (LinearLayout) view.findViewById(R.id.ll_grade_two);
            iv_grade_two = (ImageView) view.findViewById(R.id.iv_grade_two);
            ll_grade_three = (LinearLayout) view.findViewById(R.id.ll_grade_three);
            iv_grade_three = (ImageView) view.findViewById(R.id.iv_grade_three);
        }
    }

    class ProjectGradeAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            View view = View.inflate(context, R.layout.qhj_project_grade, null);// 加载并返回一个View
            LocalViewHolder viewHolder = new LocalViewHolder(view, context);
            return viewHolder;
        }

        /**
         * Paints the icons for the bean's current level and attaches click listeners that capture
         * this bean.
         */
        @Override
        public void onBindViewHolder(final LocalViewHolder holder, int position) {
            // The list is read live from the field, so it follows whatever getData last assigned.
            final InspectionProjectGroup.ProjectGroupBean projectGroupBean = projectGroups.get(position);
            holder.tv_name.setText("" + projectGroupBean.project_group_name);
            // qh_plan1 marks the selected grade and qh_plan2 the others. For a level of "2", only
            // the second icon gets qh_plan1. Any value other than "1", "2" or "3", including null,
            // shows all three as unselected.
            if ("1".equals(projectGroupBean.level)) {
                holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan1);
                holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan2);
                holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan2);
            } else if ("2".equals(projectGroupBean.level)) {
                holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan2);
                holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan1);
                holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan2);

            } else if ("3".equals(projectGroupBean.level)) {
                holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan2);
                holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan2);
                holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan1);
            } else {
                holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan2);
                holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan2);
                holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan2);
            }


            // These listeners are replaced on every bind, so a recycled holder always writes to
            // the bean at its current position. Each tap updates the icons directly and sets the
            // level string without notifying the adapter.
            holder.ll_grade_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan1);
                    holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan2);
                    holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan2);
                    projectGroupBean.level = "1";
                }
            });

            holder.ll_grade_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan2);
                    holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan1);
                    holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan2);
                    projectGroupBean.level = "2";
                }
            });

            holder.ll_grade_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_grade_one.setBackgroundResource(R.drawable.qh_plan2);
                    holder.iv_grade_two.setBackgroundResource(R.drawable.qh_plan2);
                    holder.iv_grade_three.setBackgroundResource(R.drawable.qh_plan1);
                    projectGroupBean.level = "3";
                }
            });
        }

        /**
         * Uses the current projectGroups list, which is the same list that setGrade sends.
         */
        @Override
        public int getItemCount() {
            return projectGroups.size();
        }
    }
}
