/*
 * Lists the related-party companies of a project. Each row shows "type:name" and has two tap
 * areas: the right one opens CompanyDeatils and the left one opens ProjectRelatedPersonnel, both
 * with the company's unit_id as the "unitId" extra. Only the right side also saves that id in
 * preferences under "other_unit_id".
 */
package com.fendevel.css.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.base.details.CompanyDeatils;
import com.fendevel.css.bean.RelatedPartyCompanyInfo;
import com.fendevel.css.ui.ProjectRelatedPersonnel;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ViewHolde;

import java.util.HashMap;
import java.util.List;

public class RelatedpartyAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data;
	private List<RelatedPartyCompanyInfo.CompanyBean> mData;
	private LayoutInflater mInflate;
	private Context context;

	public RelatedpartyAdapter(List<RelatedPartyCompanyInfo.CompanyBean> mData2, Context context) {
		mInflate = LayoutInflater.from(context);
		mData = mData2;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows. getItem and getView still index
		// mData directly.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Reports the row position as its id, so ids follow the list order and are not stable
		// across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled. Text, background and both listeners are
		// set again on every call, so a reused view shows and acts on the new position.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.qh_company_item, null);
		}

		TextView textView12 = (TextView) ViewHolde.get(convertView, R.id.relatedparty_textVeiw1);
		ImageView imageView1 = (ImageView) ViewHolde.get(convertView, R.id.relatedparty_img1);
		RelativeLayout rl_right = (RelativeLayout) ViewHolde.get(convertView, R.id.rl_right);
		RelativeLayout rl_left = (RelativeLayout) ViewHolde.get(convertView, R.id.rl_left);
		// Joins the type and name with a colon; type "A" and name "B" show as "A:B".
		textView12.setText(mData.get(position).unit_type_name + ":" + mData.get(position).name);
		imageView1.setBackgroundResource(R.drawable.relatedparty_img1);
		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is stored in preferences and also passed as an extra, so the opened
				// screen receives it both ways.
				SpUtils.getInstance(context).save("other_unit_id", mData.get(position).unit_id);
				Intent intent = new Intent(context, CompanyDeatils.class);
				intent.putExtra("unitId", mData.get(position).unit_id);
				context.startActivity(intent);
			}
		});
		rl_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProjectRelatedPersonnel.class);
				intent.putExtra("unitId", mData.get(position).unit_id);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
}
