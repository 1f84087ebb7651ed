/*
 * Shows one inspection problem passed in through the intent, and lets the user who created it edit
 * the grade, question type, description, photos and videos. Which of those can be edited depends
 * on the problem's status. onCreate runs fetchIntent, then setData, then setUpdate: fetchIntent
 * loads the problem and user state, setData fills the views and adds the server media tiles, and
 * setUpdate decides which controls are live. Picker results come back through onActivityResult and
 * are appended to photoPaths, shipinFileList and the two media strips. Deleting a server tile
 * records its id in deleteFiles. The revise button compresses the local photos off the main
 * thread, then revise sends one multipart request with the fields, the new files and the deleted
 * ids.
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
 * The inherited context and the base onClick are used throughout. Every media strip keeps each
 * child's tag equal to its position, and the delete handlers rely on that to find the view to
 * remove.
 */
public class QualityQuestionDetailActivity extends BaseActivity {

    /**
     * The fields below are filled by ButterKnife.bind in onCreate, so they are null until that
     * call has run.
     */
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_question)
    TextView tvQuestion;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_movie_list)
    LinearLayout llMovieList;
    @BindView(R.id.iv_take_movie)
    ImageView ivTakeMovie;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.tv_revise)
    TextView tvRevise;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.tv_movie)
    TextView tvMovie;
    @BindView(R.id.tv_question_type)
    TextView tvQuestionType;
    /**
     * These are the five grade icons, A to E. setSelectScore keeps exactly one of them selected,
     * and each caller sets currentScore to the matching letter at the same time.
     */
    @BindView(R.id.iv_a)
    ImageView ivA;
    @BindView(R.id.iv_b)
    ImageView ivB;
    @BindView(R.id.iv_c)
    ImageView ivC;
    @BindView(R.id.iv_d)
    ImageView ivD;
    @BindView(R.id.iv_e)
    ImageView ivE;
    @BindView(R.id.ll_score)
    LinearLayout llScore;
    @BindView(R.id.rl_question_type)
    RelativeLayout rlQuestionType;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    /**
     * These are the four specialty labels. setProfessSelect highlights the one that matches
     * problemBean.speciaty; the labels have no click listeners.
     */
    @BindView(R.id.tv_tujian)
    TextView tvTujian;
    @BindView(R.id.tv_jidian)
    TextView tvJidian;
    @BindView(R.id.tv_shuinuan)
    TextView tvShuinuan;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * These are the request codes for startActivityForResult, matched in onActivityResult. The
     * gallery and camera codes come from the popup in showImagePicker, TO_SHIPIN from video
     * capture, PARTROL_TYPE from PatrolTypeActivity and PICK_PHOTO from PhotoPickerActivity.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SHIPIN = 2;
    private static final int PARTROL_TYPE = 3;
    private static final int PICK_PHOTO = 4;


    /**
     * These are local photos that have not been uploaded, kept in the same order as their tiles at
     * the end of llPhotoList. compressPhoto replaces entries in place, and revise turns each entry
     * into a File.
     */
    private List<String> photoPaths = new ArrayList<>();//储存相册拍照图片本地路径
    /**
     * Holds the file paths of locally recorded videos. revise uploads them after the photos.
     */
    private List<String> shipinFileList = new ArrayList<>();
    /**
     * The problem being shown, deserialized from the intent. Its mimes list shrinks as server
     * media tiles are deleted, so a second delete cannot record the same id again.
     */
    private PatrolDetailBean.ProblemBean problemBean;
    /**
     * The progress dialog shown when revise is clicked. Both the error callback and the response
     * callback dismiss it.
     */
    private Dialog dialog;
    /**
     * Holds the ids of deleted server media. revise sends it in List.toString form, so ids "12"
     * and "15" become "[12, 15]", and no deletions becomes "[]".
     */
    private List<String> deleteFiles = new ArrayList<>();


    //问题类型页面返回的类型名称，主题id，主题名称，子项id，子项名称，分数，等级
    private String patrol_third_theme_id;
    /**
     * Sent as the "id" parameter. setData starts it from problemBean, and a PatrolTypeActivity
     * result replaces it; the other result fields next to it only build the question label.
     */
    private String patrol_third_item_id;
    private String patrol_type_name;
    private String theme_name;
    private String item_name;
    private String score;
    /**
     * This holds the level code ("1" to "4") returned by PatrolTypeActivity. It is not the letter
     * grade in problemBean.grade.
     */
    private String grade;
    /**
     * Read again from SpUtils on every revise and sent as the Authorization header.
     */
    private String token;
    /**
     * Compared with problemBean.create_user in setUpdate; any other user gets the read-only mode.
     */
    private String userId;
    /**
     * The letter A to E sent as "score". It stays null if problemBean.grade matches no letter and
     * the user never taps an icon.
     */
    private String currentScore;//打分等级
    /**
     * The status from the intent. setUpdate uses it to choose full edit, read-only, or
     * grade-and-type-only mode.
     */
    private String status;//当前问题状态
    /**
     * Defaults to "-1" when unset. Only "18" or "19" make setData show the question type and score
     * rows.
     */
    private String unit_type;
    /**
     * revise rebuilds this from photoPaths and shipinFileList on every call. Every response path
     * clears it, so a retry does not upload the same files twice.
     */
    private List<File> addFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bind before anything else, because fetchIntent's callers setData and setUpdate touch the
        // bound views. fetchIntent must run before both, since they read problemBean, status,
        // unit_type and userId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent, and viewTop is shown so the
        // header is pushed below the status bar. On older versions viewTop is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        // Back is always wired. Every other listener is attached only in setUpdate, and only for
        // the modes that allow editing.
        rlBack.setOnClickListener(this);
        setData();
        setUpdate();
    }

    private void setUpdate() {
        // Read-only for a missing status or a user who is not the creator. All edit controls are
        // hidden and no listeners are attached, so the grade icons ignore taps.
        if (TextUtils.isEmpty(status) || !userId.equals(problemBean.create_user)) {
            tvRevise.setVisibility(View.GONE);
            tvQuestionType.setVisibility(View.GONE);
            edtDesc.setEnabled(false);
            edtDesc.setFocusable(false);
            ivTakePhoto.setVisibility(View.GONE);
            ivTakeMovie.setVisibility(View.GONE);
            return;
        }
        // Status "0" is the only mode where the description, photos and videos are editable.
        if ("0".equals(status)) {
            tvRevise.setVisibility(View.VISIBLE);
            tvQuestionType.setVisibility(View.VISIBLE);
            edtDesc.setEnabled(true);
            edtDesc.setFocusable(true);
            ivTakePhoto.setVisibility(View.VISIBLE);
            ivTakeMovie.setVisibility(View.VISIBLE);
            tvRevise.setOnClickListener(this);
            rlQuestionType.setOnClickListener(this);
            ivTakePhoto.setOnClickListener(this);
            ivTakeMovie.setOnClickListener(this);
            ivA.setOnClickListener(this);
            ivB.setOnClickListener(this);
            ivC.setOnClickListener(this);
            ivD.setOnClickListener(this);
            ivE.setOnClickListener(this);
        } else if ("4".equals(status)) {
            tvRevise.setVisibility(View.GONE);
            tvQuestionType.setVisibility(View.GONE);
            edtDesc.setEnabled(false);
            edtDesc.setFocusable(false);
            ivTakePhoto.setVisibility(View.GONE);
            ivTakeMovie.setVisibility(View.GONE);
        } else {
            tvRevise.setVisibility(View.VISIBLE);
            tvQuestionType.setVisibility(View.VISIBLE);
            edtDesc.setEnabled(false);
            edtDesc.setFocusable(false);
            ivTakePhoto.setVisibility(View.GONE);
            ivTakeMovie.setVisibility(View.GONE);
            tvRevise.setOnClickListener(this);
            rlQuestionType.setOnClickListener(this);
            ivA.setOnClickListener(this);
            ivB.setOnClickListener(this);
            ivC.setOnClickListener(this);
            ivD.setOnClickListener(this);
            ivE.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then this switch routes it by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                // The picker opens with its camera entry and a limit of 9. Because results are
                // appended, the limit applies to each launch and not to the total. Selections
                // return under PICK_PHOTO.
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                boolean showCamera = true;
                int selectedMode = 1;
                int maxNum = 9;
                intent.putExtra("is_show_camera", showCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.rl_question_type://进入新页面
                // Passes distributeType "1" to the type chooser. The chosen type comes back under
                // PARTROL_TYPE and resets the grade to A.
                Intent intent2 = new Intent(this, PatrolTypeActivity.class);
                intent2.putExtra("distributeType", "1");
                startActivityForResult(intent2, PARTROL_TYPE);
                break;
            case R.id.iv_take_movie:
                // EXTRA_VIDEO_QUALITY 1 asks the camera for high quality. The recorded video's
                // content Uri comes back under TO_SHIPIN.
                Intent intent_shipin = new Intent("android.media.action.VIDEO_CAPTURE");
                intent_shipin.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent_shipin, TO_SHIPIN);
                break;
            // Each grade case updates the icon and currentScore together, so what is shown and
            // what is sent stay the same.
            case R.id.iv_a:
                setSelectScore(ivA);
                currentScore = "A";
                break;
            case R.id.iv_b:
                setSelectScore(ivB);
                currentScore = "B";
                break;
            case R.id.iv_c:
                setSelectScore(ivC);
                currentScore = "C";
                break;
            case R.id.iv_d:
                setSelectScore(ivD);
                currentScore = "D";
                break;
            case R.id.iv_e:
                setSelectScore(ivE);
                currentScore = "E";
                break;
            case R.id.tv_revise://修改
                // A description that is empty after trimming stops the upload before the dialog
                // appears.
                if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
                    ToastUtils.shortgmsg(this, "内容不能为空！");
                    return;
                }
                // The dialog is shown before the branch, so it is already visible whichever path
                // leads to revise. With local photos, revise runs from compressPhoto's
                // onPostExecute, after compression has finished.
                dialog = Util.createProgressDialog(context, "正在上传");
                dialog.show();
                if (photoPaths != null && photoPaths.size() > 0) {
                    compressPhoto();
                } else {
                    revise();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-encodes every local photo on a background thread and then calls revise on the main
     * thread. Photos that fail to decode or write keep their original path, so they are uploaded
     * uncompressed.
     */
    private AsyncTask<Void, Void, Void> compressPhoto() {
        AsyncTask<Void, Void, Void> ad = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    String path = photoPaths.get(i);
                    // Decodes at full size in RGB_565, which uses 2 bytes per pixel: a 4000x3000
                    // photo takes 24,000,000 bytes while it is being encoded.
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inJustDecodeBounds = true;
                    ops.inJustDecodeBounds = false;
                    ops.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bm = BitmapFactory.decodeFile(path, ops);
                    if (bm == null) {
                        continue;
                    }
                    int bmW = bm.getWidth();
                    int bmH = bm.getHeight();
                    try {
                        Bitmap bmm = Bitmap.createBitmap(bm, 0, 0, bmW,
                                bmH);
                        // All copies go into one folder at the root of external storage. mkdir
                        // creates only this last level.
                        String saveDir = Environment.getExternalStorageDirectory()
                                + "/meitian_photos";
                        File dir = new File(saveDir);
                        if (!dir.exists()) {
                            dir.mkdir(); // 创建文件夹
                        }
                        // Names the copy after its list index plus the source extension, whatever
                        // the encoded format. For example, index 1 with "/x/a.png" becomes
                        // "1.png", so the next upload overwrites these files.
                        String filename = i + path.substring(path.lastIndexOf("."));
                        File newfile = new File(saveDir, filename);
                        FileOutputStream fOut = new FileOutputStream(newfile);
                        try {
                            // JPEG at quality 20 is what reduces the upload size. The finally
                            // block closes the stream even if compress or flush throws.
                            bmm.compress(Bitmap.CompressFormat.JPEG, 20, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }
                        // Replacing the entry at the same index keeps photoPaths aligned with the
                        // local tiles. The delete handler in addPicToList depends on that
                        // alignment.
                        photoPaths.set(i, newfile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so revise can read edtDesc and later
                // dismiss the dialog from there.
                revise();
            }
        };
        ad.execute();
        return ad;
    }

    private void setData() {
        // Maps the stored letter to its icon and to currentScore. Any other value leaves no icon
        // selected and currentScore null.
        if ("E".equals(problemBean.grade)) {
            setSelectScore(ivE);
            currentScore = "E";
        } else if ("D".equals(problemBean.grade)) {
            setSelectScore(ivD);
            currentScore = "D";
        } else if ("C".equals(problemBean.grade)) {
            setSelectScore(ivC);
            currentScore = "C";
        } else if ("B".equals(problemBean.grade)) {
            setSelectScore(ivB);
            currentScore = "B";
        } else if ("A".equals(problemBean.grade)) {
            setSelectScore(ivA);
            currentScore = "A";
        }
        // Starts the item id from the stored problem. revise sends this id unless a
        // PatrolTypeActivity result replaces it.
        patrol_third_item_id = problemBean.patrol_third_item_id;
        // The stored label has no level bracket, unlike the label built from a PatrolTypeActivity
        // result.
        tvQuestion.setText("[质量]" + problemBean.type_name + " > " + problemBean.theme_name + " > " + problemBean.item_name);
        edtDesc.setText(problemBean.problem_content);
        // Specialty codes "1", "2", "3" and "0" each highlight one label. Any other value leaves
        // all four labels plain.
        if ("1".equals(problemBean.speciaty)) {
            setProfessSelect(tvTujian);
        } else if ("2".equals(problemBean.speciaty)) {
            setProfessSelect(tvJidian);
        } else if ("3".equals(problemBean.speciaty)) {
            setProfessSelect(tvShuinuan);
        } else if ("0".equals(problemBean.speciaty)) {
            setProfessSelect(tvOther);
        }
        if ("18".equals(unit_type) || "19".equals(unit_type)) {
            rlQuestionType.setVisibility(View.VISIBLE);
            tvQuestion.setVisibility(View.VISIBLE);
            llScore.setVisibility(View.VISIBLE);
        } else {
            rlQuestionType.setVisibility(View.GONE);
            tvQuestion.setVisibility(View.GONE);
            llScore.setVisibility(View.GONE);
        }

        // Media of type "1" go to the photo strip, and any other type goes to the video strip.
        // Because server tiles are added here before any picker result, they always come before
        // the local tiles.
        if (problemBean.mimes != null && problemBean.mimes.size() > 0) {
            for (int i = 0; i < problemBean.mimes.size(); i++) {
                PatrolDetailBean.ProblemBean.MineBean mineBean = problemBean.mimes.get(i);
                if ("1".equals(mineBean.type)) {
                    addUrlPicToList(mineBean.mime);
                } else {
                    addUrlShipinImageView(mineBean.mime);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored, so nothing is added to the lists
        // or strips.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE://本地图库
                    // A gallery path that does not exist on disk is rejected with a toast before
                    // it reaches photoPaths.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    photoPaths.add(path);
                    addPicToList(path);
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                case TO_SHIPIN:
                    // Looks up the recorded video's file path through the content resolver,
                    // reading the DATA column of the first row. The cursor is closed whenever the
                    // query returned one, even if it had no rows.
                    Uri uriShipin = data.getData();
                    Cursor cursorShipin = getContentResolver().query(uriShipin, null,
                            null, null, null);
                    if (null != cursorShipin && cursorShipin.moveToNext()) {
                        int id = cursorShipin.getInt(cursorShipin
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        String shipinFilePath = cursorShipin.getString(cursorShipin
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        shipinFileList.add(shipinFilePath);
                        addShipinImageView(shipinFilePath);
                    }
                    if (cursorShipin != null) {
                        cursorShipin.close();
                    }
                    break;
                // Takes the new type, theme and item from the chooser. For example, grade "2"
                // gives the label "[质量]type > [中] > theme > item", and a code outside "1" to "4"
                // drops the bracket.
                case PARTROL_TYPE:
                    patrol_type_name = data.getStringExtra("patrol_type_name");
                    patrol_third_theme_id = data.getStringExtra("patrol_third_theme_id");
                    theme_name = data.getStringExtra("theme_name");
                    grade = data.getStringExtra("grade");
                    patrol_third_item_id = data.getStringExtra("patrol_third_item_id");
                    item_name = data.getStringExtra("item_name");
                    score = data.getStringExtra("score");
                    // These rows are made visible here, because setData hides them when unit_type
                    // is not "18" or "19".
                    tvQuestion.setVisibility(View.VISIBLE);
                    llScore.setVisibility(View.VISIBLE);
                    if ("3".equals(grade)) {
                        tvQuestion.setText("[质量]" + patrol_type_name + " > [高] > " + theme_name + " > " + item_name);
                    } else if ("2".equals(grade)) {
                        tvQuestion.setText("[质量]" + patrol_type_name + " > [中] > " + theme_name + " > " + item_name);
                    } else if ("1".equals(grade)) {
                        tvQuestion.setText("[质量]" + patrol_type_name + " > [低] > " + theme_name + " > " + item_name);
                    } else if ("4".equals(grade)) {
                        tvQuestion.setText("[质量]" + patrol_type_name + " > [关键] > " + theme_name + " > " + item_name);
                    } else {
                        tvQuestion.setText("[质量]" + patrol_type_name + " > " + theme_name + " > " + item_name);
                    }
                    // A new question type always starts at grade A. The user can pick another
                    // grade afterwards.
                    setSelectScore(ivA);
                    currentScore = "A";
                    break;
                case PICK_PHOTO:
                    // Appends to photoPaths and to the strip in the same order. This keeps the
                    // list index and the tile position in step.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    photoPaths.addAll(mSelectPath);
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        addPicToList(mSelectPath.get(i));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void revise() {//调用修改接口
        // The token is read at send time, so a token saved after the screen opened is still used.
        token = SpUtils.getInstance(this).getString("token", null);
        Map<String, String> mParams = new HashMap<>();
        mParams.put("problem_id", problemBean.patrol_third_problem_id);
        mParams.put("id", patrol_third_item_id);
        mParams.put("score", currentScore);
        mParams.put("content", edtDesc.getText().toString().trim());
        // Server media deleted on this screen are only removed on the server when this request
        // succeeds.
        mParams.put("deleteFiles", deleteFiles.toString());
        // Photos are added before videos, and all of them go under the "files" part name.
        for (int j = 0; j < photoPaths.size(); j++) {
            addFiles.add(new File(photoPaths.get(j)));
        }

        for (int j = 0; j < shipinFileList.size(); j++) {
            addFiles.add(new File(shipinFileList.get(j)));
        }
        // Creates a new queue for each call, and each callback stops it once the single request
        // has finished.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.updatePatrolThird, new Response.ErrorListener() {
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
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON and the catch below reports the failure.
                dialog.dismiss();
                mQueue.stop();
                try {
                    // A body without "errcode" or "msg" throws JSONException. The catch below then
                    // shows the same failure toast as a non-200 code.
                    JSONObject json = new JSONObject(response.toString());
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" counts as success. In that case the original intent is
                    // returned with result code 1 and the screen closes.
                    if ("200".equals(str)) {
                        ToastUtils.imgmsg(context, "修改成功", true);
                        photoPaths.clear();
                        addFiles.clear();
                        setResult(1, getIntent());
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", token);
                return headers;
            }
        };
        mQueue.add(request);
    }

    protected void showImagePicker() {
        // The names and listeners are matched by index: entry 0 opens the gallery and entry 1
        // opens the camera.
        List<String> names = new ArrayList<>();
        names.add("相册");
        names.add("拍照");

        List<View.OnClickListener> listenerList = new ArrayList<>();
        final View.OnClickListener xiangce = new View.OnClickListener() {
            public void onClick(View v) {
// 选择图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };

        final View.OnClickListener paizhao = new View.OnClickListener() {
            public void onClick(View v) {
// 拍照
// 判断是否有SD卡
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                }
                Intent camera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, TO_ZHAOXIANGJI);
            }
        };

        listenerList.add(xiangce);
        listenerList.add(paizhao);

        // The popup is 80% of the screen width and centered on rlAll. The screen is dimmed to 0.7
        // alpha until the popup is dismissed.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null,
                listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Util.setScreenAlpha(QualityQuestionDetailActivity.this, 1.0f);
            }
        });
    }

    /**
     * Adds a 60x85dp tile for a server photo, loaded by xUtils BitmapUtils with the same
     * placeholder for loading and failure. A tap opens ShowBigImage with the URL.
     */
    private void addUrlPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 85));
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
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Records the server id of every matching mime for the deletion request
                        // and removes it from problemBean.mimes. The local upload lists are not
                        // touched.
                        for (int i = 0; i < problemBean.mimes.size(); i++) {
                            if (problemBean.mimes.get(i).mime.equals(mime)) {
                                deleteFiles.add(problemBean.mimes.get(i).patrol_third_problem_mime_id);
                                problemBean.mimes.remove(i);
                            }
                        }
                        // The tag holds the tile's position. After removing the tile, the
                        // remaining children are renumbered so each tag still equals its position.
                        int index = (int) view.getTag();
                        llPhotoList.removeViewAt(index);
                        for (int x = 0; x < llPhotoList.getChildCount(); x++) {
                            llPhotoList.getChildAt(x).setTag(x);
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
        // Renumbers all children after every add, so the new tile and every earlier tile carry
        // their current positions.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Adds a 60x60dp tile for a server video with a fixed thumbnail and the upload mark hidden. A
     * tap hands the URL to any app that can play video.
     */
    private void addUrlShipinImageView(final String filePath) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload,
                null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        iv_mark.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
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
                        // Works like photo deletion, but on llMovieList: the id is queued in
                        // deleteFiles and the mime is dropped from problemBean.mimes.
                        for (int i = 0; i < problemBean.mimes.size(); i++) {
                            if (problemBean.mimes.get(i).mime.equals(filePath)) {
                                deleteFiles.add(problemBean.mimes.get(i).patrol_third_problem_mime_id);
                                problemBean.mimes.remove(i);
                            }
                        }
                        int index = (int) view.getTag();
                        llMovieList.removeViewAt(index);
                        for (int x = 0; x < llMovieList.getChildCount(); x++) {
                            llMovieList.getChildAt(x).setTag(x);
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


    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This tag is replaced by the renumbering after addView, so the tile ends up with its real
        // position.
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
                        // Example: 2 server tiles and 3 local photos give 5 children.
                        // Long-pressing tag 3 removes photoPaths[3 - (5 - 3)], which is
                        // photoPaths[1]. This is computed before removeViewAt, while the child
                        // count still includes this tile.
                        photoPaths.remove(index - (llPhotoList.getChildCount() - photoPaths.size()));
                        llPhotoList.removeViewAt(index);
                        for (int x = 0; x < llPhotoList.getChildCount(); x++) {
                            llPhotoList.getChildAt(x).setTag(x);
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
     * Adds a tile for a locally recorded video, using the same thumbnail as the server tiles.
     * Deleting it removes the path from shipinFileList instead of queuing a server id.
     */
    private void addShipinImageView(final String filePath) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload,
                null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        iv_mark.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // llMovieList also holds the server videos, so the row's own path is played.
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // Local paths are turned into file URIs, whereas server tiles parse their URL
                // string directly.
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
                        // Removes the entry equal to this tile's path, which keeps the video out
                        // of the next revise upload.
                        for (int i = 0; i < shipinFileList.size(); i++) {
                            if (shipinFileList.get(i).equals(filePath)) {
                                shipinFileList.remove(i);
                            }
                        }
                        int index = (int) view.getTag();
                        llMovieList.removeViewAt(index);
                        for (int x = 0; x < llMovieList.getChildCount(); x++) {
                            llMovieList.getChildAt(x).setTag(x);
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
     * Clears all five icons and then selects one, so at most one grade shows as selected.
     */
    private void setSelectScore(ImageView imageView) {
        ivA.setSelected(false);
        ivB.setSelected(false);
        ivC.setSelected(false);
        ivD.setSelected(false);
        ivE.setSelected(false);
        imageView.setSelected(true);
    }


    /**
     * Resets all four labels to no background and the normal color, then gives the chosen one blue
     * text and a border. It is only called from setData, so it is display-only.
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

    private void fetchIntent() {
        // The problem arrives serialized under "problemBean", and its mimes list is later changed
        // in place by the delete handlers.
        problemBean = (PatrolDetailBean.ProblemBean) getIntent().getSerializableExtra("problemBean");
        status = getIntent().getStringExtra("status");
        // The "-1" default is not "18" or "19", so a missing unit type hides the question type and
        // score rows in setData.
        unit_type = SpUtils.getInstance(this).getString("unit_type", "-1");
        // A missing user id is read as null. setUpdate compares this value with the problem's
        // creator.
        userId = SpUtils.getInstance(context).get("user_id",null);
    }
}
