/*
 * Lets the user write a text reply to a coordination item, attach photos from the gallery or
 * camera, and upload both in one multipart request. onActivityResult appends each picked photo to
 * photoPaths, and addPicToList shows it as a thumbnail in llPhotoList. Long-pressing a thumbnail
 * removes it from both. submit reads photoPaths only at send time, turns the paths into files and
 * posts them with the trimmed text and the stored token. On a 200 errcode it returns
 * RESULT_FIRST_USER to the caller and closes.
 */
package com.fendevel.css.ui.projectfragment;

import android.app.Dialog;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReplyCoordinationActivity extends BaseActivity {
    /**
     * Request code for the ACTION_PICK image intent; onActivityResult switches on it.
     */
    private final static int TO_XIANGCE = 0;
    /**
     * Request code for the ACTION_IMAGE_CAPTURE intent.
     */
    private final static int TO_ZHAOXIANGJI = 1;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;//返回
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    /**
     * Id of the item being answered, read from the launching intent's "coordination_id" extra and
     * sent as a form field.
     */
    private String coordination_id;
    /**
     * Sent as the Authorization header; the SpUtils lookup falls back to null when no token is
     * stored.
     */
    private String token;
    /**
     * Local paths of the attached photos, one per thumbnail; this list decides what submit
     * uploads.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Rebuilt from photoPaths on every submit, so an earlier failed attempt leaves no stale files
     * in it.
     */
    private List<File>addFiles=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_coordination);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent and viewTop is shown beneath it;
        // below that, viewTop is hidden.
        if (Build.VERSION.SDK_INT >= 21) {//5.0以上系统状态栏透明
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {//如果系统是5.0及以上 才会显示透明view
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        coordination_id = getIntent().getStringExtra("coordination_id");
        token = SpUtils.getInstance(context).get("token", null);
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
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
                showImagePicker();
                break;
            case R.id.tv_send:
                submit();
                break;
        }
    }

    private void submit() {
        // Whitespace-only text counts as empty, so nothing is sent and only a toast appears.
        if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
            ToastUtils.shortgmsg(ReplyCoordinationActivity.this, "回复内容不能为空！");
        } else {
            Map<String, String> mParams = new HashMap<>();
            mParams.put("coordination_id", coordination_id);
            mParams.put("reply_content", edtDesc.getText().toString().trim());
            addFiles.clear();
            for (int i = 0; i <photoPaths.size() ; i++) {
                addFiles.add(new File(photoPaths.get(i)));
            }
            final Dialog dialog=Util.createProgressDialog(context,"正在上传");
            dialog.show();
            // Each submit gets a new queue; both callbacks stop it once the single request has
            // finished.
            RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.replyCoordination, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.shortgmsg(ReplyCoordinationActivity.this.context, "请检查网络连接是否异常");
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
                        // A non-JSON body or a missing errcode or msg key makes these calls throw,
                        // which lands in the catch below and is reported as a failed reply.
                        JSONObject json = new JSONObject(response.toString());
                        String str = json.getString("errcode");
                        json.getString("msg");

                        if ("200".equals(str)) {
                            // On success the original launch intent goes back with
                            // RESULT_FIRST_USER so the caller can react, and the screen closes;
                            // any other errcode keeps the text and photos in place for another
                            // try.
                            ToastUtils.imgmsg(ReplyCoordinationActivity.this.context,"回复成功",true);
                               /*告诉上一界面提交成功*/
                            setResult(RESULT_FIRST_USER,ReplyCoordinationActivity.this.getIntent());
                            ReplyCoordinationActivity.this.finish();
                        } else {
                            ToastUtils.imgmsg(ReplyCoordinationActivity.this.context,"回复失败",false);
                        }
                    } catch (Exception e) {
                        ToastUtils.imgmsg(ReplyCoordinationActivity.this.context,"回复失败",false);
                    }
                }
            }, "files", addFiles, mParams) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley asks for headers when it sends the request; the only one supplied is
                    // Authorization with the stored token.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            mQueue.add(request);
        }
    }

    /**
     * 调出系统相机或者相册
     */
    protected void showImagePicker() {
        // Labels and click handlers are added in the same order, gallery first and camera second,
        // and passed to BasePopWindow together.
        List<String> names = new ArrayList<>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture is refused with a toast when external storage is not mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup is 80% of the screen width, e.g. 864 px on a 1080 px screen; -2 is the
        // platform value of WRAP_CONTENT, so the height follows the content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = -2;
        final BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        // Dims the activity to 70% while the popup is open; the dismiss listener below restores
        // full opacity.
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(ReplyCoordinationActivity.this, 1);
            }
        });
    }

    //处理相册选择和拍照返回的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return a non-OK result and are ignored, as are results that carry no
        // data intent.
        if (resultCode != RESULT_OK)
            return;
        if (data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // The resolved gallery path is attached only if a file exists there; otherwise
                    // a toast is shown and nothing is added.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }else {
                            photoPaths.add(path);
                        addPicToList(path);
                    }

                    break;
                /**
                 * 拍照的时候
                 */
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // The path returned by AlbumUtils.getPhoto is added to photoPaths and shown
                    // straight away.
                    String xiangce = AlbumUtils.getPhoto(data, context);
                        photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
            }

        }
    }
    /**
     * Appends one thumbnail for the photo at the given path and wires preview and delete on it;
     * mime holds that file path.
     */
    private void addPicToList(final String mime) {

        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Each thumbnail is 60 x 85 dp with a 10 dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The renumbering loop at the end overwrites this provisional tag; e.g. with two
        // thumbnails present it is 1 here and becomes 2 once the view is appended.
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://" + mime, iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        // A long press asks for confirmation before the photo is removed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first path equal to this one is removed, so a photo attached
                        // twice keeps its other entry.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {// 相等就删除
                                photoPaths.remove(i);
                                break;
                         }
                        }
                        // The tag is the view's current position in llPhotoList, kept correct by
                        // renumbering after every add and remove.
                        int index = (int) view.getTag();
                        llPhotoList.removeViewAt(index);
                        // Renumbers the remaining thumbnails so later deletions remove the right
                        // child; e.g. deleting position 0 of three turns tags 1 and 2 into 0 and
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
                // Returning true consumes the long press, so the click handler does not also open
                // the preview.
                return true;
            }
        });
        llPhotoList.addView(view, params);

        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }
}
