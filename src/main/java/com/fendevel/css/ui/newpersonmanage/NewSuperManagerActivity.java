/*
 * Hands the unit's manager role to a person picked on another screen. Tapping iv_add opens
 * NewAddDepartmentActivity with from="limit" and request code 10001. A result of 10001 stores the
 * returned "id" and shows the returned "name". The save tap calls change with that id, which sends
 * a PUT to updateAttThirdUnitManager. An errcode of "200" returns result 10001 and closes the
 * screen. A reload tap from the base activity sends the same request again.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.DepartmentInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSuperManagerActivity extends BaseActivity {
	/**
	 * Null until the picker returns. The save tap checks it before any request is made.
	 */
	private String department_manager_id;
	private ImageView iv_back,iv_add;
	private RelativeLayout bt_save;
	private EditText et_department_name;
	private TextView tv_add;

	private List<DepartmentInfo.MsgEntity.DepartmentEntity> data = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_super_manager, R.id.ll_personnel_title, R.id.limit_content);
		fetchIntent();
		bindViews();
		bindListeners();
	}

	private void fetchIntent() {
		getIntent();
	}

	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_save = (RelativeLayout) findViewById(R.id.bt_save);
		et_department_name = (EditText) findViewById(R.id.et_department_name);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_add = (TextView) findViewById(R.id.tv_add);

	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		// bt_save is a RelativeLayout used as a button. Like iv_back and iv_add, it sends its
		// click to onClick.
		iv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.iv_add:
				Intent set_manager = new Intent(context, NewAddDepartmentActivity.class);
				set_manager.putExtra("from", "limit");
				startActivityForResult(set_manager, 10001);
				break;
			case R.id.iv_back:
				// Back closes the screen without calling setResult, so the caller gets Android's
				// default canceled result.
				finish();
				break;
				case R.id.bt_save:
				// Without a picked person, only a toast is shown and no request is sent.
				if (department_manager_id != null){
					change(department_manager_id);
				}else{
					ToastUtils.shortgmsg(context,"必须先选择人");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both codes must be 10001. Any other result leaves the stored id and label as they were.
		if (requestCode == 10001 && resultCode == 10001) {
			String id = intent.getStringExtra("id");
			String name = intent.getStringExtra("name");
			this.department_manager_id = id;
			tv_add.setText(name);

		}
	}
	/**
	 * Unlike the settings screens, this sends user_id as a form body parameter, not a JSON body,
	 * and uses PUT with the stored token as the Authorization header.
	 */
	private void change( String manager) {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttThirdUnitManager;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("user_id", manager);

		// The dialog is dismissed first in both callbacks, so it closes whether or not the
		// response parses.
		final Dialog dialog = Util.createProgressDialog(context, "正在移交");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "移交失败", false);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					// If msg or errcode is missing, the catch shows the same hand-over-failed
					// toast as a transport failure.
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						Intent in=new Intent();
						// The result is set before finish() so the caller receives 10001.
						setResult(10001,in);
						ToastUtils.shortgmsg(context, "管理权限移交成功");
						finish();
					} else {
						ToastUtils.imgmsg(context, msg, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "移交失败", false);
				}


			}
		});


	}


	@Override
	public void onReloadClick() {
		super.onReloadClick();
		change(department_manager_id);
	}
}
