/*
 * Binds a contact list whose rows show a friend's avatar, name and title, with a letter header
 * above the first friend of each initial. The header rule compares a row's initial with the
 * previous friend's, both produced by firstLetter. AddgroupfriendcheckAdapter also calls
 * firstLetter, so both lists split names into sections the same way.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.utils.PinYinUtils;
import com.fendevel.css.view.CircleImageView;

import java.util.List;

/**
 * 通讯录适配器
 * 
 */
public class AddressListAdapter extends BaseAdapter {
	private Activity activity;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;

	public AddressListAdapter(Activity activity, List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		this.activity = activity;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHldor viewHldor = null;
		if (convertView == null) {
			viewHldor = new ViewHldor();

			convertView = View.inflate(activity, R.layout.item_friends_addresslist, null);
			viewHldor.iv_icon = (CircleImageView) convertView.findViewById(R.id.civ_icon_friends_addresslist);
			viewHldor.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
			viewHldor.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
			viewHldor.tv_item_first_word = (TextView) convertView.findViewById(R.id.tv_item_first_word);
			convertView.setTag(viewHldor);
		} else {
			viewHldor = (ViewHldor) convertView.getTag();
		}

		// An empty pinyin gives an empty initial.
		String fristword = firstLetter(friends.get(position).getName());

		BitmapUtils bitmapUtils = new BitmapUtils(activity);// 加载网络图片的框架
		bitmapUtils.configDefaultLoadingImage(R.drawable.qh_person_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_person_icon);
		// ARGB_4444 stores two bytes per pixel against four for ARGB_8888, halving avatar memory
		// at the cost of colour depth.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
		bitmapUtils.display(viewHldor.iv_icon, friends.get(position).getUser_pic());
		viewHldor.tv_name.setText(friends.get(position).getName());

		// A friend with no title gets the fixed label 公司ID instead.
		if (friends.get(position).getTitle() != null) {
			viewHldor.tv_type.setText(friends.get(position).getTitle());
		} else {
			viewHldor.tv_type.setText("公司ID");
		}

		viewHldor.tv_item_first_word.setText(fristword);
		// The first row always shows its header; later rows show it only when their initial
		// differs from the row above, so initials L, L, W give headers at positions 0 and 2.
		if (position == 0) {
			viewHldor.tv_item_first_word.setVisibility(View.VISIBLE);
		} else {
			AddressListInfo.MsgEntity.FriendsEntity friend = friends.get(position - 1);
			String curword = firstLetter(friend.getName());
			if (curword.equals(fristword)) {
				viewHldor.tv_item_first_word.setVisibility(View.GONE);
			} else {
				viewHldor.tv_item_first_word.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Returns the first character of the pinyin given by PinYinUtils; the comparison in getView
	 * uses equals, so it is case-sensitive. It is static and package-private so the sibling
	 * checkbox adapter can share it.
	 */
	static String firstLetter(String name) {
		String pinyin = PinYinUtils.getPinYin(name);
		return pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
	}

	/**
	 * Holds the row's subviews on the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHldor {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
	}
}
