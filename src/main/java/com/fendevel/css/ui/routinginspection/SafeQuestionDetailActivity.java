/*
 * Shows one safety problem record passed in through the intent, lets the user who created it edit
 * it to a degree set by its status, and sends the changes to the server as a multipart upload.
 * fetchIntent must fill problemBean, status, unit_type and userId first, because setData reads
 * them to fill the views and add thumbnails for server media, and setUpdate reads them to choose
 * which controls can be edited. New photos, videos and a new category come back through
 * onActivityResult into photoPaths, shipinFileList and the category fields. Long-press deletions
 * either drop a local path or queue a server media id in deleteFiles. Submitting checks the input,
 * compresses any new photos on a background thread, then revise posts everything and closes the
 * screen with result code 1 on success.
 */
package com.fendevel.css.ui.routinginspection;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.PatrolDetailBean;
import com.fendevel.css.qhjbean.PatrolItemListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 安全问题详情页面
 */

public class SafeQuestionDetailActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult switches on: album pick, camera shot, video capture,
     * category picker and multi-photo picker. The values must stay distinct so each result reaches
     * its own case.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SHIPIN = 2;
    private static final int PARTROL_TYPE = 3;
    private static final int PICK_PHOTO = 4;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.tv_question_type)
    TextView tvQuestionType;
    @BindView(R.id.tv_question_one)
    TextView tvQuestionOne;
    @BindView(R.id.rl_question_type)
    RelativeLayout rlQuestionType;
    @BindView(R.id.tv_question_two)
    TextView tvQuestionTwo;
    @BindView(R.id.edt_score)
    EditText edtScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.ll_score)
    LinearLayout llScore;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_shuinuan)
    TextView tvShuinuan;
    @BindView(R.id.tv_jidian)
    TextView tvJidian;
    @BindView(R.id.tv_tujian)
    TextView tvTujian;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.ll_movie_list)
    LinearLayout llMovieList;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.iv_take_movie)
    ImageView ivTakeMovie;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.tv_movie)
    TextView tvMovie;
    @BindView(R.id.tv_revise)
    TextView tvRevise;
    /**
     * Filled only by the category picker result; each item's item_name is joined into
     * tvQuestionTwo.
     */
    private List<PatrolItemListBean.PatrolItemBean> patrolItemBeanList;
    private String theme_name;
    /**
     * Holds the full-mark ceiling, not the score the user typed. setData seeds it from
     * basic_score, a category pick replaces it, and the submit check compares the typed score
     * against it.
     */
    private String score;
    private String grade;
    private String patrol_type_name;
    /**
     * Sent as "id" in revise. It starts as the problem's own theme id and is replaced when a new
     * category is picked.
     */
    private String patrol_third_theme_id;
    /**
     * Taken from the intent. setUpdate treats "0", "4" and every other non-empty value
     * differently.
     */
    private String status;
    /**
     * Read from preferences with "-1" as default. Only "18" and "19" show the category and score
     * rows in setData.
     */
    private String unit_type;
    private PatrolDetailBean.ProblemBean problemBean;
    /**
     * Paths of local photos not yet uploaded, in the same order as their thumbnails, which come
     * after the server photos in llPhotoList. compressPhoto overwrites each entry with its
     * compressed copy.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Paths of locally recorded videos not yet uploaded, kept in step with their thumbnails in
     * llMovieList.
     */
    private List<String> shipinFileList = new ArrayList<>();

    private String token;
    private Dialog dialog;
    /**
     * Ids of server media removed by long-press. revise sends them as the list's toString text.
     */
    private List<String> deleteFiles = new ArrayList<>();
    /**
     * Rebuilt from photoPaths and shipinFileList on each submission and cleared on every outcome
     * of the request, so a second attempt does not send the same files twice.
     */
    private List<File> addFiles = new ArrayList<>();
    /**
     * Compared with problemBean.create_user to decide whether any editing is allowed.
     */
    private String userId;
    /**
     * Sets up the layout and status bar, then reads the intent data before setData and setUpdate,
     * because both depend on the fields fetchIntent fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_question_detail);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        // view_top is shown only on Lollipop and later, the same versions on which the status bar
        // was made transparent just above.
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setData();
        setUpdate();
    }

    /**
     * Decides what can be edited. Nothing can be edited unless status is non-empty and the current
     * user created the problem. Status "0" opens description, score, media and category; "4" locks
     * everything; any other status allows only score and category. Controls wired to this activity
     * as listener are handled in onClick.
     */
    private void setUpdate() {
        //userid 相同才可以修改
        if(!TextUtils.isEmpty(status)&&userId.equals(problemBean.create_user)){
            // Full editing: the submit, category, photo and video controls are all shown and given
            // click handlers.
            if("0".equals(status)){
                tvRevise.setVisibility(View.VISIBLE);
                tvQuestionType.setVisibility(View.VISIBLE);
                edtDesc.setEnabled(true);
                edtDesc.setFocusable(true);
                edtScore.setEnabled(true);
                edtScore.setFocusable(true);
                ivTakePhoto.setVisibility(View.VISIBLE);
                ivTakeMovie.setVisibility(View.VISIBLE);
                tvRevise.setOnClickListener(this);
                rlQuestionType.setOnClickListener(this);
                ivTakePhoto.setOnClickListener(this);
                ivTakeMovie.setOnClickListener(this);
            }else if("4".equals(status)){
                tvRevise.setVisibility(View.GONE);
                tvQuestionType.setVisibility(View.GONE);
                edtDesc.setEnabled(false);
                edtDesc.setFocusable(false);
                edtScore.setEnabled(false);
                edtScore.setFocusable(false);
                ivTakePhoto.setVisibility(View.GONE);
                ivTakeMovie.setVisibility(View.GONE);
            }else{
                tvRevise.setVisibility(View.VISIBLE);
                tvQuestionType.setVisibility(View.VISIBLE);
                edtScore.setEnabled(true);
                edtScore.setFocusable(true);
                edtDesc.setEnabled(false);
                edtDesc.setFocusable(false);
                ivTakePhoto.setVisibility(View.GONE);
                ivTakeMovie.setVisibility(View.GONE);
                tvRevise.setOnClickListener(this);
                rlQuestionType.setOnClickListener(this);
            }
        } else{
            //不可编辑
            tvRevise.setVisibility(View.GONE);
            tvQuestionType.setVisibility(View.GONE);
            edtDesc.setEnabled(false);
            edtDesc.setFocusable(false);
            ivTakePhoto.setVisibility(View.GONE);
            ivTakeMovie.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views from problemBean and rebuilds the server media thumbnails. It runs once from
     * onCreate, before any local media exist, so server items always come first in each strip.
     */
    private void setData() {
        // The level code picks the middle tag: "1" low, "2" medium, "3" high, "5" critical. Any
        // other value, including null, leaves the tag out, giving "[安全]type > theme".
        if("1".equals(problemBean.theme_grade)) {
            tvQuestionOne.setText("[安全]"+problemBean.type_name+" > [低] > "+problemBean.theme_name);
        }else if("2".equals(problemBean.theme_grade)){
            tvQuestionOne.setText("[安全]"+problemBean.type_name+" > [中] > "+problemBean.theme_name);
        }else if("3".equals(problemBean.theme_grade)){
            tvQuestionOne.setText("[安全]"+problemBean.type_name+" > [高] > "+problemBean.theme_name);
        }else if("5".equals(problemBean.theme_grade)){
            tvQuestionOne.setText("[安全]"+problemBean.type_name+" > [关键] > "+problemBean.theme_name);
        }else {
            tvQuestionOne.setText("[安全]"+problemBean.type_name+" > "+problemBean.theme_name);
        }
        patrol_third_theme_id = problemBean.patrol_third_theme_id;

        tvQuestionTwo.setText(problemBean.item_name);
        edtScore.setText(problemBean.score);
        // The full mark becomes the ceiling for the submit check, and the typed score is shown
        // beside it, for example "分(满分10分)" when basic_score is "10".
        score = problemBean.basic_score;
        tvScore.setText("分(满分"+problemBean.basic_score+"分)");
        edtDesc.setText(problemBean.problem_content);
        // Highlights one of the four specialty labels. A code other than "1", "2", "3" or "0"
        // leaves all four unhighlighted.
        if("1".equals(problemBean.speciaty)){
            setProfessSelect(tvTujian);
        }else if("2".equals(problemBean.speciaty)){
            setProfessSelect(tvJidian);
        }else if("3".equals(problemBean.speciaty)){
            setProfessSelect(tvShuinuan);
        }else if("0".equals(problemBean.speciaty)){
            setProfessSelect(tvOther);
        }
        // The category and score rows are shown only for unit types "18" and "19". The default
        // "-1" hides them.
        if("18".equals(unit_type) || "19".equals(unit_type)){
            rlQuestionType.setVisibility(View.VISIBLE);
            tvQuestionOne.setVisibility(View.VISIBLE);
            tvQuestionTwo.setVisibility(View.VISIBLE);
            llScore.setVisibility(View.VISIBLE);
        } else {
            rlQuestionType.setVisibility(View.GONE);
            tvQuestionOne.setVisibility(View.GONE);
            tvQuestionTwo.setVisibility(View.GONE);
            llScore.setVisibility(View.GONE);
        }

        // Media of type "1" become photo thumbnails. Every other type is treated as video, so an
        // unknown type lands in the video strip.
        if(problemBean.mimes != null && problemBean.mimes.size() > 0){
            for (int i = 0; i < problemBean.mimes.size(); i++) {
                PatrolDetailBean.ProblemBean.MineBean mineBean = problemBean.mimes.get(i);
                if("1".equals(mineBean.type)){//图片
                    addUrlPicToList(mineBean.mime);
                }else {//视频
                    addUrlShipinImageView(mineBean.mime);
                }

            }
        }
    }

    /**
     * Handles the controls setUpdate wired to this activity. Submission checks the description,
     * then that a score is present, then that it does not exceed the full mark, and returns at the
     * first failure.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.iv_take_photo:
                // Opens the photo picker in multi-select mode with the camera option, capped at 9
                // picks per launch. The chosen paths come back under PICK_PHOTO.
                boolean isShowCamera = true;// 是否显示拍照按钮
                int selectedMode = 1;// 多选
                int maxNum = 9;// 最多选择照片数量
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", isShowCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.rl_question_type:
                //巡检分类
                Intent intentPatrolType = new Intent(SafeQuestionDetailActivity.this, PatrolTypeActivity.class);
                // The picker is launched with distributeType "2". The chosen category comes back
                // under PARTROL_TYPE.
                intentPatrolType.putExtra("distributeType", "2");

                startActivityForResult(intentPatrolType, PARTROL_TYPE);
                break;
            case R.id.iv_take_movie:
                Intent intentShipin = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // An EXTRA_VIDEO_QUALITY of 1 asks the camera app for high quality; 0 would ask
                // for low.
                intentShipin.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intentShipin, TO_SHIPIN);
                break;
            case R.id.tv_revise:
                if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, "内容不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(edtScore.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, "分数不能为空！");
                    return;
                }
                // Both values are parsed as whole numbers. With a full mark of "10", an entry of
                // "12" is rejected and "10" passes.
                if(Integer.parseInt(edtScore.getText().toString().trim()) > Integer.parseInt(score)){
                    ToastUtils.shortgmsg(this, "分数不能超过满分！");
                    return;
                }
                // The dialog must exist before revise runs, because both request callbacks dismiss
                // it.
                dialog = Util.createProgressDialog(context, "正在上传");
                dialog.show();
                // With no new photos the request is sent at once. Otherwise compression runs first
                // and then calls revise itself.
                if (photoPaths == null || photoPaths.size() <= 0) {
                    revise();
                } else {
                    compressPhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 压缩照片
     * @return
     */
    private AsyncTask<Void, Void, Void> compressPhoto() {
        // Re-encodes every pending photo as a small JPEG on a background thread, replacing each
        // photoPaths entry with the new file, then calls revise on the UI thread. A photo that
        // cannot be decoded or written keeps its original path and is uploaded as it is.
        AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                // Works by index so each compressed path can be written back into the same slot,
                // which keeps photoPaths in step with the thumbnail order that addPicToList relies
                // on.
                for (int i = 0; i < photoPaths.size(); i++) {
                    String path = photoPaths.get(i);
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inJustDecodeBounds = true;
                    ops.inJustDecodeBounds = false;
                    // RGB_565 uses 2 bytes per pixel instead of 4, which halves the bitmap's
                    // memory before encoding.
                    ops.inPreferredConfig = Bitmap.Config.RGB_565;// 减体积
                    Bitmap bm = BitmapFactory.decodeFile(path, ops);
                    // An undecodable file is skipped, and its path is left unchanged.
                    if (bm == null) {
                        continue;
                    }

                    int bmW = bm.getWidth();
                    int bmH = bm.getHeight();

                    try {
                        Bitmap bmm = Bitmap.createBitmap(bm, 0, 0, bmW, bmH);

                        // Output goes to a fixed folder on external storage, created on first use.
                        String saveDir = Environment.getExternalStorageDirectory()
                                + "/meitian_photos";
                        File dir = new File(saveDir);
                        if (!dir.exists()) {
                            dir.mkdir(); // 创建文件夹
                        }

                        // 以序号命名图片文件
                        String filename = i + path.substring(path.lastIndexOf("."));
                        // 创建保存时的图像文件
                        File newfile = new File(saveDir, filename);

                        // The file is named after the photo's index plus the original extension.
                        // Entry 0 at ".../IMG_1.png" becomes "0.png" but holds JPEG data, and a
                        // later run reuses the same names.
                        FileOutputStream fOut = new FileOutputStream(newfile);
                        try {
                            // JPEG quality 20 of 100 trades image detail for a small upload.
                            bmm.compress(Bitmap.CompressFormat.JPEG, 20, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }

                        // The slot now points at the compressed copy, which is the file revise
                        // will attach.
                        photoPaths.set(i, newfile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } // for
                return null;
            }

            // Runs on the UI thread after every photo has been processed, so revise sees the final
            // paths.
            @Override
            protected void onPostExecute(Void aVoid) {
                //提交
                revise();
            }
        };
        mAsyncTask.execute();
        return mAsyncTask;
    }

    /**
     * 提交修改信息
     */
    private void revise() {
        // Builds the form fields and file list and posts them to updatePatrolThird with the saved
        // token. Success returns result code 1 to the caller and closes the screen; any other
        // reply or an error keeps the screen open with its edits.
        token = SpUtils.getInstance(this).getString(
                "token", null);
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("problem_id", problemBean.patrol_third_problem_id);
        mParams.put("id", patrol_third_theme_id);// 检查项id
        mParams.put("score", edtScore.getText().toString().trim());// 得分
        mParams.put("content", edtDesc.getText().toString().trim());// 问题描述
        // List.toString gives a bracketed list such as "[7, 9]", or "[]" when nothing was deleted.
        mParams.put("deleteFiles",deleteFiles.toString());//待删除的图片或视频id
        // Photos are attached before videos, all under the part name "files".
        for (int i = 0; i < photoPaths.size(); i++) {
            addFiles.add(new File(photoPaths.get(i)));
        }
        for (int i = 0; i < shipinFileList.size(); i++) {
            addFiles.add(new File(shipinFileList.get(i)));
        }
        // A fresh queue is created for each submission and stopped in both callbacks once the
        // reply arrives.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.updatePatrolThird,
                new Response.ErrorListener() {
                    // On a network failure the local paths are kept, so the user can submit again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                        dialog.dismiss();
                        addFiles.clear();
                        mQueue.stop();
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                mQueue.stop();
                // The reply is parsed as JSON. A missing "errcode" or "msg" key throws and ends in
                // the failure branch.
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    json.getString("msg");
                    // Only errcode "200" counts as success.
                    if ("200".equals(str)) {
                        ToastUtils.imgmsg(context, "修改成功", true);
                        photoPaths.clear();
                        addFiles.clear();
                        // Result code 1 with the original intent tells the caller that the problem
                        // changed.
                        setResult(1,getIntent());
                        finish();
                    } else {
                        ToastUtils.imgmsg(context, "修改失败", false);
                        addFiles.clear();
                    }
                } catch (Exception e) {
                    ToastUtils.imgmsg(context, "修改失败", false);
                    addFiles.clear();
                }
            }
        }, "files", addFiles, mParams) {
            // The saved token is sent as the Authorization header exactly as stored.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    /**
     * Shows a centered popup offering album or camera. The album choice returns under TO_XIANGCE
     * and the camera choice under TO_ZHAOXIANGJI.
     */
    protected void showImagePicker() {
        List<String> names = new ArrayList<>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is launched only when external storage is mounted; otherwise a toast
                // explains why.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                } else {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup is 80% of the screen width, for example 864 px on a 1080 px screen, and as
        // tall as its content.
        int width = (int) (0.80 * Util.getScreenWidth(context));
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        // The screen is dimmed to 0.7 alpha while the popup is open, and the dismiss listener
        // restores it to 1.0.
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SafeQuestionDetailActivity.this, 1.0f);
            }
        });
    }

    /**
     * Ignores cancelled results and results without data, then routes by request code. Every media
     * case appends to its path list and adds a matching thumbnail, so list order and strip order
     * grow together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                // An album path is accepted only if the file exists on disk.
                case TO_XIANGCE:
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    photoPaths.add(path);
                    addPicToList(path);
                    break;
                // The camera path is added without an existence check.
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                // Resolves the returned content URI to a file path through the content resolver.
                // The cursor is closed whether or not a row was found.
                case TO_SHIPIN:
                    Uri uriShipin = data.getData();
                    Cursor cursorShipin = getContentResolver().query(uriShipin, null, null, null, null);
                    if (cursorShipin != null && cursorShipin.moveToNext()) {
                        cursorShipin.getInt(cursorShipin.getColumnIndex(MediaStore.Audio.Media._ID));
                        // The Audio.Media _ID and DATA constants name the shared media columns, so
                        // they also work on a video row.
                        String shipinFilePath = cursorShipin.getString(cursorShipin.getColumnIndex(MediaStore.Audio.Media.DATA));
                        shipinFileList.add(shipinFilePath);
                        addShipinImageView(shipinFilePath);
                    }
                    if (cursorShipin != null) {
                        cursorShipin.close();
                    }
                    break;
                // Replaces the category, full mark and level with the picker's choice and updates
                // the summary views.
                case PARTROL_TYPE:
                    patrolItemBeanList = (List<PatrolItemListBean.PatrolItemBean>) data.getSerializableExtra("patrolItems");
                    theme_name = data.getStringExtra("theme_name");
                    score = data.getStringExtra("score");
                    grade = data.getStringExtra("grade");
                    patrol_type_name = data.getStringExtra("patrol_type_name");
                    patrol_third_theme_id = data.getStringExtra("patrol_third_theme_id");
                    tvQuestionOne.setVisibility(View.VISIBLE);
                    tvQuestionTwo.setVisibility(View.VISIBLE);
                    String item = "";
                    // Item names are joined with no separator, so items "A" and "B" show as "AB".
                    for (int i = 1; i <= patrolItemBeanList.size(); i++) {
                        item += patrolItemBeanList.get(i - 1).item_name;
                    }
                    tvQuestionTwo.setText(item);
                    llScore.setVisibility(View.VISIBLE);
                    // The old score is cleared because the full mark has changed.
                    edtScore.setText("");
                    tvScore.setText("分(满分"+score+"分)");
                    // Same level codes as setData, but the tagged forms have no spaces around ">".
                    if("1".equals(grade)){
                        tvQuestionOne.setText("[安全]"+patrol_type_name+">[低]>"+theme_name);
                    }else if("2".equals(grade)){
                        tvQuestionOne.setText("[安全]"+patrol_type_name+">[中]>"+theme_name);
                    }else if("3".equals(grade)){
                        tvQuestionOne.setText("[安全]"+patrol_type_name+">[高]>"+theme_name);
                    }else if("5".equals(grade)){
                        tvQuestionOne.setText("[安全]"+patrol_type_name+">[关键]>"+theme_name);
                    }else {
                        tvQuestionOne.setText("[安全]"+patrol_type_name+" > "+theme_name);
                    }
                    break;
                // Every path the multi-picker returns is queued for upload and shown as a
                // thumbnail.
                case PICK_PHOTO:
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    photoPaths.addAll(mSelectPath);
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        addPicToList(mSelectPath.get(i));
                    }
                    break;
            }
        }
    }

    /**
     * Adds a thumbnail for a server photo. Tapping opens it full size; a confirmed long-press
     * queues its media id for deletion and removes the thumbnail.
     */
    private void addUrlPicToList(String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Photo thumbnails are 60×85 dp with a 10 dp gap on the right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every entry whose mime matches this URL is removed from problemBean.mimes, and
                // its id is recorded for revise to send.
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < problemBean.mimes.size(); i++) {
                            if(problemBean.mimes.get(i).mime.equals(mime)){
                                deleteFiles.add(problemBean.mimes.get(i).patrol_third_problem_mime_id);
                                problemBean.mimes.remove(i);
                            }
                        }
                        // The tag holds the thumbnail's current position, kept in step by the
                        // renumbering after every add and remove.
                        int index = (int) view.getTag();
                        llPhotoList.removeViewAt(index);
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
        // After each add, every child's tag is reset to its index so that later removals find the
        // right view.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }

    }
    /**
     * 添加视频缩略图(网络获取)
     *
     * @param filePath
     */
    private void addUrlShipinImageView(String filePath) {
        // Adds a thumbnail for a server video using a fixed placeholder image with the upload mark
        // hidden. Tapping hands the URL to an external player; a confirmed long-press queues its
        // id for deletion.
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        iv_mark.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The stored string is used as the URI directly because it is a remote address,
                // not a local file.
                intent.setDataAndType(Uri.parse(filePath), "video/*");
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Server videos are looked up in problemBean.mimes by URL, the same way
                        // server photos are.
                        for (int i = 0; i < problemBean.mimes.size(); i++) {
                            if(problemBean.mimes.get(i).mime.equals(filePath)){
                                deleteFiles.add(problemBean.mimes.get(i).patrol_third_problem_mime_id);
                                problemBean.mimes.remove(i);
                            }
                        }
                        int index = (int) view.getTag();
                        llMovieList.removeViewAt(index);
                        for (int i = 0; i < llMovieList.getChildCount(); i++) {
                            llMovieList.getChildAt(i).setTag(i);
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
        llMovieList.addView(view, params);
        for (int i = 0; i < llMovieList.getChildCount(); i++) {
            llMovieList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Adds a thumbnail for a local photo already appended to photoPaths. Tapping opens it full
     * size; a confirmed long-press removes both the thumbnail and its photoPaths entry.
     */
    private void addPicToList(String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This provisional tag is replaced by the renumbering after addView below.
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://" + mime, iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local photos follow the server's in the strip, in photoPaths order. The
                        // position picks the entry, as compression may have replaced its path.
                        int index = (int) view.getTag();
                        // With 2 server photos and 3 local ones there are 5 children. Tag 3 gives
                        // 3 − (5 − 3) = 1, the second local path.
                        photoPaths.remove(index - (llPhotoList.getChildCount() - photoPaths.size()));
                        llPhotoList.removeViewAt(index);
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
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    /**
     * 添加视频缩略图(拍摄获取)
     *
     * @param filePath
     */
    private void addShipinImageView(String filePath) {
        // Adds a thumbnail for a freshly recorded video already appended to shipinFileList.
        // Tapping plays the file; a confirmed long-press drops it from the upload list and the
        // strip.
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        iv_mark.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // A local path must be wrapped with Uri.fromFile before another app can open it.
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Local videos were never uploaded, so deleting one only removes its path
                        // and queues no server id.
                        for (int i = 0; i < shipinFileList.size(); i++) {
                            if(shipinFileList.get(i).equals(filePath)){
                                shipinFileList.remove(i);
                            }
                        }
                        int index = (int) view.getTag();
                        llMovieList.removeViewAt(index);
                        for (int i = 0; i < llMovieList.getChildCount(); i++) {
                            llMovieList.getChildAt(i).setTag(i);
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
        llMovieList.addView(view, params);
        for (int i = 0; i < llMovieList.getChildCount(); i++) {
            llMovieList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Resets all four specialty labels to the normal color with no background, then marks the
     * given one blue with a border, so at most one stays highlighted.
     */
    private void setProfessSelect(TextView textView) {
        tvTujian.setBackgroundResource(0);
        tvJidian.setBackgroundResource(0);
        tvShuinuan.setBackgroundResource(0);
        tvOther.setBackgroundResource(0);
        tvTujian.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        tvJidian.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        tvShuinuan.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        tvOther.setTextColor(getResources().getColor(R.color.bottom_bar_normal_bg));
        textView.setTextColor(getResources().getColor(R.color.qh_blue_font));
        textView.setBackgroundResource(R.drawable.qh_text_blue_border);
    }
    /**
     * Reads the problem record and status from the intent, and unit type and user id from
     * preferences. It must run before setData and setUpdate.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        problemBean = (PatrolDetailBean.ProblemBean) intent.getSerializableExtra("problemBean");
        status = intent.getStringExtra("status");
        // A missing unit type becomes "-1", which setData treats as a unit with no category or
        // score rows.
        unit_type = SpUtils.getInstance(this).getString("unit_type", "-1");
        userId = SpUtils.getInstance(context).get("user_id", null);
    }
}
