/*
 * Lists group chats by name, and tapping a row's image opens the group detail screen with that
 * group's id as the "groupid" extra. Rows are recycled through a ViewHolder in the view tag, and
 * getView sets the text and the click listener again on each call.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.fendevel.R;
import com.fendevel.css.addresslist.GroupDetail;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private Activity activity;
	private List<EMGroup> value;

	public GroupListAdapter(Activity activity, List<EMGroup> value) {
		this.activity = activity;
		this.value = value;
		// The second group's name is logged only when there are at least two groups, so index 1
		// exists.
		if (value.size() > 1) {
			Log.i("grouplist", value.get(1).getGroupName());
		}
	}

	@Override
	public int getCount() {
		Log.i("grouplist", value.size() + "");

		return value.size();
	}

	@Override
	public Object getItem(int position) {
		return value.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_group_list, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.iv_change_grouplist = (ImageView) convertView.findViewById(R.id.iv_change_group_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(value.get(position).getGroupName().toString());
		holder.iv_change_grouplist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,GroupDetail.class);
				intent.putExtra("groupid", value.get(position).getGroupId());
				activity.startActivity(intent);
			}
		});
		return convertView;
		
	}

	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_change_grouplist;
	}
}
