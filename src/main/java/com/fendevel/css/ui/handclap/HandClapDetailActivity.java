/*
 * Shows one shot record fetched by its id and lets a permitted user accept or refuse it. onCreate
 * reads the id and stored token in fetchIntent, then getData sends an authorised GET whose JSON
 * msg becomes handClapDetailBean, and setData renders it. The refuse and use buttons set the
 * status field and call submit, which sends a PUT. On success submit calls getData again, so the
 * same screen redraws with the new status, and sets result code 1 for the caller. Images appear as
 * a horizontal strip of thumbnails that open full size when tapped.
 */
package com.fendevel.css.ui.handclap;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.HandClapDetailBean;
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

public class HandClapDetailActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.btn_refuse)
    Button btnRefuse;
    @BindView(R.id.btn_use)
    Button btnUse;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.iv_status)
    ImageView ivStatus;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.edt_money)
    EditText edtMoney;
    @BindView(R.id.ll_movie_list)
    LinearLayout llMovieList;
    @BindView(R.id.tv_tint)
    TextView tvTint;
    @BindView(R.id.view_top)
    View viewTop;

    /**
     * Id of the record to show, taken from the launching intent; it is the last path segment of
     * the detail URL and the inc_shoot_id body field in submit.
     */
    private String inc_shoot_id;
    /**
     * Decision picked by the last button press, 1 for use and 2 for refuse; submit reads it for
     * the status field and to decide whether the amount is sent.
     */
    private String status;
    /**
     * Stored login token, sent as the Authorization header of both requests.
     */
    private String token;
    /**
     * Latest parsed detail, replaced on each successful getData and read only by setData.
     */
    private HandClapDetailBean handClapDetailBean;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_hand_clap_detail, R.id.ll_top, R.id.rl_content);
        ButterKnife.bind(this);
        // The marker view under the top bar is shown only on the API levels where the status bar
        // is made transparent, and hidden on older ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must run before getData because the request URL and header are built from
        // inc_shoot_id and token.
        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        inc_shoot_id = getIntent().getStringExtra("inc_shoot_id");
        token = SpUtils.getInstance(context).get("token", null);
        userId = SpUtils.getInstance(context).get("user_id", null);
    }

    /**
     * An errcode of "200" parses msg into the bean and fills the views. Any other errcode shows
     * the no-network state with the server message. A body that is not JSON shows the no-network
     * state too.
     */
    private void getData() {
        String url = ConstantUtils.getIncShootDatails + "/" + inc_shoot_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The success state is shown before parsing; the error branches below switch it
                // back to the no-network state.
                loadSuccess();
                Log.e("tag", responseInfo.result.toString() + "");
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errCode.equals("200")) {
                        handClapDetailBean = JsonUtils.ToGson(msg, HandClapDetailBean.class);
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

    private void setData() {
        // The formatted insert_time is cut to its first 16 characters before display.
        tvTime.setText(TimeTools.parseTimeYMDHM(handClapDetailBean.insert_time).substring(0, 16));
        tvContent.setText(handClapDetailBean.title);
        // Read again on every render; it decides whether the action bar appears for an unhandled
        // record.
        String userTypeId = SpUtils.getInstance(this).getString("user_type_id", "");
        /**
         * 0.未处理 1.已采用 2.已拒绝
         */
        if ("0".equals(handClapDetailBean.status)) {

            Log.e("TAG", "" + userTypeId);
            // Only a stored user_type_id starting with 191 gets the action buttons and an editable
            // amount; for example 191 or 19105 qualify, while 19 does not.
            if (userTypeId.startsWith("191")) {
                llBottom.setVisibility(View.VISIBLE);
                edtMoney.setFocusable(true);
                edtMoney.setEnabled(true);
            } else {
                llBottom.setVisibility(View.GONE);
                edtMoney.setFocusable(false);
                edtMoney.setEnabled(false);
            }
            ivStatus.setBackgroundResource(R.drawable.qh_hand_no_handle);
        }
        // An accepted record shows the amount from sum in a field the user cannot edit.
        if ("1".equals(handClapDetailBean.status)) {
            llBottom.setVisibility(View.GONE);
            ivStatus.setBackgroundResource(R.drawable.qh_hand_use);
            edtMoney.setText(handClapDetailBean.sum);
            edtMoney.setFocusable(false);
            edtMoney.setEnabled(false);
        }
        // A refused record gets the refused icon, no action bar and a locked amount field.
        if ("2".equals(handClapDetailBean.status)) {
            llBottom.setVisibility(View.GONE);
            edtMoney.setFocusable(false);
            edtMoney.setEnabled(false);
            ivStatus.setBackgroundResource(R.drawable.qh_hand_refuse);
        }
        tvName.setText(handClapDetailBean.create_user_name);
        //多图显示，重新加载时先清空已有图片
        llMovieList.removeAllViews();
        // One thumbnail per entry in mimes, in the order the server sent them.
        for (int i = 0; i < handClapDetailBean.mimes.size(); i++) {
            addPicToList(handClapDetailBean.mimes.get(i).mime);
        }
    }


    /**
     * 添加图片到图片列表中，点击查看大图
     */
    private void addPicToList(final String mime) {
        // Inflated with a null parent, so the layout params set below decide its size when it is
        // added to the strip.
        View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Each thumbnail is 60 by 85 dp with a 10 dp gap on its right, converted to pixels for the
        // current screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        //Glide加载网络图片
        Glide.with(this).load(Uri.parse(mime)).centerCrop().placeholder(R.drawable.qh_image_photo)
                .error(R.drawable.qh_image_photo).into(iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowBigImage.class);
                // The tap passes the same URL string Glide loaded, under the key url.
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });

        //添加到指定容器里面
        llMovieList.addView(view, params);
    }


    private void setListener() {
        // All three clicks go to onClick below, which dispatches by view id.
        rlBack.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        btnUse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_refuse:
                // Refusing and accepting share submit and differ only in the status value they set
                // first.
                status = "2";
                submit();
                break;
            case R.id.btn_use:
                status = "1";
                submit();
                break;
        }

    }

    private void submit() {
        String url = ConstantUtils.confirmIncShoot;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The record id and status always go in the body; sum is added only for an accept.
        params.addBodyParameter("inc_shoot_id", inc_shoot_id);
        // Worked cases for an accept: 50 is sent as sum; 0 or -3 parse but are left out, and the
        // request still goes ahead without sum; 12.5, abc or a number past the int range throw,
        // show a toast and return before any request. An empty field or a refuse never sends sum.
        if ("1".equals(status) && !TextUtils.isEmpty(edtMoney.getText().toString().trim())) {
            String sum = edtMoney.getText().toString().trim();
            try {
                if (Integer.parseInt(sum) > 0) {
                    params.addBodyParameter("sum", sum);
                }
            } catch (NumberFormatException e) {
                ToastUtils.shortgmsg(context, "请输入正确的金额");
                return;
            }
        }
        params.addBodyParameter("status", status);
        // Both callbacks dismiss this progress dialog once the request ends.
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e("tag", responseInfo.result.toString() + "");
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errCode.equals("200")) {
                        ToastUtils.shortgmsg(context, "提交成功");
                        // Reloading runs setData again, so the status icon and action bar show the
                        // new state; result code 1 with the launching intent tells the caller the
                        // record changed.
                        getData();
                        setResult(1, getIntent());
                    } else {
                        ToastUtils.shortgmsg(context, "提交失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "提交失败");
                }
            }
        });
    }
}
