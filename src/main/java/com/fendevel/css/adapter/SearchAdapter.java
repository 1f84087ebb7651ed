/*
 * Binds friend search results to rows that show an avatar and a name; avatars load through one
 * BitmapUtils, and recycled rows are reused through a tagged ViewHolder.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.AddressListInfo;

import java.util.List;

/**
 * 搜索好友下拉列表适配器：头像和姓名
 */
public class SearchAdapter extends BaseAdapter {
	private Activity activity;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private BitmapUtils bitmapUtils;

	public SearchAdapter(Activity activity, List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		this.activity = activity;
		this.friends = friends;
		// The person icon is set both as the loading image and as the failure image, so a row
		// never shows an empty avatar.
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.qh_person_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_person_icon);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are requested.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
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
			convertView = View.inflate(activity, R.layout.item_search_friend, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_search_friend_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_search_friend_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, including for recycled rows, so the avatar is asked for this
		// friend's picture rather than keeping the one from the row's previous friend.
		bitmapUtils.display(holder.iv_icon, friends.get(position).getUser_pic());
		holder.tv_name.setText(friends.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
	}
}
