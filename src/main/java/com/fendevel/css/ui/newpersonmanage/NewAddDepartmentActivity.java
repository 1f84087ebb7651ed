/*
 * Shows a list of company users and lets the caller pick one, in a mode set by the "from" intent
 * extra. In "manager" mode the rows come from a serialized user list in the intent, and tapping
 * one sends a PUT that makes that user the department's manager. In every other mode the rows are
 * fetched from the users-of-unit endpoint, 100 at a time. Both load paths and the adapter share
 * the users list; each load appends to it and binds a new adapter. In "limit" and "setmanager"
 * modes a tap returns the user's id and name with result code 10001 and closes the screen.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.bean.CompanyPeople;
import com.fendevel.css.bean.DepartmentListInfo;
import com.fendevel.css.bean.NewDepartmentInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.PinYinUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录界面
 */
public class NewAddDepartmentActivity extends BaseActivity {

	String token;
	private ListView lv_addresslist;
	private AddressListAdapter addressListAdapter;
	/**
	 * Rows shown by the adapter. Both load paths append to this list and never clear it, so its
	 * size also sets the next page number in getData.
	 */
	private List<CompanyPeople.MsgEntity.UsersEntity> users = new ArrayList<CompanyPeople.MsgEntity.UsersEntity>();
	private AddressListInfo addresslistinfo;
	private CompanyPeople companypeople;

