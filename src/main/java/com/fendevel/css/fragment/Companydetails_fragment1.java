/*
 * Shows the profile of one company unit: initView binds five text views, then initData fetches the
 * unit with a GET request and fills them once the reply arrives. The unit id and the Authorization
 * token are both read from SpUtils, so they must be stored there before this fragment loads its
 * data. A reply only updates the views when its errcode is "200" and it carries a unit; otherwise
 * the views keep their layout text.
 */
package com.fendevel.css.fragment;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.ComInfo;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 公司详情 之公司简介*/
@SuppressLint("ValidFragment")
public class Companydetails_fragment1 extends BaseFragment {

	/**
	 * Shows the unit's telephone number, set in onSuccess.
	 */
	private TextView tv_city_unit;
	/**
	 * Shows the unit's responsible person, set in onSuccess.
	 */
	private TextView tv_group_unit;
	/**
	 * Bound to the view with id comdetails_text2 and shows the unit's scale.
	 */
	private TextView tv_peoplenum;
	private TextView tv_website;
	private TextView tv_companydetail;
	private ComInfo comInfo;
	
	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.comdetails_fragment1, null);

		tv_peoplenum = (TextView) view.findViewById(R.id.comdetails_text2);
		tv_group_unit = (TextView) view.findViewById(R.id.tv_group_unit);
		tv_city_unit = (TextView) view.findViewById(R.id.tv_city_unit);
		tv_website = (TextView) view.findViewById(R.id.tv_website);
		tv_companydetail=(TextView) view.findViewById(R.id.tv_unit_desc);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		final String token = SpUtils.getInstance(activity).get("token", null);
		final String unitId=SpUtils.getInstance(activity).get("other_unit_id", null);
		
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",token);
		// The unit id is appended straight to the base path, so each request targets one unit,
		// e.g. companyDetals followed by 42.
		String url=ConstantUtils.companyDetals+unitId;
		Log.e("TAG", "1unitId"+unitId);
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					// getString throws JSONException when errcode or msg is absent; the catch
					// below only logs it, so the views stay unchanged.
					String err=json.getString("errcode");
					String msg=json.getString("msg");
					String result=responseInfo.result;
					
					Log.i("Company_detaislresult", result);					
					if(err.equals("200")){
						// The whole reply is parsed a second time into ComInfo to reach the typed
						// unit fields.
						comInfo = JsonUtils.ToGson(responseInfo.result, ComInfo.class);
						if(comInfo.getMsg().getUnit()==null){
							Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
						}else{
							// Each field is set only when present, so a missing value leaves
							// whatever text the layout already shows.
							if(comInfo.getMsg().getUnit().getScale()!=null){
								tv_peoplenum.setText(comInfo.getMsg().getUnit().getScale());
							}
							if(comInfo.getMsg().getUnit().getResponsible_person()!=null){
								tv_group_unit.setText(comInfo.getMsg().getUnit().getResponsible_person());
							}
							if(comInfo.getMsg().getUnit().getUnit_telphone()!=null){
								tv_city_unit.setText(comInfo.getMsg().getUnit().getUnit_telphone());
							}
							if(comInfo.getMsg().getUnit().getWebsite()!=null){
								tv_website.setText(comInfo.getMsg().getUnit().getWebsite());
							}
							if(comInfo.getMsg().getUnit().getDesc()!=null){
								tv_companydetail.setText(comInfo.getMsg().getUnit().getDesc());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
