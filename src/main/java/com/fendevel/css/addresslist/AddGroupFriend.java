/*
 * Shows the current user's friends as a checkable list and sends the checked user ids to the
 * server, either inviting them into a group or removing them from it. The "addOrdelete" extra
 * picks the mode by revealing one of two action texts, and "groupid" names the group. initData
 * fetches the friend list asynchronously and fills `friends` and the adapter. onClick then reads
 * each entry's check flag. addfriend POSTs and deletefriend PUTs the same JSON body shape, and
 * each closes the screen when the server answers with errcode "200".
 */
package com.fendevel.css.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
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
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupFriend extends Activity implements View.OnClickListener {

	@ViewInject(R.id.lv_addpeople_group)
	private ListView lv_addpeople_group;
	@ViewInject(R.id.tv_add_group_friend)
	private TextView tv_add_group_friend;
	@ViewInject(R.id.tv_delete_group_friend)
	private TextView tv_delete_group_friend;
	private AddressListInfo addresslistinfo;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private AddgroupfriendcheckAdapter addressListAdapter;
	/**
	 * Parallel to friends: friendids[i] is the user id of friends.get(i).
	 */
	private int[] friendids;
	private String result;
	private String token;
	private String addOrdelete;
	private int groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group_friend);
		ViewUtils.inject(this, this);
		initData();
		initClick();
	}

	private void initClick() {
		tv_add_group_friend.setOnClickListener(this);
		tv_delete_group_friend.setOnClickListener(this);
	}

	private void initData() {
		// Defaults to 0 when the caller passes no group id.
		groupid = getIntent().getIntExtra("groupid", 0);
		addOrdelete = getIntent().getStringExtra("addOrdelete");
		// Only the text matching the mode is made visible here, so the user sees either the add or
		// the delete action; any other value makes neither visible from this method.
		if (addOrdelete.equals("add")) {
			tv_add_group_friend.setVisibility(View.VISIBLE);
		} else if (addOrdelete.equals("delete")) {
			tv_delete_group_friend.setVisibility(View.VISIBLE);
		}
		// The stored token is sent unchanged as the Authorization header on every request in this
		// class; it is null if none was saved.
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		String url = ConstantUtils.getfriends_url;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("addresslist", s.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> Info) {
				Log.i("addresslist", Info.result.toString());
				result = Info.result;
				JSONObject json = null;
				try {
					json = new JSONObject(Info.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						addresslistinfo = JsonUtils.ToGson(Info.result, AddressListInfo.class);
						friends = addresslistinfo.getMsg().getFriends();
						// Copies ids in list order, e.g. friends with ids 7, 9, 12 give [7, 9,
						// 12].
						friendids = new int[friends.size()];
						for (int i = 0; i < friends.size(); i++) {
							friendids[i] = friends.get(i).getUser_id();
						}
						addressListAdapter = new AddgroupfriendcheckAdapter(friendids, AddGroupFriend.this, friends);
						lv_addpeople_group.setAdapter(addressListAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ignores taps until the friend list has loaded, since the checked state lives on those
		// entries.
		if (friends == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_add_group_friend:
				JSONObject addJson = new JSONObject();
				JSONArray array = new JSONArray();
				List<Integer> addList = new ArrayList<>();
				// Collects checked ids in list order, e.g. ids 7, 9, 12 with 9 and 12 checked give
				// [9, 12]; an empty selection still sends a request with an empty list.
				for (int i = 0; i < friends.size(); i++) {
					if (friends.get(i).getisChecked()) {
						addList.add(friends.get(i).getUser_id());
					}
				}
				try {
					addJson.put("group_id", groupid);
					addJson.put("users", addList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("checked", addJson.toString());
				addfriend(addList);
				break;
			case R.id.tv_delete_group_friend:
				JSONObject deleteJson = new JSONObject();
				JSONArray array2 = new JSONArray();
				List<Integer> deleteList = new ArrayList<>();
				for (int i = 0; i < friends.size(); i++) {
					if (friends.get(i).getisChecked()) {
						deleteList.add(friends.get(i).getUser_id());
					}
				}
				try {
					deleteJson.put("group_id", groupid);
					deleteJson.put("users", deleteList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("checked", deleteJson.toString());
				deletefriend(deleteList);
				break;
		}
	}

	/**
	 * Removes the given users from the group by PUTting a JSON body to the kick-out URL, with the
	 * saved token for auth.
	 */
	private void deletefriend(List<Integer> list) {
		String url = ConstantUtils.kitoutgroup;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<>();
		map.put("group_id", groupid);
		map.put("users", list);
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Jackson writes the map as JSON, e.g. {"group_id":5,"users":[9,12]}; HashMap does not
			// fix key order, but the server reads the fields by name.
			String jsonText = mapper.writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("Fdeletegroup", e.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> Info) {
				Log.i("deletegroup", Info.result);
				JSONObject json = null;
				try {
					json = new JSONObject(Info.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// On "200" a toast confirms and finish returns to the caller; otherwise the
					// server's msg is shown and the screen stays open for another try.
					if (errcode.equals("200")) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Invites the given users into the group: same body as deletefriend, but sent by POST to the
	 * invite URL.
	 */
	private void addfriend(List<Integer> list) {
		String url = ConstantUtils.inviteUsersJoinGroup;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<>();
		map.put("group_id", groupid);
		map.put("users", list);
		Gson gson = new Gson();
		ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonText = mapper.writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("Faddgroup", e.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> Info) {
				Log.i("addgroup", Info.result);
				JSONObject json = null;
				try {
					json = new JSONObject(Info.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						Toast.makeText(getApplicationContext(), "已发送邀请", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// The failure toast prefixes the server's msg so the user sees why the
						// invitation was refused.
						Toast.makeText(getApplicationContext(), "邀请失败" + msg.toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
