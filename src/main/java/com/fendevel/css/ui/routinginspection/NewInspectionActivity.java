/*
 * Builds a new patrol inspection record on one form and uploads it with its attached photos and
 * videos as a single multipart request. onCreate binds the views, then loads project and user data
 * and default times, then wires clicks, then fills the labels. Click handling routes each row to a
 * bottom popup (showPop, showTimePicker) or to a picker activity, whose answer comes back through
 * onActivityResult into this activity's fields. Quality or safety questions live in one of two
 * bean lists, mirrored row for row by the children of ll_question. submit checks the labels,
 * flattens the fields and questions into mParams, fileNames and allFiles, and sends them;
 * errorInit resets the flattened lists after a failure.
 */
package com.fendevel.css.ui.routinginspection;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.InPersonListBean;
import com.fendevel.css.qhjbean.PatrolQualityQuestionBean;
import com.fendevel.css.qhjbean.PatrolSafeQuestionBean;
import com.fendevel.css.qhjbean.ThirdPersonListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every clickable row is registered with this activity as its listener, so onClick below receives
 * all taps; the class therefore acts as a View.OnClickListener through BaseActivity.
 */
public class NewInspectionActivity extends BaseActivity{

    private View 							view_top;
    private RelativeLayout                  rl_all,rl_about_plan,rl_third_inspection;
    private RelativeLayout                  rl_back;
    private ImageView                       iv_icon;
    private TextView                        tv_name,tv_person_name,tv_quality_safe;
    private TextView                        tv_time,tv_send,tv_add_question;
    private RelativeLayout                  rl_inspection_type;
    private TextView                        tv_type,tv_about_plan;
    private RelativeLayout                  rl_inspection_code;
    private EditText                        et_code;
    private LinearLayout                    ll_question;
    private RelativeLayout                  rl_charge_name;
    private TextView                        tv_charge_name;
    private RelativeLayout                  rl_in_name,rl_quality_safe;
    private TextView                        tv_in_name,tv_third_inspection;
    private RelativeLayout                  rl_range;
    private TextView                        tv_range;
    private RelativeLayout                  rl_occur_time;
    private TextView                        tv_occur_time;
    private RelativeLayout 					rl_change_time,rl_select_reply;
    private TextView 						tv_change_time;
    private ImageView                       iv_stop,iv_project_major,iv_project_director;
    private ImageView                       iv_reply,iv_no_reply,iv_tint;
    private LinearLayout                    ll_stop;
    private String                          project_group_id,project_name;
    private String                          changeTime,occurTime,currentTime;
    private String                          user_name,url_icon;
    private String                          inspection_code,distributeType;
    private String                          unit_type;

