/*
 * Shows a single log entry fetched by its id. fetchIntent reads the id and the date parts from the
 * launching Intent and reads the saved token; getData then sends an authorized GET. When the
 * reply's errcode is "200", the "msg" payload is parsed into journalBean and setData fills the
 * weather, the content and one thumbnail per image entry. Tapping a thumbnail opens ShowBigImage
 * for that image's URL. The date label is built only from the Intent extras, so it never waits for
 * the response.
 */
package com.fendevel.css.ui.inspectionlog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.JournalBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLogDetailActivity extends BaseActivity {

    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_weather)
    TextView tvWeather;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.view_top)
    View viewTop;

    /**
     * Appended as the last path segment of the detail URL in getData.
     */
    private String user_log_id;
    private String project_group_id;
    private String year;
    private String month;
    private String day;
    private String token;
    private JournalBean journalBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_other_log_detail,R.id.ll_top,R.id.ll_content);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent and the view_top spacer is shown
        // in its place; on older versions the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Must run before getData, because the request URL and the Authorization header come from
        // user_log_id and token.
        fetchIntent();
        setListener();
        getData();
        // Plain string concatenation, so a missing extra appears as the text "null" in the label.
        tvTime.setText("日志日期：" + year + "年" + month + "月" + day + "日");
    }

    private void fetchIntent() {
        user_log_id = getIntent().getStringExtra("user_log_id");
        project_group_id = getIntent().getStringExtra("project_group_id");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        day = getIntent().getStringExtra("day");
        // Stays null when no token has been stored, since null is the default passed here.
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        // For example, a user_log_id of "17" requests the base detail path followed by "/17".
        String url = ConstantUtils.getPatrolLogDetails + "/" + user_log_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                // On a network failure the screen switches to its no-network state and no fields
                // are filled.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                Log.e("tag", "" + arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    // errcode is compared as text. msg carries the JSON payload on success and the
                    // error text otherwise.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        journalBean = JsonUtils.ToGson(msg, JournalBean.class);
                        setData();
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    private void setData() {
        // Empty or null weather clears the field rather than keeping any earlier text.
        if(TextUtils.isEmpty(journalBean.log_weather)){
            tvWeather.setText("");
        }else {
            tvWeather.setText(journalBean.log_weather);

        }
        edtContent.setText(journalBean.log_content);
        // Thumbnails are appended in the order of the mimes list.
        for (int i = 0; i < journalBean.mimes.size(); i++) {
            addPic(journalBean.mimes.get(i).mime);
        }

    }


    /**
     * mime is used as an image URL, both for BitmapUtils.display and for the "url" extra of the
     * viewer. Each thumbnail is 60dp square with a 10dp right margin.
     */
    private void addPic(String mime) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view
                .findViewById(R.id.iv_is_upload_sign);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60f), Util.dip2px(context, 60f));
        params.rightMargin = Util.dip2px(context, 10f);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);
        bitmapUtils.display(iv, mime);

        iv_mark.setVisibility(View.INVISIBLE);
        // The tag is the child count taken before addView, so it equals this thumbnail's index: 0
        // for the first, 1 for the second.
        view.setTag(llPhotoList.getChildCount());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_no_photo);
        bitmapUtils.display(iv, mime);
        iv_mark.setVisibility(View.VISIBLE);
        // The 60dp size and the margin take effect here, when the thumbnail is attached to the
        // row.
        llPhotoList.addView(view, params);
    }


}
