/*
 * Filters the caller's friend list by name as the user types and shows matches in a drop-down
 * under the search box. initData parses the "result" extra into addressListInfo once; each text
 * change then rebuilds the shared friends list from it, attaches a new SearchAdapter and ListView,
 * and shows them in a fresh PopupWindow. Picking a match opens PersonDetail for that friend and
 * closes the search.
 */
package com.fendevel.css.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.adapter.SearchAdapter;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFriends extends Activity implements View.OnClickListener {
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.tv_cancel_search)
	private TextView tv_cancel_search;
	private PopupWindow pw;
	/**
	 * Shared by the adapter and the item click handler, so a tapped position maps to the same
	 * filtered entry.
	 */
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends = new ArrayList<AddressListInfo.MsgEntity.FriendsEntity>();
	private SearchAdapter searchAdapter;
	private AddressListInfo addressListInfo;
	private ListView listView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friends);
		ViewUtils.inject(this,this);
		initData();
		initClick();
	}
	private void initClick() {
		et_search.addTextChangedListener(SearchWatch);
		tv_cancel_search.setOnClickListener(this);
	}
	String result;
	private void initData() {
		// The extra must hold the address-list JSON; it is parsed once here and reused for every
		// search.
		result = getIntent().getStringExtra("result");
		Log.i("TAG", result.toString());
		addressListInfo = JsonUtils.ToGson(result, AddressListInfo.class);
	}
	
	private TextWatcher SearchWatch = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each text change discards any earlier popup, so a new one can be built around
			// a fresh ListView.
			if (pw != null) {
                pw.dismiss();
                pw = null;
            }
			listView = new ListView(SearchFriends.this);
			String curName = et_search.getText().toString().trim();
			// Refilling from the full parsed list each time lets a shorter query widen the results
			// again.
			friends.clear();
			friends.addAll(addressListInfo.getMsg().getFriends());
			// Matching is a case-sensitive substring test on the trimmed text, so an empty query
			// keeps every friend. After remove(i) the later items shift down, so i-- rechecks the
			// same index, e.g. removing index 2 moves the old index 3 into slot 2.
			for (int i = 0;i<friends.size();i++) {
				if (!friends.get(i).getName().contains(curName)) {
					Log.i("friends2", ""+friends.get(i).getName());
					friends.remove(i);
					i--;
				}
			}
			listView.setBackgroundResource(R.drawable.listview_background);
			searchAdapter = new SearchAdapter(SearchFriends.this,friends);
			listView.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchFriends.this,PersonDetail.class);
					intent.putExtra("otherUserId", ""+friends.get(position).getUser_id());
					intent.putExtra("card_id", Integer.toString(1));
					startActivity(intent);
					finish();
				}
			});
			Log.i("searchfriends","改变2" + friends.size());
            if (pw == null) {
                pw = new PopupWindow(SearchFriends.this);
                // Width follows the search box; height is fixed at 500 pixels.
                pw.setWidth(et_search.getWidth());//设置宽度  
                pw.setHeight(500);//设置高度  
                pw.setContentView(listView);//设置内容视图  
                // A background drawable is set so that, with setOutsideTouchable, a touch outside
                // can dismiss the popup; setFocusable(false) keeps typing going to the search box.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setFocusable(false);
                pw.setOutsideTouchable(true);
            }
            pw.showAsDropDown(et_search, 0, 0);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_search:
			finish();
			break;
		}
	}
}
