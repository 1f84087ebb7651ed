/*
 * Collects a rejection reason and a count of unfinished items for one third-party patrol record
 * and posts them after a confirmation dialog. The record id and the total count come from the
 * launching intent, and the token is read from SpUtils once at start. reject() checks the inputs,
 * and the dialog's yes handler sends a POST with type "1". On errcode "200" the screen finishes
 * with result code 1; every other outcome only shows a toast and leaves the screen open so the
 * user can try again.
 */
package com.fendevel.css.ui.routinginspection;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检驳回
 */
public class PatrolRejectActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.edt_reason)
    EditText edtReason;
    @BindView(R.id.edt_score)
    EditText edtScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_reject)
    TextView tvReject;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;

    private String patrol_third_id;
    private String count;
    private String token;
    private String changeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_reject);
        ButterKnife.bind(this);
        // Both version checks test the same level, so viewTop is visible exactly on API 21 and
        // above, the versions where StatusBarUtil.setImgTransparent is called.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        // Shows the total from the intent next to the count field; a missing "count" extra shows
        // as "null".
        tvScore.setText("个(总数" + count + "个)");
    }

    private void fetchIntent() {
        patrol_third_id = getIntent().getStringExtra("patrol_third_id");
        count = getIntent().getStringExtra("count");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvReject.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_reject:
                reject();
                break;
        }
    }

    private void reject() {
        // Input is trimmed first, so a reason or count made only of spaces counts as empty.
        if (TextUtils.isEmpty(edtReason.getText().toString().trim())) {
            ToastUtils.shortgmsg(PatrolRejectActivity.this, "驳回理由不能为空！");
        } else if (TextUtils.isEmpty(edtScore.getText().toString().trim())) {
            ToastUtils.shortgmsg(PatrolRejectActivity.this, "未整改个数不能为空！");
        } else {
            // The validated text is kept in a field because the dialog callback sends it later as
            // the "unfinished" parameter.
            changeCount = edtScore.getText().toString().trim();
            int changeNum;
            int total;
            // If either number fails to parse, both fall back to 0, which the range check below
            // rejects. A missing "count" extra makes parseInt(null) throw, so every entry is
            // refused in that case.
            try {
                changeNum = Integer.parseInt(changeCount);
                total = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                changeNum = 0;
                total = 0;
            }
            // The count must lie in 1..total. With total 5, "0" and "6" are refused and "3" goes
            // on to the dialog.
            if(changeNum<=0||changeNum>total){
                ToastUtils.shortgmsg(context, "请输入正确个数！");
            }else {
                // The request is sent only from the "是" button's handler. The second listener is
                // empty, so choosing "否" sends nothing.
                Util.showDialog(context, "是否驳回?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ConstantUtils.rejectPatrolThird;
                        RequestParams params = new RequestParams();
                        params.addHeader("Authorization", token);
                        params.addBodyParameter("patrol_third_id", patrol_third_id);
                        params.addBodyParameter("type", "1");
                        params.addBodyParameter("unfinished", changeCount);
                        // The reason is read again, trimmed, at the moment the user confirms.
                        params.addBodyParameter("reject_content", edtReason.getText().toString().trim());
                        HttpUtils httpUtils = new HttpUtils();
                        // The progress dialog is dismissed first thing in both callbacks, so it
                        // closes on network failure, server error and parse error alike.
                        Dialog dialog = Util.createProgressDialog(context, "正在提交");
                        dialog.show();
                        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                dialog.dismiss();
                                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                dialog.dismiss();
                                Log.e("tag", "" + responseInfo.result.toString());
                                try {
                                    JSONObject json = new JSONObject(responseInfo.result);
                                    String errcode = json.getString("errcode");
                                    // msg is not used, but getString throws when it is missing,
                                    // and such a response then ends in the catch, which reports
                                    // the failure.
                                    json.getString("msg");
                                    // errcode is compared as the string "200"; any other value,
                                    // including other success-like codes, is reported as a failed
                                    // rejection.
                                    if (errcode.equals("200")) {
                                        ToastUtils.shortgmsg(context, "驳回成功");
                                        // Result code 1 with the unchanged launching intent tells
                                        // the caller the rejection was accepted.
                                        setResult(1, getIntent());
                                        finish();
                                    } else {
                                        ToastUtils.shortgmsg(context, "驳回失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.shortgmsg(context, "驳回失败");
                                }
                            }
                        });


                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

        }

    }
}
