/*
 * Lists the patrol themes of one patrol type. When a theme is tapped, it fetches that theme's
 * check items and returns them to the caller as the activity result. onCreate reads the stored
 * token and the type id and name from the launching intent, binds views and sends the themes GET.
 * The response fills themeBeanList, which the adapter reads for rows and onItemClick reads for the
 * tapped theme. The tapped theme's name, score and id are kept in fields so that the second GET's
 * callback can put them into the result intent once the items arrive.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.app.Dialog;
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
import com.fendevel.css.qhjbean.PatrolCheckThemeListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolSubjectCheckActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private RelativeLayout rl_back;
	private String token;
	private ListView list_view;
	private String patrol_type_id,theme_name,score,patrol_type_name;
	private PatrolCheckThemeListBean patrolCheckThemeListBean;
	private PatrolCheckItemListBean patrolCheckItemListBean;
	private List<PatrolCheckThemeListBean.PatrolThemeBean> themeBeanList;
	private String patrol_theme_id;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_patrol_subject_check, R.id.rl_head_month, R.id.list_view);
		// fetchIntent must run before getData, because the request URL and the Authorization
		// header both come from the id and token it stores.
		fetchIntent();
		bindViews();
		setListener();
		getData();
		// Prefixing "" turns a missing patrol_type_name extra into the text "null" instead of
		// passing null to setText.
		tv_title.setText("" + patrol_type_name);
	}

	private void getData() {
		// The theme list is addressed by appending the type id as a path segment, e.g. an id of 7
		// requests getPatrolThemes + "/7".
		String url = ConstantUtils.getPatrolThemes + "/" + patrol_type_id;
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
						Log.e("tag", arg0.result.toString());
						// loadSuccess runs before parsing; a JSONException then switches the screen
						// to loadNonet so a reload is offered.
						loadSuccess();
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Both keys are read with getString, so a response missing errcode or
							// msg throws JSONException and lands in the catch below.
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// Only errcode "200" counts as success: msg then holds the JSON
							// payload handed to Gson, while on any other code msg is shown in the
							// toast as error text.
							if (errcode.equals("200")) {
								patrolCheckThemeListBean = JsonUtils.ToGson(msg,
										PatrolCheckThemeListBean.class);
								// A null or empty theme list shows the no-data state instead of an
								// empty list.
								if(patrolCheckThemeListBean.patrolThemes != null && patrolCheckThemeListBean.patrolThemes.size() > 0){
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
		// Reload repeats the whole themes request; this is the path offered after loadNonet.
		getData();
	}

	private void setData() {
		// Storing the list in themeBeanList lets the adapter and onItemClick index the same data;
		// a new adapter is set on each successful load.
		themeBeanList = patrolCheckThemeListBean.patrolThemes;
		PatrolThemeAdapter patrolThemeAdapter = new PatrolThemeAdapter();
		list_view.setAdapter(patrolThemeAdapter);
	}

	class PatrolThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return themeBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return themeBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated only when convertView is null, and its
			// ViewHolder is kept in the view tag so reused rows skip findViewById.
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
			// Each row joins the server-supplied number, the separator "、" and the theme name,
			// e.g. number 2 and name A give "2、A".
			holder.tv_name.setText(themeBeanList.get(position).number+"、"+themeBeanList.get(position).theme_name);
			return convertView;
		}

	}

	static class ViewHolder {
		private TextView tv_name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These three fields stay set until getItemData's callback reads them in setResultData.
		theme_name = themeBeanList.get(position).theme_name;
		score = themeBeanList.get(position).score;
		patrol_theme_id = themeBeanList.get(position).patrol_theme_id;
		getItemData();
	}
	
	private void getItemData() {
		String url = ConstantUtils.getPatrolItems + "/" + patrol_theme_id;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		// A progress dialog is used here instead of the page loading state, so the theme list
		// stays on screen; each callback dismisses it.
		final Dialog dialog = Util.createProgressDialog(context, "正在请求");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String json) {
						Log.e("tag", json);
						ToastUtils.shortgmsg(context, "请求失败,请检查网络");
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Dismissing first means every branch below, including the JSONException
						// one, leaves no dialog open.
						dialog.dismiss();
						Log.e("tag", arg0.result.toString());
						try {
							JSONObject json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								patrolCheckItemListBean = JsonUtils.ToGson(msg,
										PatrolCheckItemListBean.class);
								// With an empty item list the user stays on this screen and can
								// pick another theme.
								if(patrolCheckItemListBean.items !=null && patrolCheckItemListBean.items.size()>0){
									setResultData();
								}else{
									ToastUtils.shortgmsg(context, "主题包含元素为空，请重新选择！");
								}
							} else {
								ToastUtils.shortgmsg(context, "请求失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "请求失败");
						}
					}

				});
	}

	private void setResultData() {
		// The result is built on this activity's own launching intent, so its existing extras,
		// such as patrol_type_id and patrol_type_name, travel back along with the items.
		Bundle bundle = new Bundle();
		// The items go into a Bundle as a Serializable under "patrolItems", the key
		// PatrolTypeCheckActivity reads back.
		bundle.putSerializable("patrolItems", (Serializable) patrolCheckItemListBean.items);
		getIntent().putExtras(bundle);
		getIntent().putExtra("theme_name", theme_name);
		getIntent().putExtra("patrol_theme_id", patrol_theme_id);
		getIntent().putExtra("score", score);
		// Result code 1 is the value PatrolTypeCheckActivity.onActivityResult tests for; a back
		// press finishes without setting it, so the caller gets RESULT_CANCELED and relays
		// nothing.
		setResult(1, getIntent());
		finish();
	}
	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		list_view = (ListView) findViewById(R.id.list_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	private void fetchIntent() {
		token = SpUtils.getInstance(context).get("token", null);
		patrol_type_id = getIntent().getStringExtra("patrol_type_id");
		patrol_type_name = getIntent().getStringExtra("patrol_type_name");
	}

	private void setListener() {
		// The activity itself is the listener for both the back button and the list; onClick and
		// onItemClick dispatch these events.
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
