/*
 * Loads one coordination item by the id passed in the intent and shows it read-only: title,
 * content, target company, attachment thumbnails and, when the item has been answered, the reply
 * with its own photos. onCreate sets up the layout and status bar and reads the id and token.
 * getData then sends an authorized GET; a 200 reply is parsed into CoordinationSingleBean and
 * handed to setData, which fills the views. Failures at each stage show a toast and call
 * loadNonet.
 */
package com.fendevel.css.ui.coordinationmanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.fendevel.css.qhjbean.CoordinationSingleBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/** item：协调单详情  **/
public class CoordinationDetailActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_send_name)
    TextView tvSendName;
    @BindView(R.id.edt_title)
    EditText edtTitle;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.ll_content)
    LinearLayout llContent;

    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.ll_reply)
    LinearLayout llReply;
    @BindView(R.id.tv_reply_name)
    TextView tvReplyName;
    @BindView(R.id.tv_reply_time)
    TextView tvReplyTime;
    @BindView(R.id.tv_reply_content)
    TextView tvReplyContent;
    @BindView(R.id.ll_reply_photo)
    LinearLayout llReplyPhoto;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;

    /**
     * Read from the intent extra coordination_id and appended to the request URL.
     */
    private String coordination_id;
    private String token;
    /**
     * Set only by a successful getData and read by setData.
     */
    private CoordinationSingleBean coordinationSingleBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is installed through setViewLoad, together with the top bar and content ids,
        // and binding runs after it.
        setViewLoad(R.layout.activity_coordination_detail, R.id.ll_top, R.id.ll_content);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        // getData runs after fetchIntent because it needs coordination_id and token.
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled here; every click is passed to BaseActivity first
        // through super.onClick.
        switch (v.getId()) {
            case R.id.rl_back:
                this.finish();
                break;

        }
    }

    private void fetchIntent() {
        coordination_id = getIntent().getStringExtra("coordination_id");
        token = SpUtils.getInstance(context).get("token", null);
    }


    private void getData() {
        // The id is a path segment, e.g. id 42 gives getCoordination followed by /42; a missing
        // extra puts the text null in the URL.
        String url = ConstantUtils.getCoordination + "/" + coordination_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // loadStart is called before sending; each outcome later calls loadSuccess, loadNonet or
        // both.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // loadSuccess runs on any HTTP reply, even an error body; the non-200 and
                // parse-failure branches then call loadNonet.
                loadSuccess();
                Log.e("tag", "" + arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // For errcode 200 the msg field carries the item as JSON, which
                        // JsonUtils.ToGson maps onto CoordinationSingleBean.
                        coordinationSingleBean = JsonUtils.ToGson(msg, CoordinationSingleBean.class);
                        setData();
                    } else {
                        loadNonet();
                        // For other codes, msg is shown after the failure text.
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    private void setData() {
        CoordinationSingleBean.CoordinationBean coordination = coordinationSingleBean.coordination;
        edtTitle.setText(coordination.title);
        edtContent.setText(coordination.content);
        tvSendName.setText("发送给：" + coordination.to_unit_name);
        // Null or empty attachment lists add no thumbnails.
        if (coordination.mimes != null && coordination.mimes.size() > 0) {
            for (int i = 0; i < coordination.mimes.size(); i++) {
                addPicToList(coordination.mimes.get(i).mime);
            }
        }
        // Status 1 marks an answered item; any other value, including null, hides the reply
        // section.
        if ("1".equals(coordination.status)) {
            llReply.setVisibility(View.VISIBLE);
            tvReplyName.setText(coordination.reply_user_name + " 回复内容");
            // Keeps the first 11 characters of the formatted reply time, so parseTime must return
            // at least that many characters or substring throws.
            tvReplyTime.setText("回复时间 " + TimeTools.parseTime(coordination.reply_time).substring(0, 11));
            tvReplyContent.setText(coordination.reply_content);
            if (coordination.replyMimes != null && coordination.replyMimes.size() > 0) {
                for (int i = 0; i < coordination.replyMimes.size(); i++) {
                    addReplyToList(coordination.replyMimes.get(i).mime);
                }
            }
        } else {
            llReply.setVisibility(View.GONE);
        }

    }

    /**  显示图片
     **/
    private void addPicToList(final String mime) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Same sizing as the reply thumbnails: 60 by 85 dp with a 10 dp right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);

        // A new BitmapUtils is made for each image, with the same placeholder while loading and
        // after a failed load; mime is used as the image address.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);

        bitmapUtils.display(iv, mime);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-size viewer receives the same mime string under the extra url.
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });

        llPhotoList.addView(view, params);

    }

    /**  显示回复图片
     **/
    private void addReplyToList(final String mime) {
        // Builds the same kind of thumbnail as addPicToList, but adds it to llReplyPhoto instead
        // of llPhotoList.
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.qh_image_photo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_image_photo);

        bitmapUtils.display(iv, mime);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });

        llReplyPhoto.addView(view, params);

    }

}
