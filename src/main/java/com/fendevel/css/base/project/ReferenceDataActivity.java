/*
 * Shows the first level of reference material for the system passed in the launching intent.
 * onCreate reads that extra, then getDetail sends an authorized GET with level 1. When errcode is
 * "200", it parses msg into ReferenceDataInfo and binds the references to the list. Tapping a row
 * opens ReferenceDataDetailActivity with that entry's reference id, its name and the same system,
 * so the next screen can request level 2 under it. Both pull gestures are disabled, so the list is
 * filled once per activity start.
 */
package com.fendevel.css.base.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.ReferenceDataInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料参考(参考资料项目一级)
 * 
 */
public class ReferenceDataActivity extends BaseActivity {
	private XListView xlv_reference;
	private RelativeLayout rl_back;
	private ReferenceDataAdapter referenceDataAdapter;
	/**
	 * Taken from the "system" intent extra; sent as a query parameter here and forwarded unchanged
	 * to each detail screen.
	 */
	String system;
	/**
	 * Set from the latest successful response; the adapter holds this same list.
	 */
	List<ReferenceDataInfo.ReferencesBean> list;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewLoad(R.layout.activity_reference_data,R.id.rl_top,R.id.xlv_reference);
		xlv_reference = (XListView)findViewById(R.id.xlv_reference);
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		// The request carries no page parameter and returns the whole list, so neither
		// pull-to-refresh nor load-more is offered.
		xlv_reference.setPullLoadEnable(false);
		xlv_reference.setPullRefreshEnable(false);
		// Must run before getDetail, which reads system for the query.
		fetchIntent();
		getDetail();
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				
			}
		});
		
		
}
	private void fetchIntent(){
		 system = getIntent().getStringExtra("system");
	}
	/**
	 * Runs once from onCreate; the result arrives on the xUtils callback, and only onSuccess
	 * touches the list or the load state.
	 */
	private void  getDetail(){
		loadStart();
		Util.createProgressDialog(context, null);
		SpUtils sp = SpUtils.getInstance(context);
		String token = sp.get("token", null);
		String url = ConstantUtils.getReferences;
		HttpUtils http = new HttpUtils();
		RequestParams par = new RequestParams();
		par.addHeader("Authorization", token);
		par.addQueryStringParameter("system", system);
		par.addQueryStringParameter("level", "1");
		http.send(HttpRequest.HttpMethod.GET, url, par, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure is only logged; the load state is left as loadStart set it.
				UtilLog.e("tag", "返回错误" + arg1);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					// Both fields are required. A missing one throws JSONException, which is
					// printed, and the no-data state is shown.
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					// Any other errcode skips this block, so no adapter is set and no load-state
					// call is made.
					if (str.equals("200")) {
						ReferenceDataInfo referenceDataInfo = JsonUtils
								.ToGson(msg, ReferenceDataInfo.class);
						list = referenceDataInfo.getReferences();
						// A null or empty references list shows the no-data state instead of an
						// empty adapter.
						if(list != null && list.size() > 0){
						 referenceDataAdapter = new ReferenceDataAdapter(list);
						xlv_reference.setAdapter(referenceDataAdapter);
						loadSuccess();
					
						}else{
							loadNoData();
						}
					
					} 

				} catch (JSONException e) {

					e.printStackTrace();
					loadNoData();
				}

			}
		});

	}	
	
	/**
	 * 资料参考的adapter
	 * 
	 */
	class ReferenceDataAdapter extends BaseAdapter {
		private List<ReferenceDataInfo.ReferencesBean> news;

		public ReferenceDataAdapter(List<ReferenceDataInfo.ReferencesBean> news) {

			this.news = news;

		}

		@Override
		public int getCount() {

			return news.size();
		}

		@Override
		public Object getItem(int arg0) {

			return news.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// Every row reports id 0; rows are identified only by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A view is inflated and its holder stored as the tag only when convertView is null; a
			// recycled view reuses the holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_reference_data, null);
				holder.tv_reference_data = (TextView) convertView
						.findViewById(R.id.tv_reference_data);
				holder.ll_reference_data = (RelativeLayout) convertView
						.findViewById(R.id.ll_reference_data);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.tv_reference_data.setText(news.get(position).getName());
			// The listener is replaced on every bind so a recycled row opens the entry at its
			// current position, not the one it first showed.
			holder.ll_reference_data.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ReferenceDataActivity.this,ReferenceDataDetailActivity.class);
					// This id becomes parent_reference_id in the level-2 request of
					// ReferenceDataDetailActivity, and name becomes that screen's title.
					intent.putExtra("parent_reference_id", news.get(position).getReference_id());
					intent.putExtra("system", system);
					intent.putExtra("name", news.get(position).getName());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Static, so it keeps no reference to the activity; its fields are filled once per inflated
	 * row.
	 */
	static class ViewHolder {
		public TextView tv_reference_data;
		public RelativeLayout ll_reference_data;
	}
}
