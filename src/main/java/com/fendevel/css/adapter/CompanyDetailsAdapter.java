/*
 * Renders one row per company unit with its name, scale and a type label. The label comes from a
 * fixed table that maps integer type codes 1 to 8 to Chinese company-type names.
 */
package com.fendevel.css.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.ComUnit;
import com.fendevel.css.utils.ViewHolde;

import java.util.List;

/**
 * 公司详情适配器
 * 
 */
public class CompanyDetailsAdapter extends BaseAdapter {
	private List<ComUnit> data;
	private LayoutInflater mInflate;
	private Context context;

	public CompanyDetailsAdapter(Context context, List<ComUnit> data) {
		this.mInflate = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The item id is simply the row's position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.company_details, null);
		}
		// Views are fetched by id through ViewHolde.get on each bind instead of through a holder
		// stored on the row.
		TextView Name = (TextView) ViewHolde.get(convertView, R.id.details_text_1);
		TextView Scale = (TextView) ViewHolde.get(convertView, R.id.details_text_8);
		TextView Type = (TextView) ViewHolde.get(convertView, R.id.details_text_2);
		Name.setText(data.get(position).getName());
		Scale.setText(data.get(position).getScale());
		// getType is read again for each comparison, so type 2, for example, gives 施工方-总包; a code
		// outside 1 to 8 matches no branch, and the label is not set on this bind.
		if (data.get(position).getType() == 1) {
			Type.setText("开发商-集团公司");
		} else if (data.get(position).getType() == 2) {
			Type.setText("施工方-总包");
		} else if (data.get(position).getType() == 3) {
			Type.setText("施工方-分包");
		} else if (data.get(position).getType() == 4) {
			Type.setText("监理公司");
		} else if (data.get(position).getType() == 5) {
			Type.setText("质监站公司");
		} else if (data.get(position).getType() == 6) {
			Type.setText("设计院公司");
		} else if (data.get(position).getType() == 7) {
			Type.setText("开发商-城市公司");
		} else if (data.get(position).getType() == 8) {
			Type.setText("开发商-项目公司");
		}
		return convertView;
	}
}
