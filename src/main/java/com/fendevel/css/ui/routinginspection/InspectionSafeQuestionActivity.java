/*
 * A screen for creating or editing one safety inspection question. It collects a specialty code, a
 * patrol item picked on another screen, a deducted score, a description, photo paths and video
 * paths. If a PatrolSafeQuestionBean comes in the launch intent, fetchIntent fills the form from
 * it and the screen works in edit mode. Child screens report back through onActivityResult, keyed
 * by the request codes. Each handler there updates a path list or the patrol fields and then
 * refreshes the matching views. send() checks the form, builds a new bean from the current field
 * values, and returns it in the launch intent with RESULT_OK.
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

import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.PatrolItemListBean;
import com.fendevel.css.qhjbean.PatrolSafeQuestionBean;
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
 * The activity itself is the click listener for the header, specialty, patrol type, photo, video
 * and send views, through BaseActivity's onClick.
 */
public class InspectionSafeQuestionActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.tv_tujian)
    TextView tvTujian;
    @BindView(R.id.tv_jidian)
    TextView tvJidian;
    @BindView(R.id.tv_shuinuan)
    TextView tvShuinuan;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.edt_score)
    EditText edtScore;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.tv_movie)
    TextView tvMovie;
    @BindView(R.id.iv_take_movie)
    ImageView ivTakeMovie;
    @BindView(R.id.ll_movie_list)
    LinearLayout llMovieList;
    @BindView(R.id.tv_question_one)
    TextView tvQuestionOne;
    @BindView(R.id.tv_question_two)
    TextView tvQuestionTwo;
    @BindView(R.id.rl_question_type)
    RelativeLayout rlQuestionType;
    /**
     * photoPaths lists the shown photos in the order of the thumbnails in llPhotoList.
     * shipinFileList does the same for the videos in llMovieList; the video click handler relies
     * on this order when it looks up a path by tag index.
     */
    private List<String> photoPaths = new ArrayList<>();
    private List<String> shipinFileList = new ArrayList<>();
    /**
     * Holds the specialty code: "1" for tvTujian, "2" for tvJidian, "3" for tvShuinuan and "0" for
     * tvOther. The default "1" is what send() stores if the user never taps a specialty.
     */
    private String speciaty = "1";

    @BindView(R.id.ll_score)
    LinearLayout llScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    /**
     * Filled only by a PatrolTypeActivity result or an edited bean, together with the theme,
     * score, grade, type name and third theme id fields below.
     */
    private List<PatrolItemListBean.PatrolItemBean> patrolItemBeanList = new ArrayList<>();
    private String patrol_third_theme_id;
    private String theme_name;
    private String patrol_type_name;
    /**
     * Holds the full score as text. send() parses it as an int to cap the deducted score the user
     * enters.
     */
    private String score;
    private String grade;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * A non-null value means edit mode. It is read only in fetchIntent and send().
     */
    private PatrolSafeQuestionBean mPatrolSafeQuestionBean;
    /**
     * Request codes for startActivityForResult. They must stay distinct because onActivityResult
     * tells the results apart by switching on them.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;

    private static final int TO_SHIPIN = 2;

    private static final int PARTROL_TYPE = 3;
    /**
     * 巡检类型
     */
    private String distributeType;
    private static final int PICK_PHOTO = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_safe_question);
        ButterKnife.bind(this);
        // On API 21 and above, the status bar is made transparent and the view_top spacer is shown
        // in its place. On older versions the spacer is hidden.
        if(Build.VERSION.SDK_INT >= 21){
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if(Build.VERSION.SDK_INT >= 21){
            viewTop.setVisibility(View.VISIBLE);
        }else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent writes into the bound views, so it must run after ButterKnife.bind.
        fetchIntent();
        setListener();
    }

    /**
     * Reads distributeType, which is only forwarded later to PatrolTypeActivity. In edit mode it
     * also copies every field of the incoming bean into the form and rebuilds one thumbnail per
     * stored photo and video path.
     */
    private void fetchIntent() {
        distributeType = getIntent().getStringExtra("distributeType");
        mPatrolSafeQuestionBean = (PatrolSafeQuestionBean) getIntent().getSerializableExtra("patrolSafeQuestionBean");
        if(mPatrolSafeQuestionBean != null){
            tvTitle.setText("编辑巡检问题");
            tvSend.setText("完 成");
            edtDesc.setText(mPatrolSafeQuestionBean.content);
            if(mPatrolSafeQuestionBean.photoPaths != null && mPatrolSafeQuestionBean.photoPaths.size() > 0){
                // The field now refers to the bean's list itself. addPicToList only adds views, so
                // paths are not added twice.
                photoPaths = mPatrolSafeQuestionBean.photoPaths;
                for (int i = 0; i < photoPaths.size(); i++) {
                    addPicToList(photoPaths.get(i));
                }
            }
            if(mPatrolSafeQuestionBean.moviePaths != null && mPatrolSafeQuestionBean.moviePaths.size() > 0){
                shipinFileList = mPatrolSafeQuestionBean.moviePaths;
                for (int i = 0; i < shipinFileList.size(); i++) {
                    addShipinImageView(shipinFileList.get(i));
                }
            }
            grade = mPatrolSafeQuestionBean.grade;
            speciaty = mPatrolSafeQuestionBean.speciaty;
            // A specialty code outside "0" to "3" leaves no specialty button highlighted, but the
            // code is still kept and sent back unchanged.
            if("1".equals(speciaty)){
                setProfessSelect(tvTujian);
            } else if("2".equals(speciaty)){
                setProfessSelect(tvJidian);
            } else if("3".equals(speciaty)){
                setProfessSelect(tvShuinuan);
            } else if("0".equals(speciaty)){
                setProfessSelect(tvOther);
            }
            patrol_third_theme_id = mPatrolSafeQuestionBean.patrol_third_theme_id;
            theme_name = mPatrolSafeQuestionBean.theme_name;
            patrol_type_name = mPatrolSafeQuestionBean.patrol_type_name;
            tvQuestionOne.setVisibility(View.VISIBLE);
            tvQuestionTwo.setVisibility(View.VISIBLE);
            String item = "";
            patrolItemBeanList = mPatrolSafeQuestionBean.patrolItemBeanList;
            // Item names are joined with no separator. For example, the names "A" and "B" show as
            // "AB".
            for (int i = 1; i <= patrolItemBeanList.size(); i++) {
                item += patrolItemBeanList.get(i - 1).item_name;
            }
            tvQuestionTwo.setText(item);
            llScore.setVisibility(View.VISIBLE);
            score = mPatrolSafeQuestionBean.basic_score;
            edtScore.setText(mPatrolSafeQuestionBean.deduct_score + "");
            tvScore.setText("分(满分" + score + "分)");
            // The grade code picks the bracketed label placed between the patrol type name and the
            // theme: "1", "2", "3" and "5" each have a label. Any other value, null included, uses
            // the plain " > " form.
            if("1".equals(grade)){
                tvQuestionOne.setText("[安全]" + patrol_type_name +">[低]"+ ">" + theme_name );
            }else if("2".equals(grade)){
                tvQuestionOne.setText("[安全]" + patrol_type_name +">[中]"+ ">" + theme_name );
            }else if("3".equals(grade)){
                tvQuestionOne.setText("[安全]" + patrol_type_name +">[高]"+ ">" + theme_name );
            }else if("5".equals(grade)){
                tvQuestionOne.setText("[安全]" + patrol_type_name +">[关键]"+ ">" + theme_name );
            }else {
                tvQuestionOne.setText("[安全]" + patrol_type_name +" > " + theme_name );
            }
        }

    }

    /**
     * Registers this activity for every clickable control. tvSend is included so that send() runs
     * from onClick.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        tvTujian.setOnClickListener(this);
        tvJidian.setOnClickListener(this);
        tvShuinuan.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        rlQuestionType.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivTakeMovie.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                // These options open PhotoPickerActivity with the camera shown, select_mode 1 and
                // at most 9 photos. The result comes back under PICK_PHOTO as the "picker_result"
                // list.
                boolean showCamera = true;
                int selectedMode = 1;
                int maxNum = 9;
                Intent intent = new Intent(InspectionSafeQuestionActivity.this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", showCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.tv_send:
                send();
                break;
            case R.id.rl_question_type:
                // PatrolTypeActivity answers under PARTROL_TYPE with the items, theme, score,
                // grade and ids that onActivityResult copies into the fields.
                Intent patrol = new Intent(InspectionSafeQuestionActivity.this, PatrolTypeActivity.class);
                patrol.putExtra("distributeType",distributeType);
                startActivityForResult(patrol, PARTROL_TYPE);
                break;

            case R.id.iv_take_movie:
                // EXTRA_VIDEO_QUALITY 1 asks the system camera for high quality. The recorded
                // video's content URI arrives under TO_SHIPIN.
                Intent intent2 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent2.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent2, TO_SHIPIN);
                break;

            // Each specialty button first changes the highlight and then stores its code, so
            // speciaty always matches the highlighted button.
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
            default:
                break;
        }
    }

    /**
     * Clears the border and resets the text color on all four specialty buttons, then marks only
     * the one passed in. This keeps exactly one button highlighted.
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


    /**
     * The checks run in order: score present, score not above the full score, then description
     * present. The first failing check shows a toast and returns without finishing the screen.
     */
    private void send() {
        if(TextUtils.isEmpty(edtScore.getText().toString().trim())){
            ToastUtils.shortgmsg(InspectionSafeQuestionActivity.this, "请输入分数！");
            return;
        }
        // For example, with a full score of "10", an entry of "12" is rejected. An entry of "8"
        // passes and is stored as deduct_score "8".
        if(Integer.parseInt(edtScore.getText().toString().trim()) > Integer.parseInt(score)){
            ToastUtils.shortgmsg(InspectionSafeQuestionActivity.this, "分数不能超过满分！");
            return;
        }
        int deduct_score = Integer.parseInt(edtScore.getText().toString().trim());
        if(TextUtils.isEmpty(edtDesc.getText().toString().trim())){
            ToastUtils.shortgmsg(InspectionSafeQuestionActivity.this, "输入问题描述！");
            return;
        }
        // The result goes back in the intent that launched this screen, under the key
        // "patrolSafeQuestionBean". This is the same key fetchIntent reads, so the caller can send
        // the bean back for editing.
        Intent intent = getIntent();
        PatrolSafeQuestionBean patrolSafeQuestionBean = new PatrolSafeQuestionBean();
        patrolSafeQuestionBean.theme_name = theme_name;
        patrolSafeQuestionBean.speciaty = speciaty;
        patrolSafeQuestionBean.patrol_third_theme_id = patrol_third_theme_id;
        patrolSafeQuestionBean.patrol_type_name = patrol_type_name;
        patrolSafeQuestionBean.patrolItemBeanList = patrolItemBeanList;
        patrolSafeQuestionBean.deduct_score = deduct_score + "";
        patrolSafeQuestionBean.basic_score = score;
        patrolSafeQuestionBean.grade = grade;
        patrolSafeQuestionBean.content = edtDesc.getText().toString().trim();
        patrolSafeQuestionBean.photoPaths = photoPaths;
        patrolSafeQuestionBean.moviePaths = shipinFileList;

        Bundle bundle = new Bundle();
        bundle.putSerializable("patrolSafeQuestionBean", patrolSafeQuestionBean);
        intent.putExtras(bundle);
        if(mPatrolSafeQuestionBean != null){
            setResult(RESULT_OK, intent);
        }else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Only results with RESULT_OK and non-null data are handled, so a cancelled picker or capture
     * changes nothing. Each case adds paths and views, or replaces the patrol fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // AlbumUtils.getAlbumPath turns the picked image into a file path. If no file
                // exists at that path, a toast is shown and the method returns before any path or
                // thumbnail is added.
                case TO_XIANGCE:// 相册
                    String xiangceFileName = AlbumUtils
                            .getAlbumPath(data, context);
                    File xiangceFile = new File(xiangceFileName);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context,
                                getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    photoPaths.add(xiangceFileName);
                    addPicToList(xiangceFileName);
                    break;
                case PICK_PHOTO :
                    // The picker returns file paths. They are added to photoPaths and shown as
                    // thumbnails in the same order, which keeps the list and the views aligned.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    photoPaths.addAll(mSelectPath);
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        addPicToList(mSelectPath.get(i));
                    }
                    break;
                // The camera result is passed to AlbumUtils.getPhoto to get a path, which is added
                // like an album photo but without a file existence check.
                case TO_ZHAOXIANGJI:// 照相机
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                case TO_SHIPIN://展示到ImageView中
                    // The capture returns a content URI. Its DATA column is read to get a file
                    // path that can be played later through Uri.fromFile.
                    Uri uriShipin = data.getData();
                    Cursor cursorShipin = getContentResolver().query(uriShipin, null, null, null, null);
                    // Only the first row is used. If the cursor is null or empty, no video is
                    // added.
                    if (cursorShipin != null&&cursorShipin.moveToNext()) {
                        int id = cursorShipin.getInt(cursorShipin
                                .getColumnIndex(MediaStore.Images.Media._ID));
                        String shipinFilePath = cursorShipin.getString(cursorShipin.getColumnIndex(MediaStore.Images.Media.DATA));

                        shipinFileList.add(shipinFilePath);
                        addShipinImageView(shipinFilePath);
                    }
                    // The cursor is closed whether or not a row was read.
                    if (cursorShipin != null) {
                        cursorShipin.close();
                    }
                    break;
                case PARTROL_TYPE:
                    // Replaces every patrol field at once. It then shows the score row and
                    // rebuilds both question lines the same way fetchIntent does.
                    patrolItemBeanList = (List<PatrolItemListBean.PatrolItemBean>) data.getSerializableExtra("patrolItems");
                    theme_name = data.getStringExtra("theme_name");
                    score = data.getStringExtra("score");
                    grade = data.getStringExtra("grade");
                    patrol_type_name = data.getStringExtra("patrol_type_name");
                    patrol_third_theme_id = data.getStringExtra("patrol_third_theme_id");
                    tvQuestionOne.setVisibility(View.VISIBLE);
                    tvQuestionTwo.setVisibility(View.VISIBLE);
                    String item = "";
                    for (int i = 1; i <= patrolItemBeanList.size(); i++) {
                        item += patrolItemBeanList.get(i - 1).item_name;
                    }
                    tvQuestionTwo.setText(item);
                    llScore.setVisibility(View.VISIBLE);
                    tvScore.setText("分(满分" + score + "分)");
                    if("1".equals(grade)){
                        tvQuestionOne.setText("[安全]" + patrol_type_name +">[低]"+ ">" + theme_name );
                    }else if("2".equals(grade)){
                        tvQuestionOne.setText("[安全]" + patrol_type_name +">[中]"+ ">" + theme_name );
                    }else if("3".equals(grade)){
                        tvQuestionOne.setText("[安全]" + patrol_type_name +">[高]"+ ">" + theme_name );
                    }else if("5".equals(grade)){
                        tvQuestionOne.setText("[安全]" + patrol_type_name +">[关键]"+ ">" + theme_name );
                    }else {
                        tvQuestionOne.setText("[安全]" + patrol_type_name +" > " + theme_name );
                    }
                    break;
            }
        }
    }

    /**
     * Adds one 60 by 85 dp thumbnail for a photo path, with a 10 dp right margin. A tap opens
     * ShowBigImage with the path as "url", and a long press asks before deleting.
     */
    private void addPicToList(final String photoPath) {
        View view = LayoutInflater.from(InspectionSafeQuestionActivity.this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This tag is overwritten by the renumbering loop after addView, which sets every child's
        // tag to its own index.
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://"
                + photoPath, iv);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ShowBigImage.class);
                intent.putExtra("url", photoPath);
                startActivity(intent);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View view) {
                Util.showDialog(context, "是否删除?", "是", "否",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes only the first entry equal to this photo's path.
                                for (int i = 0; i < photoPaths.size(); i++) {
                                    if(photoPaths.get(i).equals(photoPath)){
                                        photoPaths.remove(i);
                                        break;
                                    }
                                }
                                // The tag holds the view's current child index. For example, with
                                // tags 0, 1 and 2, deleting tag 1 removes that child, and the loop
                                // below renumbers the remaining two to 0 and 1.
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

        // Renumbers every child so tags equal their positions. Later deletes and lookups depend on
        // this.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Adds one 60 by 60 dp video entry with a fixed preview image and the upload mark hidden. The
     * video's path is not stored on the view; a tap looks it up in shipinFileList by the view's
     * tag.
     */
    private void addShipinImageView(final String filePath) {
        View view = LayoutInflater.from(InspectionSafeQuestionActivity.this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView)view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        iv_mark.setVisibility(View.GONE);
        llMovieList.addView(view, params);
        // The view is added before its tag is set, so the tag is the new last index. This matches
        // the path just appended to shipinFileList.
        view.setTag(llMovieList.getChildCount()-1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int)v.getTag();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(shipinFileList.get(index))),"video/*");
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View view) {
                Util.showDialog(context, "是否删除?", "是", "否",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This loop has no break, unlike the photo delete loop, so it
                                // keeps scanning the list after removing a match.
                                for (int i = 0; i < shipinFileList.size(); i++) {
                                    if(shipinFileList.get(i).equals(filePath)){
                                        shipinFileList.remove(i);
                                    }
                                }
                                // Removes the view at its tagged index, then renumbers the
                                // remaining children so each tag matches its position and the
                                // index lookup stays valid.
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
     * 上传照片需要提示是从相册选取还是拍照的对话框
     */
    protected void showImagePicker() {
        // Builds a two-entry popup. The first entry picks an image from the media store
        // (TO_XIANGCE); the second launches the camera (TO_ZHAOXIANGJI), but only when external
        // storage is mounted.
        List<String> names = new ArrayList();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent9 = new Intent(Intent.ACTION_PICK, null);
                intent9.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent9, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SD卡是否可用
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    Intent paizhao = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(paizhao, TO_ZHAOXIANGJI);
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup is 80 percent of the screen width; for example, a 1080 px wide screen gives
        // 864 px. Its height wraps its content.
        int width = (int)(Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context,names,null,listenerList,2,width,height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        // The screen is dimmed to alpha 0.7 while the popup is shown. The dismiss listener sets it
        // back to 1.
        Util.setScreenAlpha(InspectionSafeQuestionActivity.this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(InspectionSafeQuestionActivity.this, 1f);
            }
        });
    }
}
