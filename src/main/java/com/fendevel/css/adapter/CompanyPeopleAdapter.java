/*
 * Lists a company's users, showing an avatar, the name and the title prefixed with 职务:. Rows are
 * recycled through a ViewHolder kept on the view's tag and are refilled from the users list on
 * every bind.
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
import com.fendevel.css.bean.CompanyPeople;

import java.util.List;

/**
 * 公司人员适配器
 * 
 */
public class CompanyPeopleAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView, so it holds only the loader made for the latest bind.
	 */
	private BitmapUtils bitmapUtils;
	private Activity activity;
	private List<CompanyPeople.MsgEntity.UsersEntity> users;

	public CompanyPeopleAdapter(Activity activity, List<CompanyPeople.MsgEntity.UsersEntity> users) {
		this.activity = activity;
		this.users = users;
	}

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
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// Reuses the company-project item layout: its project icon, name and area views hold
			// the avatar, name and title here.
			convertView = View.inflate(activity, R.layout.item_company_project, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_project_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_project_name);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_project_area);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only a failure image is configured, with no loading placeholder, unlike the address list
		// adapters.
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		bitmapUtils.display(holder.iv_icon, users.get(position).getUser_pic());
		holder.tv_name.setText(users.get(position).getName());
		holder.tv_title.setText("职务:" + users.get(position).getTitle());

		return convertView;
	}

	/**
	 * Holds the row's subviews on the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_title;
	}

}
