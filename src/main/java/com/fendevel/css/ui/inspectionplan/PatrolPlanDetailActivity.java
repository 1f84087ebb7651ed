/*
 * Shows one patrol plan, fetched from the server by the id passed in the intent. It lets the
 * plan's creator edit the content and images before the plan starts, and lets a member close it
 * while it is still open. onCreate reads the id and the stored token and user id. getData then
 * loads the plan JSON into a bean, and setData fills the views and decides which actions are
 * shown. Server images and newly picked photos share one horizontal strip whose children are
 * tagged with their position. revise sends the content, the recorded deletions and the new files
 * in one multipart request and reloads on success, while close sends a PUT and finishes the
 * screen.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.PatrolPlanDetailBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划详情
 *
 */
public class PatrolPlanDetailActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.edt_title)
    EditText edtTitle;
    @BindView(R.id.btn_through)
    Button btnThrough;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    /**
     * Request code for the gallery pick intent; onActivityResult uses it to send the returned data
     * to the album path lookup.
     */
    private static final int TO_XIANGCE = 0;
    /**
     * Request code for the camera capture intent; its result is resolved with AlbumUtils.getPhoto
     * instead of the album lookup.
     */
    private static final int TO_ZHAOXIANGJI = 1;
    /**
     * The whole parsed response; it stays null until getData succeeds, so anything reading it must
     * run after setData.
     */
    private PatrolPlanDetailBean patrolPlanDetailBean;
    /**
     * Authorization header value read from SpUtils in fetchIntent and sent on every request this
     * screen makes.
     */
    private String token;
    private String patrol_plan_id;
    @BindView(R.id.iv_special)
    ImageView ivSpecial;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    /**
     * Shortcut to patrolPlanDetailBean.patrolPlan, set at the start of setData; its mimes list is
     * edited in place when a server image is deleted.
     */
    private PatrolPlanDetailBean.PatrolPlanBean patrolPlanBean;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.iv_about_task)
    ImageView ivAboutTask;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.tv_revise)
    TextView tvRevise;
    private boolean revise;//修改的flag
    /**
     * Local file paths of photos picked or taken since the last accepted update; cleared only
     * after the server accepts an update.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Files built from photoPaths just before an upload; cleared after every outcome so a retry
     * does not send each file twice.
     */
    private List<File> addFiles = new ArrayList<>();
    /**
     * patrol_plan_mime_id values of server images the user removed from the strip, sent as
     * deleteFiles with the next update.
     */
    private List<String> deleteImg = new ArrayList<>();
    /**
     * Compared with the plan's create_user in setData to decide whether editing is offered.
     */
    private String userId;
    @BindView(R.id.view_top)
    View viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set through setViewLoad together with the top bar and content container
        // ids; ButterKnife binds after it so the annotated fields resolve against that layout.
        setViewLoad(R.layout.activity_patrol_plan_detail, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);
        // On API 21 and later the status bar is made transparent and the view_top spacer below is
        // shown; on older versions the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Order matters: fetchIntent must run before getData, which builds the URL from
        // patrol_plan_id and sends token.
        fetchIntent();
        setListener();
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnThrough.setOnClickListener(this);
        ivAboutTask.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        tvRevise.setOnClickListener(this);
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

            case R.id.btn_through:
                //关闭计划
                showClose();
                break;
            case R.id.tv_revise:
                //修改
                revise();
                break;
            case R.id.iv_about_task:
                // patrolPlanDetailBean is only assigned when getData succeeds, and setData shows
                // this icon only when projectGroups is non-empty; the groups and the plan id are
                // then handed to TaskProjectActivity.
                Intent intent = new Intent(PatrolPlanDetailActivity.this, TaskProjectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("projectGroups", (Serializable) patrolPlanDetailBean.patrolPlan.projectGroups);
                intent.putExtras(bundle);
                intent.putExtra("patrol_plan_id", patrol_plan_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls close, and the negative listener
     * does nothing.
     */
    private void showClose() {
        Util.showDialog(context, "确认关闭?", "确认", "取消", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Sends a PUT with the plan id in the form body and the token header, and the progress dialog
     * is dismissed in both callbacks. The server reports its own result in errcode, so a transport
     * success with an errcode other than "200" still shows the failure toast with msg and keeps
     * the screen open.
     */
    private void close() {
        String url = ConstantUtils.closePatrolPlan;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("patrol_plan_id", patrol_plan_id);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在关闭");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        Log.e("tag", "" + arg0.result.toString());
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                ToastUtils.shortgmsg(context, "关闭成功");
                                finish();
                            } else {
                                ToastUtils.shortgmsg(context, "关闭失败" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.shortgmsg(context, "关闭失败");
                        }

                    }
                });
    }

    /**
     * The plan id comes from the launching intent; token and user id come from SpUtils and default
     * to null when never stored.
     */
    private void fetchIntent() {
        patrol_plan_id = getIntent().getStringExtra("patrol_plan_id");
        token = SpUtils.getInstance(context).get("token", null);
        userId = SpUtils.getInstance(context).get("user_id", null);
    }

    /**
     * Loads the plan with a GET on getPatrolPlan plus "/" plus the id, so id 12 gives ".../12".
     * The response wraps everything in errcode and msg. When errcode is "200", msg holds the plan
     * JSON that JsonUtils turns into the bean; otherwise msg is error text. Every failure path
     * calls loadNonet, and onReloadClick repeats the fetch.
     */
    private void getData() {
        String url = ConstantUtils.getPatrolPlan + "/" + patrol_plan_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                        UtilLog.e("TAG", "" + arg1.toString());
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // loadSuccess runs before parsing, so a bad errcode or malformed JSON
                        // switches back with loadNonet.
                        loadSuccess();
                        Log.e("tag", "" + arg0.result.toString());
                        try {
                            JSONObject json = new JSONObject(arg0.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                patrolPlanDetailBean = JsonUtils.ToGson(msg, PatrolPlanDetailBean.class);
                                setData();
                            } else {
                                loadNonet();
                                ToastUtils.shortgmsg(context, "请求失败" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadNonet();
                            ToastUtils.shortgmsg(context, "请求失败");
                        }

                    }
                });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Fills the views from the freshly loaded bean and decides permissions. The close button
     * appears for a member of an open plan, and editing is unlocked only for the creator before
     * the start time. Because getData replaces the bean on every reload, the in-place rewriting of
     * the name fields below never runs twice on the same string.
     */
    private void setData() {
        patrolPlanBean = patrolPlanDetailBean.patrolPlan;
        // Requires is_member "1" and status "0"; in any other case btnThrough keeps its layout
        // visibility.
        if ("1".equals(patrolPlanBean.is_member) && "0".equals(patrolPlanBean.status)) {
            btnThrough.setVisibility(View.VISIBLE);
        }
        // Commas become " / " separators, so "A,B,C" turns into "A / B / C" with slashes at
        // indexes 2 and 6.
        patrolPlanBean.project_group_names = patrolPlanBean.project_group_names.replace(",", " / ");
        SpannableStringBuilder projectNames = new SpannableStringBuilder(patrolPlanBean.project_group_names);
        // Each pass jumps i to the next slash, styles that single character blue and bold, and the
        // loop's i++ moves past it. For "A / B / C" it styles index 2, then index 6, then indexOf
        // returns -1 and the loop breaks.
        for (int i = 0; i < patrolPlanBean.project_group_names.length(); i++) {
            i = patrolPlanBean.project_group_names.indexOf("/", i);
            if (i < 0) {
                break;
            }

            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.qh_blue_font));
            projectNames.setSpan(redSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            projectNames.setSpan(new StyleSpan(Typeface.BOLD), i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // If start_time is empty neither branch runs, so the edit controls keep their layout
        // state.
        if (!TextUtils.isEmpty(patrolPlanBean.start_time)) {
            tvStartTime.setText("" + TimeTools.parseTime(patrolPlanBean.start_time).substring(0, 11));
            // The first 10 digits of the current epoch milliseconds give epoch seconds, so
            // 1712345678901 becomes 1712345678; that value is compared numerically with
            // start_time.
            String currentTime = (System.currentTimeMillis() + "").substring(0, 10);
            // Editing needs all three conditions: the plan is still open, the current user created
            // it, and now is before start_time. tvRevise and the camera icon only become visible
            // on this path.
            if ("0".equals(patrolPlanBean.status) && userId.equals(patrolPlanBean.create_user) && Long.parseLong(currentTime) < Long.parseLong(patrolPlanBean.start_time)) {
                revise = true;
                edtContent.setFocusable(true);
                edtContent.setEnabled(true);
                ivTakePhoto.setVisibility(View.VISIBLE);
                tvRevise.setVisibility(View.VISIBLE);
            } else {
                // Otherwise the content is read-only and no new photos can be added.
                edtContent.setFocusable(false);
                edtContent.setEnabled(false);
                ivTakePhoto.setVisibility(View.GONE);

            }
        }
        // type "1" to "4" each pick a badge drawable; any other value leaves the badge background
        // as it was.
        if ("1".equals(patrolPlanBean.type)) {
            ivSpecial.setBackgroundResource(R.drawable.qh_regular_true);
        } else if ("2".equals(patrolPlanBean.type)) {
            ivSpecial.setBackgroundResource(R.drawable.qh_irregular_true);
        } else if ("3".equals(patrolPlanBean.type)) {
            ivSpecial.setBackgroundResource(R.drawable.qh_special_true);
        } else if ("4".equals(patrolPlanBean.type)) {
            ivSpecial.setBackgroundResource(R.drawable.qh_weekend_true);
        }
        tvProject.setText(projectNames);
        // Same separator replacement and slash styling as for the project names, applied to the
        // group names.
        patrolPlanBean.group_names = patrolPlanBean.group_names.replace(",", " / ");
        SpannableStringBuilder groupNames = new SpannableStringBuilder(patrolPlanBean.group_names);
        for (int i = 0; i < patrolPlanBean.group_names.length(); i++) {
            i = patrolPlanBean.group_names.indexOf("/", i);
            if (i < 0) {
                break;
            }

            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.qh_blue_font));
            groupNames.setSpan(redSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            groupNames.setSpan(new StyleSpan(Typeface.BOLD), i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvGroup.setText(groupNames);
        edtTitle.setText(patrolPlanBean.title);
        edtContent.setText(patrolPlanBean.content);
        // Server images are rebuilt only when the list is non-empty. removeAllViews comes first,
        // so a reload after an accepted update does not stack duplicates; it also drops the local
        // photo views whose paths were just uploaded.
        if (patrolPlanBean.mimes == null || patrolPlanBean.mimes.size() <= 0) {
        } else {
            llPhotoList.removeAllViews();
            for (int i = 0; i < patrolPlanBean.mimes.size(); i++) {
                // Each image's URL and its server id are passed along so a later long-press can
                // queue the id for deletion.
                addUrlPicToList(patrolPlanBean.mimes.get(i).mime, patrolPlanBean.mimes.get(i).patrol_plan_mime_id);
            }
        }
        if (patrolPlanBean.projectGroups != null && patrolPlanBean.projectGroups.size() > 0) {
            ivAboutTask.setVisibility(View.VISIBLE);
        } else {
            ivAboutTask.setVisibility(View.GONE);
        }
    }


    /**
     * Adds one server image thumbnail, 60 by 85 dp with a 10 dp right gap, loaded by Glide from
     * its URL with the same drawable as placeholder and error image. A tap opens the URL in
     * ShowBigImage. A confirmed long-press removes the entry from the bean's mimes, queues its id
     * in deleteImg and removes the thumbnail. Nothing reaches the server until revise runs.
     */
    private void addUrlPicToList(final String mime, final String patrol_plan_mime_id) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        Glide.with(this).load(Uri.parse(mime))
                .error(R.drawable.qh_image_photo)
                .placeholder(R.drawable.qh_image_photo)
                .into(iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < patrolPlanBean.mimes.size(); i++) {
                            if (patrolPlanBean.mimes.get(i).mime.equals(mime)) {
                                patrolPlanBean.mimes.remove(i);
                                deleteImg.add(patrol_plan_mime_id);

                            }
                        }
                        // Each child's tag is its current index in llPhotoList, so the pressed
                        // view's tag is where removeViewAt must cut. The remaining children are
                        // then renumbered: removing index 1 of 3 turns the old index 2 into 1.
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
                // Returning true consumes the long-press so the tap listener does not also fire
                // and open the image.
                return true;
            }
        });
        llPhotoList.addView(view, params);
        // Retagging every child after each add keeps each tag equal to its position, which the
        // delete handlers rely on.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    /**
     * Shows a popup centred over llAll with two entries, gallery and camera, whose listeners are
     * added in the same order as the names. BasePopWindow gets the item count 2 and 80% of the
     * screen width, so a 1080 px wide screen gives 864 px. The screen is dimmed to 0.7 alpha until
     * the popup is dismissed.
     */
    protected void showImagePicker() {
        List<String> names = new ArrayList<>();
        names.add("相册");
        names.add("拍照");

        List<View.OnClickListener> listenerList = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);//Action_pick即为列出所有
                // Limits the picker to images in external media storage; the result comes back
                // with request code TO_XIANGCE.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is only started when external storage is mounted; otherwise a toast
                // is shown and nothing launches.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                }
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(llAll);
        Util.setScreenAlpha(this, 0.7f);
        //setOnDismissListener需要在PopupWindow已经实例化了后才能调用
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Util.setScreenAlpha(PatrolPlanDetailActivity.this, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // The gallery result is turned into a file path and checked for existence
                    // before it is queued; a missing file shows a toast and adds nothing.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                    } else {
                        photoPaths.add(path);
                        addPicToList(path);

                    }
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    // The camera result's path is queued and shown without an existence check.
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
            }
        }
    }

    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this).load(Uri.parse("file://" + mime))
                .error(R.drawable.qh_image_photo)
                .placeholder(R.drawable.qh_image_photo)
                .into(iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {
                                photoPaths.remove(i);
                                break;
                            }
                        }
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
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

    //修改
    private void revise() {
        // Empty or whitespace-only content is rejected before anything is sent.
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "内容不能为空！");
        } else {
            // Builds the multipart form fields: the plan id, the trimmed content, and deleteFiles
            // as the List.toString of deleteImg, so ids 5 and 7 give "[5, 7]" and no deletions
            // give "[]".
            Map<String, String> mParams = new HashMap<>();
            mParams.put("patrol_plan_id", patrol_plan_id);
            mParams.put("content", edtContent.getText().toString().trim());
            mParams.put("deleteFiles", deleteImg.toString());
            // Pending paths are converted to File objects only now, so addFiles mirrors photoPaths
            // at submit time and is uploaded under the "files" field.
            for (int j = 0; j < photoPaths.size(); j++) {
                addFiles.add(new File(photoPaths.get(j)));
            }
            final Dialog dialog = Util.createProgressDialog(context, "正在上传");
            dialog.show();
            // A new Volley queue is created for this one request and stopped in both the error and
            // the response listener.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.updatePatrolPlan, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    dialog.dismiss();
                    addFiles.clear();
                    mQueue.stop();
                }
            }, new com.android.volley.Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        // On success all pending lists are cleared and getData reloads the plan,
                        // which rebuilds the image strip from the server. On failure photoPaths
                        // and deleteImg are kept so the user can submit again.
                        if ("200".equals(errcode)) {
                            ToastUtils.imgmsg(context, "修改成功", true);
                            photoPaths.clear();
                            deleteImg.clear();
                            addFiles.clear();
                            getData();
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
                // The token is sent as the Authorization header, as with the xUtils requests
                // elsewhere in this screen.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            mQueue.add(request);

        }
    }

}
