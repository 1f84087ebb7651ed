/*
 * Builds and sends a new self-check inspection. The screen shows the stored project, inspector and
 * today's date, and collects an inspection type and a list of problems from two child screens.
 * Those results arrive in onActivityResult, which fills inspectionType, patrol_period and
 * questionBeanList; initQuestion redraws the problem rows from that list after every change.
 * submit checks that a type and at least one problem exist, turns each problem into a map with an
 * optional file key, and posts the maps as JSON together with the grouped photo and video files in
 * one multipart request. On success the screen closes.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fendevel.css.qhjbean.PatrolQuestionCheckBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增某一天的巡检任务
 */
public class NewInspectionCheckActivity extends BaseActivity {
    private RelativeLayout rl_all;
    private RelativeLayout rl_back;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_person_name;
    private TextView tv_time;
    private RelativeLayout rl_inspection_type;

    private String url_icon;
    private String user_name;
    private String project_name;
    private TextView tv_type;
    private TextView tv_add_question;
    private TextView tv_send;
    private LinearLayout ll_question;
    private String token;
    private String project_group_id;
    /**
     * Per-problem maps sent as the JSON "problems" field; submit rebuilds the list, and it is
     * cleared whenever a submit fails.
     */
    private List<Map<String,String>> listQuestion = new ArrayList<>();
    /**
     * Request codes for the child screens. onActivityResult acts only when the returned result
     * code equals the request code, so each child must finish with that same number as its result.
     */
    private static final int QUESTION = 5;
    private static final int UPDATE_QUESTION = 6;
    private static final int INSPECTION_TYPE = 7;
    private static final int EDIT_CODE = 1;
    private String currentTime;
    /**
     * Type code from the type screen: "1" is shown as 不定期, "2" as 日检, "3" as 周检 and "4" as 月检. It
     * stays null until one is chosen, and submit refuses to send while it is empty.
     */
    private String inspectionType;
    private String patrol_period;
    /**
     * Parallel lists: fileNames.get(k) is the part name under which the files in allFiles.get(k)
     * are sent. The same name is stored as file_key in the problem map that owns those files.
     */
    private List<List<File>> allFiles = new ArrayList<>();
    private List<String> fileNames = new ArrayList<>();
    private String inspection_code;
    private View view_top;
    private List<PatrolQuestionCheckBean> questionBeanList = new ArrayList<>();
    /**
     * Numbers the file keys. submit only ever increments it, so a second submit from the same
     * screen carries on from the last key, for example files3 after files1 and files2.
     */
    private int count = 0;
    /**
     * Position in questionBeanList of the row last tapped for edit or delete; an UPDATE_QUESTION
     * result is written back at this position.
     */
    private int index = -1;
    /**
     * Created on the first submit, reused by later submits, and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_inspection_check);
        // The transparent status bar is set only on Lollipop and later, and view_top is shown only
        // on those same versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        view_top = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view_top.setVisibility(View.VISIBLE);
        }else {
            view_top.setVisibility(View.GONE);
        }
        // 先绑定控件，fetchIntent 中需要用到 iv_icon
        bindViews();
        fetchIntent();
        setListener();
        setData();
    }

    @Override
    protected void onDestroy() {
        // Null if nothing was ever submitted. Stopping the queue halts Volley's dispatchers, so a
        // pending submit is not processed after the screen is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    private void setData() {
        tv_name.setText(project_name);
        tv_person_name.setText("巡检员:"+user_name);
        tv_name.setText(project_name);

        tv_time.setText("巡检时间:"+currentTime);
    }

    private void fetchIntent() {
        // All header values come from SpUtils, with an empty string when a key is absent; nothing
        // is read from the launching Intent.
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        project_name = SpUtils.getInstance(context).getString("proname", "");
        user_name = SpUtils.getInstance(context).getString("user_name", "");
        url_icon = SpUtils.getInstance(context).getString("url_icon","");

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.project_details_top);//设置加载中的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);//设置加载失败的图片
        bitmapUtils.display(iv_icon, url_icon);
        // Keeps the first 11 characters of the current time string for display. substring throws
        // StringIndexOutOfBoundsException if the string is shorter than 11 characters.
        currentTime = TimeTools.getCurTime().substring(0,11);
    }


    private void bindViews() {
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_inspection_type = (RelativeLayout) findViewById(R.id.rl_inspection_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_add_question = (TextView) findViewById(R.id.tv_add_question);
        tv_send = (TextView) findViewById(R.id.tv_send);
        ll_question = (LinearLayout) findViewById(R.id.ll_question);
    }


    private void setListener() {
        rl_back.setOnClickListener(this);
        rl_inspection_type.setOnClickListener(this);
        tv_add_question.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_send:
                submit();
                break;
            case R.id.rl_inspection_type:
                intent = new Intent(this,InspectionCheckTypeActivity.class);
                // The chosen type and period come back in onActivityResult under INSPECTION_TYPE.
                startActivityForResult(intent,INSPECTION_TYPE);
                break;
            case R.id.tv_add_question:
                intent = new Intent(this,AddCheckQuestionActivity.class);
                startActivityForResult(intent,QUESTION);
                break;
            default:

                break;
        }
    }

    /**
     * 下发某一天的巡检任务
     */
    private void submit() {
        // The token is read at submit time and captured by getHeaders below for the Authorization
        // header.
        token = SpUtils.getInstance(context).get("token", null);
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("project_group_id", project_group_id);
        // Every request from this screen sends patrol_kind "2".
        mParams.put("patrol_kind","2");
        // These checks run after the first parameters are put, so an early return simply discards
        // mParams without sending anything.
        if (TextUtils.isEmpty(inspectionType)){
            ToastUtils.shortgmsg(this,"请选择巡检类型！");
            return;
        }
        mParams.put("type",inspectionType);
        // An irregular inspection ("1") sends no patrol_period; every other type sends the period
        // returned with it.
        if (!"1".equals(inspectionType)){
            mParams.put("patrol_period",patrol_period);
        }
        if (questionBeanList.size() <= 0){
            ToastUtils.shortgmsg(this,"请至少添加一个问题！");
            return;
        }
        // The lists are rebuilt so that a retried submit does not resend problems or files from an
        // earlier attempt.
        allFiles = new ArrayList<>();
        fileNames = new ArrayList<>();
        listQuestion = new ArrayList<>();
        for (int i = 0;i < questionBeanList.size();i++){
            Map<String,String> map = new HashMap<>();
            map.put("patrol_theme_id",questionBeanList.get(i).patrol_theme_id);
            map.put("content",questionBeanList.get(i).content);
            map.put("deduct_score",questionBeanList.get(i).deduct_score);

            List<File> fileList = new ArrayList<>();
            // Photos are added before videos, so each problem's file group lists its photos first.
            if (questionBeanList.get(i).photoPaths != null && questionBeanList.get(i).photoPaths.size() > 0){
                for (int j = 0;j < questionBeanList.get(i).photoPaths.size();j++){
                    fileList.add(new File(questionBeanList.get(i).photoPaths.get(j)));
                }
            }
            if (questionBeanList.get(i).moviePaths != null && questionBeanList.get(i).moviePaths.size() > 0){
                for (int j = 0;j < questionBeanList.get(i).moviePaths.size();j++){
                    fileList.add(new File(questionBeanList.get(i).moviePaths.get(j)));
                }
            }
            // Only problems that have at least one file get a file_key and a slot in allFiles. For
            // example, on a first submit with three problems where only the first and third have
            // photos, the keys are files1 and files2, and the second map has no file_key.
            if (fileList != null && fileList.size() > 0){
                count += 1;
                map.put("file_key","files" + count);
                allFiles.add(fileList);
                fileNames.add("files" + count);
            }
            listQuestion.add(map);
        }
        Gson gson = new Gson();
        // The problem maps are serialized into a single JSON array string that is sent as one form
        // field.
        String taskId = gson.toJson(listQuestion);
        mParams.put("problems", taskId);
        // The progress dialog is dismissed in both the error and the response callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        RequestQueue mQueue = mRequestQueue;
        MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrol
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                dialog.dismiss();
                listQuestion.clear();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("tag", "返回的结果"+response);
                // errcode 返回码 200表示请求成功
                // msg 返回提示
                dialog.dismiss();
                String errcode;
                String msg;
                try {
                    // The body must be JSON with string fields errcode and msg. A non-JSON body or
                    // a missing field lands in the catch block and is reported as a failure.
                    JSONObject json = new JSONObject(response.toString());
                    errcode = json.getString("errcode");
                    msg = json.getString("msg");
                    // Only errcode "200" counts as success and closes the screen. On failure
                    // questionBeanList is kept, so the user can resend without re-entering the
                    // problems.
                    if ("200".equals(errcode)) {
                        ToastUtils.imgmsg(context, "添加成功", true);
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, "添加失败", false);
                        listQuestion.clear();
                    }

                } catch (Exception e) {
                    ToastUtils.imgmsg(context, "添加失败", false);
                    listQuestion.clear();
                }


            }
        }, fileNames, allFiles, mParams) {


            //为请求提供头部信息的方法
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the token read at the start of submit as the Authorization header.
                headers.put("Authorization", token);

                return headers;
            }
        };
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (QUESTION==requestCode&&QUESTION==resultCode){
            //从Intent当中根据key取得value
            PatrolQuestionCheckBean patrolQuestionCheckBean = (PatrolQuestionCheckBean) data.getSerializableExtra("patrolQuestionCheckBean");
            // A new problem is appended to the end, so it shows as the last row.
            questionBeanList.add(patrolQuestionCheckBean);
            initQuestion();
        }else if (UPDATE_QUESTION == requestCode && UPDATE_QUESTION == resultCode){
            PatrolQuestionCheckBean patrolQuestionCheckBean = (PatrolQuestionCheckBean) data.getSerializableExtra("patrolQuestionCheckBean");
            // Replaces the problem at the row position that was saved when the row was tapped.
            questionBeanList.set(index,patrolQuestionCheckBean);
            initQuestion();
        }else if (INSPECTION_TYPE == requestCode && INSPECTION_TYPE == resultCode){
            patrol_period = data.getStringExtra("patrol_period");
            inspectionType = data.getStringExtra("inspectionType");
            // An unknown type code leaves the previous label in place, but inspectionType still
            // takes the new value.
            if ("2".equals(inspectionType)){
                tv_type.setText("日检-"+patrol_period);
            }else if ("3".equals(inspectionType)){
                tv_type.setText("周检-"+patrol_period);
            }else if ("4".equals(inspectionType)){
                tv_type.setText("月检-"+patrol_period);
            }else if ("1".equals(inspectionType)){
                tv_type.setText("不定期");
            }
        }
    }

    private void initQuestion() {
        // Rows are rebuilt from scratch, so each row's tag, taken from the child count, stays
        // equal to its position in questionBeanList.
        ll_question.removeAllViews();
        for (int i = 0;i < questionBeanList.size();i++){
            addQuestionView(questionBeanList.get(i));
        }
    }

    private void addQuestionView(final PatrolQuestionCheckBean patrolQuestionCheckBean) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_question, null);
        TextView tv_name = (TextView)view. findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        // The tag is the row's position, meaning the child count before this row is added: 0 for
        // the first row.
        view.setTag(ll_question.getChildCount());
        // Rows are numbered from 1, so the row tagged 0 is shown as 问题1.
        tv_name.setText("问题"+(ll_question.getChildCount()+1));
        tv_content.setText("[安全]"+patrolQuestionCheckBean.patrol_type_name+">"+patrolQuestionCheckBean.theme_name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, so the edit result replaces the
                // right bean as long as the list has not been rebuilt differently in between.
                index = (int) view.getTag();
                Intent intent = new Intent(context,AddCheckQuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("patrolQuestionCheckBean", patrolQuestionCheckBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, UPDATE_QUESTION);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, deleting the row tagged 1 out of three removes the second
                        // bean. The rebuild then retags the two remaining rows 0 and 1 and labels
                        // them 问题1 and 问题2.
                        index = (int) view.getTag();
                        questionBeanList.remove(index);
                        initQuestion();
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
        });
        ll_question.addView(view);
    }
}
