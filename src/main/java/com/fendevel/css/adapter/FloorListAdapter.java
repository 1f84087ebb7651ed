/*
 * Lists floor units by name, with an icon chosen from the unit's integer type: 1 gives lt2, 2
 * gives ql2, 3 gives dx2 and 4 gives yl2. Rows are recycled, but their subviews are looked up
 * again on every bind.
 */
package com.fendevel.css.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.bean.FloorInfoProjects;

import java.util.List;

public class FloorListAdapter extends BaseAdapter {
	private List<FloorInfoProjects> data;
	private LayoutInflater mInflate;
	private Context context;

	public FloorListAdapter(Context context, List<FloorInfoProjects> data) {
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
			convertView = mInflate.inflate(R.layout.floor_list_item, null);
		}
		
		
		// No holder is stored on the row, so both subviews are found by id on each bind.
		TextView text1 = (TextView) convertView.findViewById(R.id.floor_list_text1);
		ImageView img = (ImageView) convertView.findViewById(R.id.floor_unit_img);
		int unitType = data.get(position).getType();
		Resources resources=context.getResources();
		// All four drawables are fetched before the type is checked, so each bind does four
		// resource lookups to use at most one.
		Drawable lt2=resources.getDrawable(R.drawable.lt2);
		Drawable ql2=resources.getDrawable(R.drawable.ql2);
		Drawable dx2=resources.getDrawable(R.drawable.dx2);
		Drawable yl2=resources.getDrawable(R.drawable.yl2);
		// Type 3, for example, shows dx2; a type outside 1 to 4 matches no branch, and no icon is
		// set on this bind.
		if(unitType==1){
			img.setImageDrawable(lt2);
		}else if(unitType==2){
			
			img.setImageDrawable(ql2);
		}else if(unitType==3){
			
			img.setImageDrawable(dx2);
		}else if(unitType==4){
			img.setImageDrawable(yl2);
		}
		
		text1.setText(data.get(position).getName());
		return convertView;
	}

}
