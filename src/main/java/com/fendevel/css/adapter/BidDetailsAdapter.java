/*
 * Lists bidding units, each with a name and a round selection icon, and records the id of the last
 * tapped unit in shared preferences under unit_id. A tap also flips that row's icon between
 * selected and unselected. The flip is tracked by a counter inside the row's click listener, not
 * in the data.
 */
package com.fendevel.css.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.BidUnits;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ViewHolde;

import java.util.List;

public class BidDetailsAdapter extends BaseAdapter {
	private List<BidUnits> data;
	private LayoutInflater mInflate;
	private Context context;
	private Handler handler;
	public static int selectedid = 0;

	public BidDetailsAdapter(Context context, List<BidUnits> data) {
		this.mInflate = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return data != null ? data.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.bidding_com_list_item, null);
		}

		TextView text1 = (TextView) ViewHolde.get(convertView, R.id.bidding_itemtext2);
		final ImageView img1 = (ImageView) ViewHolde.get(convertView, R.id.bidding_itemimg1);
		ImageView view = (ImageView) ViewHolde.get(convertView, R.id.bidding_itemimg2);
		text1.setText(data.get(position).getName());
		// Each bind resets the icon to unselected and installs a fresh listener whose counter
		// restarts at 1, so a row that scrolls away and back is shown unselected.
		img1.setBackgroundResource(R.drawable.select_not);
		RelativeLayout layout1 = (RelativeLayout) ViewHolde.get(convertView, R.id.bidding_rela1);
		layout1.setOnClickListener(new View.OnClickListener() {
			// An odd count means the next tap selects: tap one (count 1) shows select_round, tap
			// two (count 2) shows select_not, and so on.
			int count = 1;

			@Override
			public void onClick(View v) {
				// The id is saved on every tap, whether it selects or deselects, so unit_id always
				// holds the last unit tapped; the log line reads it back.
				int unit_Id = data.get(position).getUnit_id();
				SpUtils.getInstance(context).save("unit_id", Integer.toString(unit_Id));
				Log.i("BidDetails_unitid", SpUtils.getInstance(context).getString("unit_id", null));
				if (count % 2 != 0) {

					img1.setBackgroundResource(R.drawable.select_round);
					count++;
				} else {

					img1.setBackgroundResource(R.drawable.select_not);
					count++;
				}

			}

		});

		return convertView;
	}
}
