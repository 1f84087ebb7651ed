/*
 * Resets an account password. The user first requests an SMS code through SMSSDK, then submits
 * phone, code and new password to the reset endpoint. initSMSSDK runs in onCreate before any click
 * can happen: it registers the callback that forwards SMS events into handler, and it creates the
 * TimeCount used by the send button. handler and TimeCount share the send button's state, so a
 * failed send stops the countdown and restores the button. After a successful reset, the saved
 * password is updated if the phone matches the stored login id.
 */
package com.fendevel.css.ui.register;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MD5Utils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码/修改密码: 手机号 + 短信验证码 + 新密码
 */
public class ForgotPasswordActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private EditText edt_phone;
    private EditText edt_code;
    private Button btn_send_code;
    private EditText edt_password;
    private EditText edt_confirm_password;
    private Button btn_submit;
    private TimeCount time;

    private String appKey = "YOUR_SMSSDK_APP_KEY";
    private String appSecret = "YOUR_SMSSDK_APP_SECRET";

    /**
     * SMS events arrive here as Messages and are handled on the thread that created this Handler.
     * The activity is constructed on the main thread, so toasts and button changes are allowed
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg2 carries the SDK result and arg1 the event, as packed in afterEvent.
            if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
                if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any result other than complete counts as a failure, whatever the event.
                ToastUtils.shortgmsg(context, "验证码发送失败");
                time.cancel();
                // cancel() does not invoke onFinish, so it is called directly to re-enable the
                // button and show the resend label.
                time.onFinish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initSMSSDK();
        bindViews();
        setListener();
    }

    /*短信验证码初始化*/
    private void initSMSSDK() {
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // The callback's values are copied into a Message, so the UI work runs in handler
                // rather than in this callback.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调
        // A 60-second countdown ticking every second. It is created here so that onClick, handler
        // and onDestroy can all use it.
        time = new TimeCount(60000, 1000);
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_code = (EditText) findViewById(R.id.edt_code);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_send_code:
                // Only emptiness is checked here; the number is sent as typed.
                if (!TextUtils.isEmpty(edt_phone.getText().toString())) {
                    // The country code 86 is fixed here and matches the zone sent with the reset
                    // request.
                    SMSSDK.getVerificationCode("86", edt_phone.getText().toString());
                    // The countdown starts at once, before the SDK reports anything; a failure
                    // callback undoes it.
                    time.start();
                } else {
                    ToastUtils.shortgmsg(this, "电话号码不能为空");
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        final String phone = edt_phone.getText().toString().trim();
        String phone_code = edt_code.getText().toString().trim();
        final String password = edt_password.getText().toString().trim();
        String confirm_password = edt_confirm_password.getText().toString().trim();
        // Checks run in order and stop at the first failure, so each tap shows at most one toast.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.shortgmsg(this, "手机号不能为空！");
        } else if (TextUtils.isEmpty(phone_code)) {
            ToastUtils.shortgmsg(this, "验证码不能为空！");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.shortgmsg(this, "密码不能为空！");
        } else if (!password.equals(confirm_password)) {
            ToastUtils.shortgmsg(this, "两次密码输入不一致，请重新输入！");
        } else {
            // The progress dialog is dismissed in both callbacks.
            final Dialog progress = Util.createProgressDialog(context, "正在提交信息中...");
            progress.show();
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("phone_code", phone_code);
            params.addBodyParameter("zone", "86");
            try {
                // The server receives only the MD5Utils.encode result. The plain value stays in
                // password for the local save below.
                params.addBodyParameter("password", MD5Utils.encode(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent as a PUT with form body parameters.
            httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.resetPassword, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    progress.dismiss();
                    ToastUtils.shortgmsg(ForgotPasswordActivity.this, "请检查网络状态!");
                    Log.e("TAG", error + "-----" + msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progress.dismiss();
                    try {
                        Log.e("tag", "修改密码" + responseInfo.result);
                        JSONObject json = new JSONObject(responseInfo.result);
                        // errcode is read with getString, so a numeric 200 in the JSON also
                        // matches "200". A missing key throws JSONException.
                        String errcode = json.getString("errcode");
                        String msg = json.getString("msg");
                        if ("200".equals(errcode)) {
                            // 改的是当前登录账号时, 自动登录用新密码
                            if (phone.equals(SpUtils.getInstance(context).get("loginid", null))) {
                                // The value stored is the trimmed password as typed, not the
                                // encoded one.
                                SpUtils.getInstance(context).save("loginpwd", password);
                            }
                            ToastUtils.shortgmsg(ForgotPasswordActivity.this, "密码修改成功！");
                            finish();
                        } else {
                            // For any other errcode, the server's msg is shown.
                            ToastUtils.longmsg(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 发送验证码按钮的倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and normal background. It runs when the timer ends
            // and is also called by handler on failure.
            btn_send_code.setText("重新发送");
            btn_send_code.setClickable(true);
            btn_send_code.setBackgroundResource(R.drawable.qh_register_btn);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_send_code.setClickable(false);
            // Integer division of the remaining milliseconds: 45500 becomes "45秒".
            btn_send_code.setText(millisUntilFinished / 1000 + "秒");
            btn_send_code.setBackgroundResource(R.drawable.qh_register_btn_gray);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick does not touch the button after destroy.
        time.cancel();
        // Removes every SMSSDK event handler, not only the one registered here.
        SMSSDK.unregisterAllEventHandler();
    }
}
