/*
 * Collects the second page of registration details (name, ID number, gender, phone, SMS code and
 * password) and posts them together with the unit, user type and project groups handed over by the
 * previous screen. onCreate must run initSMSSDK before any click can arrive, because that is where
 * the countdown timer used by the send-code button, the SMS handler and onDestroy is created.
 * Tapping send-code asks SMSSDK for a code for zone 86 and starts a one-minute countdown that
 * locks the button. SMSSDK results come back through afterEvent and are replayed on the activity's
 * Handler. Submit checks the fields in order, posts the form, and on errcode 200 opens Login after
 * two seconds.
 */
package com.fendevel.css.ui.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fendevel.css.ui.Login;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.IDCardUtils;
import com.fendevel.css.utils.MD5Utils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二页
 */

public class RegisterTwoActivity extends BaseActivity {
    private EditText edt_phone;
    private EditText edt_code;
    private Button btn_send_code;
    private EditText edt_password;
    private EditText edt_confirm_password;
    private Button btn_submit;
    private RelativeLayout rl_back;
    private EditText edt_name;
    private EditText edt_user_number;
    private ImageView iv_confirm;
    /**
     * unit_id, user_type_id and project_group_ids are read once in fetchIntent and sent unchanged
     * as body parameters in submit; each is null if the previous screen did not supply that extra.
     */
    private String unit_id;
    private String user_type_id;
    private LinearLayout ll_male;
    private LinearLayout ll_female;
    private IDCardUtils idCardUtils;
    private String project_group_ids;
    /**
     * appKey and appSecret are used only as the credentials passed to SMSSDK.initSDK.
     */
    String appKey = "YOUR_SMSSDK_APP_KEY";
    String appSecret = "YOUR_SMSSDK_APP_SECRET";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);

        initSMSSDK();
        fetchIntent();
        bindViews();
        setListener();
    }

    private void initSMSSDK() {
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        // Each SMSSDK callback is packed into a Message with the event code in arg1, the result in
        // arg2 and the payload in obj, and handleMessage unpacks it from those same slots.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        // The handler registered here is removed in onDestroy through unregisterAllEventHandler.
        SMSSDK.registerEventHandler(eh); // 注册短信回调
        // 60000 ms in total with a 1000 ms interval gives a one-minute lockout whose label is
        // refreshed every second.
        time = new TimeCount(60000 , 1000);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        unit_id = intent.getStringExtra("unit_id");
        user_type_id = intent.getStringExtra("user_type_id");
        project_group_ids = intent.getStringExtra("project_group_ids");
    }
    private void bindViews() {

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        edt_name = (EditText) findViewById(R.id.edt_name);
        ll_male = (LinearLayout) findViewById(R.id.ll_male);
        ll_female = (LinearLayout) findViewById(R.id.ll_female);
        edt_user_number = (EditText) findViewById(R.id.edt_user_number);
        iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_code = (EditText) findViewById(R.id.edt_code);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        ll_male.setOnClickListener(this);
        ll_female.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        idCardUtils = new IDCardUtils();
        edt_user_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field is validated again on every keystroke; the check mark appears
                // only when IDCardValidate returns exactly "YES", and any other returned string
                // hides it. submit never requires this field.
                String info = idCardUtils.IDCardValidate(edt_user_number.getText().toString());
                if ("YES".equals(info)){
                    iv_confirm.setVisibility(View.VISIBLE);
                }else {
                    iv_confirm.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The gender code defaults to "1", which matches the male option, and becomes "2" when the
     * female option is tapped; the value is sent as-is in the "sex" body parameter.
     */
    private String sex = "1";
    private TimeCount time ;



    @Override
    public void onClick(View v) {
        getResources();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

                case R.id.btn_submit:
                submit();

                break;
            case R.id.btn_send_code:

                if (!TextUtils.isEmpty(edt_phone.getText().toString())){
                    // The same "86" zone string is also sent as the "zone" body parameter in
                    // submit.
                    SMSSDK.getVerificationCode("86", edt_phone.getText().toString());
                    time.start();//只有执行了 time.start() 倒计时才会开始
                }else {
                    ToastUtils.shortgmsg(this, "电话号码不能为空");
                }
                break;
            case R.id.ll_male:
                sex = "1";
                // Each gender layout must have an ImageView as its first child or this cast fails;
                // setting both backgrounds on every tap keeps exactly one option marked.
                ImageView ivmale = (ImageView) ll_male.getChildAt(0);
                ivmale.setBackgroundResource(R.drawable.qh_sex_true);
                ImageView ivfemale = (ImageView) ll_female.getChildAt(0);
                ivfemale.setBackgroundResource(R.drawable.qh_sex_false);
                break;
            case R.id.ll_female:
                sex = "2";
                ImageView ivmale1 = (ImageView) ll_male.getChildAt(0);
                ivmale1.setBackgroundResource(R.drawable.qh_sex_false);
                ImageView ivfemale1 = (ImageView) ll_female.getChildAt(0);
                ivfemale1.setBackgroundResource(R.drawable.qh_sex_true);
                break;
        }
    }

    /**
     * Validates the form, then POSTs it to ConstantUtils.registerUser while a progress dialog is
     * shown.
     */
    private void submit() {
        String name = edt_name.getText().toString().trim();
        String identity_code = edt_user_number.getText().toString().trim();
        String phone = edt_phone.getText().toString().trim();
        String phone_code = edt_code.getText().toString().trim();
        String password = edt_password.getText().toString().trim();
        String confirm_password = edt_confirm_password.getText().toString().trim();
        // The checks run in this order (name, phone, code, password, match), and only the first
        // failure is reported, so at most one toast appears per tap.
        if(TextUtils.isEmpty(name)){
            ToastUtils.shortgmsg(this, "姓名不能为空！");
        }else if(TextUtils.isEmpty(phone)){
            ToastUtils.shortgmsg(this, "电话号码不能为空！");
        }else if(TextUtils.isEmpty(phone_code)){
            ToastUtils.shortgmsg(this, "验证码不能为空！");
        }else if(TextUtils.isEmpty(password)){
            ToastUtils.shortgmsg(this, "密码不能为空！");
        }else if(!password.equals(confirm_password)){
            ToastUtils.shortgmsg(this, "两次密码输入不一致，请重新输入！");
        }else{
           final Dialog dialog = Util.createProgressDialog(context,"提交信息中...");
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_type_id",user_type_id);
            params.addBodyParameter("phone",phone);
            params.addBodyParameter("phone_code",phone_code);
            params.addBodyParameter("name",name);
            params.addBodyParameter("identity_code",identity_code);
            params.addBodyParameter("unit_id",unit_id);
            params.addBodyParameter("sex",sex);
            params.addBodyParameter("zone","86");
            params.addBodyParameter("project_group_ids",project_group_ids);
            try {
                // Only the MD5Utils.encode result is added as the password parameter.
                params.addBodyParameter("password", MD5Utils.encode(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.show();
            httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.registerUser, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // The dialog is dismissed first on both the failure path and the success path,
                    // so it never stays on screen after a reply.
                    dialog.dismiss();
                    ToastUtils.shortgmsg(RegisterTwoActivity.this, s.toString().trim()+"---"+e);
                    Log.e("TAG",e.toString()+"-----"+s.toString());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    try {
                        Log.e("tag", "注册" + responseInfo.result );
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String errcode = jsonObject.getString("errcode");
                        String msg = jsonObject.getString("msg");
                        // errcode arrives as a string and is parsed to an int; 200 means success,
                        // and any other value shows the server's msg in a long toast.
                        if(Integer.parseInt(errcode) == 200){
                            ToastUtils.shortgmsg(RegisterTwoActivity.this,msg);
                            // Login is started 2000 ms after the success toast is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(RegisterTwoActivity.this, Login.class);
                                    startActivity(intent);
                                }
                            }, 2000);
                        }else{
                            ToastUtils.longmsg(context,msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.shortgmsg(RegisterTwoActivity.this, "注册失败，请稍后重试");
                    }
                }
            });
        }
    }


    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            // Also called directly by the handler when an SMS request fails, to restore the button
            // without waiting for the countdown to end.
            btn_send_code.setText("重新发送");
            btn_send_code.setClickable(true);
            btn_send_code.setBackgroundResource(R.drawable.qh_register_btn);

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_send_code.setClickable(false);
            // Integer division drops the milliseconds; for example, 45300 ms remaining shows
            // "45秒".
            btn_send_code.setText(millisUntilFinished / 1000 + "秒");
            btn_send_code.setBackgroundResource(R.drawable.qh_register_btn_gray);
        }
    }

    /**
     * Created while the activity is being constructed, so the Handler is bound to that thread's
     * looper and runs the SMSSDK results forwarded by afterEvent there, where the views can be
     * touched.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);

            // Only a completed get-verification-code event counts as success; a completed event of
            // any other kind and every non-complete result both show "验证失败".
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送",
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.shortgmsg(context, "验证失败");
                }
            }else {
                ToastUtils.shortgmsg(context, "验证失败");
                // cancel alone would leave the button unclickable and showing the last count; the
                // explicit onFinish call restores its text, clickability and background.
                time.cancel();
                time.onFinish();
            }
        }
    };

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Stopping the timer ensures no further ticks update the button after the activity is
            // destroyed.
            time.cancel();
            SMSSDK.unregisterAllEventHandler();
        }
}
