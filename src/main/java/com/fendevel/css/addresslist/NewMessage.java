/*
 * New-friends screen that shows the invite messages stored in the local database. initData copies
 * the stored messages into the list the adapter was built with, then switches between the no-data
 * state and the loaded state. For each message whose sender is not in the local user table,
 * getOtherUserInfo fetches that user from the server. It saves the id, picture and name through
 * UserDao and refreshes the adapter, so rows can update as the asynchronous responses arrive after
 * the list is first shown.
 */
package com.fendevel.css.addresslist;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.adapter.InviteMessageAdapter;
import com.fendevel.css.bean.InviteMessage;
import com.fendevel.css.bean.OtherUserInfo;
import com.fendevel.css.db.InviteMessgeDao;
import com.fendevel.css.db.UserDao;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的朋友页面
 *
 */
public class NewMessage extends BaseActivity {
	@ViewInject(R.id.lv_new_message)
	private ListView lv_new_message;
	private InviteMessageAdapter inviteMessageAdapter;
	private RelativeLayout rl_back;
	private View view_top;
	private List<InviteMessage> inviteMessages = new ArrayList<InviteMessage>();
	private List<InviteMessage> messages = new ArrayList<InviteMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_new_message, R.id.ll_top, R.id.lv_new_message);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(NewMessage.this);// 使状态栏透明
		}

		view_top = findViewById(R.id.view_top);
		// 透明的view
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view_top.setVisibility(View.VISIBLE);
		} else {
			view_top.setVisibility(View.GONE);
		}

		// The back area finishes this activity.
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		view_top = findViewById(R.id.view_top);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMessage.this.finish();
			}
		});
		// Injection fills lv_new_message, which must be set before the adapter is attached to it
		// below.
		ViewUtils.inject(this, this);
		// The adapter is given messages itself, so initData fills that same list with addAll
		// rather than replacing the reference, and notifyDataSetChanged then sees the new items.
		inviteMessageAdapter = new InviteMessageAdapter(this, messages);
		lv_new_message.setAdapter(inviteMessageAdapter);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initData() {
		// 获取数据库中的数据
		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getApplicationContext());
		inviteMessages = inviteMessgeDao.getMessagesList();
		// Each message's sender is looked up in the local user table. A null result starts a
		// server fetch, whose result arrives after this loop and the first display.
		for (int i = 0; i < inviteMessages.size(); i++) {
			UserDao userdao = new UserDao(NewMessage.this);
			if (userdao.getUser(inviteMessages.get(i).getFrom()) == null) {
				// 本地用户表中没有此用户，从服务器获取
				getOtherUserInfo(inviteMessages.get(i).getFrom());
			}
		}
		messages.addAll(inviteMessages);
		Log.e("inviteMessages2", inviteMessages.size() + "");
		// With no stored messages the no-data view is loaded; otherwise the loaded state is shown
		// and the adapter is redrawn.
		if (messages.size() == 0) {
			// 加载nodata
			loadNoData();
		} else {
			loadSuccess();
			inviteMessageAdapter.notifyDataSetChanged();
		}
		inviteMessages = inviteMessgeDao.getMessagesList();
		Log.e("inviteMessages3", inviteMessages.toString());
	}

	/**
	 * 获取他人信息
	 * 
	 * @param username
	 */
	private void getOtherUserInfo(String username) {

		// 从服务器获取用户信息
		String token = SpUtils.getInstance(NewMessage.this).get("token", null);
		// A sender "u100" gives getOtherUser + "/u100", sent with the stored token as the
		// Authorization header.
		String url = ConstantUtils.getOtherUser + "/" + username;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("获取陌生人", arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					String errcode = json.getString("errcode");
					if (errcode.equals("200")) {
						Log.i("获取陌生人成功", arg0.result.toString());
						OtherUserInfo otherUserInfo = JsonUtils.ToGson(arg0.result, OtherUserInfo.class);
						UserDao userDao = new UserDao(NewMessage.this);
						// user_id is stored as a String by appending "", together with the user's
						// picture and name.
						userDao.addUser(otherUserInfo.getMsg().getUser().getUser_id() + "",
								otherUserInfo.getMsg().getUser().getUser_pic(),
								otherUserInfo.getMsg().getUser().getName());
						if (inviteMessageAdapter != null) {
							// The refresh redraws the rows now that this user is in the local
							// table, so rows for this sender can show the saved data.
							inviteMessageAdapter.notifyDataSetChanged();
						}
					} else {
						Log.i("获取陌生人失败", arg0.result.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
