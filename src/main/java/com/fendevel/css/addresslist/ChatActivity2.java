/*
 * Hosts the chat screen: it reads the chat partner, chat type and group details from the launching
 * Intent, along with the stored user profile and token. It builds a ChatFragment from those values
 * and attaches a listener that adds attributes to outgoing messages. When the partner is one fixed
 * account name, each sent message gets a weichat object describing the current user; for any other
 * partner it gets from_name and user_pic. fetchIntent must run before initChatFragment, which
 * reads its fields, and the fragment must exist before bindChatListener. activityInstance points
 * to the live screen between onCreate and onDestroy.
 */
package com.fendevel.css.addresslist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.fendevel.R;
import com.fendevel.css.bean.ShareMessage;
import com.fendevel.css.bean.UserInfo;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * chat activity，EaseChatFragment实现主要聊天页面的各种逻辑，你可以直接使用这个fragment，或者修改或自己实现新
 */
public class ChatActivity2 extends EaseBaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no chat screen is alive.
	 */
	public static ChatActivity2 activityInstance;

	private ChatFragment mychatFragment;
	private String toChatUsername;
	/**
	 * A value of 2 marks a group chat in this code; it falls back to -3 when the Intent has no
	 * chatType extra.
	 */
	private int chatType;
	private String group_name;
	private String group_id;
	private UserInfo userinfo;
	private String from_name;
	private String user_pic;
	private String token;
	private int car_type;
	private ShareMessage sharemessage;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat1);
		activityInstance = this;
		fetchIntent();
		initChatFragment();
		bindChatListener();
	}
	
	private void bindChatListener(){
		mychatFragment.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentListener() {
			
			@Override
			public void onSetMessageAttributes(EMMessage message) {
				// equals is called on toChatUsername, so the Intent must have supplied a userId.
				if(toChatUsername.equals("dhytkefu")){  //客服信息
					// The profile is read again from SpUtils for each message; name is sent as
					// both trueName and userNickname, and loginid is sent as phone.
					String json_userinfo = SpUtils.getInstance(getApplicationContext()).get("userinfo", null);
					UserInfo userInfo = JsonUtils.ToGson(json_userinfo, UserInfo.class);
					JSONObject weichat = new JSONObject();
					JSONObject visitor = new JSONObject();
	                try {
						visitor.put("trueName",userInfo.getMsg().getUser().getName());
						visitor.put("companyName", userInfo.getMsg().getUser().getUnit_name());
		                visitor.put("userNickname", userInfo.getMsg().getUser().getName());
						visitor.put("phone", userInfo.getMsg().getUser().getLoginid());
		                visitor.put("description", "客户当前使用为android端，版本号为1.0.0");
		                weichat.put("visitor", visitor);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                message.setAttribute("weichat", weichat);
	                Log.i("weichat", weichat.toString());
				}else{  //聊天信息
					// 在这里可以给用户发送的消息添加扩展
					// demo里简单的处理为添加一个字段
					message.setAttribute("from_name", from_name);
					message.setAttribute("user_pic", user_pic);
				}
			}
			
			@Override
			public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
				return null;
			}
			
			@Override
			public void onMessageBubbleLongClick(EMMessage message) {
				// 消息框长按
			}
			
			@SuppressLint("NewApi") @Override
			public boolean onMessageBubbleClick(EMMessage message) {
				//消息框点击事件
				try {
					// Only a message with a car_rtf JSON attribute counts as handled: it is parsed
					// into ShareMessage and true is returned whatever car_type holds. Messages
					// without car_rtf, or ones whose attribute read throws, return false.
					if(message.getJSONObjectAttribute("car_rtf")!=null){
						String json_sharemessage = message.getJSONObjectAttribute("car_rtf").toString();
						sharemessage = JsonUtils.ToGson(json_sharemessage, ShareMessage.class);
						car_type = sharemessage.getCar_type();
						switch (car_type) {
						default:
							break;
						}
						return true;
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				return false;
			}
			
			@Override
			public boolean onExtendMenuItemClick(int itemId, View view) {
				//扩展输入栏item点击事件,如果要覆盖EaseChatFragment已有的点击事件，return true
				return false;
			}
			
			@Override
			public void onEnterToChatDetails() {
				
			}
			
			@Override
			public void onAvatarClick(String username) {
				//头像点击事件
			}
		});
	}

	private void initChatFragment() {
		mychatFragment = new ChatFragment();
		Bundle args = new Bundle();
		// The partner id goes in under both userId and user_id; ChatFragment reads user_id and the
		// group fields from this Bundle.
		args.putInt("chatType", chatType);
		args.putString("userId", toChatUsername);
		args.putString("token", token);
		args.putString("user_id", toChatUsername);
		// Group name and id are passed only for chat type 2, so for other chats ChatFragment gets
		// null for both.
		if(chatType==2){
			
			args.putString("group_name", group_name);
			args.putString("group_id", group_id);
		}
		mychatFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.chatcontant, mychatFragment)
				.commit();
	}
	
	
	private void fetchIntent(){
		Intent intent = this.getIntent();

		// getExtras() is dereferenced directly, so the Intent must carry extras.
		toChatUsername = intent.getExtras().getString("userId");
		chatType = intent.getIntExtra("chatType", -3);
		group_name = intent.getStringExtra("group_name");
		group_id = intent.getStringExtra("group_id");
		// The stored profile must exist, because its name and picture are read immediately; the
		// token may be null.
		String json_userinfo = SpUtils.getInstance(getApplicationContext()).getString("userinfo", null);
		userinfo = JsonUtils.ToGson(json_userinfo, UserInfo.class);
		from_name = userinfo.getMsg().getUser().getName();
		user_pic = userinfo.getMsg().getUser().getUser_pic();
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	/**
	 * For the same partner the new Intent is passed to the default handling. For a different
	 * userId this screen finishes and a fresh one starts with the new Intent, so two chat screens
	 * never coexist through this path.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back is handed to the fragment and super.onBackPressed is not called, so the fragment
		// decides whether the screen closes.
		mychatFragment.onBackPressed();
	}

	public String getToChatUsername(){
		return toChatUsername;
	}
}
