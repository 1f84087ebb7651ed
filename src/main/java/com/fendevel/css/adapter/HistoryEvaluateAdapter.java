/*
 * Renders past appraisals, one row each, from the list inside the HistoryEvaluateInfo passed to
 * the constructor. getView fills the appraiser's name, unit and title, the score text, the
 * comment, the project name and a formatted time, and draws the score as five star images. Rows
 * are reused through a ViewHolder held in the view tag.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.HistoryEvaluateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryEvaluateAdapter extends BaseAdapter {

	private Activity activity;
	private List<HistoryEvaluateInfo.MsgEntity.AppraisalsEntity> appraisals;
	private HistoryEvaluateInfo historyEvaluateInfo;

	/**
	 * The list is taken once from historyEvaluateInfo.getMsg().getAppraisals() when the adapter is
	 * built, and getCount, getItem and getView all index into it.
	 */
	public HistoryEvaluateAdapter(Activity activity, HistoryEvaluateInfo historyEvaluateInfo) {
		this.activity = activity;
		this.historyEvaluateInfo = historyEvaluateInfo;
		this.appraisals = historyEvaluateInfo.getMsg().getAppraisals();
	}

	@Override
	public int getCount() {
		return appraisals.size();
	}

	@Override
	public Object getItem(int position) {
		return appraisals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list has no view to recycle. Its child views are
		// looked up once and kept in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_history_evaluate, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_history_evaluate);
			holder.tv_unit_name = (TextView) convertView.findViewById(R.id.tv_unit_name_history_evaluate);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title_history_evaluate);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_history_evaluate);
			holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name_history_evaluate);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number_history_evaluate);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content_history_evaluate);
			holder.iv_start1 = (ImageView) convertView.findViewById(R.id.iv_start1);
			holder.iv_start2 = (ImageView) convertView.findViewById(R.id.iv_start2);
			holder.iv_start3 = (ImageView) convertView.findViewById(R.id.iv_start3);
			holder.iv_start4 = (ImageView) convertView.findViewById(R.id.iv_start4);
			holder.iv_start5 = (ImageView) convertView.findViewById(R.id.iv_start5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each text field is set on every call, because a recycled row still shows the previous
		// appraisal's values.
		holder.tv_name.setText(appraisals.get(position).getAppraiser_name());
		holder.tv_unit_name.setText(appraisals.get(position).getAppraiser_unit_name());
		holder.tv_title.setText(appraisals.get(position).getAppraiser_title());
		// The score shows as the star number followed by a unit character, so 4 becomes "4分".
		holder.tv_number.setText(appraisals.get(position).getAppraise_star() + "分");
		int number = appraisals.get(position).getAppraise_star();
		// reset all stars to empty, then fill as many as the rating
		if (number < 1 && number >= 0) {
			holder.iv_start1.setImageResource(R.drawable.employee_start1);
			holder.iv_start2.setImageResource(R.drawable.employee_start1);
			holder.iv_start3.setImageResource(R.drawable.employee_start1);
			holder.iv_start4.setImageResource(R.drawable.employee_start1);
			holder.iv_start5.setImageResource(R.drawable.employee_start1);
		} else if (number < 2 && number >= 1) {
			holder.iv_start1.setImageResource(R.drawable.employee_start1);
			holder.iv_start2.setImageResource(R.drawable.employee_start1);
			holder.iv_start3.setImageResource(R.drawable.employee_start1);
			holder.iv_start4.setImageResource(R.drawable.employee_start1);
			holder.iv_start5.setImageResource(R.drawable.employee_start1);
			holder.iv_start1.setImageResource(R.drawable.employee_start2);
		} else if (number < 3 && number >= 2) {
			holder.iv_start1.setImageResource(R.drawable.employee_start1);
			holder.iv_start2.setImageResource(R.drawable.employee_start1);
			holder.iv_start3.setImageResource(R.drawable.employee_start1);
			holder.iv_start4.setImageResource(R.drawable.employee_start1);
			holder.iv_start5.setImageResource(R.drawable.employee_start1);
			holder.iv_start1.setImageResource(R.drawable.employee_start2);
			holder.iv_start2.setImageResource(R.drawable.employee_start2);
		} else if (number < 4 && number >= 3) {
			holder.iv_start1.setImageResource(R.drawable.employee_start1);
			holder.iv_start2.setImageResource(R.drawable.employee_start1);
			holder.iv_start3.setImageResource(R.drawable.employee_start1);
			holder.iv_start4.setImageResource(R.drawable.employee_start1);
			holder.iv_start5.setImageResource(R.drawable.employee_start1);
			holder.iv_start1.setImageResource(R.drawable.employee_start2);
			holder.iv_start2.setImageResource(R.drawable.employee_start2);
			holder.iv_start3.setImageResource(R.drawable.employee_start2);
		} else if (number < 5 && number >= 4) {
			holder.iv_start1.setImageResource(R.drawable.employee_start1);
			holder.iv_start2.setImageResource(R.drawable.employee_start1);
			holder.iv_start3.setImageResource(R.drawable.employee_start1);
			holder.iv_start4.setImageResource(R.drawable.employee_start1);
			holder.iv_start5.setImageResource(R.drawable.employee_start1);
			holder.iv_start1.setImageResource(R.drawable.employee_start2);
			holder.iv_start2.setImageResource(R.drawable.employee_start2);
			holder.iv_start3.setImageResource(R.drawable.employee_start2);
			holder.iv_start4.setImageResource(R.drawable.employee_start2);
		} else if (number == 5) {
			holder.iv_start1.setImageResource(R.drawable.employee_start1);
			holder.iv_start2.setImageResource(R.drawable.employee_start1);
			holder.iv_start3.setImageResource(R.drawable.employee_start1);
			holder.iv_start4.setImageResource(R.drawable.employee_start1);
			holder.iv_start5.setImageResource(R.drawable.employee_start1);
			holder.iv_start1.setImageResource(R.drawable.employee_start2);
			holder.iv_start2.setImageResource(R.drawable.employee_start2);
			holder.iv_start3.setImageResource(R.drawable.employee_start2);
			holder.iv_start4.setImageResource(R.drawable.employee_start2);
			holder.iv_start5.setImageResource(R.drawable.employee_start2);

		}
		holder.tv_content.setText(appraisals.get(position).getAppraise_content());

		// appraise time is given in seconds
		int time = appraisals.get(position).getAppraise_time();
		// A new formatter is built for each row, and its pattern shows minutes but drops seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Widening to long before multiplying by 1000 keeps the milliseconds in long arithmetic,
		// since int arithmetic would overflow for 2147484 seconds or more. For example, 60 seconds
		// becomes 60000 ms, one minute after the epoch, printed in the device's default time zone.
		long l = Long.valueOf(time);
		String d = formatter.format(new Date(l * 1000));

		holder.tv_time.setText(d);
		holder.tv_project_name.setText(appraisals.get(position).getProject_group_name());
		return convertView;
	}

	/**
	 * Caches the row's twelve child views so that findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_unit_name;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_project_name;
		public TextView tv_number;
		public TextView tv_content;
		public ImageView iv_start1;
		public ImageView iv_start2;
		public ImageView iv_start3;
		public ImageView iv_start4;
		public ImageView iv_start5;
	}
}
