/*
 * Shows the user's signature image. onResume calls getData every time the screen becomes visible;
 * getData sends the token read in fetchIntent to ConstantUtils.getUserSignature and loads the
 * returned image URL into iv_auth. Both change controls open AutographNetActivity, and because the
 * fetch runs in onResume, the image reloads when the user comes back from it.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.fendevel.R;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LookAutographNetActivity extends BaseActivity{

	private TextView tv_change;
	private ImageView iv_auth;
	private String token;
	private RelativeLayout rl_back;
	private TextView tv_change_qianming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewLoad(R.layout.activity_look_autograph_net, R.id.rl_top, R.id.ll_content);
		fetchIntent();
		bindViews();
		bindListener();
	}

	private void bindListener() {

		tv_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AutographNetActivity.class);
				startActivity(intent);
			}
		});

		rl_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LookAutographNetActivity.this.finish();
			}
		});
		
		tv_change_qianming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AutographNetActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching here instead of in onCreate makes a signature changed in AutographNetActivity
		// appear on return.
		getData();
	}

	private void getData() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token is read once in fetchIntent; a null token is still passed on as the header
		// value.
		params.addHeader("Authorization", token);
		// Both callbacks call loadSuccess, so the loading state ends whether the request succeeds
		// or fails.
		loadStart();
		httpUtils.send(HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadSuccess();
				ToastUtils.shortgmsg(context, "请求失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Log.i("getUserSignature", result.result.toString());
				loadSuccess();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.result);
					String str = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if (str.equals("200")) {
						// The msg field holds a JSON object of its own, parsed into SignatureInfo
						// to get the image URL.
						SignatureInfo signature = JsonUtils.ToGson(msg, SignatureInfo.class);
						BitmapUtils bitmapUtils = new BitmapUtils(context);
						// The same placeholder is used while the image loads and when it fails to
						// load.
						bitmapUtils.configDefaultLoadingImage(R.drawable.autograph_bg);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.autograph_bg);
						bitmapUtils.display(iv_auth, signature.getSignature());
						int width = Util.getScreenWidth(context);
						// Integer division runs first: for a width of 1080, 1080 / 3 = 360 and 360
						// * 2 = 720, so the height is two thirds of the width, rounded down to a
						// multiple of 2.
						int height = width / 3 * 2;
						LayoutParams params = (LayoutParams) iv_auth.getLayoutParams();
						params.width = width - 0;
						params.height = height;
						iv_auth.setLayoutParams(params);
					} else {
						ToastUtils.shortgmsg(context, "请求失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortgmsg(context, "请求失败");
				}
			}
		});
	}


	/**
	 * Filled by Gson from the msg JSON, which sets the private signature field directly.
	 */
	private class SignatureInfo {

		private String signature;

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

	}

	private void bindViews() {
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
		tv_change = (TextView) findViewById(R.id.tv_change);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_change_qianming = (TextView) findViewById(R.id.tv_change_qianming);
	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);

	}
}
