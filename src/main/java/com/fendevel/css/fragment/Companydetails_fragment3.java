/*
 * Lists the people of one unit page by page, 20 at a time, with a footer-driven scheme: initView
 * sets up the list, footer and scroll listener, and initData empties users before fetching the
 * first page. getData derives the page number from how many users are already held, sends the
 * stored token and unit id, and appends each page to users, which the adapter shares. Further
 * pages are requested only while no request is running and the footer's progress bar is still
 * shown.
 */
package com.fendevel.css.fragment;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.CompanyPeopleAdapter;
import com.fendevel.css.bean.CompanyPeople;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Companydetails_fragment3 extends BaseFragment {
	private ListView lv_company_people;
	private CompanyPeopleAdapter companypeopleAdpter;
	private ProgressBar pb_foot_loading;
	private TextView tv_foot_loading;
	private boolean loading;
	private int pageIndex;
	private CompanyPeople companypeople;
	/**
	 * The same list object is handed to CompanyPeopleAdapter, so it must be changed in place and
	 * never replaced.
	 */
	private List<CompanyPeople.MsgEntity.UsersEntity> users = new ArrayList<>();
	
	@Override
	public View initView() {
		View view=View.inflate(activity, R.layout.comdetails_fragment3, null);
		lv_company_people=(ListView) view.findViewById(R.id.lv_company_people);
		
		// 脚布局
		View footview = View.inflate(activity, R.layout.foot_view, null);
		pb_foot_loading = (ProgressBar) footview.findViewById(R.id.pb_foot_loading);
		tv_foot_loading = (TextView) footview.findViewById(R.id.tv_foot_loading);
		lv_company_people.addFooterView(footview);
		// listView的适配器
		companypeopleAdpter = new CompanyPeopleAdapter(activity,users);
		lv_company_people.setAdapter(companypeopleAdpter);
		// 设置滚动监听
		lv_company_people.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态发生改变
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// The footer row is at index users.size(), so this fires only when the list comes
				// to rest with the footer visible, e.g. position 40 after two full pages.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
						&& lv_company_people.getLastVisiblePosition() == users.size()) {
					// The bar is hidden after a short page, so once the end is reached no scroll
					// starts another request.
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
		// Clearing first makes the page number computed in getData start again at 1 whenever
		// initData runs again.
		users.clear();
		getData();
	}
	private void getData() {
	
		// This blocks further scroll-triggered requests until the request completes.
		loading = true;
		final String token = SpUtils.getInstance(activity).get(
				"token", null);
		final String unitId=SpUtils.getInstance(activity).get("other_unit_id", null);
		String url = ConstantUtils.getUsersOfUnits;
		// Integer division maps held rows to the next page: 19 rows gives 1, 20 gives 2, 60 gives
		// 4.
		pageIndex = users.size()/20+1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();					
		params.addHeader("Authorization",token);
		Log.e("TAG", "3unitId"+unitId);
		params.addQueryStringParameter("unit_id",unitId);
		params.addQueryStringParameter("pageIndex",pageIndex+"");
		params.addQueryStringParameter("pageSize", "20");
		httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loading = false;
				// The failure text is shown to the user, and the cleared flag lets the next idle
				// scroll retry the same page, since users has not grown.
				Toast.makeText(activity, arg0.toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading = false;
				Log.e("TAG", ""+responseInfo.result.toString());
				try {
				JSONObject js=new JSONObject(responseInfo.result);
				String err=js.getString("errcode");
				String msg=js.getString("msg");
				if(err.equals("200")){
					companypeople = JsonUtils.ToGson(responseInfo.result, CompanyPeople.class);
					users.addAll(companypeople.getMsg().getUsers());
					// A page of fewer than 20 users ends paging: the bar is hidden and the footer
					// text reports that there is no more data.
					if (companypeople.getMsg().getUsers().size() < 20) {
						pb_foot_loading.setVisibility(View.GONE);
						tv_foot_loading.setText("没有更多数据了");
					}
					companypeopleAdpter.notifyDataSetChanged();
					loading = false;
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
