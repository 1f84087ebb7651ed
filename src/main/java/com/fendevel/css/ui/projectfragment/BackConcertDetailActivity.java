/*
 * Shows one coordination item fetched from the server (title, content, source unit and attached
 * images) and lets the user open a reply screen. onCreate reads coordination_id from the intent
 * and the token from preferences, then getData requests the item by id and setData fills the views
 * from the parsed bean. Each image becomes a thumbnail that opens a full-size viewer when tapped.
 * Coming back from the reply screen with result code 1 closes this screen as well.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.fendevel.css.qhjbean.CoordinationSingleBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退回协调件详情
 */
public class BackConcertDetailActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.edt_title)
    EditText edtTitle;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.btn_through)
    Button btnThrough;
    @BindView(R.id.tv_send_name)
    TextView tvSendName;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Taken from the intent and appended as a path segment of the request URL.
     */
    private String coordination_id;
    private String token;
    private CoordinationSingleBean coordinationSingleBean;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_back_concert_detail, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        // viewTop is shown only on API 21 and up, matching the transparent status bar set above.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must come before getData, which builds the URL and Authorization header from
        // the id and token it sets.
        fetchIntent();
        setListener();
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnThrough.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_through:
                reply();
                break;
        }
    }

    private void reply() {
        Intent intent = new Intent(this,ReplyCoordinationActivity.class);
        intent.putExtra("coordination_id",coordination_id);
        // Request code 1 pairs with onActivityResult, which closes this screen only when both
        // request and result codes are 1; a back press returns RESULT_CANCELED (0) and keeps it
        // open.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 1){
            finish();
        }
    }

    private void fetchIntent() {
        coordination_id = getIntent().getStringExtra("coordination_id");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void getData() {
        final String url = ConstantUtils.getCoordination + "/" + coordination_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // loadStart is shown before sending; every outcome below ends in loadSuccess or loadNonet.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing; a non-200 code or malformed JSON then calls
                // loadNonet to replace it.
                loadSuccess();
                Log.e("tag", "" + responseInfo.result.toString());
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // On "200" msg carries the CoordinationSingleBean JSON; otherwise it is error
                    // text appended to the toast.
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        coordinationSingleBean = JsonUtils.ToGson(msg, CoordinationSingleBean.class);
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
        CoordinationSingleBean.CoordinationBean coordination = coordinationSingleBean.coordination;
        //标题
        edtTitle.setText(coordination.title);
        //内容
        edtContent.setText(coordination.content);
        //来源
        tvSendName.setText("来  源：" + coordination.from_unit_name);

        //图片
        if(coordination.mimes!=null && coordination.mimes.size()>0){
            // Each mime entry is passed as an image URL, and one thumbnail is added per entry in
            // list order; a null or empty list adds none.
            for(int i = 0; i < coordination.mimes.size(); i++){
                addPicToList(coordination.mimes.get(i).mime);
            }
        }

    }

    private void addPicToList(final String mime) {
        // Inflated without a parent; the size comes from the LayoutParams passed to addView: 60 by
        // 85 dp with a 10 dp right margin, converted to pixels by Util.dip2px.
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // The same placeholder drawable is shown while loading and when loading fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);
        bitmapUtils.display(iv, mime);
        // The final parameter is captured, so each thumbnail opens its own URL in ShowBigImage
        // under the "url" extra.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        llPhotoList.addView(view, params);
    }
}
