/*
 * Lets the user tick members of a group and remove them in one request. The member list and group
 * id arrive in the Intent, and DeleteAdapter shows each member with a toggle that flips its
 * ischecked flag. The right title button sends a single PUT to the kick-out endpoint with the
 * group id and the ids of every ticked member. The users list is the shared state: the adapter
 * writes the flags and deleteFriend reads them. A progress dialog covers the request; on errcode
 * 200 the screen reports success and closes, otherwise it shows a failure toast and stays open.
 */
package com.fendevel.css.addresslist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.GetGroup;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendActivity extends BaseActivity{

	private ListView lv_delete;
	/**
	 * Replaced by the Intent's list in fetchIntent; each item's ischecked flag records whether it
	 * is ticked.
	 */
	private List<GetGroup.Group.User> users = new ArrayList<GetGroup.Group.User>();
	
	private DeleteAdapter deleteAdapter;
	private String group_id;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_delete_friend);
		setBaseTitle("删除人员");
		setRight1Text("删除");
		// fetchIntent must come before bindViews, because the adapter reads users as soon as the
		// list lays out.
		fetchIntent();
		bindViews();
	}
	
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// The right title button, labelled in onCreate, triggers the request.
		deleteFriend();
	}


	private void deleteFriend() {
		String url = ConstantUtils.kitoutgroup;
		HttpUtils httpUtils = new HttpUtils();
		// The charset is UTF-8, and the JSON body is attached below as the request entity.
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("group_id", group_id);
		
		List<Integer> list = new ArrayList<Integer>();
		// Ticked user_id strings are parsed to ints. For example, ticked "12" and "7" with groupid
		// 5 give a body with group_id "5" (a string) and users [12, 7]. With nothing ticked, an
		// empty users array is still sent.
		for (int i = 0; i < users.size(); i++) {
			if(users.get(i).ischecked){
				list.add(Integer.parseInt(users.get(i).user_id));
			}
		}
		map.put("users", list);  //user_id
		ObjectMapper mapper = new ObjectMapper();
		String jsonText;
		// If serialising throws, the error is only printed and the PUT goes out without this body.
		try {
			jsonText = mapper.writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			// These headers mark the body and the expected reply as JSON.
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		final Dialog dialog = Util.createProgressDialog(context, "正在删除....");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				Log.i("addgroup", responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// errcode is compared as the string "200".
					if(errcode.equals("200")){
						ToastUtils.imgmsg(context, "删除成功!", true);
						finish();
					}else{
						ToastUtils.imgmsg(context, "删除失败!", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				// The dialog is dismissed on both success and failure, so it does not outlive the
				// request.
				dialog.dismiss();
				ToastUtils.imgmsg(context, "删除失败!请检查网络", false);
				Log.i("Faddgroup", exception.toString());
			}
		});
		
	}


	private void bindViews() {
		lv_delete = (ListView) findViewById(R.id.lv_delete);
		deleteAdapter = new DeleteAdapter();
		lv_delete.setAdapter(deleteAdapter);
	}
	
	private void fetchIntent(){
		Intent intent = getIntent();
		// The extra must be a serializable List of GetGroup.Group.User; each ischecked flag starts
		// as the sender left it.
		users = (List<GetGroup.Group.User>) intent.getSerializableExtra("users");
		// groupid is an int extra turned into text, and a missing extra becomes "0".
		group_id = intent.getIntExtra("groupid", 0)+"";
		token = SpUtils.getInstance(context).get("token", null);
	}
	
	private class DeleteAdapter extends BaseAdapter {
		
		/**
		 * One BitmapUtils serves every row; its default and failure images are set again on each
		 * getView call.
		 */
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; otherwise the cached holder
			// is taken from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_delete_friend, null);
				holder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The check icon is looked up on every bind and captured by the click listener below,
			// which updates it directly.
			final ImageView iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			// Selection is reapplied from the flag on each bind, so a recycled row never shows
			// another member's tick.
			if(users.get(position).ischecked){
				iv_checked.setSelected(true);
			}else{
				iv_checked.setSelected(false);
			}
			
			bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
			bitmapUtils.display(holder.civ_head, users.get(position).user_pic);
			holder.tv_name.setText(users.get(position).name);
			// A new listener bound to the current position is set each time, so a recycled row
			// toggles the member it now shows.
			holder.ll_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(users.get(position).ischecked){
						users.get(position).ischecked=false;
						iv_checked.setSelected(false);
					}else {
						users.get(position).ischecked=true;
						iv_checked.setSelected(true);
					}
					
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds a row's views in its tag, so findViewById runs once per inflated row for the fields it
	 * fills.
	 */
	static class ViewHolder {
		public CircleImageView civ_head;
		public ImageView iv_checked;
		public TextView tv_name;
		public LinearLayout ll_content;
	}

}