    /**
     * User ids collected from the picker screens; each stays null until its picker returns, and
     * submit sends them with List.toString, e.g. "[12, 34]".
     */
    private List<Integer> thirdUsers,chargePersons,inPersons;
    /**
     * inspectionType is "5" or "6" and is set only by showPop; patrol_plan_id is set by the plan
     * picker and cleared when the second inspection type is chosen.
     */
    private String inspectionType,patrol_plan_id,token,charge_id,charge_name,plan_title;
    /**
     * Visibility sent as is_public: "1" pairs with the first range option and "2" with the second;
     * the default "1" matches the label that setData writes.
     */
    private String range = "1";
    /**
     * Question maps built by submit and turned into the "problems" JSON; they grow on every submit
     * attempt, so errorInit must clear them after a failure.
     */
    private List<Map<String,String>> listQuestion = new ArrayList<Map<String,String>>();
    /**
     * One file list per question that has any media; kept parallel to fileNames so that
     * allFiles.get(k) uploads under fileNames.get(k).
     */
    private List<List<File>> allFiles = new ArrayList<List<File>>();
    /**
     * Multipart part names "files1", "files2", … in the order the questions with media appear.
     */
    private List<String> fileNames = new ArrayList<String>();
    private List<PatrolSafeQuestionBean> questionSafeBeanList = new ArrayList<PatrolSafeQuestionBean>();//安全问题集合
    private List<PatrolQualityQuestionBean> questionQualityBeanList = new ArrayList<PatrolQualityQuestionBean>();//质量问题集合
    /**
     * Suffix counter for the file part names; it is only incremented and is reset to 0 by
     * errorInit.
     */
    private int count = 0;
    /**
     * Position of the question row last tapped or deleted, read from that row's tag; the *_UPDATE
     * results write their bean back at this position.
     */
    private int index = -1;
    /**
     * Last unit list returned by the responsible-person or participant picker; each of those
     * results overwrites it.
     */
    private List<InPersonListBean.UnitBean> units = new ArrayList<>();
    /**
     * Flags sent to the server as "0"/"1" strings: stop work, the two reply checkboxes, and
     * need_replay, which defaults to "1" to match the reply icon shown in bindViews.
     */
    private String stopNow = "0",majordomo_at = "0",manager_at = "0",need_replay = "1";
    /**
     * Request codes for startActivityForResult. They also serve as the type keys for showPop,
     * where only INSPECTION_TYPE, DISTRIBUTE_TYPE and RANGE are used.
     */
    private static final int EDIT_CODE = 1;
    private static final int CHARGE_PERSON = 2;
    private static final int IN_PERSON = 3;
    private static final int RANGE = 4;
    private static final int THIRD_PERSON = 5;
    private static final int INSPECTION_PLAN = 6;
    private static final int INSPECTION_TYPE = 7;
    private static final int DISTRIBUTE_TYPE = 8;
    private static final int QUESTION_QUALITY = 9;
    private static final int QUESTION_QUALITY_UPDATE = 10;
    private static final int QUESTION_SAFE = 11;
    private static final int QUESTION_SAFE_UPDATE = 12;
    /**
     * Third-party person beans with their isCheck flags from the last THIRD_PERSON result; they
     * are handed back to the picker so earlier choices stay ticked.
     */
    private List<ThirdPersonListBean.ThirdPersonBean> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_inspection);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//沉浸式状态栏
            StatusBarUtil.setImgTransparent(this);
        }
        view_top = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            view_top.setVisibility(View.VISIBLE);
        }else{
            view_top.setVisibility(View.GONE);
        }
        // bindViews comes first because fetchIntent loads the project icon into iv_icon.
        // fetchIntent fills the fields that setData later writes into the bound views, so
        // setData must come after both.
        bindViews();
        fetchIntent();
        setListener();
        setData();
    }

    /**
     * Writes the values loaded by fetchIntent into the header and default rows. For unit_type "18"
     * the third-party row is shown, for "19" it is hidden, and any other value keeps the layout's
     * own visibility.
     */
    private void setData() {

        if ("18".equals(unit_type)){
            rl_third_inspection.setVisibility(View.VISIBLE);
        }else if ("19".equals(unit_type)){
            rl_third_inspection.setVisibility(View.GONE);
        }

        tv_name.setText(project_name);
        tv_person_name.setText("巡检员:"+user_name);
        tv_name.setText(project_name);
        tv_time.setText("创建时间:"+currentTime);
        tv_occur_time.setText(""+ currentTime);
        // Shows the first 11 characters of the formatted default deadline from fetchIntent, the
        // same cut that showTimePicker applies.
        tv_change_time.setText(""+ TimeTools.parseTime(changeTime).substring(0,11));
        tv_range.setText("公开");
    }

    /**
     * Reads the project, user, icon and unit type from SpUtils preferences, not from the Intent.
     * It starts the header icon load and computes the default occurrence time and a deadline five
     * days later.
     */
    private void fetchIntent() {
        // A missing key falls back to an empty string, or to "-1" for unit_type, so neither branch
        // in setData nor the third-party check in submit applies.
        project_group_id = SpUtils.getInstance(context).getString("project_group_id","");
        project_name = SpUtils.getInstance(context).getString("proname","");
        user_name = SpUtils.getInstance(context).getString("user_name","");
        url_icon = SpUtils.getInstance(context).getString("url_icon","");
        unit_type = SpUtils.getInstance(this).getString("unit_type","-1");

        // BitmapUtils loads url_icon into iv_icon asynchronously, showing the same placeholder
        // drawable while it loads and if it fails.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.project_details_top);//设置加载图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);//设置加载失败图片
        bitmapUtils.display(iv_icon, url_icon);
        // Date part of the creation time; it is used for the header and as the initial occurrence
        // label.
        currentTime = TimeTools.getCurTime().substring(0,11);
//默认发生时间
        String occurTime_str = TimeTools.parseTime(""+System.currentTimeMillis());
        occurTime = TimeTools.createTime(occurTime_str);
//默认整改时间
        String changeTime_str = TimeTools.parseTime(""+(System.currentTimeMillis()+5*24*60*60*1000));
        changeTime = TimeTools.createTime(changeTime_str);
    }

    /**
     * Looks up every widget used later; it must run before fetchIntent (icon load) and setListener
     * (listener registration), which dereference these fields.
     */
    private void bindViews() {
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        iv_icon = (ImageView)findViewById(R.id.iv_icon);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_person_name = (TextView)findViewById(R.id.tv_person_name);
        tv_time = (TextView)findViewById(R.id.tv_time);
        rl_inspection_type = (RelativeLayout) findViewById(R.id.rl_inspection_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        rl_about_plan = (RelativeLayout) findViewById(R.id.rl_about_plan);
        tv_about_plan = (TextView) findViewById(R.id.tv_about_plan);
        rl_inspection_code = (RelativeLayout) findViewById(R.id.rl_inspection_code);
        et_code = (EditText) findViewById(R.id.et_code);
        rl_charge_name = (RelativeLayout) findViewById(R.id.rl_charge_name);
        tv_charge_name = (TextView) findViewById(R.id.tv_charge_name);
        rl_in_name = (RelativeLayout) findViewById(R.id.rl_in_name);
        tv_in_name = (TextView) findViewById(R.id.tv_in_name);
        rl_range = (RelativeLayout)findViewById(R.id.rl_range);
        tv_range = (TextView)findViewById(R.id.tv_range);
        rl_occur_time = (RelativeLayout) findViewById(R.id.rl_occur_time);
		tv_occur_time = (TextView) findViewById(R.id.tv_occur_time);
        rl_change_time = (RelativeLayout) findViewById(R.id.rl_change_time);
        tv_change_time = (TextView) findViewById(R.id.tv_change_time);
        rl_third_inspection = (RelativeLayout) findViewById(R.id.rl_third_inspection);
        tv_third_inspection = (TextView) findViewById(R.id.tv_third_inspection);
//停止施工
        ll_stop = (LinearLayout)findViewById(R.id.ll_stop);
        iv_stop = (ImageView)findViewById(R.id.iv_stop);

        rl_quality_safe = (RelativeLayout) findViewById(R.id.rl_quality_safe);
        tv_quality_safe = (TextView) findViewById(R.id.tv_quality_safe);

        tv_add_question = (TextView) findViewById(R.id.tv_add_question);
        tv_send = (TextView)findViewById(R.id.tv_send);
//问题集合
        ll_question = (LinearLayout) findViewById(R.id.ll_question);
//项目经理和项目监理是否回复隐患
        iv_project_major = (ImageView) findViewById(R.id.iv_project_major);
        iv_project_director = (ImageView) findViewById(R.id.iv_project_director);
        iv_reply = (ImageView) findViewById(R.id.iv_reply);
        iv_no_reply = (ImageView) findViewById(R.id.iv_no_reply);
        iv_tint = (ImageView) findViewById(R.id.iv_tint);
        rl_select_reply = (RelativeLayout) findViewById(R.id.rl_select_reply);
          //默认回复
        iv_reply.setVisibility(View.VISIBLE);
    }

    /**
     * Routes taps from all 17 registered views to onClick. A view not listed here never reaches
     * its case below.
     */
    private void setListener() {
        rl_back.setOnClickListener(this);
        rl_inspection_type.setOnClickListener(this);
        rl_about_plan.setOnClickListener(this);
        rl_charge_name.setOnClickListener(this);
        rl_in_name.setOnClickListener(this);
        rl_range.setOnClickListener(this);
        rl_occur_time.setOnClickListener(this);
        rl_change_time.setOnClickListener(this);
        rl_third_inspection.setOnClickListener(this);
        rl_quality_safe.setOnClickListener(this);
        tv_add_question.setOnClickListener(this);
        ll_stop.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_project_major.setOnClickListener(this);
        iv_project_director.setOnClickListener(this);
        iv_no_reply.setOnClickListener(this);
        iv_reply.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Picker rows start activities whose results land in onActivityResult,
     * choice rows open showPop, time rows open showTimePicker, and toggle icons flip their "0"/"1"
     * flag and swap the checkbox drawable.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_about_plan:
                Intent intent_plan = new Intent(this, AboutInspectionPlanActivity.class);
                intent_plan.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent_plan, INSPECTION_PLAN);
                break;
            case R.id.rl_third_inspection:
                Intent intent = new Intent(this, ThirdPersonActivity.class);
                // Passes the previous selection back only when one exists, so the first visit
                // opens the picker with no extras.
                if (null != users && users.size()>0){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("thirdUsers", (Serializable) users);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, THIRD_PERSON);
                break;
            case R.id.iv_project_major://项目经理是否回复隐患
                // Each toggle treats its flag as a two-state switch: "0" becomes "1" with the
                // selected drawable, and anything else becomes "0" with the unselected one.
                if ("0".equals(majordomo_at)){
                    majordomo_at = "1";
                    iv_project_major.setBackgroundResource(R.drawable.qh_project_is_select);
                }else {
                    majordomo_at = "0";
                    iv_project_major.setBackgroundResource(R.drawable.qh_project_no_select);
                }
                break;
            case R.id.iv_project_director://项目总监是否回复隐患
                if ("0".equals(manager_at)){
                    manager_at = "1";
                    iv_project_director.setBackgroundResource(R.drawable.qh_project_is_select);
                }else {
                    manager_at = "0";
                    iv_project_director.setBackgroundResource(R.drawable.qh_project_no_select);
                }
                break;
            case R.id.tv_send://提交整改
                submit();
                break;
            case R.id.rl_inspection_type://巡检类型
                showPop(INSPECTION_TYPE,"计划","临时");
                break;
            case R.id.rl_charge_name://负责人
                Intent intent_charge = new Intent(this, ChargePersonActivity.class);
                intent_charge.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent_charge, CHARGE_PERSON);
                break;
            case R.id.rl_in_name:
                Intent intent_in = new Intent(this, InPersonActivity.class);
                intent_in.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent_in, IN_PERSON);
                break;
            case R.id.rl_quality_safe://质量/安全
                showPop(DISTRIBUTE_TYPE,"质量","安全");
                break;
            case R.id.rl_range://公开范围
                showPop(RANGE,"公开","涉及方可见");
                break;
            case R.id.rl_occur_time://发生时间
                showTimePicker(1);
                break;
            case R.id.rl_change_time://整改时间
                showTimePicker(2);
                break;
            case R.id.iv_no_reply:
                // The two reply icons act as a pair: iv_reply visible means reply needed ("1")
                // with the deadline row shown; tapping swaps to iv_no_reply with need_replay "0"
                // and hides the deadline, and tapping again restores it.
                need_replay = "1";
                rl_select_reply.setVisibility(View.VISIBLE);
                tv_change_time.setVisibility(View.VISIBLE);
                iv_tint.setVisibility(View.VISIBLE);
                iv_no_reply.setVisibility(View.GONE);
                break;
            case R.id.ll_stop://停止施工
                if ("0".equals(stopNow)){
                    stopNow = "1";
                    iv_stop.setBackgroundResource(R.drawable.qh_project_is_select);
                }else {
                    stopNow = "0";
                    iv_stop.setBackgroundResource(R.drawable.qh_project_no_select);
                }
                break;
            case R.id.iv_reply://是否回复，1。需要   0。不需要
                need_replay = "0";
                rl_select_reply.setVisibility(View.GONE);
                tv_change_time.setVisibility(View.GONE);
                iv_tint.setVisibility(View.GONE);
                iv_no_reply.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_add_question://添加问题
                // Questions need a distribution type first, because it decides which editor opens
                // and which bean list the result joins: "1" opens the quality editor, and any
                // other value opens the safety editor.
                if (TextUtils.isEmpty(distributeType)){
                    ToastUtils.shortgmsg(this,"请选择分配类型！");
                }else {
                    if ("1".equals(distributeType)){
                        Intent intent_question = new Intent(this, InspectionQualityQuestionActivity.class);
                        intent_question.putExtra("distributeType", distributeType);
                        startActivityForResult(intent_question, QUESTION_QUALITY);
                    }else {
                        Intent intent_question = new Intent(this, InspectionSafeQuestionActivity.class);
                        intent_question.putExtra("distributeType", distributeType);
                        startActivityForResult(intent_question, QUESTION_SAFE);
                    }
                }
                break;
        }
    }

    /**
     * Shows a bottom popup with two choices and a cancel button; type picks which fields the
     * choices set. Screen alpha drops to 0.7 while it is open and the dismiss listener puts it
     * back to 1.0.
     */
    private void showPop(final int type, final String text1, final String text2) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_check, null);
        TextView tv_through = (TextView) view.findViewById(R.id.tv_through);
        TextView tv_reject = (TextView) view.findViewById(R.id.tv_reject);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_through.setText(text1);
        tv_reject.setText(text2);
        tv_through.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first choice maps to inspectionType "5" and shows the plan row,
                // distributeType "1" (quality), or range "1"; a type key not handled here only
                // closes the popup.
                if (type == INSPECTION_TYPE) {//计划
                    inspectionType = "5";
                    tv_type.setText(text1);
                    rl_about_plan.setVisibility(View.VISIBLE);
                }else if(type == DISTRIBUTE_TYPE){//质量
                    distributeType = "1";
                    tv_quality_safe.setText("质量");
                    // Switching to quality drops any safety questions, since ll_question holds
                    // rows of one kind only and its tags index the active list. The quality list
                    // is kept as is.
                    if (null != questionSafeBeanList && questionSafeBeanList.size() > 0){
                        questionSafeBeanList.clear();
                        ll_question.removeAllViews();
                    }
                }else if(type == RANGE){//公开
                    range = "1";
                    tv_range.setText("公开");
                }
                pw_timepicker.dismiss();
            }
        });

        tv_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == INSPECTION_TYPE){//临时
                    inspectionType = "6";
                    tv_type.setText(text2);
                    rl_about_plan.setVisibility(View.GONE);
                    // Clearing the plan id here keeps a plan chosen earlier from being sent, and
                    // submit also adds patrol_plan_id only for type "5".
                    patrol_plan_id = null;
                }else if (type == DISTRIBUTE_TYPE){//安全
                    distributeType = "2";
                    tv_quality_safe.setText("安全");
                    // Same rule in reverse: choosing safety discards the quality questions and
                    // their rows.
                    if (null != questionQualityBeanList && questionQualityBeanList.size() > 0){
                        questionQualityBeanList.clear();
                        ll_question.removeAllViews();
                    }
                }else if (type == RANGE){//涉及方可见
                    range = "2";
                    tv_range.setText("责任方和参与方可见");
                }
                pw_timepicker.dismiss();
            }
        });//拒绝

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // The dim, background drawable, focusable and outside-touchable settings let a tap outside
        // dismiss the popup, and that dismissal also runs the alpha restore.
        Util.setScreenAlpha(NewInspectionActivity.this, 0.7f);
        pw_timepicker.setContentView(view);// 设置View
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);

        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);// 添加动画
        pw_timepicker.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        //窗口关闭时恢复屏幕透明度
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewInspectionActivity.this, 1.0f);
            }
        });
    }


    /**
     * Checks the form, builds the request and uploads it. Checks run in order and stop at the
     * first empty label with a toast. After that the scalar fields go into mParams, each question
     * becomes a map plus optional file group, and the whole is posted as multipart with the token
     * header.
     */
    private void submit() {
        // The token is read again on each submit and captured for getHeaders below.
        token = SpUtils.getInstance(context).get("token", null);
        final Map<String,Object> mParams = new HashMap<String,Object>();
        // The checks test the label texts, not the backing fields; e.g. the responsible-person
        // check passes once tv_charge_name shows any name, because that label is only written from
        // the picker result that also builds chargePersons.
        if (TextUtils.isEmpty(tv_type.getText().toString().trim())){
            ToastUtils.shortgmsg(this,"巡检类型不能为空！");
        }else if (TextUtils.isEmpty(et_code.getText().toString().trim())){
            ToastUtils.shortgmsg(this,"巡检编号不能为空！");
        }else if (TextUtils.isEmpty(tv_charge_name.getText().toString().trim())){
            ToastUtils.shortgmsg(this,"责任人不能为空！");
        }else if (TextUtils.isEmpty(tv_in_name.getText().toString().trim())){
            ToastUtils.shortgmsg(this,"参与人不能为空！");
        }else if ("18".equals(unit_type) && TextUtils.isEmpty(tv_third_inspection.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "第三方巡检人员不能为空！");
        }else if (TextUtils.isEmpty(tv_quality_safe.getText().toString().trim())){
            ToastUtils.shortgmsg(this,"分配类型不能为空！");
        }else {
            mParams.put("project_group_id", project_group_id);
            mParams.put("type", inspectionType);
            mParams.put("majordomo_at", majordomo_at);
            mParams.put("manager_at", manager_at);
            mParams.put("patrol_number", et_code.getText().toString().trim());

            // A plan id is sent only for type "5" and only when one was picked; type "6" never
            // sends it.
            if ("5".equals(inspectionType)){//计划内巡检
                if(!TextUtils.isEmpty(patrol_plan_id)){//选择了计划
                    mParams.put("patrol_plan_id", patrol_plan_id);
                }
            }
            // third_ids is the list's toString, e.g. "[7, 9]" for two picked users.
            if ("18".equals(unit_type)){
                mParams.put("third_ids", thirdUsers.toString());
            }

            mParams.put("patrol_kind", distributeType);
            mParams.put("is_public", range);
            mParams.put("arise_time", occurTime);

            // deadline_time and is_now are sent only when a reply is needed. The deadline must
            // then be strictly later than the occurrence time, compared as longs, e.g. 1000 vs
            // 1000 fails with a toast and returns before anything is sent.
            if ("1".equals(need_replay)){
                mParams.put("is_now", stopNow);
                mParams.put("deadline_time",changeTime);
                if (Long.parseLong(changeTime) <= Long.parseLong(occurTime)) {
                    ToastUtils.shortgmsg(this,"整改限期必须大于发生日期");
                    return;
                }
            }
            mParams.put("need_replay",need_replay);
            mParams.put("manager_ids", chargePersons.toString());
            mParams.put("participant_ids", inPersons.toString());

            // The row count of ll_question stands for the number of questions, which holds because
            // rows are added and rebuilt only from the active bean list.
            if (ll_question.getChildCount() <= 0 ){
                ToastUtils.shortgmsg(this,"请至少添加一个问题！");
            }else {
                if ("1".equals(distributeType)){//质量问题
                    // Each quality question becomes a map of speciaty, id, content and grade, plus
                    // a file_key when it has media.
                    for (int i = 0; i < questionQualityBeanList.size(); i++){
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("speciaty",questionQualityBeanList.get(i).speciaty);
                        map.put("id",questionQualityBeanList.get(i).patrol_third_item_id);
                        map.put("content",questionQualityBeanList.get(i).content);
//                        分数0-4  对应 E~A
                        int currentScore = questionQualityBeanList.get(i).currentScore;
                        if (currentScore == 0){
                            map.put("grade", "E");
                        }else if (currentScore == 1){
                            map.put("grade", "D");
                        }else if (currentScore == 2){
                            map.put("grade", "C");
                        }else if (currentScore == 3){
                            map.put("grade", "B");
                        }else if (currentScore == 4){
                            map.put("grade", "A");
                        }
                        List<File> fileList = new ArrayList<File>();
                        if (null != questionQualityBeanList.get(i).photoPaths && questionQualityBeanList.get(i).photoPaths.size() > 0){
                            for (int j = 0; j < questionQualityBeanList.get(i).photoPaths.size(); j++){
                                File file = new File(questionQualityBeanList.get(i).photoPaths.get(j));
                                fileList.add(file);
                            }
                        }
                        if (null != questionQualityBeanList.get(i).moviePaths && questionQualityBeanList.get(i).moviePaths.size() > 0){
                            for (int j = 0; j < questionQualityBeanList.get(i).moviePaths.size(); j++){
                                File file = new File(questionQualityBeanList.get(i).moviePaths.get(j));
                                fileList.add(file);
                            }
                        }
                        // Only questions with at least one file get a key, so the numbering skips
                        // questions without media. E.g. with media on questions 1 and 3: question
                        // 1 gets "files1", question 2 gets no key, question 3 gets "files2".
                        // fileNames is then ["files1","files2"] and allFiles holds the two
                        // matching lists.
                        if (fileList != null && fileList.size() > 0){
                            count++;
                            map.put("file_key","files"+ count);
                            allFiles.add(fileList);
                            fileNames.add("files"+count);
                        }
                        listQuestion.add(map);
                    }
                }else {//安全问题
                    // Safety questions use the same map and file scheme, with theme id and
                    // deduct_score in place of item id and grade.
                    for (int i = 0; i < questionSafeBeanList.size(); i++){
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("speciaty",questionSafeBeanList.get(i).speciaty);
                        map.put("id",questionSafeBeanList.get(i).patrol_third_theme_id);
                        map.put("content",questionSafeBeanList.get(i).content);
                        // Photos are listed before videos in each file group, for both question
                        // kinds.
                        map.put("score",questionSafeBeanList.get(i).deduct_score);
                        List<File> fileList = new ArrayList<File>();
                        if (null != questionSafeBeanList.get(i).photoPaths && questionSafeBeanList.get(i).photoPaths.size() > 0){
                            for (int j = 0; j < questionSafeBeanList.get(i).photoPaths.size(); j++){
                                File file = new File(questionSafeBeanList.get(i).photoPaths.get(j));
                                fileList.add(file);
                            }
                        }
                        if (null != questionSafeBeanList.get(i).moviePaths && questionSafeBeanList.get(i).moviePaths.size() > 0){
                            for (int j = 0; j < questionSafeBeanList.get(i).moviePaths.size(); j++){
                                File file = new File(questionSafeBeanList.get(i).moviePaths.get(j));
                                fileList.add(file);
                            }
                        }
                        if (fileList != null && fileList.size() > 0){
                            count++;
                            map.put("file_key","files"+ count);
                            allFiles.add(fileList);
                            fileNames.add("files"+count);
                        }
                        listQuestion.add(map);
                    }
                }

                // The whole question list is serialised to one JSON string under "problems";
                // file_key values in it name the multipart parts added from fileNames.
                Gson gson = new Gson();
                String taskId = gson.toJson(listQuestion);
                mParams.put("problems", taskId );//问题集合
//        创建进度条
                final Dialog dialog = Util.createProgressDialog(context, "正在提交");
                dialog.show();
//        创建requestQueue
                final RequestQueue mQueue = Volley.newRequestQueue(context);
                // MultipartRequest receives the URL, the error and success listeners, then the
                // part names, file groups and form fields, in that order.
                MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrolThird, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
                        dialog.dismiss();
                        // After a network error the progress dialog closes and errorInit clears
                        // the built lists so that pressing send again rebuilds them once.
                        mQueue.stop();
                        Log.e("TAG",""+error);
                        errorInit();
                    }
                }
                        , new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        Log.e("tag","返回的结果"+response);
                        dialog.dismiss();
                        mQueue.stop();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String str = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Success is errcode "200" in the JSON body, which closes the
                            // activity. Any other code shows the server's msg, and a body that
                            // fails to parse shows a generic failure; both then reset via
                            // errorInit.
                            if ("200".equals(str)) {
                                ToastUtils.imgmsg(context, "添加成功", true);
                                finish();
                            } else {
                                ToastUtils.imgmsg(context, "" + msg, false);
                                errorInit();
                            }
                        } catch (Exception e) {
                            ToastUtils.imgmsg(context, "提交失败", false);
                            errorInit();
                        }
                    }
                }
                        , fileNames, allFiles, mParams)
                {
                    // Adds the stored token as the Authorization header on this request.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", token);
                        return headers;
                    }
                };
                mQueue.add(request);
            }
        }
    }

    /**
     * Empties the data built by submit and restarts part numbering at "files1", so a resubmit does
     * not duplicate questions or file parts. The bean lists and rows are untouched.
     */
    private void errorInit() {
        listQuestion.clear();
        allFiles.clear();
        fileNames.clear();
        count = 0;
    }

    /**
     * Takes results from the picker and editor activities. Person pickers rebuild their id list
     * and comma-joined name label from checked items; question editors add or replace a bean and
     * refresh ll_question; the plan picker stores id and title.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The third-party picker reports RESULT_OK, while the responsible and participant pickers
        // are matched on result codes 2 and 3.
        if (THIRD_PERSON == requestCode  && RESULT_OK == resultCode){
            thirdUsers = new ArrayList<>();
            // The list returned is kept in users and passed back on the next open, while
            // thirdUsers keeps only the checked ids.
            users = (List<ThirdPersonListBean.ThirdPersonBean>)data.getSerializableExtra("thirdUsers");
            String user = "";
            for (int i = 0; i < users.size(); i++){
                if (users.get(i).isCheck){
                    thirdUsers.add(Integer.parseInt(users.get(i).user_id));
                    // Names are joined with commas without a leading separator; e.g. checked A and
                    // C give "A,C".
                    if (TextUtils.isEmpty(user)){
                        user = user + users.get(i).name;
                    }else {
                        user = user + "," + users.get(i).name;
                    }
                }
            }
            tv_third_inspection.setText(user);
        }else
        if (CHARGE_PERSON == requestCode  && 2 == resultCode){
            chargePersons = new ArrayList<>();
            units = (List<InPersonListBean.UnitBean>)data.getSerializableExtra("units");
            String users = "";
            for (int i = 0; i < units.size(); i++){
                InPersonListBean.UnitBean unitTypeBean = units.get(i);
                for (int j = 0; j < unitTypeBean.users.size(); j++){
                    if (unitTypeBean.users.get(j).isCheck){
                        chargePersons.add(Integer.parseInt(unitTypeBean.users.get(j).user_id));
                        if (TextUtils.isEmpty(users)){
                            users = users + unitTypeBean.users.get(j).name;
                        }else {
                            users = users + "," + unitTypeBean.users.get(j).name;
                        }
                    }
                }
            }
            tv_charge_name.setText(users);
        }else if (IN_PERSON == requestCode && 3 == resultCode){//参与人
            inPersons = new ArrayList<>();
            units = (List<InPersonListBean.UnitBean>)data.getSerializableExtra("units");
            String users = "";
            for (int i = 0; i < units.size(); i++){
                InPersonListBean.UnitBean unitTypeBean = units.get(i);
                for (int j = 0; j < unitTypeBean.users.size(); j++){
                    if (unitTypeBean.users.get(j).isCheck){
                        inPersons.add(Integer.parseInt(unitTypeBean.users.get(j).user_id));
                        if (TextUtils.isEmpty(users)){
                            users = users + unitTypeBean.users.get(j).name;
                        }else {
                            users = users + "," + unitTypeBean.users.get(j).name;
                        }
                    }
                }
            }
            tv_in_name.setText(users);
        }else if (QUESTION_SAFE == requestCode && RESULT_OK == resultCode){//安全问题
            PatrolSafeQuestionBean patrolSafeQuestionBean = (PatrolSafeQuestionBean)data.getSerializableExtra("patrolSafeQuestionBean");
            questionSafeBeanList.add(patrolSafeQuestionBean);
            addSafeQuestionView(patrolSafeQuestionBean);
        }else if (QUESTION_SAFE_UPDATE == requestCode && RESULT_OK == resultCode){//安全问题
            PatrolSafeQuestionBean patrolSafeQuestionBean = (PatrolSafeQuestionBean)data.getSerializableExtra("patrolSafeQuestionBean");
            // Editing replaces the bean at the tapped row's index and rebuilds all rows, so the
            // edited row shows its new text.
            questionSafeBeanList.set(index,patrolSafeQuestionBean);
            initSafeQuestion();
        }else if (QUESTION_QUALITY == requestCode && RESULT_OK == resultCode){//质量问题
            PatrolQualityQuestionBean patrolQualityQuestionBean = (PatrolQualityQuestionBean)data.getSerializableExtra("patrolQualityQuestionBean");
            questionQualityBeanList.add(patrolQualityQuestionBean);
            addQualityQuestionView(patrolQualityQuestionBean);
        }else if (QUESTION_QUALITY_UPDATE == requestCode && RESULT_OK == resultCode){//质量问题
            PatrolQualityQuestionBean patrolQualityQuestionBean = (PatrolQualityQuestionBean)data.getSerializableExtra("patrolQualityQuestionBean");
            questionQualityBeanList.set(index,patrolQualityQuestionBean);
            initQualityQuestion();
        }else if (INSPECTION_PLAN == requestCode && RESULT_OK == resultCode){//巡检计划
            patrol_plan_id = data.getStringExtra("patrol_plan_id");
            plan_title = data.getStringExtra("title");
            tv_about_plan.setText(plan_title);
        }
    }

    /**
     * Rebuilds every quality row from the list, renumbering tags and "问题N" labels from 0 and 1; it
     * is needed after a removal so that later rows' tags match their new list positions.
     */
    private void initQualityQuestion() {
        ll_question.removeAllViews();
        for (int i = 0; i < questionQualityBeanList.size(); i++){
            addQualityQuestionView(questionQualityBeanList.get(i));
        }
    }

    /**
     * Adds one quality question row. Its tag is the child count before the add, i.e. its list
     * index, and it shows the 1-based number with type and theme names. Tapping reopens the editor
     * for update, and delete removes that index after confirmation.
     */
    private void addQualityQuestionView(final PatrolQualityQuestionBean patrolQualityQuestionBean) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_question,null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

        // Setting the tag before addView makes it 0-based: with two rows present, the new row gets
        // tag 2 and label "问题3".
        view.setTag(ll_question.getChildCount());
        tv_name.setText("问题" + (ll_question.getChildCount() + 1));
        tv_content.setText("[质量]" + patrolQualityQuestionBean.patrol_type_name + " > " + patrolQualityQuestionBean.theme_name);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is taken from the tag at tap time, so onActivityResult knows which
                // bean to replace when the editor returns.
                index = (int)view.getTag();
                Intent intent = new Intent(context,InspectionQualityQuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("patrolQualityQuestionBean", patrolQualityQuestionBean);
                intent.putExtras(bundle);
                intent.putExtra("distributeType", distributeType);
                startActivityForResult(intent, QUESTION_QUALITY_UPDATE);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showDialog(context,"是否删除?","是","否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After removal the remaining rows' tags are out of date until
                                // initQualityQuestion rebuilds them, which happens right after.
                                index = (int)view.getTag();
                                questionQualityBeanList.remove(index);
                                initQualityQuestion();
                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            }
        });
        ll_question.addView(view);
    }

    /**
     * The safety counterpart of initQualityQuestion: clears ll_question and re-adds one row per
     * safety bean in list order.
     */
    private void initSafeQuestion() {
        ll_question.removeAllViews();
        for (int i = 0; i < questionSafeBeanList.size(); i++){
            addSafeQuestionView(questionSafeBeanList.get(i));
        }
    }

    /**
     * Adds one safety question row with the same tag, numbering, edit and delete rules as the
     * quality rows; only the label text and the editor differ.
     */
    private void addSafeQuestionView(final PatrolSafeQuestionBean patrolSafeQuestionBean) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_question,null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

        view.setTag(ll_question.getChildCount());
        tv_name.setText("问题" + (ll_question.getChildCount() + 1));
        // Grade "1", "2", "3" and "5" insert a level tag into the label; any other grade, null
        // included, shows type and theme only.
        String grade = patrolSafeQuestionBean.grade;
        if ("1".equals(grade)){
            tv_content.setText("[安全]" + patrolSafeQuestionBean.patrol_type_name + " > " + "[低] > " + patrolSafeQuestionBean.theme_name);
        }else if ("2".equals(grade)){
            tv_content.setText("[安全]" + patrolSafeQuestionBean.patrol_type_name + " > " + "[中] > " + patrolSafeQuestionBean.theme_name);
        }else if ("3".equals(grade)){
            tv_content.setText("[安全]" + patrolSafeQuestionBean.patrol_type_name + "> " + "[高] > " + patrolSafeQuestionBean.theme_name);
        }else if ("5".equals(grade)){
            tv_content.setText("[安全]" + patrolSafeQuestionBean.patrol_type_name + ">" + "[关键]" + ">" + patrolSafeQuestionBean.theme_name);
        }else {
            tv_content.setText("[安全]" + patrolSafeQuestionBean.patrol_type_name + " > " + patrolSafeQuestionBean.theme_name);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = (int)view.getTag();
                Intent intent = new Intent(context,InspectionSafeQuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("patrolSafeQuestionBean", patrolSafeQuestionBean);
                intent.putExtras(bundle);
                intent.putExtra("distributeType", distributeType);
                startActivityForResult(intent, QUESTION_SAFE_UPDATE);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showDialog(context,"是否删除?","是","否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                index = (int)view.getTag();
                                questionSafeBeanList.remove(index);
                                initSafeQuestion();
                            }
                        },
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
            }
        });
        ll_question.addView(view);
    }

    /**
     * Shows a bottom time picker. i == 1 edits the occurrence time and i == 2 the deadline; other
     * values only close it. Dimming and dismissal follow the same pattern as showPop.
     */
    private void showTimePicker(final int i) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        // A one-element array holds the wheel value so the inner listeners can write and read it;
        // it stays null until the wheel moves.
        final String[] picked = new String[1];

        // The wheel's value is held in picked while it moves. tv_submit copies it into occurTime
        // or changeTime and refreshes the labels from those fields.
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                picked[0] = TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wheel never moved, confirm leaves the stored time unchanged and only
                // refreshes the labels.
                if (null != picked[0]){
                    if (i == 1){
                        occurTime = picked[0];
                    }else if (i == 2){
                        changeTime = picked[0];
                    }
                }
                if (i == 1){
                    if (null != occurTime){
                        tv_occur_time.setText(TimeTools.parseTime(occurTime).substring(0,11));
                        Log.e("TAG","occurTime" + occurTime);
                        // Picking an occurrence time always resets the deadline to that value plus
                        // 432,000 (5*24*60*60), parsed as an int, overwriting a deadline chosen
                        // before; choosing the deadline after the occurrence keeps it.
                        changeTime = (Integer.parseInt(occurTime) + (5*24*60*60)) +"";//默认五天后
                        tv_change_time.setText(TimeTools.parseTime(changeTime).substring(0,11));
                    }
                }else if (i == 2){
                    if (null != changeTime){
                        tv_change_time.setText(TimeTools.parseTime(changeTime).substring(0,11));
                    }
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
        // The dismiss listener added below restores full screen alpha however the picker closes.
        Util.setScreenAlpha(NewInspectionActivity.this, 0.7f);
        pw_timepicker.setContentView(view);// 设置View
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);

        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);// 添加动画
        pw_timepicker.showAtLocation(rl_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        //窗口关闭时恢复屏幕透明度
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewInspectionActivity.this, 1.0f);
            }
        });
    }
}
