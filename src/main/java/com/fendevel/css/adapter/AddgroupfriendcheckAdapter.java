/*
 * Shows a flat friend list with a checkbox on every row for picking group members, plus a letter
 * header above the first friend of each initial. Row data and tick state both live on the friend
 * objects passed in, and toggling a checkbox writes back into that same list. Headers use
 * AddressListAdapter.firstLetter, so this list and the address list group names the same way. Each
 * bind restores the tick from the friend before attaching a listener bound to the row's current
 * position.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class AddgroupfriendcheckAdapter extends BaseAdapter {

	private Activity activity;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private static HashMap<Integer, Boolean> isSelected;
	private int[] friendids;
	private List<String> friendid;

	public AddgroupfriendcheckAdapter(Activity activity,
			List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		this.activity = activity;
		this.friends = friends;
	}

	public AddgroupfriendcheckAdapter(int[] friendids, Activity activity,
			List<AddressListInfo.MsgEntity.FriendsEntity> friends) {
		this.activity = activity;
		this.friends = friends;
		this.friendids = friendids;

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
		// Every row reports id 0, so the list cannot tell rows apart by id and must rely on
		// positions.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHldor viewHldor = null;
		if (convertView == null) {
			viewHldor = new ViewHldor();

			// Each row layout carries its own header text view above the friend line; the header
			// is shown or hidden per row rather than added as a separate row type.
			convertView = View.inflate(activity, R.layout.item_add_group_friend,
					null);
			viewHldor.iv_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_icon_friends_addresslist);
			viewHldor.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name_friends_addresslist);
			viewHldor.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type_friends_addresslist);
			viewHldor.tv_item_first_word = (TextView) convertView
					.findViewById(R.id.tv_item_first_word);
			viewHldor.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
			convertView.setTag(viewHldor);
		} else {
			viewHldor = (ViewHldor) convertView.getTag();
		}

		// A new BitmapUtils is built on each bind; the avatar placeholder shows both while loading
		// and when the download fails.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);

		// The first letter of the name's pinyin is the section header text; an empty pinyin
		// gives an empty initial.
		String fristword = AddressListAdapter.firstLetter(friends.get(position).getName());
		bitmapUtils.display(viewHldor.iv_icon, friends.get(position).getUser_pic());
		viewHldor.tv_name.setText(friends.get(position).getName());

		// A friend with no title gets the fixed label 公司ID instead.
		if (friends.get(position).getTitle() != null) {
			viewHldor.tv_type.setText(friends.get(position).getTitle());
		} else {
			viewHldor.tv_type.setText("公司ID");
		}

		viewHldor.tv_item_first_word.setText(fristword);
		// Only the row directly above is compared: initials A, A, B at positions 0, 1, 2 show
		// headers at 0 and 2 only, so there is one header per letter only when friends arrive
		// sorted by initial.
		if (position == 0) {
			viewHldor.tv_item_first_word.setVisibility(View.VISIBLE);
		} else {
			AddressListInfo.MsgEntity.FriendsEntity friend = friends.get(position - 1);
			String curword = AddressListAdapter.firstLetter(friend.getName());
			if (curword.equals(fristword)) {
				viewHldor.tv_item_first_word.setVisibility(View.GONE);
			} else {
				viewHldor.tv_item_first_word.setVisibility(View.VISIBLE);
			}
		}

		// The listener is replaced on each bind, so a toggle is written to the friend at this
		// row's current position. The tick is first restored from the friend, with no listener
		// set, because a recycled row still shows the tick of the friend it showed before.
		viewHldor.cb_isadd.setOnCheckedChangeListener(null);
		viewHldor.cb_isadd.setChecked(friends.get(position).getisChecked());
		viewHldor.cb_isadd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							friends.get(position).setChecked(true);
						} else {
							friends.get(position).setChecked(false);
						}
					}
				});
		return convertView;
	}

	public List<String> getFriendids() {
		return friendid;
	}

	/**
	 * Holds the row's subviews on the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHldor {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
		public CheckBox cb_isadd;
	}

}
