/*
 * Lets a user create a task in a project group and submit it to the server. The user enters a name
 * and description, picks a due time, chooses one executor on another screen and attaches photos
 * from the album or the camera. onCreate reads the project id, binds the views, wires the
 * listeners and then sets the start time; bindView must run before bindListener and initData
 * because both use the view fields. The executor id and the photo paths come back through
 * onActivityResult and are held in userId and photos until upload reads them. The thumbnails in
 * ll_pic mirror photos: adding a photo appends to both, and a confirmed long-press removes it from
 * both.
 */
package com.fendevel.css.releaseManagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.adapter.ExtraTaskAdapter;
import com.fendevel.css.addresslist.AddMeetPeople;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.ExtraTaskItems;
import com.fendevel.css.bean.ReleaseTaskDetailInfo;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.TimePickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *项目管理的指定人员活动类
 */
public class AssignTaskActivity extends BaseActivity {

    private static final int ADD_PEOPLE = 1;//选择执行人
    private static final int TO_XIANGCE = 3;//去本地相册选择图片
    private static final int TO_ZHAOXIANGJI = 4;//去拍照
    private Button btn_add;
    private Button btn_submit;
    private EditText edt_task_content;
    private EditText edt_extra_name;
    private ExtraTaskAdapter extraTaskAdapter;
    /**
     * Group id from the launching intent; it is sent as project_group_id and passed to the
     * executor picker as "projectid".
     */
    private String projectId;
    /**
     * Executor id set only by an ADD_PEOPLE result; it stays null until one arrives, and upload
     * sends it as leader_id either way.
     */
    private String userId;
    private String userName;
    /**
     * Description of the extra item last tapped in lv_extra_task; btn_add copies it into
     * edt_task_content only when it is non-null.
     */
    private String content;
    private HorizontalScrollView hsv_pic;
    private ImageView iv_add_people;
    private ImageView iv_add_pic;
    private LinearLayout ll_pic;
    private ListView lv_extra_task;
    private TextView tv_assigned_name;
    private TextView tv_choose_expend_time;
    /**
     * Inflated from extra_list_head rather than from the activity layout, so lv_extra_task,
     * edt_extra_name and btn_add are looked up in this view.
     */
    private View pwView;
    private PopupWindow pw_choose_task;

