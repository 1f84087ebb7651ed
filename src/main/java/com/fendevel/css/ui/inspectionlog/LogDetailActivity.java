/*
 * Shows one patrol-log entry for a single date, or creates a new one, depending on whether a
 * user_log_id extra was passed in. onCreate reads the extras through fetchIntent and then takes
 * one of two paths. With an id, getData fetches the saved log and setData fills a read-only
 * screen. Without an id, the user can fetch the day's weather, type the content and attach photos
 * from the gallery or camera, and submit sends it all as one multipart Volley request. The photo
 * lists, deleteFiles and the index tags on llPhotoList's children are shared state that addPic,
 * onActivityResult and the long-press delete handler must keep in step.
 */
package com.fendevel.css.ui.inspectionlog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.JournalBean;
import com.fendevel.css.qhjbean.WeatherLogBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检日志详情
 */
public class LogDetailActivity extends BaseActivity {


    /**
     * Spacer under a transparent status bar; onCreate shows it only on API 21 and above.
     */
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    @BindView(R.id.activity_log_detail)
    LinearLayout activityLogDetail;
    @BindView(R.id.ll_content)
    LinearLayout llContent;


    private String manager;
    private String token;
    /**
     * Decides the mode: non-empty means view a saved log, empty means create a new one.
     */
    private String user_log_id;
    private String project_group_id;//项目组id
    /**
     * year, month and day come in as strings; getWeather and getLogContent overwrite month and day
     * with zero-padded forms, so submit sends whatever form they hold at that moment.
     */
    private String year;
    private String month;
    private String day;
    /**
     * Stays null until getData succeeds; addPic relies on that null to allow long-press deletion
     * only for photos added on a new log.
     */
    private JournalBean journalBean;
    /**
     * Local file paths picked in this session; each submit turns these into the uploaded files.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Every photo currently shown, both local paths and server mime URLs.
     */
    private List<String> allPhotoPaths = new ArrayList<>();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    /**
     * Rebuilt from photoPaths just before each upload.
     */
    private List<File> addFiles = new ArrayList<>();
    /**
     * Photos removed by long-press, kept with their server id so update can report them as
     * delFiles.
     */
    private List<JournalBean.PhotoFile> deleteFiles = new ArrayList<>();
    private List<Map<String,String>> deleteList = new ArrayList<>();
    //顶部栏
    @BindView(R.id.ll_top) LinearLayout llTop;
    //日志内容
    @BindView(R.id.tv_time) TextView tvTime;//时间
    @BindView(R.id.tv_weather) TextView tvWeather;//天气
    @BindView(R.id.edt_content)
    EditText edtContent;//日志内容
    @BindView(R.id.iv_content)
    ImageView ivContent;//日志详情
    @BindView(R.id.tv_photo)
    TextView tvPhoto;//照片*段资料
    //获取天气
    @BindView(R.id.tv_get_weather)TextView tvGetWeather;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_log_detail, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);
        // A transparent status bar is only set on API 21+, which is also when the spacer view is
        // shown.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Must run before the branch below, because user_log_id and token are read here.
        fetchIntent();
        setListener();
        //日志内容
        if (!TextUtils.isEmpty(user_log_id)){
            getData();
            tvGetWeather.setVisibility(View.GONE);
            tvYes.setVisibility(View.GONE);
        }else {
            tvYes.setText("提交");
            tvYes.setVisibility(View.VISIBLE);
            tvGetWeather.setVisibility(View.VISIBLE);
        }
        // Uses the raw extras, so a month of "3" is shown as "3月" and not padded.
        tvTime.setText("日志日期：" + year + "年" + month + "月" + day+"日");
    }

    /**
     * Missing extras leave the fields null; the token comes from the "token" preference, or null
     * if it is not saved.
     */
    private void fetchIntent() {
        user_log_id = getIntent().getStringExtra("user_log_id");
        project_group_id = getIntent().getStringExtra("project_group_id");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        day = getIntent().getStringExtra("day");
        manager = getIntent().getStringExtra("manager");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvYes.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivContent.setOnClickListener(this);
        tvGetWeather.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle its own clicks first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                showImagePicker();
                break;
            case R.id.tv_yes:
                // A saved log cannot be edited here; only a new log goes to submit.
                if (!TextUtils.isEmpty(user_log_id)) {
                    ToastUtils.shortgmsg(context, "暂时无法修改");
                } else {
                    submit();
                }
                break;
            case R.id.tv_get_weather://获取天气
                getWeather();
                break;
        }
    }

    //修改日志
    private void update() {
        // A blank or whitespace-only content is rejected before any request is built.
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "日志内容不能为空！");
        } else {
            //更新token
            token = SpUtils.getInstance(context).get("token", null);
            final Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("log_content", edtContent.getText().toString().trim());
            // Needs journalBean, which only exists after getData has succeeded.
            mParams.put("user_log_id", journalBean.user_log_id);

            //从服务器删除的文件
            for (int i = 0; i < deleteFiles.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("user_log_mime_id", deleteFiles.get(i).user_log_mime_id);
                map.put("mime", deleteFiles.get(i).mime);
                deleteList.add(map);
            }
            Gson gson = new Gson();
            // One removed photo turns into a JSON array holding one object with its
            // user_log_mime_id and mime.
            String taskId = gson.toJson(deleteList);//已被删除的文件，转为json
            mParams.put("delFiles", taskId);
            //需要上传的文件
            addFiles.clear();
            for (int i = 0; i < photoPaths.size(); i++) {
                addFiles.add(new File(photoPaths.get(i)));
            }
            final Dialog progressDialog = Util.createProgressDialog(context, "正在提交");
            progressDialog.show();
            // Each call makes its own queue, and both callbacks stop it once the single request
            // finishes.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.updateUserLog, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    progressDialog.dismiss();
                    mQueue.stop();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.e("tag", "返回的结果" + response);
                    progressDialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        // msg is read only so that a reply without it throws and ends in the
                        // failure branch.
                        json.getString("msg");
                        if ("200".equals(errcode)) {
                            ToastUtils.imgmsg(context, "新建成功", true);
                            // Returns result code 1 with the launching intent to the caller, then
                            // closes the screen.
                            setResult(1, getIntent());
                            finish();
                        } else {
                            ToastUtils.imgmsg(context, "新建失败", false);
                        }
                    } catch (Exception e) {
                        ToastUtils.imgmsg(context, "新建失败", false);
                    }
                }
            }, "addFiles", addFiles, mParams) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Authorization", token);
                    return map;
                }
            };
            mQueue.add(request);
        }
    }

    //提交巡检日志
    private void submit() {
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "日志内容不能为空！");
        } else {
            //更新token
            token = SpUtils.getInstance(context).get("token", null);

            final Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("log_content", edtContent.getText().toString().trim());
            mParams.put("project_group_id", project_group_id);
            // An empty weather label is sent as a placeholder text and never as an empty field.
            if(TextUtils.isEmpty(tvWeather.getText().toString().trim())){
                mParams.put("log_weather", "暂无天气信息");
            }else {
                mParams.put("log_weather", "" + tvWeather.getText().toString().trim());
            }

            // Sent as strings; after getWeather has run they are padded, e.g. "03" where "3" was
            // passed in.
            mParams.put("year", year);
            mParams.put("month", month);
            mParams.put("day", day);
            addFiles.clear();
            for (int i = 0; i < photoPaths.size(); i++) {
                addFiles.add(new File(photoPaths.get(i)));
            }
            final Dialog progressDialog = Util.createProgressDialog(context, "正在提交");
            progressDialog.show();

            final RequestQueue mQueue = Volley.newRequestQueue(context);
            MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrolLog, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mQueue.stop();
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    progressDialog.dismiss();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    mQueue.stop();
                    Log.e("tag", "返回的结果" + response);
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        json.getString("msg");
                        if ("200".equals(errcode)) {
                            ToastUtils.imgmsg(context, "新建成功", true);
                            setResult(1, getIntent());
                            finish();
                        } else {
                            ToastUtils.imgmsg(context, "新建失败", false);
                        }
                    } catch (Exception e) {
                        ToastUtils.imgmsg(context, "新建失败", false);
                    }
                }
            }, "files", addFiles, mParams) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Authorization", token);
                    return map;
                }
            };
            mQueue.add(request);
        }
    }

    //巡检日志详情
    private void getData() {
        // The log id is added as a path segment, e.g. base URL + "/" + id.
        String url = ConstantUtils.getPatrolLogDetails + "/" + user_log_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // loadStart, loadSuccess and loadNonet are BaseActivity hooks, called around this request.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called before parsing, so a bad body still switches to loadNonet in the branches
                // below.
                loadSuccess();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        //请求成功
                        journalBean = JsonUtils.ToGson(msg, JournalBean.class);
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

    //获取日志预生成
    private void getLogContent() {
        // Integer.parseInt throws on a null or non-numeric month; "3" becomes "03".
        if (Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        if (Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        // Concatenated without separators, e.g. year + "03" + "07".
        String date = year + month + day;
        String url = ConstantUtils.getPregeneratedUserLog;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("date", date);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "巡检日志预生成中");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", "" + responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        //请求成功
                        JSONObject data = new JSONObject(msg);
                        String logs = data.getString("logs");
                        edtContent.setText("" + logs);
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the user gets no toast.
                    e.printStackTrace();
                }
            }
        });
    }
    //某天的天气状况
    private void getWeather() {
        //补齐两位，已补齐的不再补
        if (Integer.parseInt(month) < 10 && month.length() < 2) {
            month = "0" + month;
        }
        if (Integer.parseInt(day) < 10 && day.length() < 2) {
            day = "0" + day;
        }
        String date = year + month + day;
        // The project group id and the date go into the path, e.g. base + "/" + id + "/" + year +
        // "03" + "07".
        String url = ConstantUtils.getWeatherOfDay+"/"+project_group_id+"/"+date;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "获取天气状况");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", "" + responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        //请求成功
                        WeatherLogBean weatherLogBean = JsonUtils.ToGson(msg, WeatherLogBean.class);
                        // Hides the fetch button only when the server answers 200.
                        tvGetWeather.setVisibility(View.GONE);
                        // With no weather object in the reply, the label keeps its current text.
                        if(weatherLogBean.weather!=null){
                            tvWeather.setText(""+weatherLogBean.weather.content);
                        }
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without data are ignored.
        if (resultCode == RESULT_OK && (data != null)) {
            switch (requestCode) {

                case TO_XIANGCE:
                    // Turns the gallery result into a file path; a path that does not exist on
                    // disk is rejected with a toast.
                    String photopath = AlbumUtils.getAlbumPath(data, context);
                    File pFile = new File(photopath);
                    if (!pFile.exists()) {
                        ToastUtils.shortgmsg(context,
                                getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    allPhotoPaths.add(photopath);
                    photoPaths.add(photopath);
                    // An empty id marks this as a local photo with no server record.
                    addPic(photopath, "");
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功",
                            Toast.LENGTH_SHORT).show();
                    // The camera result goes through AlbumUtils.getPhoto and, unlike the gallery
                    // path, is not checked for existence.
                    photopath = AlbumUtils.getPhoto(data, context);
                    allPhotoPaths.add(photopath);
                    photoPaths.add(photopath);
                    addPic(photopath, "");
                    break;
            }
        }
    }

    /**
     * 赋值
     */
    private void setData() {
        // Empty or null weather clears the label.
        if (TextUtils.isEmpty(journalBean.log_weather)){
            tvWeather.setText("");
        }else {
            tvWeather.setText(journalBean.log_weather);
        }

        edtContent.setText(journalBean.log_content);

        // setData is only reached from getData, so in this flow the id is non-empty and the screen
        // becomes read-only.
        if (!TextUtils.isEmpty(user_log_id)) {//不为空
            //显示日志详情
            edtContent.setFocusable(false);
            edtContent.setEnabled(false);

            ivContent.setVisibility(View.GONE);
            ivTakePhoto.setVisibility(View.GONE);
            tvYes.setVisibility(View.GONE);
        } else {//为空,创建的情况
            ivTakePhoto.setVisibility(View.VISIBLE);
            tvYes.setVisibility(View.VISIBLE);
        }

        // Server photos go into allPhotoPaths but not photoPaths, so they are never uploaded
        // again; each is shown with its user_log_mime_id.
        for (int i = 0; i < journalBean.mimes.size(); i++) {
            allPhotoPaths.add(journalBean.mimes.get(i).mime);
            addPic(journalBean.mimes.get(i).mime, journalBean.mimes.get(i).user_log_mime_id);
        }

    }

    /**
     * mime is a URL or a local path, and id is the server's photo id or "". The tile is 60dp
     * square with a 10dp right margin, converted by dip2px.
     */
    private void addPic(final String mime, final String id) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) v.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);
        bitmapUtils.display(iv, mime);
        iv_mark.setVisibility(View.INVISIBLE);
        // The tag holds the tile's index, which is the child count just before addView; the delete
        // handler uses it with removeViewAt.
        v.setTag(llPhotoList.getChildCount());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the full-size viewer, with the path or URL in the "url" extra.
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        //点击长按,创建时如果是新创建就需要删除,如果是进入页面,就不需要删除
        if (journalBean == null) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    Util.showDialog(context, "是否删除?", "是", "否",
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View button) {
                                    //删除xiangce和allxiangce里面的值
                                    for (int i = 0; i < photoPaths.size(); i++) {
                                        if (photoPaths.get(i).equals(mime)) {
                                            photoPaths.remove(i);
                                        }
                                    }

                                    // Each match in allPhotoPaths is also recorded in deleteFiles
                                    // with its id so that update can send it in delFiles.
                                    for (int j = 0; j < allPhotoPaths.size(); j++) {
                                        if (allPhotoPaths.get(j).equals(mime)) {
                                            allPhotoPaths.remove(j);
                                            JournalBean.PhotoFile photoFile = new JournalBean.PhotoFile();
                                            photoFile.user_log_mime_id = id;
                                            photoFile.mime = mime;
                                            deleteFiles.add(photoFile);
                                        }
                                    }
                                    int index = (Integer) view.getTag();
                                    llPhotoList.removeViewAt(index);
                                    //注意修改索引
                                    for (int i = 0; i < llPhotoList.getChildCount(); i++) {
                                        llPhotoList.getChildAt(i).setTag(i);
                                    }
                                }
                            }, new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 不用处理
                                }
                            });
                    return true;  //false可以响应点击事件,true不可以响应
                }
            });
        }

        if (mime.startsWith("http")) {
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);
            bitmapUtils.configDefaultLoadingImage(R.drawable.qh_no_photo);
            bitmapUtils.display(iv, mime);
            iv_mark.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage("file://" + mime, iv);
            iv_mark.setVisibility(View.INVISIBLE);
        }

        llPhotoList.addView(v, params);
    }

    /**
     * Opens a centred two-option popup, with labels and click handlers matched by list position.
     */
    protected void showImagePicker() {
        List<String> constructionTypesData = new ArrayList<>();
        constructionTypesData.add("相册");
        constructionTypesData.add("拍照");
        List<View.OnClickListener> listPoints = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // ACTION_PICK limited to images from external media; the result arrives as
                // TO_XIANGCE.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera only starts when external storage reports "mounted".
                if (Environment.getExternalStorageState().equals("mounted")) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                }
            }
        };
        listPoints.add(xiangce);
        listPoints.add(paizhao);
        // Popup width is 80% of the screen, e.g. 1080 px gives 864.
        int screenW = (int) (Util.getScreenWidth(context) * 0.8);
        BasePopWindow pw = new BasePopWindow(context, constructionTypesData,
                null, listPoints, 2, screenW, LinearLayout.LayoutParams.WRAP_CONTENT);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(activityLogDetail);
        // Dims the window to 0.7 alpha while the popup is open; the dismiss listener sets it back
        // to 1.
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(LogDetailActivity.this, 1f);
            }
        });
    }

}
