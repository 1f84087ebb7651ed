/*
 * Feeds an expandable list in which each group is a unit and each child is one of that unit's
 * users, so people can be ticked for a meeting. Group and child counts and contents are read
 * straight from the units list at each call, so they follow that list as it stands. Ticking a
 * child's checkbox writes the flag onto the user object itself, which means the selection lives in
 * the shared list and not in the adapter. In single-choice mode the checkbox is hidden, while
 * children stay selectable through isChildSelectable.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.UserOfProject;
import com.fendevel.css.view.CircleImageView;

import java.util.List;

/**
 * 会议添加人员的适配器
 * 
 */
public class AddMeetPeopleAdapter extends BaseExpandableListAdapter {

	private Activity activity;// 上下文对象

	private List<UserOfProject.MsgEntity.UnitsEntity> units;// 单位集合

	/**
	 * When true, every child row hides its checkbox; it is fixed at construction, so no recycled
	 * row ever needs the box shown again.
	 */
	private boolean isSingle;// 是否单选

	public AddMeetPeopleAdapter(Activity activity, List<UserOfProject.MsgEntity.UnitsEntity> units, boolean isSingle) {
		this.activity = activity;
		this.units = units;
		this.isSingle = isSingle;
	}

	@Override
	public int getGroupCount() {
		return units.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return units.get(groupPosition).getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return units.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return units.get(groupPosition).getUsers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false: an id moves to another
		// unit or user whenever the list order changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Group rows reuse the monthly-report item layout, and its time text view shows the
			// unit name.
			convertView = View.inflate(activity, R.layout.item_monthly_report, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(units.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.add_meet_people, null);
			holder.iv_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_icon_friends_addresslist);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_friends_addresslist);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type_friends_addresslist);
			holder.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(units.get(groupPosition).getUsers()
				.get(childPosition).getName());
		// A new BitmapUtils is built on each child bind; the avatar placeholder shows while the
		// picture loads and again if the download fails.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);// 加载网络图片的框架
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		bitmapUtils.display(holder.iv_icon, units.get(groupPosition).getUsers()
				.get(childPosition).getUser_pic());

		holder.tv_type
				.setText(units.get(groupPosition).getUsers().get(childPosition)
						.getTitle());

		if (isSingle) {
			// INVISIBLE rather than GONE keeps the box's space, so rows are laid out the same as
			// in multi-select mode.
			holder.cb_isadd.setVisibility(View.INVISIBLE);
		}
		// With the checkbox unable to take focus, a tap on the row still reaches the list's child
		// click handling.
		holder.cb_isadd.setFocusable(false);
		// The new listener captures this bind's group and child positions and replaces the one a
		// recycled row carried from its earlier user.
		holder.cb_isadd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							units.get(groupPosition).getUsers()
									.get(childPosition).setIsChecked(true);
						} else {
							units.get(groupPosition).getUsers()
									.get(childPosition).setIsChecked(false);
						}
					}
				});

		// This runs after the listener is attached, so if the box's state changes the new listener
		// fires and writes the same value back to this user, leaving it unchanged.
		holder.cb_isadd.setChecked(units.get(groupPosition).getUsers()
				.get(childPosition).getIsChecked());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the row's subviews on the view's tag so recycled rows skip findViewById; group rows
	 * fill only tv_name.
	 */
	static class ViewHolder {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public CheckBox cb_isadd;
	}
}
