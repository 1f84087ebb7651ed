/*
 * Lists the groups from a MyGroupList response by name, and each row's button opens GroupDetail
 * for that row's group. The constructor takes the group list out of the response once; getCount,
 * getItem and getView all read from that public field.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.fendevel.R;
import com.fendevel.css.addresslist.GroupDetail;
import com.fendevel.css.bean.MyGroupList;

import java.util.List;

public class MyGroupListAdapter extends BaseAdapter {
	private Activity activity;
	private MyGroupList mygrouplist;
	public List<MyGroupList.MsgEntity.GroupsEntity> mygroup;
	private List<EMGroup> value;

	public MyGroupListAdapter(Activity activity, MyGroupList mygrouplist) {
		super();
		this.activity = activity;
		this.mygrouplist = mygrouplist;
		// Requires the response to carry a non-null msg, or construction fails.
		mygroup = mygrouplist.getMsg().getGroups();
	}

	@Override
	public int getCount() {
		return mygroup.size();
	}

	@Override
	public Object getItem(int position) {
		return mygroup.get(position);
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
		// The listener is replaced on every bind, so a recycled row opens the group now at its
		// position.
		holder.tv_name.setText(mygroup.get(position).getGroup_name());
		holder.iv_change_grouplist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GroupDetail.class);
				// The id is turned into a String with + "", so the receiver must read it as a
				// string extra.
				intent.putExtra("group_id", mygroup.get(position).getGroup_id() + "");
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
