/*
 * Lets the user create or edit one quality issue found on a routine inspection, and hands the
 * result back to the calling screen as a PatrolQualityQuestionBean. The issue is made of a type
 * chosen in PatrolTypeActivity, a speciaty from four text buttons, a score from five image
 * buttons, a text description, and photos and videos. If the launching intent carries a bean, the
 * screen starts in edit mode and is filled from it, otherwise it starts blank. Photo and video
 * paths live in two lists that are kept parallel to the thumbnail rows in llPhotoList and
 * llMovieList, and each row's view tag holds its position. Every result from the pickers and the
 * camera comes back through onActivityResult, which sorts it by request code.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.PatrolQualityQuestionBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 例行巡检/质量问题
 */
public class InspectionQualityQuestionActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_question)
    TextView tvQuestion;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.tv_movie)
    TextView tvMovie;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.iv_take_movie)
    ImageView ivTakeMovie;
    @BindView(R.id.ll_movie_list)
    LinearLayout llMovieList;
    /**
     * Request codes that onActivityResult uses to tell the different results apart; each one must
     * stay unique.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SHIPIN = 2;
    /**
     * Request code for PatrolTypeActivity; its result fills the theme, item, grade and score
     * fields.
     */
    private static final int PARTROL_TYPE = 3;
    /**
     * Request code for PhotoPickerActivity; its result is a list of several paths under
     * "picker_result".
     */
    private static final int PICK_PHOTO = 4;
    @BindView(R.id.tv_jidian)
    TextView tvJidian;
    @BindView(R.id.tv_shuinuan)
    TextView tvShuinuan;
    @BindView(R.id.tv_tujian)
    TextView tvTujian;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Image file paths in the same order as the children of llPhotoList; this list is what send()
     * returns.
     */
    private List<String> photoPaths = new ArrayList<String>();
    /**
     * Video file paths in the same order as the children of llMovieList, so a row's tag also
     * indexes this list.
     */
    private List<String> shipinFileList = new ArrayList<String>();
    /**
     * Speciaty code as set by the four buttons: "1" for tvTujian, "2" for tvJidian, "3" for
     * tvShuinuan and "0" for tvOther. It defaults to "1" to match the button that onCreate
     * highlights.
     */
    private String speciaty = "1";
    // 另一个页面传来的第三级主题
    private String patrol_third_theme_id, theme_name, patrol_type_name;
    /**
     * The item chosen in PatrolTypeActivity, stored alongside the theme and returned unchanged.
     */
    private String patrol_third_item_id, item_name;
    /**
     * Score the user picked, from 0 to 4: ivE gives 0, ivD 1, ivC 2, ivB 3 and ivA 4.
     */
    private int currentScore;
    /**
     * Score string as received from PatrolTypeActivity, kept apart from currentScore and passed
     * through to the bean unchanged.
     */
    private String score;
    /**
     * Grade string from PatrolTypeActivity; "1" to "4" each add a bracketed level tag to the
     * question label.
     */
    private String grade;
    @BindView(R.id.ll_score)
    LinearLayout llScore;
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
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.rl_question_type)
    RelativeLayout rlQuestionType;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    /**
     * Non-null only when the screen was opened to edit an existing issue, which switches the
     * title, the send label and the prefilled fields.
     */
    private PatrolQualityQuestionBean mPatrolQualityQuestionBean;
    /**
     * Received from the caller and only forwarded to PatrolTypeActivity.
     */
    private String distributeType;
    @BindView(R.id.view_top)
    View viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_quality_question);
        // Binding has to come before fetchIntent and setListener, because both of them use the
        // bound views.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        // viewTop is shown only on Lollipop and above, the same versions where the status bar was
        // just made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent runs before the default speciaty below, so that in edit mode the bean's
        // speciaty is not overwritten.
        fetchIntent();
        setListener();
        // 编辑已有问题时保留其专业选择
        if (null == mPatrolQualityQuestionBean) {
            setProfessSelect(tvTujian);
            speciaty = "1";
        }
    }

    /**
     * Reads distributeType and, if the caller passed a bean, fills every field and view from it.
     * The speciaty and score highlights are also restored through the same helpers that onClick
     * uses.
     */
    private void fetchIntent() {
        distributeType = getIntent().getStringExtra("distributeType");
        mPatrolQualityQuestionBean = (PatrolQualityQuestionBean) getIntent()
                .getSerializableExtra("patrolQualityQuestionBean");
        if (null != mPatrolQualityQuestionBean) {
            tvTitle.setText("编辑巡检问题");
            tvSend.setText("完 成");
            edtDesc.setText(mPatrolQualityQuestionBean.content);
            if (null != mPatrolQualityQuestionBean.photoPaths
                    && mPatrolQualityQuestionBean.photoPaths.size() > 0) {
                // The bean's own list becomes photoPaths, so any later add or delete changes that
                // same list object.
                photoPaths = mPatrolQualityQuestionBean.photoPaths;
                // Thumbnails are added in list order, so each row's tag ends up equal to its
                // path's index.
                for (int i = 0; i < photoPaths.size(); i++) {
                    addPicToList(photoPaths.get(i));
                }

            }
            if (null != mPatrolQualityQuestionBean.moviePaths
                    && mPatrolQualityQuestionBean.moviePaths.size() > 0) {
                // Same sharing as photos: the bean's movie list is used directly as
                // shipinFileList.
                shipinFileList = mPatrolQualityQuestionBean.moviePaths;
                for (int i = 0; i < shipinFileList.size(); i++) {
                    addShipinImageView(shipinFileList.get(i));
                }
            }
            grade = mPatrolQualityQuestionBean.grade;
            speciaty = mPatrolQualityQuestionBean.speciaty;
            // A speciaty value other than "0" to "3" leaves no button highlighted and keeps that
            // value as it is.
            if ("1".equals(speciaty)) {
                setProfessSelect(tvTujian);
            } else if ("2".equals(speciaty)) {
                setProfessSelect(tvJidian);
            } else if ("3".equals(speciaty)) {
                setProfessSelect(tvShuinuan);
            } else if ("0".equals(speciaty)) {
                setProfessSelect(tvOther);
            }

            patrol_third_theme_id = mPatrolQualityQuestionBean.patrol_third_theme_id;
            theme_name = mPatrolQualityQuestionBean.theme_name;
            patrol_type_name = mPatrolQualityQuestionBean.patrol_type_name;

            patrol_third_item_id = mPatrolQualityQuestionBean.patrol_third_item_id;
            item_name = mPatrolQualityQuestionBean.item_name;

            tvQuestion.setVisibility(View.VISIBLE);
            llScore.setVisibility(View.VISIBLE);
            tvQuestion.setText(item_name);

            score = mPatrolQualityQuestionBean.score;

            currentScore = mPatrolQualityQuestionBean.currentScore;
            // This maps the stored score back to its button, for example 4 selects ivA and 0
            // selects ivE. A value outside 0 to 4 leaves every score button unselected.
            if (currentScore == 0) {
                setSelectScore(ivE);
            } else if (currentScore == 1) {
                setSelectScore(ivD);
            } else if (currentScore == 2) {
                setSelectScore(ivC);
            } else if (currentScore == 3) {
                setSelectScore(ivB);
            } else if (currentScore == 4) {
                setSelectScore(ivA);
            }
            // This text replaces the item name set a few lines up, so in edit mode the label shows
            // the type and the theme but not the grade or the item.
            tvQuestion.setText("[质量]" + patrol_type_name + " > " + theme_name);
        }
    }

    /**
     * Every control reports to this activity's onClick, which tells them apart by view id.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        tvTujian.setOnClickListener(this);
        tvJidian.setOnClickListener(this);
        tvShuinuan.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        ivA.setOnClickListener(this);
        ivB.setOnClickListener(this);
        ivC.setOnClickListener(this);
        ivD.setOnClickListener(this);
        ivE.setOnClickListener(this);
        rlQuestionType.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivTakeMovie.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and then the switch handles this screen's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                // The picker is asked to offer the camera and to allow up to 9 images per launch.
                // Because its results are appended to photoPaths, the total across several
                // launches is not limited here.
                boolean showCamera = true;
                int selectedMode = 1;
                int maxNum = 9;
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", showCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);

                break;
            case R.id.tv_send:
                send();
                break;
            case R.id.rl_question_type://选择巡检问题类型
                Intent intent1 = new Intent(this, PatrolTypeActivity.class);
                intent1.putExtra("distributeType", distributeType);
                startActivityForResult(intent1, PARTROL_TYPE);
                break;
            case R.id.iv_take_movie:
                Intent intentShipinSelect = new Intent("android.media.action.VIDEO_CAPTURE");
                // Extra value 1 asks the capture app for high-quality video; the result comes back
                // as a content Uri that is handled under TO_SHIPIN.
                intentShipinSelect.putExtra("android.intent.extra.videoQuality", 1);
                startActivityForResult(intentShipinSelect, TO_SHIPIN);
                break;
            // Each speciaty button updates both the highlight and the speciaty code, so the two
            // always agree.
            case R.id.tv_tujian:
                setProfessSelect(tvTujian);
                speciaty = "1";
                break;
            case R.id.tv_jidian:
                setProfessSelect(tvJidian);
                speciaty = "2";
                break;
            case R.id.tv_shuinuan:
                setProfessSelect(tvShuinuan);
                speciaty = "3";
                break;
            case R.id.tv_other:
                setProfessSelect(tvOther);
                speciaty = "0";
                break;
            // Each score button updates both the selected state and currentScore; ivA is the top
            // score, 4.
            case R.id.iv_a:
                setSelectScore(ivA);
                currentScore = 4;
                break;
            case R.id.iv_b:
                setSelectScore(ivB);
                currentScore = 3;
                break;
            case R.id.iv_c:
                setSelectScore(ivC);
                currentScore = 2;
                break;
            case R.id.iv_d:
                setSelectScore(ivD);
                currentScore = 1;
                break;
            case R.id.iv_e:
                setSelectScore(ivE);
                currentScore = 0;
                break;
            default:
                break;
        }

    }

    /**
     * Works like a radio group: all five score images are cleared and then only the given one is
     * marked selected.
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
     * Clears the background and text colour of all four speciaty buttons and then styles only the
     * given one, so exactly one button looks selected.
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
        textView.setBackgroundResource(R.drawable.qh_text_blue_border);
        textView.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    // 将编辑好的问题返回给上一页
    private void send() {
        // 检查内容
        if (TextUtils.isEmpty(tvQuestion.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "请选择问题类型！");
        } else if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "输入问题描述！");
        } else {
            // The launching intent is reused as the result, so its original extras such as
            // distributeType go back along with the new bean.
            Intent resultIntent = getIntent();
            // A fresh bean is built even in edit mode; the caller receives a new object rather
            // than the one it passed in.
            PatrolQualityQuestionBean patrolQualityQuestionBean = new PatrolQualityQuestionBean();
            patrolQualityQuestionBean.theme_name = theme_name;
            patrolQualityQuestionBean.speciaty = speciaty;
            patrolQualityQuestionBean.patrol_third_theme_id = patrol_third_theme_id;
            patrolQualityQuestionBean.patrol_type_name = patrol_type_name;
            patrolQualityQuestionBean.score = score;
            patrolQualityQuestionBean.currentScore = currentScore;
            patrolQualityQuestionBean.patrol_third_item_id = patrol_third_item_id;
            patrolQualityQuestionBean.item_name = item_name;
            patrolQualityQuestionBean.grade = grade;
            patrolQualityQuestionBean.content = edtDesc.getText().toString().trim();
            // The lists are assigned by reference, so the bean holds the same lists that this
            // screen has been adding to and deleting from.
            patrolQualityQuestionBean.photoPaths = photoPaths;
            patrolQualityQuestionBean.moviePaths = shipinFileList;
            Bundle b = new Bundle();
            // This key is the same one fetchIntent reads, so the new bean replaces the incoming
            // bean in the reused intent.
            b.putSerializable("patrolQualityQuestionBean", patrolQualityQuestionBean);
            resultIntent.putExtras(b);
            if (null != mPatrolQualityQuestionBean) {
                setResult(RESULT_OK, resultIntent);
            } else {
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored, so backing out of a picker or the camera changes
        // nothing.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // The album result is turned into a file path, and the path is only kept if
                    // that file exists.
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
                // Takes the chosen type from PatrolTypeActivity, shows the label and score row,
                // and builds the label from the grade. For example, grade "3" produces "[质量]type >
                // [高] > theme > item".
                case PARTROL_TYPE:
                    patrol_type_name = data.getStringExtra("patrol_type_name");
                    patrol_third_theme_id = data.getStringExtra("patrol_third_theme_id");
                    theme_name = data.getStringExtra("theme_name");
                    grade = data.getStringExtra("grade");
                    patrol_third_item_id = data.getStringExtra("patrol_third_item_id");
                    item_name = data.getStringExtra("item_name");
                    score = data.getStringExtra("score");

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
                    // Choosing a new type resets the score to the top value, ivA with 4, and
                    // discards any earlier score choice.
                    setSelectScore(ivA);
                    currentScore = 4;
                    break;
                case TO_SHIPIN:
                    // The captured video's Uri is looked up in the content resolver, and its DATA
                    // column supplies the file path.
                    Uri uriShipin = data.getData();
                    Cursor cursorShipin = getContentResolver().query(uriShipin, null, null, null, null);
                    // Only the first row of the cursor is used; if the query returns null or no
                    // rows, no video is added.
                    if (cursorShipin != null && cursorShipin.moveToNext()) {
                        cursorShipin.getInt(cursorShipin.getColumnIndex(MediaStore.Video.Media._ID));
                        String shipinFilePath = cursorShipin.getString(cursorShipin.getColumnIndex(MediaStore.Video.Media.DATA));
                        shipinFileList.add(shipinFilePath);
                        addShipinImageView(shipinFilePath);
                    }
                    // The cursor is closed whether or not a row was read.
                    if (cursorShipin != null) {
                        cursorShipin.close();
                    }
                    break;
                case PICK_PHOTO:
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    // All picked paths are appended, and then one thumbnail is added per path in
                    // the same order, which keeps the list and the row aligned.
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

    // 在llPhotoList里面添加一张照片
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This tag is one below the row's final position, because the view has not been added yet.
        // The loop after addView replaces it with the correct index.
        view.setTag(llPhotoList.getChildCount() - 1);
        // The path is turned into a file Uri for ImageLoader, so mime must be a local file path.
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

                // The dialog's first listener deletes the image and the second does nothing, so
                // cancelling keeps it.
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first path equal to mime is removed, so if the same image was
                        // added twice, one copy goes per delete.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {
                                photoPaths.remove(i);
                                break;
                            }
                        }
                        // view here is the thumbnail row captured from addPicToList, not the
                        // dialog button passed in as v.
                        int index = (int) view.getTag();
                        llPhotoList.removeViewAt(index);
                        // After a removal, every remaining row is renumbered. For example, with
                        // tags 0, 1 and 2, deleting the row tagged 1 leaves two rows tagged 0 and
                        // 1.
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

        // Renumbering every child after each add keeps each tag equal to its view's position in
        // llPhotoList.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }

    }

    /**
     * Adds one 60x60 dp placeholder thumbnail for a video; it does not load a frame from the file.
     * A tap plays the file and a long press asks whether to delete it.
     */
    private void addShipinImageView(final String filePath) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        // The upload mark in the shared item layout is hidden, because this row only shows a local
        // video.
        iv_mark.setVisibility(View.GONE);
        llMovieList.addView(view, params);
        // The tag serves both as an index into shipinFileList and as a view position: the row's
        // position, just after it was added, which matches its path's index in shipinFileList.
        view.setTag(llMovieList.getChildCount() - 1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag indexes shipinFileList directly, which relies on the rows and the list
                // staying in the same order.
                int index = (int) v.getTag();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The file path is opened with a generic video type, so the system chooses which
                // app plays it.
                intent.setDataAndType(Uri.fromFile(new File(shipinFileList.get(index))), "video/*");
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the photo delete, this loop does not stop at the first path equal
                        // to filePath.
                        for (int i = 0; i < shipinFileList.size(); i++) {
                            if (shipinFileList.get(i).equals(filePath)) {
                                shipinFileList.remove(i);
                            }
                        }
                        // The captured row's tag gives its current position in llMovieList; the
                        // rows after it are then renumbered from 0.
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
    }


    /**
     * Offers two choices, album or camera, in a popup centred on rlAll that is 80% of the screen
     * width. It also dims the screen to 0.7 alpha until the popup is dismissed.
     */
    protected void showImagePicker() {
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");

        // The listeners are added in the same order as names, so the first item opens the album
        // and the second opens the camera.
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从相册中进行选择
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // The album result comes back under TO_XIANGCE, where AlbumUtils turns it into a
                // file path.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                // Taking a photo first needs mounted external storage; without it, the user sees a
                // toast and the camera never starts.
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                }
                // 调用手机拍照功能
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture intent passes no output Uri, and under TO_ZHAOXIANGJI the path is
                // read from the returned data through AlbumUtils.getPhoto.
                startActivityForResult(takePhotoIntent, TO_ZHAOXIANGJI);
            }
        };

        listenerList.add(xiangce);
        listenerList.add(paizhao);
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The popup gets two entries, the album and camera listeners, and the computed width with
        // wrap-content height.
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2,
                width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        Util.setScreenAlpha(this, 0.7f);
        // The dismiss listener puts the screen alpha back to 1, undoing the dimming applied just
        // above.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionQualityQuestionActivity.this, 1f);
            }
        });
    }
}
