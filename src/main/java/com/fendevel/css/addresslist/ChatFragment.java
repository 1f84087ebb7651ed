/*
 * Extends the library chat fragment to fit this app's title bar. It reads the partner id, group
 * name and group id from its arguments, and the token from SpUtils, before the parent's
 * onActivityCreated runs. setUpView then sets the "more" icon and a right-side click that opens
 * PersonDetail for chat type 1 or GroupDetail otherwise. For a group chat (type 2) whose name is
 * not known, it fetches the group by id and puts the returned name in the title. Its own listener
 * methods are empty or return false or null; ChatActivity2 installs a separate listener.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.GroupDetailInfo;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * chat页面，需要传入聊天对象的userid，开发者可以继承此页面重写来定制自己的chat页面
 * 
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
	private Bundle myFragmentArgs;
	private String user_id;
	private String group_name;
	private String group_id;
	private String token;
	private String em_group_id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setUpView, initData and the title click all read these fields, so they are filled before
		// delegating to the parent.
		fetchIntent();
		super.onActivityCreated(savedInstanceState);
	}
	
	
	private void fetchIntent(){
		myFragmentArgs = getArguments();
		// These come from the Bundle built by ChatActivity2; for a non-group chat group_name and
		// group_id are null.
		user_id = myFragmentArgs.getString("user_id");
		group_name = myFragmentArgs.getString("group_name");
		group_id = myFragmentArgs.getString("group_id");
		token = SpUtils.getInstance(getActivity()).get("token", null);
	}
	
	@Override
	protected void setUpView() {
		super.setUpView();
		initData();
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// chatType is the parent's field. Type 1 opens the partner's PersonDetail with
				// card_id "0"; any other value opens GroupDetail with group_id as it stands at
				// click time, which getGroupName may already have replaced.
				if(chatType==1){
					Intent PersonDetailIntent = new Intent(getActivity(), PersonDetail.class);
					PersonDetailIntent.putExtra("otherUserId", user_id);
					PersonDetailIntent.putExtra("card_id", "0");
					startActivity(PersonDetailIntent); //查看个人详情
				}else {
					//切换页面
					Intent groupDetailIntent = new Intent(getActivity(), GroupDetail.class);
					groupDetailIntent.putExtra("group_id", group_id);
					startActivity(groupDetailIntent);
				}
				
			}
		});
	}
	
	private void initData(){
		// Only group chats set the title here, either from the passed name or by fetching it.
		if(chatType==2){
			if(group_name == null){ //群聊天，判断是否已经获取到了group_name，如果没有，根据group_id 获取群名字
				getGroupName();
			}else{
				titleBar.setTitle(group_name);
			}
			
		}
		titleBar.setRightImageResource(R.drawable.more_black);
	}
	
	private void getGroupName() {
		// The URL is the base address followed by /group_id/1, so a group_id of "abc" gives base +
		// "/abc/1".
		String url = ConstantUtils.getGroupByEmId+"/"+group_id+"/1";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// On errcode "200" the title changes only if a name came back. group_id is
					// replaced with the returned numeric id as text, which the GroupDetail click
					// later sends.
					if(errcode.equals("200")){
						GroupDetailInfo groupdetailinfo = JsonUtils.ToGson(responseInfo.result, GroupDetailInfo.class);
						if(groupdetailinfo.getMsg().getGroup().getGroup_name()!=null){
							titleBar.setTitle(groupdetailinfo.getMsg().getGroup().getGroup_name());
						}
						group_id = groupdetailinfo.getMsg().getGroup().getGroup_id()+"";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onSetMessageAttributes(EMMessage message) {
		// 在这里可以给用户发送的消息添加扩展
	}

	@Override
	public void onEnterToChatDetails() {
	}

	@Override
	public void onAvatarClick(String username) {
		//头像点击事件
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		//消息框点击事件，demo这里不做覆盖，如需覆盖，return true
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// 消息框长按
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		//扩展输入栏item点击事件,如果要覆盖EaseChatFragment已有的点击事件，return true
		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		// Returning null supplies no custom chat row types.
		return null;
	}

}