    private TimePickerView tpv_assign_task;
    private EditText et_choose_task;
    private List<ExtraTaskItems.MsgEntity.ItemsEntity> items = new ArrayList<ExtraTaskItems.MsgEntity.ItemsEntity>();
    /**
     * Local file paths of the attached photos, in the order they were added; upload turns each one
     * into a File in the "imgs" part.
     */
    private List<String> photos = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_assign_task);
        setBaseTitle("新建任务");
        fetchIntent();
        bindView();
        bindListener();
        initData();
    }

    /**
     * 初始化时间控件
     */
    private void initData() {
        // Shows the first 17 characters of the current time; the picker callback cuts its value
        // the same way, and upload appends ":00" to this text.
        tv_choose_expend_time.setText(TimeTools.getCurTime().substring(0, 17));
        // The picker starts hidden and is toggled by tapping the time text.
        tpv_assign_task.setVisibility(View.GONE);
    }

    /**
     * 获取从上一个activity传过来的值
     */
    private void fetchIntent() {
        projectId = getIntent().getStringExtra("projectId");
    }

    /**
     * 给view注册事件
     */
    private void bindListener() {
        iv_add_people.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        iv_add_pic.setOnClickListener(this);

        lv_extra_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Copies the tapped item's name into the input and keeps its description until
                // btn_add is pressed.
                edt_extra_name.setText(items.get(position).getItem_name());
                content = items.get(position).getItem_desc();

            }
        });

        tpv_assign_task.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

            @Override
            public void getTime(String time) {

                // Keeps the label in the same 17-character form that initData uses, because upload
                // parses this text back into a time.
                tv_choose_expend_time.setText(time.substring(0, 17));

            }
        });
        tv_choose_expend_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the picker between shown and gone.
                if (tpv_assign_task.getVisibility() == View.VISIBLE) {
                    tpv_assign_task.setVisibility(View.GONE);
                } else {
                    tpv_assign_task.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * 初始化view
     */
    private void bindView() {

        et_choose_task = (EditText) findViewById(R.id.et_choose_task);
        edt_task_content = (EditText) findViewById(R.id.edt_task_content);
        iv_add_people = (ImageView) findViewById(R.id.iv_add_people);
        // Uses the application context, so this view and the PopupWindow below are not tied to the
        // activity theme.
        pwView = View.inflate(getApplicationContext(),
                R.layout.extra_list_head, null);
        lv_extra_task = (ListView) pwView.findViewById(R.id.lv_extra_task);
        edt_extra_name = (EditText) pwView.findViewById(R.id.edt_extra_name);
        btn_add = (Button) pwView.findViewById(R.id.btn_add);
        pw_choose_task = new PopupWindow(getApplicationContext());
        tv_assigned_name = (TextView) findViewById(R.id.tv_assigned_name);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tpv_assign_task = (TimePickerView) findViewById(R.id.tpv_assign_task);

        tv_choose_expend_time = (TextView) findViewById(R.id.tv_choose_expend_time);

        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

    }

    /**
     * 对View进行点击监听
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_add_pic:
                takePhoto();
                break;
            case R.id.iv_add_people:
                Intent intent = new Intent(this, AddMeetPeople.class);
                intent.putExtra("projectid", projectId);
                intent.putExtra("isSingle", true);
                startActivityForResult(intent, ADD_PEOPLE);
                break;

            case R.id.btn_submit:
                upload();
                break;

            case R.id.btn_add:

                // With an empty name the popup stays open and nothing is copied.
                if (!(edt_extra_name.getText().toString().isEmpty())) {
                    pw_choose_task.dismiss();
                    // A null content leaves any text the user already typed in the description
                    // untouched.
                    if (content != null) {
                        edt_task_content.setText(content);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * 上传信息
     */
    private void upload() {
        // The dialog is created before validation but shown only after the request is built, so an
        // empty name or a past date leaves it unseen.
        final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
        HashMap<String, String> map = new HashMap<String, String>();
        // The token stored in SpUtils becomes the Authorization header; a missing token gives
        // null.
        final String token = SpUtils.getInstance(getApplicationContext()).get(
                "token", null);

        map.put("project_group_id", projectId);

        // An empty task name only shows a toast, and nothing is sent.
        if (StringUtil.isNullOrEmpty(et_choose_task.getText().toString())) {
            ToastUtils.shortgmsg(getApplicationContext(), "输入任务名称");

        } else {
            map.put("task_name", et_choose_task.getText().toString());
            // task_desc is filled from the task content field.
            map.put("task_desc", edt_task_content.getText().toString());
            // createTime receives the label text plus ":00", and its result must be text that
            // Integer.parseInt accepts, since it is compared numerically with the current time
            // converted the same way.
            String expect_finish_time = TimeTools.createTime(tv_choose_expend_time
                    .getText().toString() + ":00");
            final String curTime = TimeTools.getCurTime();
            if (expect_finish_time != null) {
                // A due time earlier than now stops the upload with a toast; an equal value
                // passes.
                if (Integer.parseInt(expect_finish_time) < Integer
                        .parseInt(TimeTools.createTime(curTime))) {
                    ToastUtils.shortgmsg(getApplicationContext(), "日期必须大于今天");
                    return;
                }
                map.put("expect_finish_time", expect_finish_time);
            } else {
                // When the label cannot be converted, the current time is sent as the due time.
                expect_finish_time = TimeTools.createTime(curTime);
                map.put("expect_finish_time", expect_finish_time);
            }
            map.put("leader_id", userId);
            //files
            ArrayList<File> list = new ArrayList<File>();

            // Each path still in photos becomes one file; paths removed by long-press were already
            // taken out of the list.
            for (int i = 0; i < photos.size(); i++) {
                list.add(new File(photos.get(i)));
            }
            dialog.show();

            // A new queue is made for each submit, and both callbacks stop it once the single
            // request finishes.
            final RequestQueue mQueue = Volley.newRequestQueue(context);

            MultipartRequest multipartRequest = new MultipartRequest(
                    ConstantUtils.addExtraTaskWithImgs, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadSuccess();
                    dialog.dismiss();
                    mQueue.stop();
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");

                }

            }, new Response.Listener() {

                @Override
                public void onResponse(Object object) {
                    UtilLog.e("tag", "返回的结果" + object);
                    loadSuccess();
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        // The reply must be JSON with string fields errcode and msg. A parse
                        // failure shows a failure message and leaves the screen open.
                        JSONObject jsonObject = new JSONObject(object.toString());
                        String errcode = jsonObject.getString("errcode");
                        String msg = jsonObject.getString("msg");
                        // Only errcode "200" closes the screen; any other code shows the server's
                        // msg text and keeps the form so the user can retry.
                        if ("200".equals(errcode)) {
                            ToastUtils.shortgmsg(context, "上传成功");
                            finish();
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    } catch (Exception e) {
                        ToastUtils.shortgmsg(context, "上传失败");
                    }
                }
            }, "imgs", list, map) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Sends the token read when upload started, not a value read again when Volley
                    // asks for headers.
                    map.put("Authorization", token);
                    return map;
                }
            };

            mQueue.add(multipartRequest);
        }
    }

    /**
     * 照相或从相册选择照片
     */
    private void takePhoto() {
        // The first button opens the gallery with TO_XIANGCE and the second opens the camera with
        // TO_ZHAOXIANGJI; onActivityResult tells them apart by that code.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is launched only when external storage is mounted; otherwise a toast
                // is shown.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {

                    Intent camera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        });
    }

    /**
     * 处理选择执行人、相册选图和拍照返回的结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled apart from the photo codes; a cancelled pick keeps the previous executor.
        if (requestCode == ADD_PEOPLE && resultCode == RESULT_OK) {
            userName = data.getStringExtra("userName");
            userId = data.getStringExtra("userId");
            tv_assigned_name.setVisibility(View.VISIBLE);
            tv_assigned_name.setText(userName);
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == TO_XIANGCE) {
                // The chosen path is checked on disk before use, so an unreadable album choice
                // adds nothing to photos.
                String picturePath = AlbumUtils.getAlbumPath(data, context);
                File xiangceFile = new File(picturePath);
                if (!xiangceFile.exists()) {
                    ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                    return;
                }
                ReleaseTaskDetailInfo.MsgEntity.TaskEntity.FilesEntity filesEntity = new ReleaseTaskDetailInfo.MsgEntity.TaskEntity.FilesEntity();
                filesEntity.setMime(picturePath);

                // The path goes into photos before its thumbnail is made, so the list and the row
                // stay in step.
                photos.add(picturePath);

                addPictureImageView(picturePath);

                UtilLog.e("tag", "相册调用是否成功" + picturePath);
            } else if (requestCode == TO_ZHAOXIANGJI) {
                ToastUtils.shortgmsg(context, "拍摄成功");
                // Unlike the album branch, the camera path is added without checking that the file
                // exists.
                String picturePath = AlbumUtils.getPhoto(data, context);

                photos.add(picturePath);

                addPictureImageView(picturePath);

            }
        }
    }


    /**
     * 生成图片
     *
     * @param picturePath 图片路径
     */
    private void addPictureImageView(final String picturePath) {
        // Each thumbnail is a 60dp square with a 10dp gap on its right, loaded from the local
        // path, with the isloading image used both while loading and on failure.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        final View view = LayoutInflater.from(this).inflate(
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
        // The upload-state mark is hidden for local photos.
        iv_mark.setVisibility(View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap opens the full-size viewer with the local path.
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picturePath);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Util.showDialog(context, "是否删除？", "确定", "取消",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On confirm, both the view and its path are removed; List.remove
                                // drops only the first equal path, so if the same picture is
                                // attached twice, each delete removes one copy.
                                ll_pic.removeView(view);
                                photos.remove(picturePath);
                            }
                        }, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        ll_pic.addView(view, params);
    }
}
