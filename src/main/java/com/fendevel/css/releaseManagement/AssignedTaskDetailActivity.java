/*
 * Shows a task that has already been assigned, read only. onCreate takes the task id from the
 * intent, binds the views and the picture toggle, then fetches the task with an authorized GET. A
 * successful reply is turned into a GetExtraTask, and parseData fills the text fields and adds one
 * thumbnail per assigned image. Failures switch the base screen into its no-network or no-data
 * state instead of showing partial data.
 */
package com.fendevel.css.releaseManagement;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.GetExtraTask;
import com.fendevel.css.ui.BaseActivityAddController;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经分配的任务类
 */
public class AssignedTaskDetailActivity extends BaseActivityAddController {

    /**
     * Set only when the reply holds a task; parseData reads it and assumes it is non-null.
     */
    private GetExtraTask.Task task;
    /**
     * Read from the "extra_task_id" extra and appended to the request path.
     */
    private String taskId;
    private TextView tv_expand_finish_time;
    private TextView tv_task_name;
    private TextView tv_user_name;
    private TextView edt_content;
    private TextView tv_from;
    private TextView tv_assign_pic;


    private HorizontalScrollView hsv_pic;
    private LinearLayout ll_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_assigned_task_detail);
        setBaseTitle("已分配任务");
        setTitleLeftIcon(R.drawable.nine);
        // fetchIntent must come before getData, which builds the URL from taskId; bindView must
        // come before bindListener and parseData, which use the views.
        fetchIntent();
        bindView();
        bindListener();
        getData();
    }

    /**
     * 对查看备注的图片进行监听
     */
    private void bindListener() {

        // Each tap shows or hides the picture row and switches the label between "查看备注图片" and
        // "收起".
        tv_assign_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hsv_pic.getVisibility() == View.VISIBLE) {
                    hsv_pic.setVisibility(View.GONE);
                    tv_assign_pic.setText("查看备注图片");
                } else {
                    hsv_pic.setVisibility(View.VISIBLE);
                    tv_assign_pic.setText("收起");
                }

            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        String token = SpUtils.getInstance(this).get("token", null);
        // The request path is the base address, a slash and the task id; a missing extra gives the
        // literal text "null" in the path.
        String url = ConstantUtils.getEextraTask + "/" + taskId;

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Puts the screen into its loading state before the request; each callback below replaces
        // that state with success, no-network or no-data.
        loadStart();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure switches to the no-network state, not the no-data
                        // state used for bad replies.
                        Log.i("releasetask", msg.toString());
                        loadNonet();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {

                        Log.i("deyail", info.result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(info.result);
                            String errcode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            // msg is itself a JSON string holding the task. A non-200 code or a
                            // missing task shows the no-data state. A JSONException is
                            // printed and also shows the no-data state.
                            if (errcode.equals("200")) {
                                loadSuccess();
                                GetExtraTask extraTask = JsonUtils.ToGson(msg,
                                        GetExtraTask.class);
                                task = extraTask.task;
                                if (task != null) {
                                    parseData();
                                } else {
                                    loadNoData();
                                }
                            } else {
                                loadNoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNoData();
                        }


                    }
                });
    }

    /**
     * 加载服务器发来的数据到View上
     */
    protected void parseData() {
        String task_name = task.task_name;
        // String concatenation turns whatever type expect_finish_time has into text before
        // TimeTools.parseTime formats it.
        String expand_finish_time = TimeTools.parseTime("" + task.expect_finish_time);
        String user_name = null;
        String content = task.task_desc;
        // Picks the user whose executor_type is "1"; if several match, the last one wins, and if
        // none does, the name view is set to null. task.users and each executor_type must be
        // non-null.
        for (int i = 0; i < task.users.size(); i++) {
            if (task.users.get(i).executor_type.equals("1")) {
                user_name = task.users.get(i).name;
            }
        }
        tv_task_name.setText(task_name);
        tv_expand_finish_time.setText(
                expand_finish_time.substring(0, 11));
        tv_user_name.setText(user_name);
        tv_from.setText(task.create_user_name);
        edt_content.setText(content);
        // A null or empty image list adds no thumbnails, and the toggle then opens an empty row.
        if (task.assignImgs != null && task.assignImgs.size() > 0) {
            for (int i = 0; i < task.assignImgs.size(); i++) {
                // Each image's mime field holds the address passed to the loader and to the
                // viewer.
                String img = task.assignImgs.get(i).mime;
                addPic(img);
            }
        }
    }

    /**
     * 添加图片的方法
     *
     * @param picturePath 图片地址
     */
    private void addPic(final String picturePath) {
        // Same 60dp square, 10dp-gap thumbnail as on the create screen, but without long-press
        // delete, because these images belong to the saved task.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
        bitmapUtils.display(iv, picturePath);
        // The upload-state mark is hidden, as these images are already on the server.
        iv_mark.setVisibility(View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picturePath);
                startActivity(intent);
            }
        });
        // Thumbnails go into ll_pic inside hsv_pic, so they show only after the user opens the row
        // with tv_assign_pic.
        ll_pic.addView(view, params);
    }

    /**
     * 初始化view
     */
    private void bindView() {
        tv_task_name = (TextView) findViewById(R.id.tv_task_name);
        tv_expand_finish_time = (TextView) findViewById(R.id.tv_expand_finish_time);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        edt_content = (TextView) findViewById(R.id.edt_content);
        tv_from = (TextView) findViewById(R.id.tv_from);
        tv_assign_pic = (TextView) findViewById(R.id.tv_assign_pic);

        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
    }

    /**
     * 获取传入的任务id
     */
    private void fetchIntent() {
        taskId = getIntent().getStringExtra("extra_task_id");
    }


}
