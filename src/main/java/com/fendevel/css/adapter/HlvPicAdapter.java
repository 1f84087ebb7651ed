/*
 * Shows one thumbnail for each string in the list, and type decides whether that string is loaded
 * as an image or replaced by a fixed icon. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.fendevel.css.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;

import java.util.ArrayList;

/**
 * 横向列表的附件缩略图：type 1 图片（显示图片本身），2 视频，3 录音（显示对应图标）
 */
public class HlvPicAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private int type;
	private BitmapUtils bitmapUtils;

	public HlvPicAdapter(Context context, ArrayList<String> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		// One BitmapUtils per adapter; the same loading drawable is shown while an image loads and
		// again if the load fails.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = View.inflate(context, R.layout.item_hlv_pic, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_hlv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The scale type is set on every bind, so recycled rows stretch their picture to fill the
		// view as well.
		holder.iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
		// Only type 1 loads the list strings; type 2 gets the video icon and every other value,
		// not just 3, gets the recording icon, in which case the strings only decide how many rows
		// there are.
		if (type == 1) {
			bitmapUtils.display(holder.iv_pic, list.get(position));
		} else if (type == 2) {
			holder.iv_pic.setImageResource(R.drawable.luxiang_suoluetu);
		} else {
			holder.iv_pic.setImageResource(R.drawable.luyin_suoluetu);
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_pic;
	}
}
