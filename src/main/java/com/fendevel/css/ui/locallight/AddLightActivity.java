/*
 * Builds a form that posts a titled record with one photo to the ConstantUtils.addHighlight
 * endpoint as a multipart request, for the project group whose id arrives in the launching intent.
 * onCreate reads the group id, the saved token and the unit type, routes every clickable view to
 * onClick, and colours the initial toggle choices. A photo flows from showImagePicker to the
 * gallery or camera activity, then to onActivityResult, then to addPicToList, which keeps
 * photoPaths and the thumbnail row llPhotoList in step. submit combines the title, kind, optional
 * is_private and the first entry of photoPaths, and closes the screen only when the reply's
 * errcode is "200".
 */
package com.fendevel.css.ui.locallight;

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

public class AddLightActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_quality)
    TextView tvQuality;
    @BindView(R.id.tv_safe)
    TextView tvSafe;
    @BindView(R.id.tv_private)
    TextView tvPrivate;
    @BindView(R.id.tv_public)
    TextView tvPublic;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.ll_public)
    LinearLayout llPublic;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    private String project_group_id;
    private String token;
    private String unitType;
    /**
     * Starts as "1" so it matches tvQuality, which onCreate colours as the selected option.
     */
    private String kind="1";//1质量2安全
    /**
     * Starts as "0" to match tvPrivate being highlighted in onCreate; it is only sent when the
     * unit type is "18".
     */
    private String is_private="0";//1，公开，0私有
    /**
     * Request codes passed to startActivityForResult by the picker listeners and matched again in
     * onActivityResult.
     */
    private static final int TO_XIANGCE=0;
    private static final int TO_ZHAOXIANGJI=1;
    /**
     * Paths of the chosen images; submit uploads only element 0, and the photo button refuses to
     * open the picker while this list is non-empty.
     */
    private List<String> photoPaths=new ArrayList<>();
    private List<File> addFiles=new ArrayList<>();
    /**
     * Created lazily by the first submit that has a photo, so it stays null if nothing was sent;
     * onDestroy stops it.
     */
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_light);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        // viewTop is shown only on API 21 and above, the same condition under which the status bar
        // is made transparent just above.
        viewTop= findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            viewTop.setVisibility(View.VISIBLE);
        }else {
            viewTop.setVisibility(View.GONE);
        }
        //获取传过来的值
        fetchIntent();
        // Must run after ButterKnife.bind, since it registers listeners on the bound views.
        setListener();
        tvQuality.setTextColor(getResources().getColor(R.color.qh_blue_font));
        tvSafe.setTextColor(getResources().getColor(R.color.bg_gray_black));
        // The public/private row appears only when the stored unit type equals "18"; for every
        // other value it is hidden and its choice is never sent.
        if ("18".equals(unitType)) {
            llPublic.setVisibility(View.VISIBLE);
            tvPrivate.setTextColor(getResources().getColor(R.color.qh_blue_font));
            tvPublic.setTextColor(getResources().getColor(R.color.bg_gray_black));
        } else {
            llPublic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // A null check is needed because the queue exists only after an upload was started;
        // stopping it halts dispatch of any request still pending.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    private void fetchIntent() {
        project_group_id=getIntent().getStringExtra("project_group_id");
        token=SpUtils.getInstance(context).get("token",null);
        unitType = SpUtils.getInstance(context).get("unit_type",null);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvQuality.setOnClickListener(this);
        tvSafe.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        tvPublic.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        //发送按钮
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
                // Limits the form to one image: with a photo already present only a toast is
                // shown.
                if (photoPaths.size()>0){
                    ToastUtils.shortgmsg(this, "只允许添加一张图片");
                }else {
                    showImagePicker();
                }
                break;
            case R.id.tv_send:
                submit();
                break;
            // The two pairs below act as toggles: the tapped option turns blue, its partner gray,
            // and kind or is_private records the choice.
            case R.id.tv_quality:
                kind="1";
                tvQuality.setTextColor(getResources().getColor(R.color.qh_blue_font));
                tvSafe.setTextColor(getResources().getColor(R.color.bg_gray_black));
                break;
            case R.id.tv_safe:
                kind="2";
                tvSafe.setTextColor(getResources().getColor(R.color.qh_blue_font));
                tvQuality.setTextColor(getResources().getColor(R.color.bg_gray_black));
                break;
            case R.id.tv_private:
                is_private="0";
                tvPrivate.setTextColor(getResources().getColor(R.color.qh_blue_font));
                tvPublic.setTextColor(getResources().getColor(R.color.bg_gray_black));
                break;
            case R.id.tv_public:
                is_private="1";
                tvPublic.setTextColor(getResources().getColor(R.color.qh_blue_font));
                tvPrivate.setTextColor(getResources().getColor(R.color.bg_gray_black));
                break;
        }
    }

    private void submit() {
        // 判空
        if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
            // The title is trimmed first, so a title of only spaces is rejected here too.
            ToastUtils.shortgmsg(this, "标题不能为空！");
            return;
        }else {
            Map<String, String> mParams = new HashMap<>();
            mParams.put("project_group_id",project_group_id);
            mParams.put("kind",kind);
            mParams.put("title",edtDesc.getText().toString().trim());
            // Mirrors the visibility rule in onCreate, so users of other unit types send no
            // is_private field at all.
            if ("18".equals(unitType)) {
                mParams.put("is_private",is_private);
            }
            // A photo is required: without one nothing is sent and a toast asks the user to add
            // one.
            if (photoPaths!=null&&photoPaths.size()>0){
                File file=new File(photoPaths.get(0));
                // The progress dialog is dismissed in both the error and success listeners, so it
                // closes whichever way the request ends.
                final Dialog dialog = Util.createProgressDialog(context, "正在上传");
                dialog.show();
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(context);
                }
                // Passes the URL, error listener, success listener, the part name "img", the
                // chosen file and the text parameters to MultipartRequest.
                MultipartRequest request=new MultipartRequest(ConstantUtils.addHighlight, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
                        dialog.dismiss();
                    }
                }, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UtilLog.e("tag","返回的结果"+response);
                        dialog.dismiss();
                        try{
                            // A response lacking errcode or msg throws into the catch, which shows
                            // the failure toast, and the activity stays open.
                            JSONObject j=new JSONObject(response.toString());
                            String errorCode=j.getString("errcode");
                            j.getString("msg");
                            if ("200".equals(errorCode)){
                                ToastUtils.imgmsg(context, "提交成功", true);
                                // Only a reply whose errcode is "200" closes the screen; any other
                                // code keeps the form open with its entries so the user can retry.
                                finish();
                            }else{
                                ToastUtils.imgmsg(context, "提交失败", false);
                            }
                        }catch (Exception e){
                            ToastUtils.imgmsg(context, "提交失败", false);
                        }
                    }
                },"img",file,mParams){
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", token);
                        return headers;
                    }
                };
                mQueue.add(request);
            }else {
                ToastUtils.shortgmsg(this, "请上传一张图片！");
            }
        }

    }

    /**
     * 用来显示图片选择器
     */
    protected void showImagePicker(){
        // Labels and listeners are matched by position, so index 0 is the gallery and index 1 is
        // the camera in both lists.
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        //相册
        View.OnClickListener xiangce=new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the system image picker on external images; the result returns to
                // onActivityResult under TO_XIANGCE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        //拍照
        View.OnClickListener paizhao=new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The camera is launched only when external storage is mounted; otherwise a toast
                // is shown and no activity starts.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // No output location is given, so onActivityResult derives the photo from the
                    // returned intent through AlbumUtils.getPhoto.
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                }else {
                    ToastUtils.shortgmsg(context,"SD卡不可用！");
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup takes 80% of the screen width, e.g. 864 px on a 1080 px wide screen, and its
        // height wraps its content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null,
                listenerList,2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);
        // Dims the screen behind the popup; the dismiss listener below restores full brightness
        // however the popup closes.
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddLightActivity.this, 1f);
            }
        });
    }
    /**
     * 处理拍照或者相册的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves photoPaths and the thumbnail row
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:// 相册界面返回的数据处理
                {
                    String xiangcePath=  AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile=new File(xiangcePath);
                    // A gallery path that does not point to an existing file is reported and not
                    // added, so submit never sees it.
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context,
                                getString(R.string.current_xiangce_file_wuxiao));
                    }else {
                        photoPaths.add(xiangcePath);
                        addPicToList(xiangcePath);
                    }
                    break;
                }

                case TO_ZHAOXIANGJI://拍照功能的返回
                {
                    // Unlike the gallery branch, the camera result is added without checking that
                    // the file exists.
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT)
                            .show();
                    String photo = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(photo);
                    addPicToList(photo);
                    break;
                }

                default:
                    break;
            }

        }

    }
    /**
     * 添加图片到图片列表
     * @param mime 图片路径
     */
    private void addPicToList(final String mime) {
        // Inflated without a parent, so its size comes from the params passed to addView below.
        View view= LayoutInflater.from(this).inflate(R.layout.item_photo,null);
        ImageView iv= (ImageView) view.findViewById(R.id.iv_task_content);
        // Each thumbnail is 60 by 85 dp with a 10 dp gap on its right.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Util.dip2px(context,60),Util.dip2px(context,85));
        params.rightMargin=Util.dip2px(context,10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only a provisional tag; the loop after addView overwrites every child's tag with its
        // real position, e.g. 0 for the first thumbnail.
        view.setTag(llPhotoList.getChildCount()-1);
        ImageLoader.getInstance().displayImage("file://"+mime,iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a thumbnail opens ShowBigImage with the raw file path under the key
                // "url".
                Intent intent=new Intent(context, ShowBigImage.class);
                intent.putExtra("url",mime);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press asks for confirmation; the "是" button removes the image, while "否"
                // has an empty handler and changes nothing.
                Util.showDialog(context,"是否删除?","是","否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the matching path, so the one-photo limit and submit stop seeing
                        // this image.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)){
                                photoPaths.remove(i);
                            }
                        }
                        // The tag holds this view's current position, kept up to date by the
                        // reindexing loops, so it gives the right child to remove.
                        int index= (int) view.getTag();
                        llPhotoList.removeViewAt(index);
                        // Reindexes after removal: with two thumbnails, deleting the one at 0
                        // gives the former index 1 the tag 0.
                        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
                            View child=llPhotoList.getChildAt(i);
                            child.setTag(i);//重新设置索引
                        }
                    }
                }, new DialogButtonOnClickListener(){
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Returning true consumes the long press, so the ordinary click that opens the
                // large image does not fire as well.
                return true;
            }
        });
        llPhotoList.addView(view,params);
        //重新设置tag值
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }
}
