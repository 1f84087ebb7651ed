/*
 * Binds a list of units to rows that show each unit's type name and its name in one line, reusing
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.InterestedPartyInfo;

import java.util.List;

/**
 * 项目相关方适配器，每行显示"单位类型:单位名称"
 */
public class InterestedPartyAdapter extends BaseAdapter {
	private Activity activity;
	private List<InterestedPartyInfo.MsgEntity.UnitsEntity> units;

	public InterestedPartyAdapter(Activity activity, List<InterestedPartyInfo.MsgEntity.UnitsEntity> units) {
		this.activity = activity;
		this.units = units;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no row is built.
		return units == null ? 0 : units.size();
	}

	@Override
	public Object getItem(int position) {
		return units.get(position);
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
			convertView = View.inflate(activity, R.layout.item_interested_party, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_interested_party_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InterestedPartyInfo.MsgEntity.UnitsEntity unit = units.get(position);
		// Joins the two fields with a colon, e.g. type "Type" and name "Name" show as "Type:Name";
		// a null field is printed as the text null by string concatenation.
		holder.tv_name.setText(unit.getUnit_type_name() + ":" + unit.getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_name;
	}
}
