/*
 * Shows a group's members, one cell per user, followed by two fixed action cells. getView picks
 * the cell by position: indexes below the user count show that user's name and avatar,
 * users.size() shows the add icon and users.size()+1 shows the delete icon. Cells are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.GroupDetailInfo;

import java.util.List;

public class GroupDetailAdapter extends BaseAdapter {

	private Activity activity;
	private List<GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity> users;

	public GroupDetailAdapter(Activity activity, List<GroupDetailInfo.MsgEntity.GroupEntity.UsersEntity> users) {
		this.activity = activity;
		this.users = users;
	}

	@Override
	public int getCount() {
		// two extra cells: add member and delete member
		return users.size()+2;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_group_detail, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_group_detail);
			holder.iv_headpic = (ImageView) convertView.findViewById(R.id.iv_headpic_group_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With 3 users, positions 0–2 are members, 3 is the add cell and 4 the delete cell. The
		// name is blanked and the image cleared so that a reused member cell shows only the icon
		// background.
		if (position == users.size()) {
			holder.tv_name.setText("");
			holder.iv_headpic.setImageDrawable(null);
			holder.iv_headpic.setBackgroundResource(R.drawable.addgroupfriend);
		}else if (position == users.size()+1){
			holder.tv_name.setText("");
			holder.iv_headpic.setImageDrawable(null);
			holder.iv_headpic.setBackgroundResource(R.drawable.delete);
		}else {
			holder.tv_name.setText(users.get(position).getName());
			// The avatar loads from the user's picture address, and the fallback image is shown
			// when loading fails.
			bitmaputils = new BitmapUtils(activity);
			bitmaputils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
			bitmaputils.display(holder.iv_headpic, users.get(position).getUser_pic());
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_name;
		private ImageView iv_headpic;
	}

	BitmapUtils bitmaputils;
}
