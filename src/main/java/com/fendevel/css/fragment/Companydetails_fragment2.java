/*
 * Lists the project groups of one unit in pages of 20, loading the next page when the user stops
 * scrolling with the footer row in view. getData builds the request from the stored token and unit
 * id, appends each page to groups (the list the adapter was built with), then refreshes the
 * adapter. The loading flag and the footer's progress bar together decide whether a scroll may
 * start another request: a page shorter than 20 hides the bar, after which no more pages are
 * fetched.
 */
package com.fendevel.css.fragment;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.CompanyProjectAdapter;
import com.fendevel.css.bean.OtherUnitProject;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Companydetails_fragment2 extends BaseFragment {

	private ListView lv_company_project;
	private CompanyProjectAdapter companyProjectAdapter;
	private ProgressBar pb_foot_loading;
	private TextView tv_foot_loading;
	private boolean loading;
	private int pageIndex;
	private OtherUnitProject otherproject;
	/**
	 * Shared with CompanyProjectAdapter, so adding to it and then calling notifyDataSetChanged is
	 * how new rows appear.
	 */
	private List<OtherUnitProject.MsgEntity.GroupsEntity> groups=new ArrayList<>();
	
	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.comdetails_fragment2, null);
		lv_company_project = (ListView) view
				.findViewById(R.id.comdetails_frag_listView1);

		// 脚布局
		View footview = View.inflate(activity, R.layout.foot_view, null);
		pb_foot_loading = (ProgressBar) footview.findViewById(R.id.pb_foot_loading);
		tv_foot_loading = (TextView) footview.findViewById(R.id.tv_foot_loading);
		lv_company_project.addFooterView(footview);
		// listView的适配器
		companyProjectAdapter = new CompanyProjectAdapter(activity,groups);
		lv_company_project.setAdapter(companyProjectAdapter);
		// 设置滚动监听
		lv_company_project.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滚动状态发生改变
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				
				// With no header, the footer sits at position groups.size(), so with 20 groups the
				// last visible position must be 20 for this to fire; the loading check stops a
				// second request while one is in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& !loading
						&& lv_company_project.getLastVisiblePosition() == groups.size()) {
					// The progress bar is hidden once a short page arrives, so isShown acts as the
					// has-more flag.
					if (pb_foot_loading.isShown()) {
						Log.i("meet", "加载更多");
						getData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		return view;
	}

	@Override
	public void initData() {
		super.initData();
		getData();
	}

	private void getData() {
		// This is set before the request so scroll events during it cannot start a second one.
		// Any response or failure clears it again.
		loading = true;
		final String token = SpUtils.getInstance(activity).get(
				"token", null);
		final String unitId=SpUtils.getInstance(activity).get("other_unit_id", null);
		String url = ConstantUtils.getProjectGroupsOfUnit;
		// The next page follows from how many rows are held: 0 rows gives page 1, 20 gives page 2,
		// 40 gives page 3.
		pageIndex = groups.size()/20+1;
		HttpUtils httpUtils = new HttpUtils();
		Log.e("TAG", "2unitId"+unitId);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",token);
		params.addQueryStringParameter("unit_id",unitId);
		params.addQueryStringParameter("pageIndex",pageIndex+"");
		params.addQueryStringParameter("pageSize", "20");
		httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loading = false;
				Log.i("companyDetail", arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared first so that a non-200 errcode or a JSON error still lets a later
				// scroll request again.
				loading = false;
				Log.i("companyDetail", responseInfo.result);
				try {
				JSONObject js=new JSONObject(responseInfo.result);
				String err=js.getString("errcode");
				String msg=js.getString("msg");
				if(err.equals("200")){
					otherproject = JsonUtils.ToGson(responseInfo.result, OtherUnitProject.class);
					groups.addAll(otherproject.getMsg().getGroups());
					// Fewer than 20 rows means this was the last page; hiding the bar stops any
					// further loads.
					if (otherproject.getMsg().getGroups().size() < 20) {
						pb_foot_loading.setVisibility(View.GONE);
						tv_foot_loading.setText("没有更多数据了");
					}
					companyProjectAdapter.notifyDataSetChanged();
					loading = false;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
