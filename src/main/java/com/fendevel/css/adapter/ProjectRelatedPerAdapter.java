/*
 * Binds a list of related persons to rows that each show a name, a title and a login id, reusing
 * recycled rows through a ViewHolder that keeps all three text views.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.Comments;
import com.fendevel.css.bean.ProjectRelatedPersonInfo;

import java.util.List;

/**
 * 项目相关单位人员适配器：姓名、职务、电话（点击行拨打）
 */
public class ProjectRelatedPerAdapter extends BaseAdapter {
	private List<ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers> mData;
	private Activity activity;
	private List<Comments> comment;

	public ProjectRelatedPerAdapter(List<ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers> mData,
			Activity activity, List<Comments> comment) {
		this.mData = mData;
		this.activity = activity;
		this.comment = comment;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list asks for no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The three TextViews are looked up only when a row is first inflated; recycled rows
			// take them from the tagged holder.
			convertView = View.inflate(activity, R.layout.item_project_related_per, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_related_per_name);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_related_per_title);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_related_per_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers user = mData.get(position);
		holder.tv_name.setText(user.getName());
		holder.tv_title.setText(user.getTitle());
		// The phone column is filled from getLoginid, so the login id is what the row shows as the
		// number.
		holder.tv_phone.setText(user.getLoginid());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_title;
		public TextView tv_phone;
	}
}
