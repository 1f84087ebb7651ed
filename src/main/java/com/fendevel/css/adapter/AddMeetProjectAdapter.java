/*
 * Binds a list of InProjectGroups to rows that show each group's name and nothing else, reusing
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.InProjectGroups;

import java.util.List;

/**
 * 主持会议时选择在建工程的适配器
 */
public class AddMeetProjectAdapter extends BaseAdapter {
	private Activity activity;
	private List<InProjectGroups> groups;

	public AddMeetProjectAdapter(Activity activity, List<InProjectGroups> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never asks for an item or a row.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its TextView looked up once; a recycled row takes the holder
		// from its tag and only its text is replaced.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_add_meet_project, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_meet_project_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(groups.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
	}
}
