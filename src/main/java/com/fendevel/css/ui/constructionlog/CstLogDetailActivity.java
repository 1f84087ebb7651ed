/*
 * Shows one construction log for a date, either loading an existing entry read-only or letting the
 * user write a new one with weather text and photos. onCreate reads the intent extras and then
 * takes one of two paths, chosen by whether user_log_id is set. The detail path fetches the log
 * with getData and renders it through setData. The new-log path pads the date, fetches the day's
 * weather, and lets submit post a multipart request. Picked images arrive in onActivityResult, are
 * recorded in photoPaths and allPhotoPaths, and are drawn as thumbnails by addPic, whose
 * long-click delete removes them again from those lists and from llPhotoList.
 */
package com.fendevel.css.ui.constructionlog;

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
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.CstJournalDetailBean;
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

public class CstLogDetailActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.activity_log_detail)
    LinearLayout activityLogDetail;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.tv_weather)
    TextView tvWeather;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_get_weather)
    TextView tvGetWeather;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * 从相册中获取图片
     */
    private static final int TO_XIANGCE =0;
    /**
     * 从照相机中获取图片
     */
    private static final int TO_ZHAOXIANGJI =1;
    /**
     * 从图片选择界面获取图片
     */
    private static final int PICK_PHOTO = 4;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;

    /**
     * year, month and day come from the intent as strings. getWeather may rewrite month and day
     * with a leading zero, and submit sends whatever form they hold at that moment.
     */
    private String year;
    private String month;
    private String day;
    /**
     * A non-empty user_log_id selects the read-only detail mode; an empty or absent one selects
     * new-log mode.
     */
    private String user_log_id;
    /**
     * Set only by a successful getData. While it is still null, addPic gives each thumbnail the
     * long-click delete action.
     */
    private CstJournalDetailBean journalBean;
    //项目id
    private String project_group_id;
    /**
     * Local paths of images added on this screen; submit and update turn exactly these paths into
     * upload files.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Every displayed image, including the server URLs added by setData; long-click deletion looks
     * here to record the removed entry in deleteFiles.
     */
    private List<String> allPhotoPaths = new ArrayList<>();
    private String manager;
    private String token;
    /**
     * Cleared and rebuilt from photoPaths right before each request, so pressing submit again does
     * not send the same files twice.
     */
    private List<File> addFiles = new ArrayList<>();
    /**
     * Created lazily by the first submit and reused by later ones. onDestroy stops it.
     */
    private RequestQueue submitQueue;
    /**
     * Entries removed by long-click, each with its server id (empty for local images) and path;
     * update converts them into the delFiles field.
     */
    private List<JournalBean.PhotoFile> deleteFiles = new ArrayList<>();
    /**
     * update appends one map per deleteFiles entry, in the key form the server receives, and sends
     * the whole list as JSON.
     */
    private List<Map<String, String>> deleteList = new ArrayList<>();

    /**
     * fetchIntent must run before the mode test and the date label, because both read the fields
     * it fills. In new-log mode getWeather pads month and day before the label is set, so a month
     * of "3" shows as "03". Detail mode shows the values exactly as passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewLoad(R.layout.activity_cst_log_detail, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);
        // viewTop is shown only on API 21 and later, the same condition under which the status bar
        // is made transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        // In detail mode the log loads asynchronously, and both the weather button and the submit
        // button are hidden because nothing can be changed.
        if (!TextUtils.isEmpty(user_log_id)) {
            getData();
            tvGetWeather.setVisibility(View.GONE);
            tvYes.setVisibility(View.GONE);
        } else {
            // New-log mode fetches the weather at once. The weather button stays visible so the
            // user can fetch again after a failure; a successful fetch hides it.
            getWeather();
            tvYes.setText("提交");
            tvYes.setVisibility(View.VISIBLE);
            tvGetWeather.setVisibility(View.VISIBLE);

        }
        tvTime.setText("日志日期：" + year + "年" + month
                + "月" + day + "日");

    }

    @Override
    protected void onDestroy() {
        // submitQueue is still null if submit never ran. Stopping it keeps queued submissions from
        // being dispatched after the activity is gone.
        if (submitQueue != null) {
            submitQueue.stop();
        }
        super.onDestroy();
    }

    //获取传递的值
    private void fetchIntent() {
        // A missing extra comes back as null. In new-log mode month and day must hold numeric
        // text, because getWeather parses them.
        user_log_id = getIntent().getStringExtra("user_log_id");
        project_group_id = getIntent().getStringExtra("project_group_id");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        day = getIntent().getStringExtra("day");
        manager = getIntent().getStringExtra("manager");
        // The token is read once here; submit and update read it again just before they build
        // their requests.
        token = SpUtils.getInstance(context).get("token", null);

    }

    //设置点击监听事件
    private void setListener() {
        rlBack.setOnClickListener(this);
        tvYes.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivContent.setOnClickListener(this);
        tvGetWeather.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Opens the picker with the camera entry shown, select mode 1 and a limit of 9 images.
            // The result comes back under PICK_PHOTO and is handled in onActivityResult.
            case R.id.iv_take_photo:
                //打开图片选择界面
                Intent intent = new Intent(CstLogDetailActivity.this, PhotoPickerActivity.class);
                boolean isShowCamera = true;
                int selectedMode = 1;
                //最大选择图片数目
                int maxNum = 9;
                intent.putExtra("is_show_camera", isShowCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            // In detail mode this button is hidden, and a press would only show a toast; new logs
            // go to submit.
            case R.id.tv_yes:
                if (!TextUtils.isEmpty(user_log_id)) {
                    ToastUtils.shortgmsg(context, "暂时无法修改");

                } else {
                    //新建日志提交
                    submit();
                }

                break;
            case R.id.tv_get_weather:
                //点击获取当天天气
                getWeather();
                break;
            default:
                break;
        }
    }

    //修改
    private void update() {

        // Blank or whitespace-only content stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "日志内容不能为空！");

        } else {
            token = SpUtils.getInstance(context).get("token", null);
            Map<String, String> mParams = new HashMap<String, String>();
            //设置要提交的text文本
            mParams.put("log_content", edtContent.getText().toString().trim());
            // Needs journalBean, which getData loads; the log id is taken from it, not from the
            // intent.
            mParams.put("user_log_id", journalBean.log.user_log_id);
            // Each pending deletion becomes a map of user_log_mime_id and mime. Gson then
            // serialises the list as a JSON array string, so one removed image gives an array
            // holding one object with both keys.
            for (int i = 0; i < deleteFiles.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("user_log_mime_id",deleteFiles.get(i).user_log_mime_id);
                map.put("mime",deleteFiles.get(i).mime);
                deleteList.add(map);
            }
            Gson gson = new Gson();
            String  taskId = gson.toJson(deleteList );
            mParams.put("delFiles", taskId);
            addFiles.clear();
            for (int i = 0; i < photoPaths.size(); i++) {
                addFiles.add(new File(photoPaths.get(i)));
            }
            final Dialog dialog = Util.createProgressDialog(context, "正在提交");
            dialog.show();
            // Unlike submit, each call builds its own queue and stops it in both the error
            // callback and the success callback.
            final RequestQueue mQueue = Volley.newRequestQueue(context);
            // The files are sent under the multipart name addFiles together with the text fields
            // in mParams. The getHeaders override adds the token when Volley builds the request.
            MultipartRequest multipartRequest = new MultipartRequest(
                    ConstantUtils.updateUserLog, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    dialog.dismiss();
                    mQueue.stop();
                }
            }, new Response.Listener() {
                public void onResponse(Object response) {
                    Log.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        String errcode = obj.getString("errcode");
                        obj.getString("msg");
                        // Only the string "200" counts as success. A body that cannot be parsed
                        // falls into the catch and shows the failure toast.
                        if ("200".equals(errcode)) {
                            ToastUtils.imgmsg(context, "新建成功", true);
                            setResult(1,getIntent());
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            mQueue.add(multipartRequest);

        }
    }

    //新建
    private void submit() {
        // Same content check as update: empty trimmed text shows a toast and sends nothing.
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "日志内容不能为空！");

        } else {
            token = SpUtils.getInstance(context).get("token", null);
            Map<String, String> mParams = new HashMap<String, String>();
            //设置要提交的text文本
            mParams.put("log_content", edtContent.getText().toString().trim());
            mParams.put("project_group_id", project_group_id);
            // An empty weather label, for example after a failed fetch or a reply without weather,
            // is replaced by a fixed placeholder text, so log_weather is never sent empty.
            if (TextUtils.isEmpty(tvWeather.getText().toString().trim())) {
                mParams.put("log_weather", "暂无天气信息");
            } else {
                mParams.put("log_weather", "" + tvWeather.getText().toString().trim());
            }
            // The date parts are sent as they stand after getWeather's padding, so a month of "3"
            // is sent as "03".
            mParams.put("year", year);
            mParams.put("month", month);
            mParams.put("day", day);
            addFiles.clear();
            for (int i = 0; i < photoPaths.size(); i++) {
                addFiles.add(new File(photoPaths.get(i)));
            }
            final Dialog dialog = Util.createProgressDialog(context, "正在提交");
            dialog.show();
            // The first submit creates the queue; later presses reuse it and add to the same
            // queue.
            if (submitQueue == null) {
                submitQueue = Volley.newRequestQueue(context);
            }
            RequestQueue mQueue = submitQueue;
            // Files go under the multipart name "files". Neither callback stops the queue, because
            // the queue is shared across submits and is stopped in onDestroy.
            MultipartRequest multipartRequest = new MultipartRequest(
                    ConstantUtils.addUserLog, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    dialog.dismiss();
                }
            }, new Response.Listener() {
                public void onResponse(Object response) {
                    Log.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    try {
                        // Only the string "200" in errcode counts as success. A body that is not
                        // JSON, or lacks errcode or msg, is reported as a failure.
                        JSONObject obj = new JSONObject(response.toString());
                        String errcode = obj.getString("errcode");
                        obj.getString("msg");
                        if ("200".equals(errcode)) {
                            ToastUtils.imgmsg(context, "新建成功", true);
                            // Result code 1 is set only on this path, so the caller receives it
                            // only after a reply with errcode 200.
                            setResult(1,getIntent());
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
                    // getHeaders runs when Volley prepares the request, so it sends the token as
                    // last read from preferences at the start of submit.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            mQueue.add(multipartRequest);

        }
    }

    /**
     * Fetches the detail by appending user_log_id to the detail URL. A network failure, a non-200
     * errcode and unparsable JSON each end in loadNonet together with a toast.
     */
    private void getData() {
        String urlString = ConstantUtils.getUserLogDetail + "/" + user_log_id;
        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);
        HttpUtils utils = new HttpUtils();
        loadStart();
        utils.send(HttpRequest.HttpMethod.GET, urlString, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
                // loadSuccess is called before the body is checked, so a bad body switches the
                // state again to loadNonet below.
                loadSuccess();
                Log.e("tag", res.result.toString() + "");
                try {
                    JSONObject obj = new JSONObject(res.result);
                    String errcode = obj.getString("errcode");
                    String msg = obj.getString("msg");

                    if (errcode.equals("200")) {
                        // msg carries the payload; it is read as a string and mapped by
                        // JsonUtils.ToGson onto CstJournalDetailBean. setData reads
                        // journalBean.log, so it may only run after this assignment.
                        journalBean = JsonUtils.ToGson(msg, CstJournalDetailBean.class);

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

    //根据日期获取当天天气
    private void getWeather() {
        // Pads month and day in place, so later uses of these fields (the date label, submit) see
        // the padded form. Month "3" and day "15" become "03" and "15", giving the date
        // year+"0315". Both must be numeric strings, or parseInt throws. Already padded values are
        // left alone, so a second fetch does not turn "03" into "003".
        if (Integer.parseInt(month) < 10 && month.length() < 2) {
            // A single-digit month or day read from the intent is prefixed with "0" in place.
            month = "0" + month;
        }
        if (Integer.parseInt(day) < 10 && day.length() < 2) {
            day = "0" + day;
        }
        String date = year + month + day;
        // The URL ends with project_group_id and the joined date, for example year + "03" + "15"
        // for month 3 and day 15.
        String urlString = ConstantUtils.getWeatherOfDay + "/" + project_group_id + "/" + date;
        RequestParams params = new RequestParams();

        params.addHeader("Authorization", token);
        HttpUtils utils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "获取天气状况");
        dialog.show();
        utils.send(HttpRequest.HttpMethod.GET, urlString, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
                Log.e("tag", res.result.toString() + "");
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(res.result);
                    String errcode = obj.getString("errcode");
                    String msg = obj.getString("msg");

                    if (errcode.equals("200")) {
                        WeatherLogBean weatherLogBean = JsonUtils.ToGson(msg, WeatherLogBean.class);
                        // On a 200 reply the fetch button is hidden even when no weather came
                        // back; the label is set only when weather is present.
                        tvGetWeather.setVisibility(View.GONE);
                        if (weatherLogBean.weather != null) {
                            //说明有天气信息
                            Log.e("TAG", weatherLogBean.weather.content.result.today.toString() + "");
                            // The label joins weather, wind and temperature with no separator.
                            // submit later sends this text as log_weather.
                            tvWeather.setText(weatherLogBean.weather.content.result.today.weather + weatherLogBean.weather.content.result.today.wind + weatherLogBean.weather.content.result.today.temperature);
                        }


                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The dialog was already closed above, so
                    // the user sees no further feedback.
                    e.printStackTrace();

                }
            }
        });
    }

    //从各面获取图片数据回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are used only when the picker returned RESULT_OK with data; a cancelled pick
        // leaves every list unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    String xiangce = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(xiangce);
                    // A path whose file does not exist is refused with a toast and is not added to
                    // either list.
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string
                                .current_xiangce_file_wuxiao));
                    } else {
                        // Local images go into both lists and get an empty id, since they have no
                        // server record.
                        allPhotoPaths.add(xiangce);
                        photoPaths.add(xiangce);
                        addPic(xiangce, "");

                    }
                    break;
                case TO_ZHAOXIANGJI:

                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT)
                            .show();
                    // Unlike the album case, this path is recorded without checking that the file
                    // exists.
                    String zhaoxiangji = AlbumUtils.getPhoto(data, context);
                    allPhotoPaths.add(zhaoxiangji);
                    photoPaths.add(zhaoxiangji);
                    addPic(zhaoxiangji, "");

                    break;
                case PICK_PHOTO:
                    // All selected paths are added to both lists, and then one thumbnail is drawn
                    // for each, in selection order.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    allPhotoPaths.addAll(mSelectPath);
                    photoPaths.addAll(mSelectPath);

                    for (int i = 0; i < mSelectPath.size(); i++) {
                        addPic(mSelectPath.get(i), "");
                    }
                    break;
            }

        }
    }


    //填入数据
    private void setData() {
        // An empty stored weather clears the label instead of keeping any earlier text.
        if (TextUtils.isEmpty(journalBean.log.log_weather)) {
            tvWeather.setText("");
        } else {
            tvWeather.setText(journalBean.log.log_weather);
        }

        edtContent.setText(journalBean.log.log_content);
        // In detail mode editing is turned off and the photo and submit controls are hidden, so
        // the screen is read-only.
        if (!TextUtils.isEmpty(user_log_id)) {
            edtContent.setFocusable(false);
            edtContent.setEnabled(false);
            ivContent.setVisibility(View.GONE);
            ivTakePhoto.setVisibility(View.GONE);
            tvYes.setVisibility(View.GONE);
        } else {
            ivTakePhoto.setVisibility(View.VISIBLE);
            tvYes.setVisibility(View.VISIBLE);
        }

        // Server images go only into allPhotoPaths, not photoPaths, so they are shown but never
        // uploaded again. Each keeps its user_log_mime_id in case it is deleted.
        for (int i = 0; i < journalBean.log.files.size(); i++) {
            allPhotoPaths.add(journalBean.log.files.get(i).mime);
            addPic(journalBean.log.files.get(i).mime, journalBean.log.files.get(i).user_log_mime_id);
        }

    }

    //添加一张
    private void addPic(final String mime, final String id) {
        // Builds one thumbnail, sized 60 dp square with a 10 dp right gap, and appends it to the
        // end of llPhotoList.
        final View view = LayoutInflater.from(this).inflate(
                R.layout.item_task_upload, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60), Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);  //自适应占满iv

        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);

        // This first load happens for every path; the branch below loads the image again according
        // to its source.
        bitmapUtils.display(iv, mime);

        iv_mark.setVisibility(View.INVISIBLE);
        // The tag is the child count before adding, which is the index this view will take.
        // Deletion passes it to removeViewAt; with two thumbnails already shown, the new one gets
        // tag 2.
        view.setTag(llPhotoList.getChildCount());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);

            }
        });
        // Long-click delete is attached only while journalBean is null, that is, before any detail
        // was loaded, so images of a loaded log cannot be removed this way.
        if (journalBean == null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    Util.showDialog(context, "是否删除?", "是", "否",
                            new DialogButtonOnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Removes only the first matching local path, so if the same
                                    // image was picked twice, one copy stays queued for upload.
                                    for (int i = 0; i < photoPaths
                                            .size(); i++) {
                                        if (photoPaths.get(i).equals(mime)) {
                                            photoPaths.remove(i);
                                            break;
                                        }

                                    }
                                    // This loop does not stop at a match. Each entry it removes is
                                    // recorded in deleteFiles with this thumbnail's id and path.
                                    for (int i = 0; i < allPhotoPaths
                                            .size(); i++) {
                                        if (allPhotoPaths.get(i).equals(mime)) {
                                            allPhotoPaths.remove(i);
                                            //将删除的数据缓存起来
                                            JournalBean.PhotoFile photoFile = new JournalBean.PhotoFile();
                                            photoFile.user_log_mime_id = id;
                                            photoFile.mime = mime;

                                            deleteFiles.add(photoFile);
                                        }

                                    }

                                    // After removeViewAt the later views shift left, so the tags
                                    // are renumbered to their new positions. Deleting tag 1 out of
                                    // tags 0, 1 and 2 leaves two views, and the old tag 2 becomes
                                    // 1.
                                    int location = (int) view.getTag();
                                    llPhotoList.removeViewAt(location);
                                    for (int i = 0; i < llPhotoList
                                            .getChildCount(); i++) {
                                        llPhotoList.getChildAt(i).setTag(
                                                i);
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
        if (mime.startsWith("http")) {
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);// 加载失败默认图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.qh_no_photo);
            bitmapUtils.display(iv, mime);
            iv_mark.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage("file://" + mime, iv);

            iv_mark.setVisibility(View.INVISIBLE);
        }
        llPhotoList.addView(view, params);
    }

    //显示图片选择弹框
    protected void showImagePicker() {
        // The popup matches labels to listeners by list position: the first entry is the album,
        // the second is the camera.
        List<String> names = new ArrayList<String>();
        names.add("相册");
        names.add("拍照");
        // 添加控件事件
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one image from external media; the result comes back under TO_XIANGCE.
                Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
                albumIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(albumIntent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only when external storage is mounted; otherwise a toast is
                // shown. Its result comes back under TO_ZHAOXIANGJI.
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    Intent paizhaoIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(paizhaoIntent,
                            TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                }
            }
        };

        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The width is 80% of the screen, truncated to whole pixels, so a 1080 px screen gives
        // 864. The height wraps its content.
        int x = (int) (Util.getScreenWidth(context) * 0.8);
        int y = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null,
                listenerList, 2, x, y);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(activityLogDetail);
        // The screen is dimmed to 0.7 while the popup shows, and the dismiss listener below
        // restores it to 1.
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(CstLogDetailActivity.this, 1f);
            }
        });
    }


}
