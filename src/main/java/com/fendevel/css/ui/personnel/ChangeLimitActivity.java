/*
 * Lets the user choose a new manager through NewAddDepartmentActivity, then POSTs a JSON body to
 * hand that role over for the project group and unit. Saving is refused until a choice has come
 * back. On success the chosen id is returned with RESULT_OK and the activity closes.
 */
package com.fendevel.css.ui.personnel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.fendevel.css.ui.newpersonmanage.NewAddDepartmentActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLimitActivity extends BaseActivity {
	private ImageView iv_back;
	private RelativeLayout bt_save;
	private EditText et_department_name;
	private String project_group_id;
	private List<DepartmentInfo.MsgEntity.DepartmentEntity> data = new ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity>();
	/**
	 * Stays null until a choice comes back in onActivityResult; save and reload both send this
	 * value.
	 */
	private String department_manager_id;
	private ImageView iv_add;
	private TextView tv_add;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewLoad(R.layout.activity_change_limit, R.id.ll_personnel_title, R.id.limit_content);
		bindViews();
		bindListeners();
		fetchIntent();
	}

	/**
	 * 获取intent
	 */
	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
	}

	/**
	 * bindViews
	 */
	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_save = (RelativeLayout) findViewById(R.id.bt_save);
		et_department_name = (EditText) findViewById(R.id.et_department_name);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_add = (TextView) findViewById(R.id.tv_add);
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		iv_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_add:
			Intent set_manager = new Intent(this, NewAddDepartmentActivity.class);
			set_manager.putExtra("project_group_id", project_group_id);
			set_manager.putExtra("from", "limit");
			// Request code 10001 is checked again in onActivityResult, together with a result code
			// of the same value.
			startActivityForResult(set_manager,10001);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_save:
			// Blocks the request until a manager has been picked, and shows a prompt instead.
			if (department_manager_id == null) {
				ToastUtils.imgmsg(context, "请选择管理员", false);
				break;
			}
			change(department_manager_id);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picker must finish with result code 10001 and "id" and "name" extras; the add icon
		// is then hidden and the chosen name is shown in its place.
		if (requestCode==10001&&resultCode==10001) {
			String id=data.getStringExtra("id");
			String name=data.getStringExtra("name");
			department_manager_id=id;
			iv_add.setVisibility(View.INVISIBLE);
			tv_add.setText(name);
		}
	}
	
	/**
	 * Token and unit id come from shared preferences; the body is a JSON object built from a map
	 * holding the group, the new manager and the unit.
	 */
	private void change(final String manager) {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceCompanyManager;
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, String> hasMap = new HashMap<String, String>();
		hasMap.put("project_group_id", "" + project_group_id);
		hasMap.put("new_manager_id", manager);
		hasMap.put("unit_id", unit_id);

		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The dialog is shown before sending and is dismissed first in both callbacks, so it
		// closes whatever the outcome.
		final Dialog dialog=Util.createProgressDialog(context, "正在移交");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "移交失败", false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				try {
					JSONObject json=new JSONObject(arg0.result);
					String errcode=json.getString("errcode");
					String msg = json.getString("msg");
					// Only errcode "200" counts as success; the manager id is then passed back to
					// the caller before finishing.
					if (errcode.equals("200")) {
						Intent data=new Intent();
						data.putExtra("manager", manager);
						setResult(Activity.RESULT_OK, data);
						
						ToastUtils.imgmsg(context, "移交成功", true);
						finish();
					}else {
						// For any other errcode the server's msg text is shown as the failure
						// toast.
						ToastUtils.imgmsg(context, msg, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "移交失败", false);
				}
			}
		});
	}

	/**
	 * 重新提交移交
	 */
	@Override
	public void onReloadClick() {
		// Resends the handover with the manager currently held in department_manager_id.
		super.onReloadClick();
		change(department_manager_id);
	}
}
