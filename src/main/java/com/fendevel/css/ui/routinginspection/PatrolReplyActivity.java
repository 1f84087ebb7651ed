/*
 * Lets the user write a text reply to a patrol item, attach photos and upload both in one
 * multipart request. Photos come from the multi-picker, or from the album or camera through
 * showImagePicker. Their paths are kept in photoPaths in the same order as the thumbnails in
 * llPhotoList, and each thumbnail's tag holds its index. Pressing reply shows a progress dialog.
 * If there are photos, compressPhoto re-encodes each on a background thread, swaps in the new
 * paths and then calls reply(); otherwise reply() runs at once. reply() sends the text and files
 * with the stored token, closes the dialog on any response, and finishes with result 1 when
 * errcode is "200".
 */
package com.fendevel.css.ui.routinginspection;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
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
 * 巡查 - 处理界面
 */
public class PatrolReplyActivity extends BaseActivity {

    /**
     * These views are injected by ButterKnife.bind in onCreate, so they can only be used after
     * that call.
     */
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_reply)
    TextView tvReply;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;

    /**
     * Request codes that onActivityResult switches on: the first two come from showImagePicker's
     * album and camera options, PICK_PHOTO from the thumbnail-add button.
     */
    private static final int TO_XIANGCE = 0;//相册获取
    private static final int TO_ZHAOXIANGJI = 1;//照相机获取
    private static final int PICK_PHOTO = 2;//多图模式


    /**
     * The item id comes from the launching intent and is sent as a form field. The token is read
     * from shared preferences (null if absent) and sent as the Authorization header.
     */
    private String patrol_third_id;
    private String token;
    /**
     * The dialog is created on each reply press and dismissed in both the error and the success
     * callback of the upload.
     */
    private Dialog dialog;
    /**
     * Index i here matches child i of llPhotoList, which the delete handler relies on.
     * compressPhoto overwrites entries in place, so the list length never changes during
     * compression.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Rebuilt from photoPaths at every upload, so it picks up the compressed paths.
     */
    private List<File> addFiles = new ArrayList<>();
    private boolean compress = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_reply);
        ButterKnife.bind(this);
        // viewTop is visible only on API 21 and later, the same condition under which the status
        // bar image is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(PatrolReplyActivity.this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // The id and token are read before listeners are attached, so no click can reach reply()
        // before they are set.
        fetchIntent();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        tvReply.setOnClickListener(this);
    }

    private void fetchIntent() {
        patrol_third_id = getIntent().getStringExtra("patrol_third_id");
        token = SpUtils.getInstance(context).get("token", null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                // The picker allows nine per pick with a camera option. Results are appended to
                // earlier picks, so repeated picks can add more than nine photos in total.
                int selectedMode = 1;
                boolean showCamera = true;
                int maxNum = 9;
                Intent intent = new Intent(PatrolReplyActivity.this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", showCamera);
                intent.putExtra("select_mode", selectedMode);
                // 总共选择的图片数量
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.tv_reply:
                // Whitespace-only text is rejected before the dialog is created, so no dialog is
                // left open on this path.
                if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
                    ToastUtils.shortgmsg(PatrolReplyActivity.this, "回复不能为空！");
                    return;
                }
                dialog = Util.createProgressDialog(context, "正在上传");
                dialog.show();
                // With photos, the upload starts from the compression task's onPostExecute;
                // without photos it starts here. Either way reply() runs on the main thread.
                if (photoPaths != null && photoPaths.size() > 0) {
                    compressPhoto();
                } else {
                    reply();
                }
                break;
        }
    }

    /**
     * 上传任务评论接口
     */
    private void reply() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("patrol_third_id", patrol_third_id);
        mParams.put("reply_content", edtDesc.getText().toString().trim());
        // Clearing first keeps a second submit after a failure from sending the same files twice.
        addFiles.clear();
        for (int j = 0; j < photoPaths.size(); j++) {
            addFiles.add(new File(photoPaths.get(j)));
        }
        // A new queue is made per upload and stopped in each callback once the single request has
        // answered.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrolThirdReply, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.shortgmsg(PatrolReplyActivity.this.context, "请检查网络连接是否异常");
                dialog.dismiss();
                mQueue.stop();
            }
        }, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                UtilLog.e("tag", "返回的结果" + response);
                dialog.dismiss();
                mQueue.stop();
                try {
                    // A missing errcode or a body that is not JSON throws into the catch below,
                    // which shows the same failure toast as a non-200 code.
                    JSONObject json = new JSONObject(
                            response.toString());
                    String str = json.getString("errcode");
                    json.getString("msg");
                    if ("200".equals(str + "")) {
                        ToastUtils.imgmsg(PatrolReplyActivity.this.context, "回复成功", true);
                        // Result code 1, together with the launching intent, tells the caller that
                        // a reply was posted.
                        setResult(1, getIntent());
                        finish();
                    } else {
                        ToastUtils.imgmsg(PatrolReplyActivity.this.context, "回复失败", false);
                    }
                } catch (Exception e) {
                    ToastUtils.imgmsg(PatrolReplyActivity.this.context, "回复失败", false);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for all three request codes.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // An album path is added only if the file exists; otherwise only a toast is
                    // shown and the lists stay aligned.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (xiangceFile.exists() == false) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                    } else {
                        photoPaths.add(path);
                        addPicToList(path);
                    }
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // Unlike the album branch, the camera path is added without an existence
                    // check.
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                case PICK_PHOTO:
                    // Picker paths are appended after the existing ones, and thumbnails are added
                    // in the same order, which keeps indexes aligned.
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
     * 压缩后的图片
     *
     * @return
     */
    private AsyncTask<Void, Void, Void> compressPhoto() {
        return new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The loop goes by index so that set(i) below can replace each path without
                // changing the list length. A file that fails to decode is skipped and keeps its
                // original path.
                for (int i = 0; i < photoPaths.size(); i++) {
                    String path = photoPaths.get(i);
                    // 获取图片的宽和高，但是不加载到内存当中
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inJustDecodeBounds = true;

                    //******设置为false,可以加载到内存当中********
                    ops.inJustDecodeBounds = false;
                    // 设置这个可以提升内存优化
                    // RGB_565一个像素使用2个字节
                    // RGB_8888一个像素使用4个字节，这是安卓默认的样式
                    // 这个设置会使精度降低，一般不建议使用
                    ops.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The decode is full size with no sampling. At 2 bytes per pixel a 4000x3000
                    // photo takes 24,000,000 bytes, against 48,000,000 with ARGB_8888.
                    Bitmap bm = BitmapFactory.decodeFile(path, ops);
                    if (bm == null) {
                        continue;
                    }
                    int bmW = bm.getWidth();
                    int bmH = bm.getHeight();
                    // 下面crete呢一个方法，表示从给定的Bitmap的x,y处开始，截取宽为W以及高为H的一个Bitmap！
                    try {
                        Bitmap bmm = Bitmap.createBitmap(bm, 0, 0, bmW, bmH);
                        // mkdir creates only the last folder level, under the external storage
                        // root.
                        String saveDir = Environment
                                .getExternalStorageDirectory()
                                + "/meitian_photos";
                        File dir = new File(saveDir);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // The name is the list index plus the original extension: index 2 with
                        // "/x/IMG.png" gives "2.png", though the content is written as JPEG. A
                        // path without a dot makes substring(-1) throw, and the catch below
                        // absorbs that.
                        String filename = i
                                + path.substring(path.lastIndexOf("."));
                        File newfile = new File(saveDir, filename);
                        FileOutputStream fOut = null;
                        fOut = new FileOutputStream(newfile);
                        // 这个方法，是保存图片
                        // 这个方法第一个参数是压缩的格式，第二个参数是压缩的质量，这个值在0-100之间，100表示不压缩
                        // 第三个参数就是输出流
                        try {
                            // A quality of 20 out of 100 is used for every photo, whatever its
                            // original format.
                            bmm.compress(Bitmap.CompressFormat.JPEG, 20, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }

                        // Only the upload list gets the compressed path; the thumbnails keep
                        // showing the originals.
                        photoPaths.set(i, newfile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs on the UI thread after every path has been handled, so reply() sees
                // the final list.
                reply();
            }
        }.execute();
    }

    /**
     * Adds a 60x85 dp thumbnail for one path. A tap opens it full size, and a long press offers to
     * delete it from both the view list and photoPaths.
     */
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://" + mime, iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the path captured when the thumbnail was made, not the current
                // entry in photoPaths.
                Intent intent = new Intent(PatrolReplyActivity.this.context, ShowBigImage.class);
                intent.putExtra("url", mime);
                PatrolReplyActivity.this.startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(PatrolReplyActivity.this.context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the path at this thumbnail's position, its index in
                        // photoPaths, as compression may have replaced the path it was made with.
                        int index = (int) view.getTag();
                        // Because index is a primitive int, this calls remove(int) and removes by
                        // position, not by value.
                        photoPaths.remove(index);
                        llPhotoList.removeViewAt(index);
                        //被删除后需要重新设置tag，不然会出现数组越界，因为删除了上面的一个view，下面的tag跟不上在前面
                        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
                            llPhotoList.getChildAt(i).setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Returning true consumes the long press, so the click listener does not also open
                // the viewer.
                return true;
            }
        });
        llPhotoList.addView(view, params);
        // All tags are reset after the add, so the new view ends up with its real index. With two
        // existing thumbnails, the tag set before adding is 1, and this loop makes it 2.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    /**
     * 选择图片来源（相册或拍照）
     */
    protected void showImagePicker() {
        // Names and listeners are paired by position: "相册" opens the system image chooser and "拍照"
        // opens the camera.
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);

                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is started only when external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                } else {
                    //调用系统的拍照功能
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);//ZHAOXIANGJI--照相机拍照
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup is 80% of the screen width, for example 864 px on a 1080 px screen, and as
        // tall as its content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        // The screen is dimmed to 0.7 while the popup is open, and the dismiss listener sets it
        // back to 1.
        Util.setScreenAlpha(PatrolReplyActivity.this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Util.setScreenAlpha(PatrolReplyActivity.this, 1f);
            }
        });
    }

    /**
     * Expects options already filled with outWidth and outHeight, for example by a bounds-only
     * decode. It returns 1 when both sides fit. Otherwise it returns the smaller rounded ratio:
     * 4000x3000 against 1000x500 gives a height ratio of 6 and a width ratio of 4, so the result
     * is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

}
