/*
 * Settings screen that mirrors and changes the device ringer mode, shows the cache size and app
 * version, clears the cache, opens the password, phone and feedback screens, and signs the user
 * out. The ringer mode is read once into ringerMode in onCreate and then kept in step by each
 * toggle, so the icons follow the cached value rather than a fresh query. Sign-out clears saved
 * login keys, caches and databases and stops JPush. Then logout ends any call and logs out of
 * chat, and on success it closes MainActivity and opens Login.
 */
package com.fendevel.css.base.details.mypager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.fendevel.R;
import com.fendevel.css.DHYTHXSDKHelper;
import com.fendevel.css.MainActivity;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.FeedBackActivity;
import com.fendevel.css.ui.Login;
import com.fendevel.css.ui.register.ForgotPasswordActivity;
import com.fendevel.css.utils.ClearDataBase;
import com.fendevel.css.utils.DataCleanManager;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.Util;

public class SettingActivity extends BaseActivity {


	private RelativeLayout rl_back;
	private RelativeLayout rl_revise_password;
	private RelativeLayout rl_revise_phone;
	private RelativeLayout rl_voice;
	private RelativeLayout rl_shock;
	private RelativeLayout rl_clear;
	private RelativeLayout rl_about_company;
	private RelativeLayout rl_feedback;
	private Button btn_exit;
	private String login_id;
	private TextView tv_cache;
	private AudioManager mAudioManager;
	private ImageView iv_voice;
	private ImageView iv_shock;
	/**
	 * Cached copy of AudioManager's ringer mode; setData and both toggles read it, and the toggles
	 * rewrite it after each change they make.
	 */
	private int ringerMode;
	private TextView tv_version;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		fetchIntent();
		bindViews();
		setListener();
		// Must be read before setData, which picks the icon states from it.
		ringerMode = mAudioManager.getRingerMode();
		setData();

	}

	private void setData() {

		// Silent hides both icons, vibrate shows only the shock icon, and normal shows only the
		// voice icon; any other value leaves the layout defaults.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			iv_voice.setVisibility(View.GONE);
			iv_shock.setVisibility(View.GONE);

		} else if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
			iv_voice.setVisibility(View.GONE);
			iv_shock.setVisibility(View.VISIBLE);

		} else if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
			iv_voice.setVisibility(View.VISIBLE);
			iv_shock.setVisibility(View.GONE);
		}
		// A failure while computing the cache size is printed and leaves the label as laid out.
		try {
			tv_cache.setText(ClearDataBase.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		PackageInfo packInfo=null;
		try {
			// Flag 0 requests only the basic package info, which is enough for versionName.
			packInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText(packInfo.versionName);
	}

	private void fetchIntent() {
		login_id = getIntent().getStringExtra("login_id");

	}

	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_revise_password = (RelativeLayout) findViewById(R.id.rl_revise_password);
		rl_revise_phone = (RelativeLayout) findViewById(R.id.rl_revise_phone);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_shock = (RelativeLayout) findViewById(R.id.rl_shock);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		iv_shock = (ImageView) findViewById(R.id.iv_shock);
		rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		rl_about_company = (RelativeLayout) findViewById(R.id.rl_about_company);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		tv_version = (TextView) findViewById(R.id.tv_version);//版本号
	}

	private void setListener() {
		rl_back.setOnClickListener(this);
		rl_revise_password.setOnClickListener(this);
		rl_revise_phone.setOnClickListener(this);
		rl_voice.setOnClickListener(this);
		rl_shock.setOnClickListener(this);
		rl_clear.setOnClickListener(this);
		rl_about_company.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_revise_password:
			Intent intent4 = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent4
					);
			break;
		case R.id.rl_revise_phone:
			Intent intent3 = new Intent(this, RevisePhoneActivity.class);
			// Passes on the login_id this screen received, which RevisePhoneActivity reads back
			// under the same extra key.
			intent3.putExtra("login_id", login_id);
			startActivity(intent3);
			break;
		case R.id.rl_voice:
			// From normal the voice row switches to silent; from silent or vibrate it switches to
			// normal and shows only the voice icon, so vibrate followed by a tap gives normal with
			// the shock icon hidden.
			if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
				try {
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					iv_voice.setVisibility(View.GONE);
					ringerMode = AudioManager.RINGER_MODE_SILENT;
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			} else {
				try {
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					iv_voice.setVisibility(View.VISIBLE);
					iv_shock.setVisibility(View.GONE);
					ringerMode = AudioManager.RINGER_MODE_NORMAL;
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.rl_shock:
			// Toggles between vibrate and normal only; from silent, a tap goes to vibrate.
			if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
				iv_shock.setVisibility(View.GONE);
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				ringerMode = AudioManager.RINGER_MODE_NORMAL;
			} else {
				iv_shock.setVisibility(View.VISIBLE);
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				ringerMode = AudioManager.RINGER_MODE_VIBRATE;
			}
			break;
		case R.id.rl_clear:
			// After clearing, the size is read again so the label shows what is left.
			ClearDataBase.clearAllCache(context);
			try {
				tv_cache.setText(ClearDataBase.getTotalCacheSize(getApplicationContext()));
				Log.i("Data_values", ClearDataBase.getTotalCacheSize(getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(context, "清除缓存完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_feedback:
			Intent intent5 = new Intent(this, FeedBackActivity.class);
			startActivity(intent5);
			break;
		case R.id.btn_exit:
			// The listener passed here performs the whole sign-out.
			Util.showDialog(SettingActivity.this,
					"是否退出登录?", "取消", "确定", null,
					new DialogButtonOnClickListener() {
						@Override
						public void onClick(View v) {
							// The saved login flags, token and credentials are removed before the
							// network logout starts, so they are already cleared whether or not
							// logout later succeeds.
							SpUtils.getInstance(SettingActivity.this).save(
									"autologin", "NO");
							SpUtils.getInstance(SettingActivity.this).remove(
									"token");
							SpUtils.getInstance(SettingActivity.this).save(
									"islogin", "NO");
							SpUtils.getInstance(SettingActivity.this).remove(
									"loginid");
							SpUtils.getInstance(SettingActivity.this).remove(
									"loginpwd");
							DataCleanManager
									.cleanExternalCache(SettingActivity.this);
							DataCleanManager
									.cleanInternalCache(SettingActivity.this);
							DataCleanManager
									.cleanDatabases(SettingActivity.this);
							JPushInterface.stopPush(getApplicationContext());
							logout();
						}
					});

			break;
		}
	}
	
	private void logout() {
		final Dialog pd = Util.createProgressDialog(this, "正在退出");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		try {
			// Any exception from ending a call is printed and ignored so the logout still
			// proceeds.
			EMChatManager.getInstance().endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DHYTHXSDKHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Posted to the UI thread because it dismisses a dialog and starts and finishes
				// activities.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss(); // 主线程的执行语句
						// Finishing MainActivity through its static instance first keeps it from
						// remaining under the Login screen.
						MainActivity.instance.finish();
						startActivity(new Intent(SettingActivity.this,
								Login.class));
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// On failure only the dialog closes and a toast shows; the user stays on this
				// screen with the local data already cleared above.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss(); // 主线程的执行语句
						Toast.makeText(SettingActivity.this,
								"unbind devicetokens failed",
								Toast.LENGTH_SHORT).show();
					}

				});
			}
		});
	}
	

}
