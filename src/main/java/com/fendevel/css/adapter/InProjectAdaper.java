/*
 * Lists project groups with their source unit, name and start time, and routes taps on a row. Each
 * clickable child view gets the adapter itself as its listener and the row's ProjectBean as its
 * tag, so one onClick reads the bean from the tapped view and switches on the view's id. Tapping
 * the name or the time saves project details through SpUtils and opens ManagementActivity. Tapping
 * the related-party area saves the project group id and opens Relatedparty.
 */
package com.fendevel.css.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.Relatedparty;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;

import java.util.LinkedList;
import java.util.List;

public class InProjectAdaper extends BaseAdapter implements View.OnClickListener {
	private List<ProjectListBean.ProjectBean> data = new LinkedList<ProjectListBean.ProjectBean>();
	private LayoutInflater mInflate;
	private Context context;
	private Handler handler;
	private BitmapUtils bitmapUtils;

	public InProjectAdaper(Context context, List<ProjectListBean.ProjectBean> data) {
		mInflate = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflate.inflate(R.layout.item_project_manager, null);

			holder.rl_company = (RelativeLayout) convertView.findViewById(R.id.rl_company);
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
			holder.rl_about_company = (RelativeLayout) convertView.findViewById(R.id.rl_about_company);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.view_bottom = convertView.findViewById(R.id.view_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_company.setText("来自：" + data.get(position).unit_name);
		holder.tv_project_name.setText(data.get(position).name);
		if (!TextUtils.isEmpty(data.get(position).insert_time)) {
			// Only the first 11 characters of the TimeTools.parseTime result are shown, so that
			// result must be at least 11 characters long. An empty or null insert_time skips
			// parsing and shows just the label.
			holder.tv_time.setText("开始时间：" + TimeTools.parseTime(data.get(position).insert_time).substring(0, 11));
		} else {
			holder.tv_time.setText("开始时间：");
		}
		// only the last item shows the bottom divider
		if (data.size() - 1 == position) {
			holder.view_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.view_bottom.setVisibility(View.GONE);
		}
		holder.rl_company.setOnClickListener(this);
		holder.tv_project_name.setOnClickListener(this);
		holder.rl_about_company.setOnClickListener(this);
		holder.tv_time.setOnClickListener(this);

		// Tags are set again on every bind, because a recycled row's views would otherwise still
		// point at the bean of the row they showed before.
		holder.rl_company.setTag(data.get(position));
		holder.tv_project_name.setTag(data.get(position));
		holder.rl_about_company.setTag(data.get(position));
		holder.tv_time.setTag(data.get(position));

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every view routed here got a ProjectBean tag in getView, so the cast holds for each of
		// them.
		ProjectListBean.ProjectBean projectBean = (ProjectListBean.ProjectBean) v.getTag();
		String project_group_id = projectBean.project_group_id;
		switch (v.getId()) {
		case R.id.tv_time:
		case R.id.tv_project_name: // 管理页面
			String unit_id = projectBean.unit_id;
			String Sname = projectBean.name;
			Intent intent;
			Gson gson = new Gson();
			String projectinfo = gson.toJson(projectBean);
			// These values are saved before system is parsed, so they stay saved even when the
			// parse fails and nothing opens. The +"" on insert_time and img1 stores the text
			// "null" when a field is null.
			SpUtils.getInstance(context).save("unit_id_a", unit_id);
			SpUtils.getInstance(context).save("project_group_id", project_group_id);
			SpUtils.getInstance(context).save("proname", projectBean.name);
			SpUtils.getInstance(context).save("project_name", projectBean.name);
			SpUtils.getInstance(context).save("peojectgroupinfo", projectinfo);
			SpUtils.getInstance(context).save("projectgroupstarttime", projectBean.insert_time+"");
			SpUtils.getInstance(context).save("url_icon", projectBean.img1+"");
			// A non-numeric or null system value leaves here, before any activity starts.
			int system;
			try {
				system = Integer.parseInt(projectBean.system);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			// The parsed int goes to preferences under "sytem", while the intent below carries the
			// unparsed string as "system".
			SpUtils.getInstance(context).save("sytem", system);
			String s = SpUtils.getInstance(context).get("unit_type", null);
			intent = new Intent(context, ManagementActivity.class);
			// Sname is passed under both "Sname" and "name", and unit_id+"" turns a null id into
			// the text "null".
			intent.putExtra("unit_id", unit_id+"");
			intent.putExtra("projectId", project_group_id);
			intent.putExtra("Sname", Sname);
			intent.putExtra("name", Sname);
			intent.putExtra("projectInfo", projectinfo);
			intent.putExtra("system", projectBean.system);
			context.startActivity(intent);
			break;
		case R.id.rl_about_company: // 相关人员
			intent = new Intent(context, Relatedparty.class);
			// Only the project group id is saved here, and Relatedparty gets no extras on its
			// intent.
			SpUtils.getInstance(context).save("project_group_id", project_group_id);
			context.startActivity(intent);
			break;
		}
	}

	static class ViewHolder {
		public RelativeLayout rl_company;
		public TextView tv_company;
		public TextView tv_project_name;
		public RelativeLayout rl_about_company;
		public TextView tv_time;
		public View view_bottom;
	}
}
