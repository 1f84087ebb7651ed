/*
 * Renames a department. The department_id comes from the intent, and a non-empty typed name is
 * sent in a PUT with a JSON body. A reply with errcode "200" shows a success toast and closes the
 * screen. Any other reply, unparseable JSON or a network failure shows the no-network state. The
 * back icon closes the screen with result code 10001.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.fendevel.css.bean.DepartmentInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改部门名称
 */
public class NewChangeDepartmentActivity extends BaseActivity {

	private ImageView iv_back;
	private RelativeLayout bt_save;
	private EditText et_department_name;
	private List<DepartmentInfo.MsgEntity.DepartmentEntity> data = new ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity>();
	private String department_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_change_department,R.id.ll_personnel_title,R.id.tv_title_personnel);
		bindViews();
		bindListeners();
		fetchIntent();
	}

	private void fetchIntent() {
		department_id = getIntent().getStringExtra("department_id");
	}

	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_save = (RelativeLayout) findViewById(R.id.bt_save);
		et_department_name = (EditText) findViewById(R.id.et_department_name);
	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
	}

	/**
	 * Back returns 10001 with an empty intent. Save closes the screen only through sendDate's
	 * success path, which sets no result.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			Intent in = new Intent();
			setResult(10001, in); 
			finish();
			break;
		case R.id.bt_save:
			String department_name = String.valueOf(et_department_name.getText());
			// Only an exactly empty name is rejected; a name of spaces is sent as typed.
			if (department_name.equals("")) {
				ToastUtils.shortgmsg(context, "请补全信息");
			} else {
				sendDate(department_name);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 修改部门名称
	 */
	private void sendDate(String department_name) {
		// Shows the loading state, then PUTs {department_id, name} authorized with the stored
		// token; a missing department_id is sent as the string "null".
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttThirdDepartment;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, String> hasMap = new HashMap<String, String>();
		hasMap.put("department_id", department_id + "");
		hasMap.put("name", department_name);

		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url,params, new RequestCallBack<String>() {
			

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(HttpException exception, String str) {
				loadNonet();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("errcode");
					json.getString("msg");
					if (code.equals("200")) {
						ToastUtils.shortgmsg(context, "修改成功");
						finish();
					} else {
						// A non-200 code shows the same no-network state as a failed request, and
						// the server's msg is not shown.
						loadNonet();
						
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
					loadNonet();
				}
			}
		});
	}

	/**
	 * Retry runs only the base handling and does not call sendDate, so the rename is sent again
	 * only when save is pressed.
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
	}

}
