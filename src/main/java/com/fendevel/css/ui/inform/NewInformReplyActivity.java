/*
 * Builds the screen for replying to a notice, or for closing it out, with optional photos and a
 * required signature, and uploads everything as one multipart request. The intent extras and
 * stored preferences set the fields, and the "userStatus" extra picks the mode and the endpoint.
 * Photos from the gallery or camera can first pass through a marking screen before they are added.
 * The signature screen supplies picPath. photoPaths and the children of llPhotoList are kept in
 * step, so each thumbnail matches one upload file. send() checks the title text and the signature,
 * then posts with the stored token as the Authorization header.
 */
package com.fendevel.css.ui.inform;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.BasePicMarkActivity;
import com.fendevel.css.ui.BaseSignatureActivity;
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

public class NewInformReplyActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; each value is distinct so onActivityResult can
     * route every returning screen to its own branch.
     */
    private static final int TO_SIGN = 2;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_XIANGCE = 0;
    private static final int TO_MARK_PIC = 3;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_from_name)
    TextView tvFromName;
    @BindView(R.id.tv_one)
    TextView tvOne;
    @BindView(R.id.edt_reply_work)
    EditText edtReplyWork;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_reply)
    LinearLayout llReply;
    @BindView(R.id.tv_two)
    TextView tvTwo;
    @BindView(R.id.edt_title)
    EditText edtTitle;
    @BindView(R.id.ll_project_name)
    LinearLayout llProjectName;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.iv_sign)
    ImageView ivSign;
    @BindView(R.id.btn_bottom)
    Button btnBottom;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.image_view)
    ImageView imageView;
    private String reply_num;
    private String name;
    private String extra_notice_id;
    private String project_group_id;
    private String userStatus;
    private String projectName;
    private String token;
    /**
     * Path of the signature image returned by the signing screen; it stays null until that screen
     * returns RESULT_OK, and send() refuses to upload while it is empty.
     */
    private String picPath;
    /**
     * Local paths of the attached photos, in upload order; additions and deletions are always
     * mirrored in llPhotoList so list and thumbnails stay aligned.
     */
    private List<String> photoPaths = new ArrayList<>();
    @BindView(R.id.tv_reject)
    TextView tvReject;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_inform_reply);

        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(NewInformReplyActivity.this);
        }

        viewTop = findViewById(R.id.view_top);
        //判断版本号,版本号不小于21时显示viewTop,否则隐藏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        // fetchIntent must run before setData, because setData reads the fields it fills (status,
        // number, name, project).
        fetchIntent();
        setData();
        setListener();

    }

    //前一个界面传过来的intent进行拆分
    private void fetchIntent() {
        reply_num = getIntent().getStringExtra("reply_num");
        name = getIntent().getStringExtra("name");
        extra_notice_id = getIntent().getStringExtra("extra_notice_id");
        project_group_id = getIntent().getStringExtra("project_group_id");
        userStatus = getIntent().getStringExtra("userStatus");
        // The project name comes from preferences rather than the intent, defaulting to an empty
        // string when none is stored.
        projectName = SpUtils.getInstance(NewInformReplyActivity.this).getString("project_name", "");
        // The token is read once here and later sent as the Authorization header of the upload; it
        // defaults to null if no token is stored.
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
    }

    //每个界面只设置自己界面显示的内容
    private void setData() {
        // The project row shows only when the intent carried a project group id, so notices
        // without a project hide it.
        if (TextUtils.isEmpty(project_group_id)) {
            llProjectName.setVisibility(View.GONE);
        } else {
            llProjectName.setVisibility(View.VISIBLE);
            tvProjectName.setText("" + projectName);
        }

        // Concatenating with an empty string turns a missing extra into the text "null" instead of
        // failing on a null argument.
        tvNum.setText("" + reply_num);
        tvFromName.setText("" + name);

        // Status "0" is reply mode: the reply-work field and its labels show and the button reads
        // as a reply. Statuses "1" and "2" hide them and switch to close-out mode. Any other value
        // keeps the layout's own defaults.
        if ("0".equals(userStatus)) {
            tvTitle.setText("通知回复");
            btnBottom.setText("回 复");
            btnBottom.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.GONE);
            tvOne.setText("我方接到第（" + reply_num + "）的通知,已按要求完成了");
            tvOne.setVisibility(View.VISIBLE);
            llReply.setVisibility(View.VISIBLE);
            tvTwo.setVisibility(View.VISIBLE);
        } else if ("1".equals(userStatus) || "2".equals(userStatus)) {
            tvTitle.setText("通知销项");
            btnBottom.setText("销 项");
            btnBottom.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.GONE);
            tvOne.setVisibility(View.GONE);
            llReply.setVisibility(View.GONE);
            tvTwo.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivSign.setOnClickListener(this);
        btnBottom.setOnClickListener(this);
        tvReject.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                showImagePicker();
                break;
            case R.id.iv_sign:
                Intent signintent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(signintent, TO_SIGN);
                break;
            case R.id.btn_bottom:
                // Reply mode checks the reply-work field first; send() then also checks the title
                // field and the signature, so three inputs are needed before anything is uploaded.
                if ("0".equals(userStatus)) {
                    if (TextUtils.isEmpty(edtReplyWork.getText().toString().trim())) {
                        ToastUtils.shortgmsg(NewInformReplyActivity.this, "请填写回复工作！");
                    } else {
                        send(ConstantUtils.replyExtraNoticeAndSign, "reply_content", "回复内容不能为空", "正在回复");
                    }
                } else if ("1".equals(userStatus) || "2".equals(userStatus)) {
                    // Statuses "1" and "2" post to the same endpoint as the cancel text below,
                    // with the close-out content key.
                    send(ConstantUtils.outputExtraNoticeAndSign, "output_content", "销项内容不能为空", "正在销项");
                }

                break;
            case R.id.tv_reject:
                // The reject text posts to the recheck endpoint; the title field's text is sent
                // under "recheck_content".
                send(ConstantUtils.recheckExtraNoticeAndSign, "recheck_content", "复检内容不能为空", "正在复检");
                break;
            case R.id.tv_cancel:
                send(ConstantUtils.outputExtraNoticeAndSign, "output_content", "销项内容不能为空", "正在销项");
                break;
        }
    }

    /*
    发送网络请求
    发送请求 路径不同 所需参数不同
     */
    private void send(String url,String contentKey,String alert,String dialogContent) {
        // Validation order: the title field must be non-blank, then a signature must exist; photos
        // are optional and may be an empty list.
        if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
            ToastUtils.shortgmsg(NewInformReplyActivity.this, alert);
        } else if (TextUtils.isEmpty(picPath)) {
            ToastUtils.shortgmsg(NewInformReplyActivity.this, "您还没有签名！");
        } else {
            // fileValueList and allFileList are parallel lists: the field name at index i goes
            // with the file list at index i. For example, two photos give
            // [["a.jpg","b.jpg"],["sign.png"]] paired with ["imgs","sign"].
            List<String> fileValueList = new ArrayList<>();
            fileValueList.add("imgs");
            fileValueList.add("sign");
            List<List<File>> allFileList = new ArrayList<>();
            List<File> uploadFileList = new ArrayList<>();
            for (String path : photoPaths) {
                uploadFileList.add(new File(path));
            }
            allFileList.add(uploadFileList);
            List<File> signFile = new ArrayList<>();
            signFile.add(new File(picPath));
            allFileList.add(signFile);

            // The title field's text is posted under the key supplied by the caller, so one method
            // serves reply, close-out and recheck.
            Map<String, Object> params = new HashMap<>();
            params.put("extra_notice_id", extra_notice_id);
            params.put(contentKey, edtTitle.getText().toString().trim());
            // reply_work is added only in reply mode, matching the extra field shown by setData.
            if ("0".equals(userStatus)) {
                params.put("reply_work", edtReplyWork.getText().toString().trim());
            }

            final Dialog dialog = Util.createProgressDialog(context, dialogContent);
            dialog.show();
            // A new queue is made for each submission and stopped in both callbacks once this
            // single request finishes.
            final RequestQueue mQueue = Volley.newRequestQueue(context);

            // On a network error the progress dialog is closed and a generic connection message is
            // shown; the form keeps its inputs, so the user can submit again.
            MultipartRequest moreRequest = new MultipartRequest(url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    mQueue.stop();
                    UtilLog.e("tag", error.toString());
                    Toast.makeText(NewInformReplyActivity.this.context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    dialog.dismiss();
                    mQueue.stop();
                    UtilLog.e("tag", "返回的结果" + response);
                    try {
                        // The body must be JSON holding both "errcode" and "msg"; if either is
                        // missing or the body does not parse, getString or the constructor throws
                        // and the catch shows a failure toast.
                        JSONObject json = new JSONObject(response.toString());
                        String str = json.getString("errcode");
                        String msg = json.getString("msg");
                        // Only errcode "200" counts as success and closes the screen; any other
                        // code shows the server's msg and leaves the form open.
                        if ("200".equals(str)) {
                            Toast.makeText(NewInformReplyActivity.this.context, "成功", Toast.LENGTH_SHORT).show();
                            // The launching intent is handed back unchanged with RESULT_OK.
                            setResult(RESULT_OK, NewInformReplyActivity.this.getIntent());
                            finish();
                        } else {
                            Toast.makeText(NewInformReplyActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NewInformReplyActivity.this.context, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }, fileValueList, allFileList, params) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> mHeaders = new HashMap<String, String>();
                    mHeaders.put("Authorization", token);
                    return mHeaders;
                }
            };

            mQueue.add(moreRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored, so fields such as picPath keep
        // their previous values.
        if (resultCode == RESULT_OK && data != null) {
            // The path is final because the dialog listeners below capture it.
            final String path;
            switch (requestCode) {
                case TO_XIANGCE:
                    //获取相册绝对路径
                    path = AlbumUtils.getAlbumPath(data, context);
                    //判断路径的有效性
                    File xiangceFile = new File(path);
                    // Only gallery paths are checked on disk; an unreadable pick stops here before
                    // the dialog is shown.
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    // The first listener attaches the photo as it is; the second sends it to the
                    // marking screen, whose result comes back under TO_MARK_PIC.
                    Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoPaths.add(path);
                            addPicToList(path);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BasePicMarkActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // Unlike the gallery branch, this path is used without checking that the file
                    // exists.
                    path = AlbumUtils.getPhoto(data, context);            //图片即为拍照所得
                    Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoPaths.add(path);
                            addPicToList(path);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BasePicMarkActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, TO_MARK_PIC);
                        }
                    });
                    break;
                case TO_MARK_PIC:
                    // Only the first entry of the returned list is attached; the marked image is
                    // attached instead of the original, which was never added.
                    List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");
                    photoPaths.add(picPathList.get(0));
                    addPicToList(picPathList.get(0));
                    break;
                case TO_SIGN:
                    // Storing the path here is what lets send() pass its signature check; a new
                    // signature replaces the previous one.
                    picPath = data.getStringExtra("path");
                    Glide.with(this).load("file://" + picPath).into(imageView);
                    break;
            }
        }
    }

    /*
    把图片路径列表中图片添加到下面的布局中
     */
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(NewInformReplyActivity.this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Each thumbnail is 60 by 85 dp with a 10 dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This tag is only provisional: the loop after addView renumbers every child, so each tag
        // ends up equal to its child index.
        view.setTag(llPhotoList.getChildCount() - 1);
        ImageLoader.getInstance().displayImage("file://" + mime, iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewInformReplyActivity.this.context, ShowBigImage.class);
                intent.putExtra("url", mime);
                NewInformReplyActivity.this.startActivity(intent);
            }
        });
        // Returning true consumes the long press, so the normal click that opens the full-size
        // image is not also fired.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(NewInformReplyActivity.this.context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first equal path is removed, so if the same file was attached
                        // twice, one entry remains for the other thumbnail.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {
                                photoPaths.remove(i);
                                break;
                            }
                        }
                        // The tag must hold the current child index; after a removal every later
                        // child shifts down by one, which is why the tags are renumbered below.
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
        // Renumbering after each addition keeps tag and index equal; for example, adding a third
        // photo leaves tags 0, 1, 2.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    //显示一个popWindow 选择相册或拍照
    protected void showImagePicker() {
        // Names and listeners are parallel lists: entry 0 opens the gallery and entry 1 opens the
        // camera.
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
        //设置照相按钮点击事件
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is started only when external storage is mounted; otherwise a toast
                // is shown and nothing is launched.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.shortgmsg(NewInformReplyActivity.this.context, "SD卡不可用！");
                } else {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup spans 80 percent of the screen width, e.g. 864 px on a 1080 px screen, and is
        // as tall as its content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(llAll);
        // The screen is dimmed while the picker is open, and the dismiss listener restores full
        // opacity however the popup closes.
        Util.setScreenAlpha(NewInformReplyActivity.this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewInformReplyActivity.this, 1.0f);
            }
        });
    }

}