	/**
	 * Read from the intent; changeManager sends it as the department whose manager changes, and a
	 * missing extra is sent as the string "null".
	 */
	private String department_id;
	/**
	 * Mode from the intent. "manager" reads rows from the intent, and a tap changes the manager.
	 * "limit" and "setmanager" return the tapped user. Any other value fetches rows from the
	 * server, and taps do nothing.
	 */
	private String from;
	DepartmentListInfo.MsgEntity.DepartmentEntity department;
	/**
	 * 1-based page number for the next request, recomputed from users.size() before each fetch.
	 */
	private int pageIndex;
	/**
	 * Users passed in "manager" mode under the "listobj" extra.
	 */
	private List<NewDepartmentInfo.DepartmentResult.UserBean> data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.department_list);
		setBaseTitle("管理员设置");
		setTitleColor(R.color.white);
		lv_addresslist = (ListView) findViewById(R.id.lv_addresslist);
		bindListeners();
		Intent intent = getIntent();
		department_id = intent.getStringExtra("department_id");
		from = intent.getStringExtra("from");
		// Here rows are read from the intent rather than fetched. user_id arrives as a string and
		// is parsed to an int, so a non-numeric id throws NumberFormatException. An empty list
		// leaves the ListView without an adapter.
		if ("manager".equals(from)) {
			data = (List<NewDepartmentInfo.DepartmentResult.UserBean>) getIntent().getSerializableExtra("listobj");
			for (int j=0;j<data.size();j++){
				CompanyPeople.MsgEntity.UsersEntity user = new CompanyPeople.MsgEntity.UsersEntity();
				user.setName(data.get(j).name);
				user.setTitle(data.get(j).type_name);
				user.setUser_id(Integer.parseInt(data.get(j).user_id));
				user.setUser_pic(data.get(j).user_pic);
				user.setChecked(false);
				users.add(user);

				// The adapter is replaced on every pass, so after the loop the ListView holds one
				// bound to the full list.
				addressListAdapter = new AddressListAdapter();
				lv_addresslist.setAdapter(addressListAdapter);
			}
		} else {
			getData();
		}
	}



	private void bindListeners() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Fetches one page of 100 users for the unit_id stored in preferences, authorized with the
	 * stored token, and appends them to users.
	 */
	private void getData() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getUsersOfUnits;
		String unit_id = SpUtils.getInstance(this).get("unit_id", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Pages hold 100 rows and are 1-based. With 0 rows loaded it asks for page 1, with 100
		// rows for page 2, and with 150 rows for page 2 again, since 150 / 100 = 1.
		pageIndex = users.size() / 100 + 1;
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("unit_id", unit_id);
		params.addQueryStringParameter("pageIndex", pageIndex + "");
		params.addQueryStringParameter("pageSize", "100");
		
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String str) {
				// A network or HTTP failure shows a toast and the no-network state, from which
				// onReloadClick fetches again.
				ToastUtils.shortgmsg(context, "没有数据");
				UtilLog.e("manager", str + "");
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.e("manager", responseInfo.result.toString() + "");
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getString throws JSONException when errcode or msg is missing. The catch
					// then shows the no-data state, as a non-200 reply does.
					String code = json.getString("errcode");
					json.getString("msg");
					// Only errcode "200" fills the list, and each user is copied into a new entity
					// with checked cleared.
					if (code.equals("200")) {
						
						companypeople = JsonUtils.ToGson(responseInfo.result, CompanyPeople.class);
						if (companypeople.getMsg().getUsers()!=null&&companypeople.getMsg().getUsers().size()>0) {
							for (int j=0;j<companypeople.getMsg().getUsers().size();j++){
								CompanyPeople.MsgEntity.UsersEntity user = new CompanyPeople.MsgEntity.UsersEntity();
								user.setName(companypeople.getMsg().getUsers().get(j).getName());
								user.setTitle(companypeople.getMsg().getUsers().get(j).getTitle());
								user.setUser_id(companypeople.getMsg().getUsers().get(j).getUser_id());
								user.setUser_pic(companypeople.getMsg().getUsers().get(j).getUser_pic());
								user.setChecked(false);
								users.add(user);
							}
						} else {
							// An empty or missing users array shows the no-data state, but the
							// adapter is still bound below.
							loadNoData();
						}
						addressListAdapter = new AddressListAdapter();
						lv_addresslist.setAdapter(addressListAdapter);
						
					} else {
						loadNoData();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNoData();
				}
			}
		});
	}

	/**
	 * A retry repeats the fetch; because users is not cleared, pageIndex follows the rows already
	 * loaded.
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}
	/**
	 * Sends a PUT with JSON body {department_id, new_manager}. Only errcode "200" closes the
	 * screen; other codes leave it open with no message, and network failures show a message.
	 */
	private void changeManager(String manager) {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttThirdDepartmentManager;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String, String> hasMap = new HashMap<String, String>();
		hasMap.put("department_id", department_id + "");
		hasMap.put("new_manager", manager);

		Log.e("TAG", "manager"+manager);

		// The map is serialized to a JSON object and sent as a UTF-8 body.
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url,params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(HttpException exception, String str) {
				ToastUtils.shortgmsg(context, "更换管理员失败");
				UtilLog.e("manager", str + "");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				loadSuccess();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("errcode");
					json.getString("msg");
					if (code.equals("200")) {
						Intent in=new Intent();
						// Sets result code 10001 before finish so the calling screen receives it.
						setResult(10001, in); 
						ToastUtils.shortgmsg(context, "更换管理员成功");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds users to rows showing an avatar, name, title and a pinyin letter header. getItemId is
	 * always 0, so rows have no stable ids.
	 */
	class AddressListAdapter extends BaseAdapter {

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
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is passed in, and its child
			// views are kept in a ViewHldor tag.
			ViewHldor holder;
			if (view == null) {
				holder = new ViewHldor();
				view = View.inflate(getApplicationContext(), R.layout.item_friends_addresslist, null);
				holder.iv_icon = (CircleImageView) view.findViewById(R.id.civ_icon_friends_addresslist);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name_friends_addresslist);
				holder.tv_type = (TextView) view.findViewById(R.id.tv_type_friends_addresslist);
				holder.tv_item_first_word = (TextView) view.findViewById(R.id.tv_item_first_word);
				holder.personnel_main=(RelativeLayout) view.findViewById(R.id.personnel_main);
				view.setTag(holder);
			} else {
				holder = (ViewHldor) view.getTag();
			}
			// Takes the first pinyin letter of the name; a name without pinyin has no letter.
			String pinyin = PinYinUtils.getPinYin(users.get(position).getName());
			String fristword = pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
			// A BitmapUtils is built for each bound row. It shows the head icon while the picture
			// loads and when loading fails, and decodes the picture as ARGB_4444.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
			bitmapUtils.display(holder.iv_icon, users.get(position).getUser_pic());
			holder.tv_name.setText(users.get(position).getName());
			if (users.get(position).getTitle()!=null) {
				holder.tv_type.setText(users.get(position).getTitle());
			} else {
				// A null title shows this fixed label instead.
				holder.tv_type.setText("公司ID");
			}
			
			holder.tv_item_first_word.setText(fristword);
			// The listener is set on every bind, not just at inflation, because a recycled view
			// must act on its new position.
			holder.personnel_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("limit".equals(from)) {
						String result=String.valueOf(users.get(position).getUser_id());
						Intent intent=new Intent();
						intent.putExtra("id", result);
						intent.putExtra("name", users.get(position).getName());
						setResult(10001, intent);
						finish();
					}else if ("manager".equals(from)){
						changeManager(String.valueOf(users.get(position).getUser_id()));
					}else if ("setmanager".equals(from)){
						String result=String.valueOf(users.get(position).getUser_id());
						Intent intent=new Intent();
						intent.putExtra("id", result);
						intent.putExtra("name", users.get(position).getName());
						setResult(10001, intent);
						finish();
					}
				}
			});

			// The letter header appears on the first row and wherever a row's first letter differs
			// from the row above. For example, pinyin Li, Liu, Wang shows L, hides it, then shows
			// W. Names with no pinyin share the empty letter. Grouping follows the order of users,
			// which this adapter does not sort.
			if (position == 0) {
				holder.tv_item_first_word.setVisibility(View.VISIBLE);
			} else {
				CompanyPeople.MsgEntity.UsersEntity friend = users.get(position - 1);
				String friendPinyin = PinYinUtils.getPinYin(friend.getName());
				String curword = friendPinyin.isEmpty() ? "" : friendPinyin.substring(0, 1);
				if (curword.equals(fristword)) {
					holder.tv_item_first_word.setVisibility(View.GONE);
				} else {
					holder.tv_item_first_word.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	/**
	 * Holds a row's child views so getView looks them up once per inflated view.
	 */
	static class ViewHldor {
		public CircleImageView iv_icon;
		public TextView tv_name;
		public TextView tv_type;
		public TextView tv_item_first_word;
		public RelativeLayout personnel_main;
	}
}
