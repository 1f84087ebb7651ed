/*
 * Forms the first screen of a two-step picker. It lists patrol types for the kind given in the
 * launching intent, opens PatrolSubjectCheckActivity for the tapped type, and relays that screen's
 * chosen theme and items back to its own caller. getData sends a GET with the stored token, fills
 * patrolTypeList and sets the adapter. onItemClick remembers the tapped type name and starts the
 * theme screen with request code 1. When that screen returns code 1, onActivityResult copies its
 * extras plus the remembered type name into this activity's intent and finishes with RESULT_OK.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.PatrolCheckItemListBean;
import com.fendevel.css.qhjbean.PatrolCheckTypeListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolTypeCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private RelativeLayout rl_back;
	private String kind; 
	private ListView list_view;
	/**
	 * Starts as an empty list and is replaced by the server list in setData.
	 */
	private List<PatrolCheckTypeListBean.PatrolTypeBean> patrolTypeList = new ArrayList<PatrolCheckTypeListBean.PatrolTypeBean>();
	private PatrolCheckTypeListBean patrolCheckTypeListBean;
	private String patrol_type_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_patrol_type_check, R.id.rl_top, R.id.list_view);
		fetchIntent();
		bindViews();
		setListener();
		getData();
	}

	private void getData() {
		// The token is read on every request here, whereas the theme screen reads it once in
		// fetchIntent.
		String token = SpUtils.getInstance(context).get("token", null);
		// The kind extra becomes the last path segment; if the extra is missing, the string
		// concatenation makes the path end in "/null".
		String url = ConstantUtils.getPatrolTypes + "/" + kind;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String json) {
						Log.e("tag", json);
						ToastUtils.shortgmsg(context, "请求失败,请检查网络");
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// loadSuccess runs before parsing; a JSONException prints the trace and
						// switches to the no-network state so the user can reload.
						loadSuccess();
						Log.e("tag", arg0.result.toString());
						try {
							JSONObject json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// The same errcode/msg convention as the theme screen applies: only
							// "200" leads to Gson parsing of msg, and any other code shows msg as
							// error text.
							if (errcode.equals("200")) {
								patrolCheckTypeListBean = JsonUtils.ToGson(msg,
										PatrolCheckTypeListBean.class);
								// A null or empty type list shows the no-data state.
								if(patrolCheckTypeListBean.patrolTypes != null && patrolCheckTypeListBean.patrolTypes.size() > 0){
									setData();
								}else{
									loadNoData();
								}
							} else {
								loadNonet();
								ToastUtils.shortgmsg(context, "请求失败" + msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
							ToastUtils.shortgmsg(context, "请求失败");
						}
					}

				});
	}
	
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Reload simply repeats the types request.
		getData();
	}

	
	private void setData() {
		// Replacing the field keeps the adapter and onItemClick working on the same list.
		patrolTypeList = patrolCheckTypeListBean.patrolTypes;
		PatrolTypeAdapter patrolTypeAdapter = new PatrolTypeAdapter();
		list_view.setAdapter(patrolTypeAdapter);
	}

	class PatrolTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return patrolTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return patrolTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated only when there is no recycled view; a reused row gets its
			// ViewHolder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.qhj_item_text,
						null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row text is number + "、" + type name, e.g. "3、B" for number 3 and name B.
			holder.tv_name.setText(patrolTypeList.get(position).number+"、"+patrolTypeList.get(position).patrol_type_name);
			return convertView;
		}

	}

	static class ViewHolder {
		private TextView tv_name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PatrolSubjectCheckActivity.class);
		// The name is kept in a field because onActivityResult adds it to the final result after
		// the theme screen returns.
		patrol_type_name = patrolTypeList.get(position).patrol_type_name;
		intent.putExtra("patrol_type_id", patrolTypeList.get(position).patrol_type_id);
		intent.putExtra("patrol_type_name", patrol_type_name);
		// Request code 1 pairs with the check in onActivityResult.
		startActivityForResult(intent, 1);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1; a back press from the theme screen returns RESULT_CANCELED, so
		// nothing is relayed and this screen stays open.
		if(1==requestCode && resultCode == 1){
			// The list is read back under the same "patrolItems" key the theme screen wrote, with
			// an unchecked cast to the item bean type.
			List<PatrolCheckItemListBean.PatrolItemBean> patrolItemBeanList = (List<PatrolCheckItemListBean.PatrolItemBean>) data.getSerializableExtra("patrolItems");
			String theme_name = data.getStringExtra("theme_name");
			String score = data.getStringExtra("score");
			String patrol_theme_id = data.getStringExtra("patrol_theme_id");
			// The values are repacked under the same keys onto this activity's own launching
			// intent, which still carries the original kind extra, and that intent is returned as
			// the result.
			Bundle bundle = new Bundle();
			bundle.putSerializable("patrolItems", (Serializable) patrolItemBeanList);
			getIntent().putExtras(bundle);
			getIntent().putExtra("theme_name", theme_name);
			getIntent().putExtra("patrol_theme_id", patrol_theme_id);
			getIntent().putExtra("score", score);
			getIntent().putExtra("patrol_type_name", patrol_type_name);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
	
	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		list_view = (ListView) findViewById(R.id.list_view);
	}

	private void fetchIntent() {
		// kind is the only input this screen takes, and getData uses it to build the request path.
		kind = getIntent().getStringExtra("kind");
	}

	private void setListener() {
		rl_back.setOnClickListener(this);
		list_view.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

}
