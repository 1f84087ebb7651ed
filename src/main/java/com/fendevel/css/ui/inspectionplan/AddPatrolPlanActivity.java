/*
 * Collects a title, content, target company and optional photos, then posts them as one multipart
 * request to the addPatrolPlan endpoint. Clicks go through onClick to the photo menu, the company
 * chooser, the two time pickers and submit. Results from the chooser, the gallery and the camera
 * come back through onActivityResult, which hands photo paths to addPicToList. Paths in photoPaths
 * and thumbnails in llPhotoList are kept in step: each added photo adds one of each, and each
 * confirmed deletion removes one of each. submit reads project_group_id and token, so fetchIntent
 * runs in onCreate before any listener is attached.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.CompanyBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;
import com.fendevel.css.view.TimePickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddPatrolPlanActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.tv_add_company)
    TextView tvAddCompany;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Request codes: 0 is the gallery, 1 (TO_ZHAOXIANGJI) is the camera and 3 is the company
     * chooser. They must stay distinct because onActivityResult tells the results apart only by
     * these values.
     */
    private static final int TO_XIANGCE = 0;
    private static final int ADD_COMPANY = 3;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    private String token;
    private String startTime;
    private String endTime;
    private String project_group_id;
    private static final int TO_ZHAOXIANGJI = 1;
    /**
     * Local file paths, in the same order as the thumbnail views in llPhotoList; submit uploads
     * exactly these files.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Rebuilt from photoPaths on every submit, so it only holds the files of the latest attempt.
     */
    private List<File> addFiles = new ArrayList<>();
    /**
     * Set only by the company chooser's result; submit sends its unit_id as to_unit_id.
     */
    private CompanyBean.UnitBean unitBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patrol_plan);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent, and viewTop is shown as a spacer
        // under it; on older versions the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
    }

    /**
     * The activity is the click listener for all six views, so every tap is dispatched by id in
     * onClick.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        tvAddCompany.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                showImagePicker();
                break;
            case R.id.tv_send:
                submit();
                break;
            case R.id.tv_add_company:
                Intent intent = new Intent(this, AddCompanyActivity.class);
                startActivityForResult(intent, ADD_COMPANY);
                break;
            case R.id.tv_start_time:
                // The argument picks which field the picker fills: 1 for the start time, 2 for the
                // end time.
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
        }
    }

    private void submit() {
        // The three checks run in order and stop at the first empty field with a toast. The
        // company check trims the padding that onActivityResult adds, so it only passes once a
        // company name has been set.
        if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "标题不能为空！");
            return;
        }
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "内容不能为空！");
            return;
        }
        if (TextUtils.isEmpty(tvCompany.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "发送公司不能为空！");
            return;
        }
        Map<String, String> mParams = new HashMap<>();
        mParams.put("project_group_id", project_group_id);
        mParams.put("title", edtDesc.getText().toString().trim());
        mParams.put("content", edtContent.getText().toString().trim());
        mParams.put("to_unit_id", unitBean.unit_id);
        // Clearing first keeps repeated taps on send from piling up files from earlier attempts.
        addFiles.clear();
        for (int j = 0; j < photoPaths.size(); j++) {
            addFiles.add(new File(photoPaths.get(j)));
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在上传");
        dialog.show();
        // A fresh queue is made for each submission, and both callbacks stop it once this single
        // request has finished.
        RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrolPlan, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.shortgmsg(AddPatrolPlanActivity.this.context, "请检查网络连接是否异常");
                dialog.dismiss();
                mQueue.stop();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                mQueue.stop();
                // Success needs errcode to be the string "200". Any other code, an unparsable body
                // or a missing errcode or msg key all show the failure toast and keep the screen
                // open for another try.
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(str)) {
                        ToastUtils.imgmsg(AddPatrolPlanActivity.this.context, "新建成功", true);
                        finish();
                    } else {
                        ToastUtils.imgmsg(AddPatrolPlanActivity.this.context, "新建失败", false);
                    }
                } catch (Exception e) {
                    ToastUtils.imgmsg(AddPatrolPlanActivity.this.context, "新建失败", false);
                }
            }
        }, "files", addFiles, mParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token comes from fetchIntent; if none was saved, it is the null default
                // passed to SpUtils.
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }


    /**
     * 处理选择公司、相册选图和拍照的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The company chooser answers with the custom result code 1 and a serializable "company"
        // extra. Any other result code from it falls into the else branch, whose switch has no
        // ADD_COMPANY case, so it is ignored.
        if (requestCode == ADD_COMPANY && resultCode == 1) {
            unitBean = (CompanyBean.UnitBean) data.getSerializableExtra("company");
            // Leading spaces pad the name inside the label; submit trims them off before its
            // emptiness check.
            tvCompany.setText("                " + unitBean.name);
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    // A gallery path is accepted only if the file exists, so unresolved picks
                    // never reach photoPaths or the thumbnail row.
                    if (!xiangceFile.exists()) {
                        // 相册文件无效
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    photoPaths.add(path);
                    addPicToList(path);
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // Unlike the gallery branch, the camera path is added without an existence
                    // check.
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
            }

        }
    }

    /**
     * Every wheel change immediately overwrites startTime or endTime through TimeTools.createTime.
     * Confirm then copies the value into the matching label, while cancel only closes the popup.
     */
    private void showTimePicker(final int i) {
        PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);


        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                if (i == 1) {
                    startTime = TimeTools.createTime(time);
                } else if (i == 2) {
                    endTime = TimeTools.createTime(time);
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (i == 1) {
                    // The field is still null when the wheel was never moved, so the current time
                    // is used instead.
                    if (startTime != null) {
                        // Only the first 11 characters of the formatted time are shown in the
                        // label.
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 11));
                    } else {
                        // 未选择时取当前时间（秒级时间戳）
                        startTime = ("" + System.currentTimeMillis()).substring(0, 10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                } else if (i == 2) {
                    if (endTime != null) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0, 11));
                    } else {
                        endTime = ("" + System.currentTimeMillis()).substring(0, 10);
                        tvEndTime.setText(TimeTools.getCurTime().substring(0, 11));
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
        // The screen is dimmed to 0.7 here and restored to 1 in the dismiss listener, which runs
        // for confirm, cancel and outside touches alike.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // A non-null background is what lets setOutsideTouchable dismiss the popup on older
        // platform versions.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(rlAll, Gravity.BOTTOM
                + Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddPatrolPlanActivity.this, 1f);
            }
        });
    }

    //添加图片到图片列表中
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This tag is provisional; the renumbering loop after addView overwrites it with the
        // view's real position.
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://" + mime, iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                AddPatrolPlanActivity.this.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the first matching entry is removed. If the same path was added
                        // twice, one path and one view go together, so the two lists stay the same
                        // length.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {
                                photoPaths.remove(i);
                                break;
                            }
                        }
                        // The tag always holds the view's current position, because every add and
                        // every removal renumbers all children; removeViewAt therefore hits this
                        // thumbnail.
                        int index = (Integer) view.getTag();
                        llPhotoList.removeViewAt(index);
                        // Renumbering closes the gap, so the tags of later thumbnails stay valid
                        // for their own deletions.
                        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
                            llPhotoList.getChildAt(i).setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                return true;
            }
        });

        llPhotoList.addView(view, params);
        // After the add, every child is renumbered so each tag equals its index.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    protected void showImagePicker() {
        // names and listenerList are parallel lists in the same order (gallery, then camera), and
        // 2 is passed as their item count. The popup is 80% of the screen width.
        List<String> names = new ArrayList<>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera is launched only while external storage is mounted; otherwise a toast
                // is shown.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent camera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(
                            AddPatrolPlanActivity.this.context, "SD卡不可用！");
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null,
                listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddPatrolPlanActivity.this, 1f);
            }
        });

    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // The token is read once here and reused by every submit from this screen.
        token = SpUtils.getInstance(context).get("token", null);
    }
}
