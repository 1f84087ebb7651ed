/*
 * Lets the user choose how many minutes before work the clock-in reminder fires: 5, 10, 15, 20, 30
 * or 60. Tapping a row shows its check mark, locks the other rows and sends the value to the
 * server with update. A response with errcode "200" sets result 10001 and closes the screen. Any
 * failure shows the no-network state and unlockRows makes all rows tappable again. The back button
 * sets result 10002.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提前打卡提醒设置界面
 */
public class NewSetAheadTimeActivity extends BaseActivity {

	private String project_group_id;
	/**
	 * Each iv_time_N is the check mark of row rl_time_N. They are shown on tap but never hidden
	 * here.
	 */
	private ImageView iv_back, iv_time_5, iv_time_10, iv_time_15, iv_time_20,
			iv_time_30,iv_time_60;
	private RelativeLayout rl_time_5, rl_time_10, rl_time_15, rl_time_20,
			rl_time_30,rl_time_60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_set_ahead_time,
				R.id.ll_personnel_title, R.id.tv_title_personnel);
		fetchIntent();
		bindViews();
		bindListeners();
	}

	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
	}

	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_time_5 = (ImageView) findViewById(R.id.iv_time_5);
		iv_time_10 = (ImageView) findViewById(R.id.iv_time_10);
		iv_time_15 = (ImageView) findViewById(R.id.iv_time_15);
		iv_time_20 = (ImageView) findViewById(R.id.iv_time_20);
		iv_time_30 = (ImageView) findViewById(R.id.iv_time_30);
		iv_time_60 = (ImageView) findViewById(R.id.iv_time_60);

		rl_time_5 = (RelativeLayout) findViewById(R.id.rl_time_5);
		rl_time_10 = (RelativeLayout) findViewById(R.id.rl_time_10);
		rl_time_15 = (RelativeLayout) findViewById(R.id.rl_time_15);
		rl_time_20 = (RelativeLayout) findViewById(R.id.rl_time_20);
		rl_time_30 = (RelativeLayout) findViewById(R.id.rl_time_30);
		rl_time_60 = (RelativeLayout) findViewById(R.id.rl_time_60);
	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);
		rl_time_5.setOnClickListener(this);
		rl_time_10.setOnClickListener(this);
		rl_time_15.setOnClickListener(this);
		rl_time_20.setOnClickListener(this);
		rl_time_30.setOnClickListener(this);
		rl_time_60.setOnClickListener(this);
	}

	/**
	 * Makes all six rows clickable again. Each error path in update calls it, undoing the locking
	 * done in onClick.
	 */
	private void unlockRows() {
		rl_time_5.setClickable(true);
		rl_time_10.setClickable(true);
		rl_time_15.setClickable(true);
		rl_time_20.setClickable(true);
		rl_time_30.setClickable(true);
		rl_time_60.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent=new Intent();
			// Result 10002 marks leaving without saving, unlike the 10001 set after a successful
			// save.
			setResult(10002, intent);
			finish();
			break;
		case R.id.rl_time_5:
			// Marks this row and makes every other row unclickable, so a second value cannot be
			// posted while this one is in flight. A failure enables every row again.
			iv_time_5.setVisibility(View.VISIBLE);
			rl_time_10.setClickable(false);
			rl_time_15.setClickable(false);
			rl_time_20.setClickable(false);
			rl_time_30.setClickable(false);
			rl_time_60.setClickable(false);
			update("clock_in_alert", 5);
			break;
		// Same pattern as the 5-minute row: mark this row, lock the other five, send 10. The cases
		// below repeat it for 15, 20, 30 and 60.
		case R.id.rl_time_10:
			iv_time_10.setVisibility(View.VISIBLE);
			rl_time_5.setClickable(false);
			rl_time_15.setClickable(false);
			rl_time_20.setClickable(false);
			rl_time_30.setClickable(false);
			rl_time_60.setClickable(false);
			update("clock_in_alert", 10);
			break;
		case R.id.rl_time_15:
			iv_time_15.setVisibility(View.VISIBLE);
			rl_time_5.setClickable(false);
			rl_time_10.setClickable(false);
			rl_time_20.setClickable(false);
			rl_time_30.setClickable(false);
			rl_time_60.setClickable(false);
			update("clock_in_alert", 15);
			break;
		case R.id.rl_time_20:
			iv_time_20.setVisibility(View.VISIBLE);
			rl_time_5.setClickable(false);
			rl_time_10.setClickable(false);
			rl_time_15.setClickable(false);
			rl_time_30.setClickable(false);
			rl_time_60.setClickable(false);
			update("clock_in_alert", 20);
			break;
		case R.id.rl_time_30:
			iv_time_30.setVisibility(View.VISIBLE);
			rl_time_5.setClickable(false);
			rl_time_10.setClickable(false);
			rl_time_15.setClickable(false);
			rl_time_20.setClickable(false);
			rl_time_60.setClickable(false);
			update("clock_in_alert", 30);
			break;
		case R.id.rl_time_60:
			iv_time_60.setVisibility(View.VISIBLE);
			rl_time_5.setClickable(false);
			rl_time_10.setClickable(false);
			rl_time_15.setClickable(false);
			rl_time_20.setClickable(false);
			rl_time_30.setClickable(false);
			update("clock_in_alert", 60);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts one setting as a JSON body built from a map, with the token in the Authorization
	 * header. The unit id is read from SpUtils. For example, update("clock_in_alert", 15) sends
	 * the keys value (15), key ("clock_in_alert") and unit_id.
	 */
	private void update(String key, Object value) {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceThirdSet;
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, Object> hasMap = new HashMap<String, Object>();
		hasMap.put("value", value);
		hasMap.put("key", key);
		hasMap.put("unit_id", unit_id);
		Gson gson = new Gson();
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadNonet();
						unlockRows();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadSuccess();
						try {
							JSONObject json2 = new JSONObject(arg0.result);
							String errcode = json2.getString("errcode");
							// The value is not used, but getString still requires the msg key; a
							// response without it goes to the JSONException branch and the rows
							// are unlocked.
							json2.getString("msg");
							if (errcode.equals("200")) {
								Intent in = new Intent();
								// 10001 tells the calling screen that the value was saved, before
								// the screen closes.
								setResult(10001, in);
								ToastUtils.shortgmsg(context, "设置成功");
								finish();
							} else {
								loadNonet();
								unlockRows();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
							unlockRows();
						}
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
