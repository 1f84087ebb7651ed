/*
 * Lets the user pick project members to share an item with, then hands the chosen ids to
 * ShareDetail. initData reads the item extras and the stored token, then sends an authorized GET
 * for the project group's members. When the response's errcode is "200", it flattens every unit's
 * users into the users list and builds a parallel array of ids, and both go to SharePeopleAdapter.
 * Tapping next collects the users whose check flag is set and starts ShareDetail with their ids
 * and the item extras.
 */
package com.fendevel.css.base.project;

import android.content.Intent;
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
import com.fendevel.css.adapter.AddgroupfriendcheckAdapter;
import com.fendevel.css.adapter.SharePeopleAdapter;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.bean.UserOfProject;
import com.fendevel.css.utils.ActivityCollector;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享--发送给,查看项目人员名单
 * 没有搜素相关联系人，
 *
 */
public class SharePeople extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.iv_back_main)
	private ImageView iv_back_main;
	@ViewInject(R.id.iv_title_project)
	private ImageView iv_title_project;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_next)
	private TextView tv_next;
	/**联系人列表*/
	@ViewInject(R.id.lv_addresslist)
    private ListView lv_addresslist;
	
	private String result;
	private AddressListInfo addresslistinfo;
	private AddgroupfriendcheckAdapter addressListAdapter;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	/**
	 * Parallel to users: friendids[i] is the id of users.get(i).
	 */
	private int[] friendids;
	private HttpUtils httpUtils;
	private String car_id;
	private String car_title;
	private String car_type;
	private String car_group_id;
	private String car_content;
	private String car_navBarTitle;
	private String token;
	private List<UserOfProject.MsgEntity.UnitsEntity> units;
	private UserOfProject userOfProject;
	/**
	 * This list starts empty, so tapping next before the request returns forwards an empty list.
	 * Only a successful response fills it.
	 */
	private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users = new ArrayList<UserOfProject.MsgEntity.UnitsEntity.UsersEntity>();
	private SharePeopleAdapter sharepeopleadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_people);
		ViewUtils.inject(this, this); 
		
		initData();
		initClick();
	}
	
	private void initClick(){
		tv_next.setOnClickListener(this);
		iv_back_main.setOnClickListener(this);
	}

	private void initData(){
		Intent intent = getIntent();
		car_id = intent.getStringExtra("car_id");
		car_type = intent.getStringExtra("car_type");
		car_title = intent.getStringExtra("car_title");
		car_group_id = intent.getStringExtra("car_group_id");
		car_navBarTitle = intent.getStringExtra("car_navBarTitle");
		car_content = intent.getStringExtra("car_content");
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		Log.i("联系人token", token);
		// Members are fetched per project group, with the group id from the intent appended as a
		// path segment.
		String url = ConstantUtils.getUsersOfProjectGroup+"/"+car_group_id;
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加请求Header
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Log.i("sharepeople", arg1.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.i("sharepeople", responseInfo.result);
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							// getString throws if errcode or msg is missing, and the catch below
							// then leaves the list unfilled.
							String errcode = json.getString("errcode");
							json.getString("msg");
							// Any errcode other than "200" is dropped without notice, and the list
							// stays empty.
							if(errcode.equals("200")){
								userOfProject = JsonUtils.ToGson(responseInfo.result, UserOfProject.class);
								units = userOfProject.getMsg().getUnits();
	
								// Flattens every unit's users into one list in unit order; for
								// example, units with 3 and 2 users give 5 rows. Each copy is
								// created with isChecked false, so every row starts unchecked.
								for (int i = 0; i < units.size(); i++) {
									UserOfProject.MsgEntity.UnitsEntity unitsEntity = units.get(i);
									for (int j = 0; j < unitsEntity.getUsers().size(); j++) {
										UserOfProject.MsgEntity.UnitsEntity.UsersEntity usersEntity = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
										usersEntity.setName(unitsEntity.getUsers().get(j).getName());
										usersEntity.setTitle(unitsEntity.getUsers().get(j).getTitle());
										usersEntity.setUser_id(unitsEntity.getUsers().get(j).getUser_id());
										usersEntity.setUser_pic(unitsEntity.getUsers().get(j).getUser_pic());
										usersEntity.setIsChecked(false);
										users.add(usersEntity);
									}
								}

								friendids = new int[users.size()];
								for (int i = 0; i < users.size(); i++) {
									friendids[i] = users.get(i).getUser_id();
								}
								// The adapter gets the same users list that onClick later scans
								// with getIsChecked.
								sharepeopleadapter = new SharePeopleAdapter(SharePeople.this, friendids, users);
								lv_addresslist.setAdapter(sharepeopleadapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			// Checked ids are collected in list order. The group id is not passed on, because
			// ShareDetail reads it from preferences.
			List<Integer> list = new ArrayList<>();
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getIsChecked()) {
					list.add(users.get(i).getUser_id());
				}
			}
			Intent intent = new Intent(SharePeople.this, ShareDetail.class);
			// The cast holds because list was created as an ArrayList just above.
			intent.putIntegerArrayListExtra("list", (ArrayList<Integer>)list);
			intent.putExtra("car_title", car_title);
			intent.putExtra("car_id", car_id);
			intent.putExtra("car_type", car_type);
			intent.putExtra("car_content", car_content);
			intent.putExtra("car_navBarTitle", car_navBarTitle);
			Log.i("sharecontent1", car_content);
			startActivity(intent);
			break;
		case R.id.iv_back_main:
			ActivityCollector.finishAll();
			break;
		}
		
	}
}
