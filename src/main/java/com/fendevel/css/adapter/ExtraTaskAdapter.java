/*
 * Binds the standard task items to rows that each show only the item's name, taking the name from
 * getItem_name and reusing recycled rows through a ViewHolder kept in the tag.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.ExtraTaskItems;

import java.util.List;

/**
 * 新建任务时的标准任务项列表适配器
 */
public class ExtraTaskAdapter extends BaseAdapter {
	private Activity activity;
	private List<ExtraTaskItems.MsgEntity.ItemsEntity> items;

	public ExtraTaskAdapter(Activity activity, List<ExtraTaskItems.MsgEntity.ItemsEntity> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no row is requested.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its TextView found; a recycled row reuses its tagged
		// holder and only gets new text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_extra_task, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_extra_task);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(items.get(position).getItem_name());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
	}
}
