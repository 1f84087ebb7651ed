/*
 * Lists a company's projects, taken from the groups list, each with an image, name and area. It
 * uses the same row layout as CompanyPeopleAdapter, fills it through a ViewHolder kept on the tag,
 * and loads each image over the network with BitmapUtils.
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
import com.fendevel.css.bean.OtherUnitProject;

import java.util.List;

/**
 * 公司项目的适配器
 * 
 */
public class CompanyProjectAdapter extends BaseAdapter {
	private Activity activity;
	private List<OtherUnitProject.MsgEntity.GroupsEntity> groups;
	/**
	 * Reassigned on every getView, so it holds only the loader made for the latest bind.
	 */
	private BitmapUtils bitmapUtils;

	public CompanyProjectAdapter(Activity activity, List<OtherUnitProject.MsgEntity.GroupsEntity> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer = null;
		if (convertView == null) {
			holer = new ViewHoler();
			convertView = View.inflate(activity, R.layout.item_company_project, null);
			holer.iv_project_icon = (ImageView) convertView.findViewById(R.id.iv_project_icon);
			holer.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
			holer.tv_project_area = (TextView) convertView.findViewById(R.id.tv_project_area);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}

		bitmapUtils = new BitmapUtils(activity);
		// The project header drawable is shown if the image fails to load; no loading placeholder
		// is set.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.project_details_top);
		// getImg1 supplies the image address, and BitmapUtils fills the view once the download
		// ends.
		bitmapUtils.display(holer.iv_project_icon, groups.get(position).getImg1());
		holer.tv_project_name.setText(groups.get(position).getName());
		holer.tv_project_area.setText(groups.get(position).getArea());

		return convertView;
	}

	/**
	 * Holds the row's subviews on the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHoler {
		public ImageView iv_project_icon;
		public TextView tv_project_name;
		public TextView tv_project_area;
	}

}
