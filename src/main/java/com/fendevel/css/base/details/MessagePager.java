/*
 * Customizes the library's conversation list screen: a white "消息" title bar whose right button
 * drops down a popup menu for adding a friend, starting a group chat or hosting a meeting. Tapping
 * a conversation opens ChatActivity2 in group or single mode. initView drives setup: bindView
 * creates the popup that bindListener's title-bar handler shows, so that order matters. The
 * unread-message count is requested from the server at setup and again on every resume.
 */
package com.fendevel.css.base.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMConversation;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.addresslist.AddFriend;
import com.fendevel.css.addresslist.AddMeetProject;
import com.fendevel.css.addresslist.ChatActivity2;
import com.fendevel.css.addresslist.InitiateGroupChat;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePager extends EaseConversationListFragment implements View.OnClickListener{

		TextView tv_addfriend;
		TextView tv_addgroup;
		TextView tv_addmeet;
		TextView tv_mail_list;
		
		/**
		 * Created once in bindView; shown by the title bar's right button and dismissed by the
		 * menu's own handlers or by an outside touch.
		 */
		private PopupWindow pw;
		
		@Override
		protected void initView() {
			super.initView();
			titleBar.setRightImageResource(R.drawable.qh_more_friend);
			titleBar.setTitle("消息");
			titleBar.setBackgroundColor(Color.WHITE);

			// Must come before bindListener, whose right-button handler calls pw.
			bindView();
			
			bindListener();
			
			queryNewsLines();
		}
		
		/**
		 * 绑定View
		 */
		private void bindView() {
			// Inflated with no parent, so these menu views exist only as the popup's content.
			View popupwindow = View.inflate(getActivity(), R.layout.popupwindow_addfridend, null);
			tv_addfriend = (TextView)popupwindow.findViewById(R.id.tv_add_friend);
			tv_addgroup = (TextView)popupwindow.findViewById(R.id.tv_add_group);
			tv_addmeet = (TextView)popupwindow.findViewById(R.id.tv_add_meet);
			
			tv_addfriend.setOnClickListener(this);;
			tv_addgroup.setOnClickListener(this);
			tv_addmeet.setOnClickListener(this);
			
			/**
			 * 创建弹出窗口
			 */
			pw = new PopupWindow(getActivity());
			pw.setHeight(LayoutParams.WRAP_CONTENT);
			pw.setWidth(LayoutParams.WRAP_CONTENT);
			pw.setContentView(popupwindow);
			//必须给窗口设置背景
			pw.setBackgroundDrawable(new BitmapDrawable());
			//窗口不获取焦点
			pw.setFocusable(false);
			//设置点击外面，窗口消失
			pw.setOutsideTouchable(true);
		}
		/**
		 * 绑定事件
		 */
		private void bindListener() {
			titleBar.setRightLayoutClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// The x offset is the title bar width minus the popup's width setting,
						// which aims the popup at the bar's right side; y offset 0 places it
						// directly under the bar.
						pw.showAsDropDown(titleBar, titleBar.getWidth() - pw.getWidth(), 0);
				}
			});
			
			conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//获取会话列表中对应位置的会话对象
					EMConversation item =  conversationListView.getItem(position);
					
					//判断是否为群聊会话
					if(item.getIsGroup()){
						// A group conversation's user name serves as both userId and group_id,
						// with chatType 2; a single chat passes only userId and chatType 1.
						Intent intent = new Intent(getActivity(),ChatActivity2.class);
						intent.putExtra("userId",item.getUserName());
						intent.putExtra("group_id", item.getUserName());
						intent.putExtra("chatType", 2);
						
						startActivity(intent);
					}else {
						Intent intent = new Intent(getActivity(),ChatActivity2.class);
						intent.putExtra("userId",item.getUserName());
						intent.putExtra("chatType", 1);
						
						startActivity(intent);
					}
				}
			});
		}
		
		@Override
		public void onClick(View v) {
				// Group chat and add friend always dismiss the popup after launching; the meeting
				// entry dismisses it only when it opens AddMeetProject.
				switch (v.getId()) {
					case R.id.tv_add_group:
						Intent InitiateGroupChat1 = new Intent(getActivity(),InitiateGroupChat.class);
						startActivity(InitiateGroupChat1);
						pw.dismiss();
						 break;
					case R.id.tv_add_friend:
						//添加好友
						Log.i("addfriend","点击到了");
						Intent addFriendIntent = new Intent(getActivity(),AddFriend.class);
						startActivity(addFriendIntent);
						pw.dismiss();
						break;
					case R.id.tv_add_meet:
						//主持会议
						String LEVEL = SpUtils.getInstance(getActivity()).get("userlevel",null);
						
						// A stored level of "10" gets a toast instead of the meeting screen, and
						// the popup stays open.
						if(LEVEL.equals("10")){
							Toast.makeText(getActivity(), "公司ID不能发起会议", Toast.LENGTH_SHORT).show();
						}else{
							Intent addmeet = new Intent(getActivity(),AddMeetProject.class);
							startActivity(addmeet);
							pw.dismiss();
						}
						break;
				}
				
		}
		
		/**
		 * 请求未读消息条数
		 */
		
		private void queryNewsLines() {
			String token = SpUtils.getInstance(getActivity()).get("token",null);
			String QUERY_NEWS_LINES = ConstantUtils.queryNewsCount;
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			// The stored token is sent as the Authorization header.
			params.addHeader("Authorization",token);
			http.send(HttpRequest.HttpMethod.GET, QUERY_NEWS_LINES, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFailure(HttpException arg0S, String arg1) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject json  = new JSONObject(responseInfo.result);
						// msg is itself a JSON string, parsed again below:
						// {"errcode":"200","msg":"{\"news\":3}"} yields news = 3.
						String errcode = json.getString("errcode");
						String msg = json.getString("msg");
						Log.d("123456789",msg);
						if(errcode.equals("200")){
							JSONObject jsoObj = new JSONObject(msg);
							int news = jsoObj.getInt("news");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
		}
		@Override
		public void onResume() {
			super.onResume();
			// Requests the count again whenever the fragment comes back to the foreground.
			queryNewsLines();
		}
		
}
