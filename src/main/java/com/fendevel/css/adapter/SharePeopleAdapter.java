/*
 * Lists a project's users with avatar, name, title and a checkbox for choosing who to share with.
 * Each choice is stored on the user object itself through setIsChecked, so the caller reads the
 * selection back from the list it passed in. A letter header shows above a row only when its
 * name's initial differs from the previous row's, which groups rows only if the list is ordered by
 * initial.
 */
package com.fendevel.css.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.UserOfProject;
import com.fendevel.css.utils.UserTools;
import com.fendevel.css.view.CircleImageView;

import java.util.List;

public class SharePeopleAdapter extends BaseAdapter {
	private Activity activity;
	private int[] friendids;
	private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users;
	private BitmapUtils bitmapUtils;

	public SharePeopleAdapter(Activity activity,int[] friendids, List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users) {
		super();
		this.activity = activity;
		this.friendids = friendids;
		this.users = users;
		// The last argument is 6 * 1024 * 1024 = 6291456 bytes. ARGB_4444 stores 2 bytes per pixel
		// instead of the 4 used by ARGB_8888.
		bitmapUtils = new BitmapUtils(activity, "", 0.5f, 6 * 1024 * 1024);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_add_group_friend, null);
			holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_icon_friends_addresslist);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
			holder.tv_item_first_word = (TextView) convertView.findViewById(R.id.tv_item_first_word);
			holder.cb_isadd = (CheckBox) convertView.findViewById(R.id.cb_isadd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty pinyin gives an empty initial.
		String fristword=AddressListAdapter.firstLetter(users.get(position).getName());
		// These placeholders are set on the shared BitmapUtils during every bind, so they apply to
		// every row's load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
		bitmapUtils.display(holder.iv_icon, users.get(position).getUser_pic());
		holder.tv_name.setText(users.get(position).getName());
		// When a user has no title, a fixed label takes its place.
		if(users.get(position).getTitle() !=null){
			holder.tv_type.setText(users.get(position).getTitle());
		}else{
			holder.tv_type.setText("公司ID");
		}
			
		holder.tv_item_first_word.setText(fristword);
		// The first row always shows its header. For initials A, A, B the headers come out
		// visible, gone, visible.
		if(position ==0){
			holder.tv_item_first_word.setVisibility(View.VISIBLE);
		}else{
			UserOfProject.MsgEntity.UnitsEntity.UsersEntity userpre = users.get(position - 1);// 取前一个组员
			String curword = AddressListAdapter.firstLetter(userpre.getName());	
			if(curword.equals(fristword)){
				holder.tv_item_first_word.setVisibility(View.GONE);
			}else{
				holder.tv_item_first_word.setVisibility(View.VISIBLE);
			}
		}
		
		// The new listener is set before setChecked below, so setChecked triggers this row's
		// listener, which writes back the same stored value instead of leaving the old row's
		// listener to change a different user.
		holder.cb_isadd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Choosing oneself only shows a toast and unticks the box again. The user's
					// flag stays false, so nothing is recorded for that row.
					if (users.get(position).getUser_id() == UserTools.getUser(activity).getUser_id()) {
						Toast.makeText(activity, "不能分享给自己", Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
					} else {
						users.get(position).setIsChecked(true);
					}
				} else {
					users.get(position).setIsChecked(false);
				}
			}
		});
		// The check state comes from the user object rather than from the recycled view, so
		// scrolling does not move ticks between rows.
		holder.cb_isadd.setChecked(users.get(position).getIsChecked());
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public CheckBox cb_isadd;
		public TextView tv_item_first_word;
	}
}
