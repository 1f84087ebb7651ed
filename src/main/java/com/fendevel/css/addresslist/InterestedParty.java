/*
 * Lists the related units of one project group. The project id comes from the launching intent's
 * projectid extra and is appended to the units URL. When the GET response has an errcode of "200",
 * it is parsed into InterestedPartyInfo and shown through InterestedPartyAdapter.
 */
package com.fendevel.css.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.adapter.InterestedPartyAdapter;
import com.fendevel.css.bean.InterestedPartyInfo;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestedParty extends Activity {

	@ViewInject(R.id.iv_back_main)
	private ImageView iv_back_main;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_interested_party)
	private ListView lv_interested_party;
	private InterestedPartyInfo interestedPartyInfo;
	private List<InterestedPartyInfo.MsgEntity.UnitsEntity> units;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_interested_party);
		ViewUtils.inject(this, this);
		tv_title.setText("相关方");
		// INVISIBLE hides the back icon but keeps its space in the title bar layout.
		iv_back_main.setVisibility(View.INVISIBLE);
		initData();
	}

	private void initData() {
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		String project_group_id = getIntent().getStringExtra("projectid");
		// A projectid of "42" yields getUnitsOfProjectGroup + "/42"; a missing extra is
		// concatenated as the text "null".
		String url=ConstantUtils.getUnitsOfProjectGroup+"/"+project_group_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure is only logged, so the list stays empty.
				Log.i("InterestedPartyInfo", arg0.toString());

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("InterestedPartyInfo", arg0.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					// An errcode other than "200", or a missing errcode or msg key, leaves the
					// list with no adapter.
					String errcode = json.getString("errcode");
					json.getString("msg");
					if (errcode.equals("200")) {
						// The raw response is parsed a second time into the bean, and each
						// successful response sets a new adapter.
						interestedPartyInfo = JsonUtils.ToGson(arg0.result, InterestedPartyInfo.class);
						units=interestedPartyInfo.getMsg().getUnits();
						InterestedPartyAdapter interestedPartyAdapter=new InterestedPartyAdapter(InterestedParty.this, units);
						lv_interested_party.setAdapter(interestedPartyAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
