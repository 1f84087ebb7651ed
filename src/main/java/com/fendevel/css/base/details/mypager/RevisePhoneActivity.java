/*
 * Lets the signed-in user change the bound phone number. A button asks SMSSDK to text a
 * verification code to a zone 86 number and starts a 60-second lockout on that button, and the
 * finish action sends the new phone, the code and an MD5 of the password in an authorized PUT
 * request. SMSSDK events are forwarded through a Handler so the toast runs on the main thread.
 * initSMSSDK must run before any click because it registers that forwarding and creates the
 * countdown timer, which onDestroy cancels along with every SMSSDK handler.
 */
package com.fendevel.css.base.details.mypager;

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
import android.widget.TextView;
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
 * @Description: 修改手机号
 */
public class RevisePhoneActivity extends BaseActivity {


	private RelativeLayout rl_back;
	private EditText edt_phone;
	private EditText edt_code;
	private Button btn_send_code;
	private TextView tv_finish;
	private String login_id;
	private TimeCount time;
	private EditText edt_password;
	private String token;


	private String appKey = "YOUR_SMSSDK_APP_KEY";
	private String appSecret = "YOUR_SMSSDK_APP_SECRET";
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; it reads the
	 * event from arg1, the result code from arg2 and the payload from obj, matching how afterEvent
	 * packs them, and it toasts only when a code request completes.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			final int result = msg.arg2;
			final Object  data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				}
			}
		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revise_phone);
		initSMSSDK();
		fetchIntent();
		bindViews();
		setListener();

	}

	private void fetchIntent() {
		login_id = getIntent().getStringExtra("login_id");
	}

	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_code = (EditText) findViewById(R.id.edt_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		edt_password = (EditText) findViewById(R.id.edt_password);
	}
	/*短信验证码初始化*/
	private void initSMSSDK() {
		SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
		EventHandler eh=new EventHandler(){

			@Override
			public void afterEvent(int event, int result, Object data) {

				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh); //注册短信回调
		// 60000 ms in total with 1000 ms ticks gives the 60-second resend lockout that TimeCount
		// drives.
		time = new TimeCount(60000, 1000);

	}



	private void setListener() {
		// The activity itself is the click listener, so onClick dispatches on the view id.
		rl_back.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.tv_finish:
			reset();
			break;
		case R.id.btn_send_code:
			// The countdown starts as soon as the request is issued, not when SMSSDK reports that
			// the code was sent.
			if (!TextUtils.isEmpty(edt_phone.getText().toString())) {
				SMSSDK.getVerificationCode("86", edt_phone.getText()
						.toString());
				time.start();
			} else {
				ToastUtils.shortgmsg(this, "电话号码不能为空");
			}
			break;
		}
	}
	private void reset() {
		final String phone = edt_phone.getText().toString().trim();
		String phone_code = edt_code.getText().toString().trim();
		String password = edt_password.getText().toString().trim();
		// Checks run password, then phone, then code; the first empty field shows its toast and
		// nothing is sent.
		if (TextUtils.isEmpty(password)){
			ToastUtils.shortgmsg(this,"密码不能为空！");
		}else if (TextUtils.isEmpty(phone)) {
			ToastUtils.shortgmsg(this, "手机号不能为空！");
		} else if (TextUtils.isEmpty(phone_code)) {
			ToastUtils.shortgmsg(this, "验证码不能为空！");
		} else {
			final Dialog progress = Util.createProgressDialog(context, "正在提交信息中...");
			// The stored token, or null when none is saved, goes into the Authorization header.
			token = SpUtils.getInstance(context).get("token", null);
			progress.show();
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addHeader("Authorization",token);
			params.addBodyParameter("phone",phone);
			params.addBodyParameter("phone_code",phone_code);
			params.addBodyParameter("zone","86");
			// If MD5 encoding throws, the exception is printed and the request is sent without a
			// password field.
			try {
				params.addBodyParameter("password", MD5Utils.encode(password));
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.PUT,
					ConstantUtils.verifyNewPhone, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							progress.dismiss();
							ToastUtils.shortgmsg(RevisePhoneActivity.this, msg.toString().trim()+"---"+error);
							Log.e("TAG",error.toString()+"-----"+msg.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progress.dismiss();
							try {
								Log.e("tag","修改手机号"+responseInfo.result);
								JSONObject json = new JSONObject(
										responseInfo.result);
								String errcode = json.getString("errcode");
								String msg = json.getString("msg");
								// errcode arrives as a string and is parsed; 200 means the change
								// succeeded, and any other value shows the server's msg text.
								if (Integer.parseInt(errcode) == 200) {
									ToastUtils.shortgmsg(RevisePhoneActivity.this,
											"修改成功！");

									// Waits 500 ms so the success toast is seen before the screen
									// closes.
									new Handler().postDelayed(new Runnable() {
										public void run() {
											finish();
										}
									}, 500);
								} else {
									ToastUtils.longmsg(context, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.shortgmsg(RevisePhoneActivity.this, "修改失败！");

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
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_send_code.setText("重新发送");
			btn_send_code.setClickable(true);
			btn_send_code.setBackgroundResource(R.drawable.qh_register_btn);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_send_code.setClickable(false);
			// Integer division truncates, so 59400 ms left shows "59秒"; the button stays
			// unclickable and gray until onFinish restores it.
			btn_send_code.setText(millisUntilFinished / 1000 + "秒");
			btn_send_code.setBackgroundResource(R.drawable.qh_register_btn_gray);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer touch views after the activity is gone;
		// unregisterAllEventHandler drops the handler registered in initSMSSDK.
		time.cancel();
		SMSSDK.unregisterAllEventHandler();
	}


}
