/*
 * Lets the user record or edit one inspection problem: choose a patrol type and its check items,
 * enter an awarded score and a description, attach photos and videos, then return the result to
 * the caller. onCreate binds the views and calls fetchIntent, which switches to edit mode when the
 * launching intent carries a patrolQuestionCheckBean and prefills every field and thumbnail from
 * it. Clicks start child activities with request codes. onActivityResult merges each returned
 * photo, video or type choice into the shared fields photoPaths, shipinFileList, score and
 * patrolItemBeanList, and adds thumbnails to llPhotoList and llMovieList. send validates the
 * inputs and hands a new PatrolQuestionCheckBean back through setResult.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.app.Activity;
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
import com.fendevel.css.qhjbean.PatrolCheckItemListBean;
import com.fendevel.css.qhjbean.PatrolQuestionCheckBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddCheckQuestionActivity extends BaseActivity  {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_question_one)
    TextView tvQuestionOne;
    @BindView(R.id.tv_question_two)
    TextView tvQuestionTwo;
    @BindView(R.id.edt_score)
    EditText edtScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.ll_score)
    LinearLayout llScore;
    @BindView(R.id.rl_question_type)
    RelativeLayout rlQuestionType;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.iv_take_movie)
    ImageView ivTakeMovie;
    @BindView(R.id.tv_movie)
    TextView tvMovie;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.ll_movie_list)
    LinearLayout llMovieList;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell apart
     * the album, camera, video recorder, patrol-type chooser and multi-photo picker results.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_SHIPIN = 2;
    private static final int PARTROL_TYPE = 3;
    private static final int PICK_PHOTO = 4;
    private String kind = "2";
    /**
     * File paths of attached photos, kept in the same order as the thumbnails in llPhotoList and
     * placed by reference into the result bean.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * File paths of recorded videos; each video thumbnail uses its tag as an index into this list,
     * so the list has to stay in the same order as the children of llMovieList.
     */
    private List<String> shipinFileList = new ArrayList<>();
    private List<String> files = new ArrayList<>();
    /**
     * Check items of the chosen patrol type, filled from the type chooser result or from the bean
     * being edited, and passed back unchanged in the result.
     */
    private List<PatrolCheckItemListBean.PatrolItemBean> patrolItemBeanList;
    private String theme_name;
    /**
     * Full score of the chosen type, kept as a string; send parses it, so a type must be chosen,
     * or an existing bean loaded, before submitting.
     */
    private String score;
    private String patrol_type_name;
    /**
     * Bean passed in by the caller; non-null means edit mode, which changes the title, the button
     * text and the result code used in send.
     */
    private PatrolQuestionCheckBean mPatrolQuestionCheckBean;
    private String patrol_theme_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_check_question);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //大于等于21，Android 5.0系统改变了状态栏的样式（包括颜色、图标），所以需要android5.0系统需要单独设置状态栏的样式
            StatusBarUtil.setImgTransparent(this); //自定义实现的方法，设置状态栏透明
        }


        // Shows the top view only on the same API levels where the status bar was made transparent
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must run after ButterKnife.bind because it writes into the bound views.
        fetchIntent();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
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
                // Launches the photo picker with the camera entry shown and at most 9 images; the
                // chosen paths come back under PICK_PHOTO as the picker_result list.
                int selectedMode = 1;
                boolean showCamera = true;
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
            case R.id.rl_question_type:
                // Opens the patrol type chooser with kind "2"; the chosen type, its items and its
                // full score arrive in onActivityResult under PARTROL_TYPE.
                Intent intentType = new Intent(this, PatrolTypeCheckActivity.class);
                intentType.putExtra("kind", "2");
                startActivityForResult(intentType, PARTROL_TYPE);
                break;
            case R.id.iv_take_movie:
                // 开启视频的意图
                Intent intent1 = new Intent("android.media.action.VIDEO_CAPTURE");
                // Quality 1 asks the recorder for high quality; the content Uri of the recorded
                // video is handled under TO_SHIPIN.
                intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // 开启一个带有返回值的activity
                startActivityForResult(intent1, TO_SHIPIN);
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order that a score is present, that it is not above the full score, and that a
     * description is present, showing a toast and stopping at the first failure. The entered value
     * is the awarded score, and the stored deduction is full minus awarded: full "10" and input 7
     * give deduct_score "3".
     */
    private void send() {
        if (TextUtils.isEmpty(edtScore.getText().toString().trim())){
            ToastUtils.shortgmsg(this,"请输入分数！");
        }else if (Integer.parseInt(edtScore.getText().toString().trim())>Integer.parseInt(score)){
            ToastUtils.shortgmsg(this,"分数不能超过满分！");
        }else {
            int deduct_score = Integer.parseInt(score)-Integer.parseInt(edtScore.getText().toString().trim());
            if (TextUtils.isEmpty(edtDesc.getText().toString().trim())){
                ToastUtils.shortgmsg(this,"输入问题描述！");
            }else {
                // Reuses the launching intent as the result intent, so the caller gets back its
                // own extras, with the new patrolQuestionCheckBean overwriting any old one under
                // the same key.
                Intent intent =getIntent();
                PatrolQuestionCheckBean patrolQuestionCheckBean =new PatrolQuestionCheckBean();
                patrolQuestionCheckBean.theme_name = theme_name;
                patrolQuestionCheckBean.patrol_theme_id = patrol_theme_id;
                patrolQuestionCheckBean.patrol_type_name = patrol_type_name;
                patrolQuestionCheckBean.patrolItemBeanList = patrolItemBeanList;
                patrolQuestionCheckBean.deduct_score = deduct_score+"";
                patrolQuestionCheckBean.score = score;
                patrolQuestionCheckBean.content = edtDesc.getText().toString().trim();
                // The lists go into the bean by reference, so the result carries whatever paths
                // remain after deletions.
                patrolQuestionCheckBean.photoPaths = photoPaths;
                patrolQuestionCheckBean.moviePaths = shipinFileList;
                Bundle bundle = new Bundle();
                bundle.putSerializable("patrolQuestionCheckBean",patrolQuestionCheckBean);
                intent.putExtras(bundle);

                // Result code 6 tells the caller an existing question was edited; 5 tells it a new
                // one was added.
                if (mPatrolQuestionCheckBean!=null){
                    setResult(6,intent);
                }else {
                    setResult(5,intent);
                }
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored entirely.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 照相
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // Camera result started from showImagePicker: AlbumUtils extracts a file path
                    // from the returned data, and that path is both stored and shown as a
                    // thumbnail.
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                // 相册
                case TO_XIANGCE:
                    // Album result: if the path no longer points to an existing file, a toast is
                    // shown and the method returns without adding anything.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    photoPaths.add(path);
                    addPicToList(path);
                    break;
                // 视频
                case TO_SHIPIN:
                    // 得到视频数据的访问路径
                    Uri uriShipin = data.getData();
                    // 得到视频数据的文件
                    Cursor cursorShipin = getContentResolver().query(uriShipin,null, null, null, null);// 游标
                    // Only the first row of the query is read, and its DATA column gives the
                    // file's full path, which is stored and shown as a video thumbnail; a null
                    // cursor or an empty result adds nothing.
                    if (cursorShipin != null && cursorShipin.moveToNext()) {
                        cursorShipin.getInt(cursorShipin.getColumnIndex(MediaStore.Video.Media._ID));// 获取视频的id
                        String shipinFilePath = cursorShipin.getString(cursorShipin.getColumnIndex(MediaStore.Video.Media.DATA));// 视频文件的全路径
                        shipinFileList.add(shipinFilePath);
                        addShipinImageView(shipinFilePath);
                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursorShipin != null) {
                        cursorShipin.close();
                    }
                    break;
                case PARTROL_TYPE:
                    // Type chooser result: stores the type fields later used by send and reveals
                    // the score row and the question labels.
                    patrolItemBeanList = (List<PatrolCheckItemListBean.PatrolItemBean>) data.getSerializableExtra("patrolItems");
                    theme_name = data.getStringExtra("theme_name");
                    score = data.getStringExtra("score");
                    patrol_type_name = data.getStringExtra("patrol_type_name");
                    patrol_theme_id =data.getStringExtra("patrol_theme_id");

                    tvQuestionOne.setVisibility(View.VISIBLE);
                    tvQuestionTwo.setVisibility(View.VISIBLE);
                    // Joins the item names as a numbered list with a line break between entries
                    // but not after the last: items A and B give "1、A\n2、B".
                    String item = "";
                    for (int i = 1; i <= patrolItemBeanList.size(); i++) {
                        if (i == patrolItemBeanList.size()) {
                            item = item + i + "、" + patrolItemBeanList.get(i - 1).item_name;
                        } else {
                            item = item + i + "、" + patrolItemBeanList.get(i - 1).item_name + "\n";
                        }
                    }
                    tvQuestionTwo.setText(item);

                    llScore.setVisibility(View.VISIBLE);
                    // Shows the full score next to the score field.
                    tvScore.setText("分(满分" + score + "分)");
                    tvQuestionOne.setText("[安全]" + patrol_type_name + " > " + theme_name);
                    break;
                case PICK_PHOTO:

                    // Appends every picked path in order and adds one thumbnail for each, keeping
                    // photoPaths and llPhotoList aligned.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    photoPaths.addAll(mSelectPath);
                    for (int i = 0; i < mSelectPath.size(); i++) {

                        addPicToList(mSelectPath.get(i));
                    }
                    break;
            }
        }
    }

    private void addPicToList(final String mime) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);// 是选好图片的那个imageview
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This provisional tag is overwritten by the renumbering loop at the end of the method.
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://" + mime, iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单击放大效果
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
                        // A confirmed delete removes the matching path from photoPaths, then
                        // removes the view at the index stored in its tag.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {
                                photoPaths.remove(i);
                            }
                        }

                        int index = (Integer) view.getTag();

                        llPhotoList.removeViewAt(index);
                        // Renumbers the remaining thumbnails so that each tag again equals the
                        // child's position; later deletions rely on this.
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
        // After the new view is added, every child is retagged with its position, so tags match
        // indexes in llPhotoList.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Adds a video thumbnail to llMovieList: a fixed placeholder image at 60x60 dp with the upload
     * marker hidden. Call it only after filePath is already in shipinFileList, because the tap
     * handler looks up the path by the view's tag index.
     */
    private void addShipinImageView(final String filePath) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setImageResource(R.drawable.luxiang_suoluetu);
        iv_mark.setVisibility(View.GONE);
        view.setTag(shipinFileList.size() - 1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(shipinFileList.get(index))), "video/*");
                startActivity(intent);
            }
        });
        // 长按可删除
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A confirmed delete removes the path from shipinFileList and the
                        // thumbnail at its tagged position, then renumbers the remaining tags.
                        for (int i = 0; i < shipinFileList.size(); i++) {
                            if (shipinFileList.get(i).equals(filePath)) {
                                shipinFileList.remove(i);
                            }
                        }

                        int index = (Integer) view.getTag();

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
        // Retags every thumbnail with its position, replacing the provisional tag set above, so
        // the tap handler's index lookup works.
        for (int i = 0; i < llMovieList.getChildCount(); i++) {
            llMovieList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Shows a centered popup with two entries, album and camera, whose listeners are passed in the
     * same order as the names. The popup is 80% of the screen width (a 1080 px screen gives 864
     * px), and the screen stays dimmed to 0.7 alpha until the popup is dismissed.
     */
    protected void showImagePicker() {
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");

        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        // 开启相册的监听器
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启相册的意图
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // 设置数据源 指定为图片
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // 开启带有返回值得acitivity
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        // 开启相机的监听器
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera starts only when external storage is mounted; otherwise a toast is
                // shown.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    // 开启照相的意图
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 开启一个带有返回值的Activity，请求码为TO_ZHAOXIANGJI
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        };

        listenerList.add(xiangce);
        listenerList.add(paizhao);
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        Util.setScreenAlpha(AddCheckQuestionActivity.this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full brightness when the popup closes, undoing the dimming set above.
                Util.setScreenAlpha(AddCheckQuestionActivity.this, 1f);
            }
        });
    }

    /**
     * In edit mode, copies the passed bean into the fields and views so the screen shows the
     * question as it was saved; without the bean nothing happens and the screen starts empty.
     */
    private void fetchIntent() {
        mPatrolQuestionCheckBean = (PatrolQuestionCheckBean) getIntent().getSerializableExtra("patrolQuestionCheckBean");
        if (mPatrolQuestionCheckBean!=null){
            tvTitle.setText("编辑巡检问题");
            tvSend.setText("完 成");
            edtDesc.setText(mPatrolQuestionCheckBean.content);
            if (mPatrolQuestionCheckBean.photoPaths!=null&&mPatrolQuestionCheckBean.photoPaths.size()>0){
                // Takes over the bean's own list object, so later additions and deletions also
                // change the list inside mPatrolQuestionCheckBean.
                photoPaths = mPatrolQuestionCheckBean.photoPaths;
                for (int i = 0;i<photoPaths.size();i++){
                    addPicToList(photoPaths.get(i));
                }
            }
            if (mPatrolQuestionCheckBean.moviePaths!=null&&mPatrolQuestionCheckBean.moviePaths.size()>0){
                shipinFileList = mPatrolQuestionCheckBean.moviePaths;
                for (int i = 0;i<shipinFileList.size();i++){
                    addShipinImageView(shipinFileList.get(i));
                }
            }

            patrol_theme_id = mPatrolQuestionCheckBean.patrol_theme_id;
            theme_name = mPatrolQuestionCheckBean.theme_name;
            patrol_type_name = mPatrolQuestionCheckBean.patrol_type_name;

            tvQuestionOne.setVisibility(View.VISIBLE);
            tvQuestionTwo.setVisibility(View.VISIBLE);
            String item = "";
            patrolItemBeanList = mPatrolQuestionCheckBean.patrolItemBeanList;
            // Builds the same numbered item list as the type chooser result does.
            for (int i = 1; i <= patrolItemBeanList.size(); i++) {
                if (i == patrolItemBeanList.size()) {
                    item = item + i + "、" + patrolItemBeanList.get(i - 1).item_name;
                } else {
                    item = item + i + "、" + patrolItemBeanList.get(i - 1).item_name + "\n";
                }
            }
            tvQuestionTwo.setText(item);

            llScore.setVisibility(View.VISIBLE);
            score=mPatrolQuestionCheckBean.score;

            // The field holds the awarded score, recovered as full minus deduction: score "10" and
            // deduct_score "3" show 7, which send turns back into a deduction of 3.
            edtScore.setText((Integer.parseInt(mPatrolQuestionCheckBean.score)-Integer.parseInt(mPatrolQuestionCheckBean.deduct_score))+"");
            tvScore.setText("分(满分" + score + "分)");
            tvQuestionOne.setText("[安全]" + patrol_type_name + " > " + theme_name);
        }
    }
}
