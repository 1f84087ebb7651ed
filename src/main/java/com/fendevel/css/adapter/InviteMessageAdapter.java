/*
 * Shows a list of friend-invitation records and lets the user accept or refuse the pending ones.
 * getView reads each record's status to build the row's text and decide which of the agree, refuse
 * and state views to show. The two click handlers set the new status in memory and in the message
 * table first, then call the chat SDK on a new thread; restoreStatus undoes the change if that
 * call throws. Accepting also calls beFriend, which posts the friendship to the app server and, on
 * a success code, broadcasts "action_contact_changed" so contact lists reload. The constructor
 * keeps the caller's list itself, so clicks change the caller's records.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.InviteMessage;
import com.fendevel.css.db.InviteMessgeDao;
import com.fendevel.css.db.UserDao;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessageAdapter extends BaseAdapter {
	private Activity activity;
	private List<InviteMessage> inviteMessages;
	/**
	 * Assigned only right before each broadcast in a click handler or in beFriend, so it is null
	 * until the first one.
	 */
	private LocalBroadcastManager broadcastManager;
	public InviteMessageAdapter(Activity activity,List<InviteMessage> inviteMessages) {
		super();
		this.activity = activity;
		this.inviteMessages = inviteMessages;
	}

	@Override
	public int getCount() {
		return inviteMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view brings back the holder stored in its tag. Because of that, every status
		// branch below sets all three visibilities; otherwise a reused row would keep the previous
		// row's buttons.
		if(convertView ==null){
			holder =new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_new_message, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			holder.tv_notagree = (TextView) convertView.findViewById(R.id.tv_notagree);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		new EaseUser(inviteMessages.get(position).getFrom());
		UserDao userdao = new UserDao(activity);
		// Uses the nickname from the local user table when the sender is known there, and the raw
		// sender id otherwise. The table is read twice for a known sender.
		if(userdao.getUser(inviteMessages.get(position).getFrom()) !=null){
			String userset =userdao.getUser(inviteMessages.get(position).getFrom()).getNick();
			holder.tv_name.setText(userset+"申请加为好友");
		}else{
			holder.tv_name.setText(inviteMessages.get(position).getFrom()+"申请加为好友");
		}
		
		// The four final states (BEREFUSED, BEAGREED, AGREED, REFUSED) hide both buttons and show
		// a fixed text. BEINVITEED, BEAPPLYED and any other status keep both buttons visible, so a
		// record can be acted on until its status changes.
		if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEINVITEED)) { // 别人请求加自己为好友的状态
			holder.tv_state.setVisibility(View.INVISIBLE);
			holder.tv_agree.setVisibility(View.VISIBLE);
			holder.tv_notagree.setVisibility(View.VISIBLE);
		} else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEREFUSED)) {// 对方拒绝加自己为好友
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_agree.setVisibility(View.GONE);
			holder.tv_notagree.setVisibility(View.GONE);
			holder.tv_state.setText("申请被拒绝");
		} else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEAGREED)) {// 对方已经同意自己为好友
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_agree.setVisibility(View.GONE);
			holder.tv_notagree.setVisibility(View.GONE);
			holder.tv_state.setText("申请通过");
		} else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.BEAPPLYED)) {
			holder.tv_state.setVisibility(View.INVISIBLE);
			holder.tv_agree.setVisibility(View.VISIBLE);
			holder.tv_notagree.setVisibility(View.VISIBLE);
			holder.tv_state.setText("");
		} else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.AGREED)) {
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_agree.setVisibility(View.GONE);
			holder.tv_notagree.setVisibility(View.GONE);
			holder.tv_state.setText("我已经同意");
		} else if (inviteMessages.get(position).getStatus().equals(InviteMessage.InviteMesageStatus.REFUSED)) {
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_agree.setVisibility(View.GONE);
			holder.tv_notagree.setVisibility(View.GONE);
			holder.tv_state.setText("我已经拒绝");
		} else {
			holder.tv_state.setVisibility(View.INVISIBLE);
			holder.tv_agree.setVisibility(View.VISIBLE);
			holder.tv_notagree.setVisibility(View.VISIBLE);
			holder.tv_state.setText("");
		}
		final ViewHolder holder1=holder;// 供匿名内部类使用的 ViewHolder 引用
		//同意
		holder.tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InviteMessgeDao dao = new InviteMessgeDao(activity);
				final InviteMessage inviteMessage = inviteMessages.get(position);
				final InviteMessage.InviteMesageStatus oldStatus = inviteMessage.getStatus();
				// The status is stored as the enum's ordinal, so the number written depends on the
				// declaration order of InviteMesageStatus; reordering that enum changes what
				// existing rows mean.
				inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
				ContentValues values = new ContentValues();
				values.put("status", inviteMessage.getStatus().ordinal());
				dao.updateMessage(inviteMessages.get(position).getId(), values);
				holder1.tv_agree.setVisibility(View.INVISIBLE);
				holder1.tv_notagree.setVisibility(View.INVISIBLE);
				holder1.tv_state.setVisibility(View.VISIBLE);
				holder1.tv_state.setText("已同意");
				
				// This re-runs getView for visible rows, where the AGREED branch sets the row's
				// final look and replaces the text set just above.
				notifyDataSetChanged();
				
				// The SDK call runs off the UI thread. If it fails, the previous status is restored
				// locally and in storage.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().acceptInvitation(inviteMessages.get(position).getFrom());// 同意别人好友邀请
						} catch (EaseMobException e) {
							e.printStackTrace();
							// Called from the worker thread; restoreStatus moves its work onto the
							// UI thread itself.
							restoreStatus(inviteMessage, oldStatus);
						}
						
					}
				}).start();
				// Runs right after the thread starts and does not wait for acceptInvitation, so
				// the server request and the SDK call proceed independently.
				beFriend(inviteMessages.get(position).getFrom());
			}
		});
		//不同意
		holder.tv_notagree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InviteMessgeDao dao = new InviteMessgeDao(activity);
				final InviteMessage inviteMessage = inviteMessages.get(position);
				final InviteMessage.InviteMesageStatus oldStatus = inviteMessage.getStatus();
				inviteMessage.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
				ContentValues values = new ContentValues();
				values.put("status", inviteMessage.getStatus().ordinal());
				dao.updateMessage(inviteMessages.get(position).getId(), values);// 给数据库更新状态
				holder1.tv_agree.setVisibility(View.INVISIBLE);
				holder1.tv_notagree.setVisibility(View.INVISIBLE);
				holder1.tv_state.setVisibility(View.VISIBLE);
				holder1.tv_state.setText("已拒绝");//给手机本地更新状态
				broadcastManager = LocalBroadcastManager.getInstance(activity);
				// The contact-change broadcast goes out before the SDK call, and it goes out again
				// below if the refusal fails.
				broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
				
				notifyDataSetChanged();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().refuseInvitation(inviteMessages.get(position).getFrom());// 拒绝别人好友邀请
						} catch (EaseMobException e) {
							e.printStackTrace();
							restoreStatus(inviteMessage, oldStatus);
							LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_contact_changed"));
						}
					}
				}).start();
				
				
				
			}
		});
		return convertView;
	}
	/**
	 * Posted with runOnUiThread because it changes the adapter and shows a toast, and the catch
	 * blocks that call it run on worker threads. It writes the given status back as an ordinal
	 * under the record's id, then refreshes the list.
	 */
	private void restoreStatus(final InviteMessage inviteMessage, final InviteMessage.InviteMesageStatus status) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				inviteMessage.setStatus(status);
				ContentValues values = new ContentValues();
				values.put("status", status.ordinal());
				new InviteMessgeDao(activity).updateMessage(inviteMessage.getId(), values);
				notifyDataSetChanged();
				Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	protected void beFriend(String loginid) {
		// Reads the token saved in preferences, defaulting to null when none is saved, and sends
		// it unchanged as the Authorization header.
		String token = SpUtils.getInstance(activity).get("token",null);
		String addfriend_url =ConstantUtils.addfriend_url;
		
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("friend_user_id", loginid);
		utils.send(HttpRequest.HttpMethod.POST, addfriend_url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("addfriend", msg.toString());
				Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				Log.i("addfriend", responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					
					// A missing "errcode" or "msg" key throws JSONException and ends in the catch
					// below. For example, {"errcode":"200","msg":"ok"} shows "ok" and broadcasts a
					// contact change, while any other code only shows its msg.
					String errcode = json.getString("errcode");
					String msg =json.getString("msg");
					if (errcode.equals("200")) {
						Toast.makeText(activity, msg.toString(), Toast.LENGTH_SHORT).show();
						//更新本地的好友列表
						broadcastManager = LocalBroadcastManager.getInstance(activity);
						broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
					}else{
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Caches the four row views once per inflated row, so later binds skip findViewById.
	 */
	static class ViewHolder{
		public TextView tv_name;
		public TextView tv_agree;
		public TextView tv_notagree;
		public TextView tv_state;
	}
}
