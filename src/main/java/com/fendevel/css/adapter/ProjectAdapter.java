/*
 * Shows another unit's history projects, with the unit name, project name and end time on each
 * row. Tapping one area opens InterestedParty with the project group id as an extra. Tapping the
 * unit area saves the unit id in preferences and opens CompanyDeatils without passing any extra.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.addresslist.InterestedParty;
import com.fendevel.css.base.details.CompanyDeatils;
import com.fendevel.css.bean.OtherHistoryProjectInfo;
import com.fendevel.css.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {

	private Activity activity;
	private List<OtherHistoryProjectInfo.MsgEntity.GroupsEntity> groups;

	public ProjectAdapter(Activity activity, List<OtherHistoryProjectInfo.MsgEntity.GroupsEntity> groups) {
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_other_project, null);
			holder.tv_unit_name = (TextView) convertView.findViewById(R.id.pro_item2_text2);
			holder.tv_project_name = (TextView) convertView.findViewById(R.id.pro_item2_text5);
			holder.tv_time = (TextView) convertView.findViewById(R.id.pro_item2_text8);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.pro_item2_image3);
			holder.iv_about = (ImageView) convertView.findViewById(R.id.pro_item2_image4);
			holder.rl_about = (RelativeLayout) convertView.findViewById(R.id.pro_item2_layout3);
			holder.rl_unit = (RelativeLayout) convertView.findViewById(R.id.pro_item2_lay1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_unit_name.setText(groups.get(position).getUnit_name());
		holder.tv_project_name.setText(groups.get(position).getName());
		// end_time holds seconds. Long.valueOf makes the multiplication long arithmetic, so
		// 1500000000 becomes 1500000000000 ms instead of overflowing int.
		int time = groups.get(position).getEnd_time();
		// The formatter uses the device's default locale and time zone, so the same timestamp can
		// show a different clock time on different devices.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long time_long = 1000 * (Long.valueOf(time));
		String time_str=formatter.format(new Date(time_long));
		holder.tv_time.setText(time_str);
		holder.rl_about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(activity,InterestedParty.class);
				intent.putExtra("projectid",groups.get(position).getProject_group_id()+"");
				activity.startActivity(intent);
			}
		});
		holder.rl_unit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(activity, CompanyDeatils.class);
				// The unit id goes into preferences under SpUtils.OtherUnitInfo, not onto the
				// Intent, so it has to be saved before the activity starts.
				SpUtils.getInstance(activity).save(SpUtils.OtherUnitInfo, groups.get(position).getUnit_id()+"");
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_unit_name;
		public TextView tv_project_name;
		public TextView tv_time;
		public ImageView iv_pic;
		public ImageView iv_about;
		public RelativeLayout rl_unit;
		public RelativeLayout rl_about;
	}

}
