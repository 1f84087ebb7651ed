/*
 * Screen for creating a group chat. It loads the user's friend list from the server, shows it in a
 * checkable list, and when the create button is tapped it posts the group name and the checked
 * friends' user ids. The token is read once in initData and sent as the Authorization header on
 * both requests. friends stays null until the friend-list response succeeds, and the create button
 * does nothing until then. On an errcode of "200" the create response shows a toast and closes the
 * screen; any other errcode shows the server's msg instead.
 */
package com.fendevel.css.addresslist;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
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

public class InitiateGroupChat extends Activity implements View.OnClickListener {

	/**
	 * Fields marked ViewInject are filled by ViewUtils.inject in onCreate, so they stay null until
	 * that call.
	 */
	@ViewInject(R.id.et_group_name)
	private EditText et_group_name;
	@ViewInject(R.id.lv_addpeople_group_chat)
	private ListView lv_addpeople_group_chat;
	@ViewInject(R.id.tv_add_group_chat)
	private TextView tv_add_group_chat;
	private AddressListInfo addresslistinfo;
	HttpUtils httpUtils;
	/**
	 * Friend entities from the last successful friend-list response, null before it; onClick reads
	 * their checked flags to build the member list.
	 */
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	/**
	 * User ids parallel to friends: friendids[i] equals friends.get(i).getUser_id().
	 */
	private int[] friendids;
	private int groupid;
	private String token;
	private String result;
	private AddgroupfriendcheckAdapter addressListAdapter;
	String name;
	private String addOrdelete;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.view_top)
	private View view_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initiate_group_chat);
		// 注入view和事件
		ViewUtils.inject(this, this);
		// view_top is shown on the same versions where the status bar is made transparent, and
		// hidden otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(InitiateGroupChat.this);// 使状态栏透明
		}
		// 透明的view
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view_top.setVisibility(View.VISIBLE);
		} else {
			view_top.setVisibility(View.GONE);
		}
		initData();
		initClick();
	}

	private void initData() {
		// The token is read once here and reused by both the friend-list request and the create
		// request.
		token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
		if (et_group_name.getText() != null) {
			name = et_group_name.getText().toString().trim();
		}
		getfriendlist(); 
	}
	/**
	 * 获取好友列表
	 */
	private void getfriendlist() {
		String url = ConstantUtils.getfriends_url;
		// Sends a GET carrying the token header, and builds the list only when the response's
		// errcode is "200"; otherwise friends keeps its previous value.
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("addresslist", arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("addresslist", arg0.result.toString());
				result = arg0.result;
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					// getString throws JSONException if errcode or msg is absent, so a reply
					// without either key ends in the catch below and no list is built.
					String errcode = json.getString("errcode");
					json.getString("msg");
					if (errcode.equals("200")) {
						// 成功获取数据
						addresslistinfo = JsonUtils.ToGson(arg0.result,AddressListInfo.class);
						friends = addresslistinfo.getMsg().getFriends();
						// friendids is sized to the list and filled in list order, so friends with
						// user ids 12 and 7 give {12, 7}; the adapter receives the ids and the
						// entities together.
						friendids=new int[friends.size()];
						for (int i = 0; i < friends.size(); i++) {
							friendids[i] = friends.get(i).getUser_id();
						}
						addressListAdapter = new AddgroupfriendcheckAdapter(
								friendids, InitiateGroupChat.this, friends);
						lv_addpeople_group_chat.setAdapter(addressListAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void initClick() {
		tv_add_group_chat.setOnClickListener(this);
		rl_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:

			finish();
			break;
		case R.id.tv_add_group_chat:
			// Creation needs a loaded friend list. It collects the user ids of entities whose
			// isChecked is true, in list order: ids 5, 8 and 9 with only the last two checked give
			// [8, 9].
			if (et_group_name.getText() != null && friends != null) {
				JSONObject jsonobject = new JSONObject();
				JSONArray jsonarray = new JSONArray();
				List<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < friends.size(); i++) {
					boolean ischeck = friends.get(i).getisChecked();
					if (ischeck) {
						list.add(friends.get(i).getUser_id());
					}
				}
				try {
					jsonobject.put("group_id", groupid);
					jsonobject.put("users", list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("checked", jsonobject.toString());
				// When nothing is checked the empty list is still sent.
				initgroupchat(list);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 发起群聊天
	 */
	private void initgroupchat(List<Integer> list) {
		String url = ConstantUtils.initgroupchat;
		// The name is read when the button is tapped, because the read in initData happens before
		// the user can type.
		if (et_group_name.getText() != null) {

			name = et_group_name.getText().toString().trim();
		}
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The body is a JSON object with the keys group_name and users, such as
		// {"group_name":"Team","users":[8,9]}; Jackson writes the Integer list as a JSON array.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_name", name);
		map.put("users", list);
		Gson gson = new Gson();
		ObjectMapper mapper = new ObjectMapper();
		String jsonText;
		// If serialization or entity creation throws, the two setHeader calls are skipped and the
		// POST is still sent without this body or those headers.
		try {
			jsonText = mapper.writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("initgroupchat", arg1.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("initgroupchat", arg0.result);
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// On "200" the screen closes after the toast. Otherwise the server's
							// msg is shown and the screen stays open, so the user can tap again.
							if (errcode.equals("200")) {
								// 成功创建群成功
								Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
