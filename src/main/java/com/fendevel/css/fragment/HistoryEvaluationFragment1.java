/*
 * Shows the appraisals of the user whose id arrives in the activity's intent as otheruserid, in
 * pages of pageSize, through an XListView with load-more on and pull-to-refresh off. initView
 * requests page 1 right away; onLoadMore bumps pageIndex before each further request, and every
 * failure path on a later page steps it back so the same page is tried again. The page 1 result
 * decides the whole screen state through the BaseFragment load helpers, while later pages are
 * appended to the first page's list and only show a toast on error.
 */
package com.fendevel.css.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.HistoryEvaluateAdapter;
import com.fendevel.css.bean.HistoryEvaluateInfo;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 历史评估报告 */
public class HistoryEvaluationFragment1 extends BaseFragment implements XListView.IXListViewListener{

	private Context context;
	private XListView xlistView;
	private ProgressDialog progressDialog;
	private ListView listView1;

	/**
	 * Holds the list taken from the page 1 reply; later pages are added to this same list.
	 */
	private List<HistoryEvaluateInfo.MsgEntity.AppraisalsEntity> appraisals;
	private HistoryEvaluateAdapter adapter;

	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Set from each reply and compared with pageIndex to switch load-more off.
	 */
	private int totalPage = 0;

	@Override
	public View initView() {
		View view = createViewLoad(R.layout.history_evaluation_fragment1, 0,R.id.history_evaluation_listView1);
		context = getActivity();
		xlistView = (XListView) view.findViewById(R.id.history_evaluation_listView1);
		xlistView.setPullRefreshEnable(false);//不允许下拉刷新
		xlistView.setPullLoadEnable(true);//允许加载更多
		xlistView.setXListViewListener(this);//设置刷新和加载更多监听
		getData();
		
		return view;
	}

	private void getData() {
		String token = SpUtils.getInstance(getActivity()).getString("token", null);
		// 查看的是个人详情界面传来的那个人的评价
		String user_id = getActivity().getIntent().getStringExtra("otheruserid");
		// Only the first page shows the full-screen loading state; later pages rely on the list's
		// load-more footer.
		if (pageIndex == 1) {
			loadStart();
		}
		
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization",token);
		params.addQueryStringParameter("user_id",user_id);
		params.addQueryStringParameter("pageIndex", pageIndex + "");
		params.addQueryStringParameter("pageSize",pageSize+"");

		
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getAppraisalsOfUser, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed first page switches to the no-network state, whose reload click
						// calls getData again with pageIndex still 1.
						if (pageIndex == 1) {
							loadNonet();
							Toast.makeText(context,"请检查网络是否连接，然后重试", 2000).show();
						} else {
							// Undoes the increment from onLoadMore so the next load-more asks for
							// the same page again.
							pageIndex--;
							Toast.makeText(context, "加载更多失败", 2000).show();
							xlistView.stopLoadMore();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resul = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String str = jsonObject.getString("errcode");
							String mzg = jsonObject.getString("msg");
							 if (Integer.parseInt(str) ==200) {
								Gson gson = new Gson();
								HistoryEvaluateInfo info = gson.fromJson(resul, HistoryEvaluateInfo.class);
								totalPage = info.getMsg().getTotalPage();
								if (pageIndex == 1) {
									appraisals = info.getMsg().getAppraisals();
									// An empty or missing first page shows the no-data state, and
									// no adapter is set.
									if (appraisals != null&& appraisals.size() > 0) {
										adapter = new HistoryEvaluateAdapter(activity, info);
										xlistView.setAdapter(adapter);
										loadSuccess();
									} else {
										loadNoData();
									}
								} else {
									appraisals.addAll(info.getMsg().getAppraisals());
									adapter.notifyDataSetChanged();
								}
								xlistView.stopLoadMore();
								// Load-more is turned off once the page just loaded is the last,
								// e.g. pageIndex 3 with totalPage 3; a totalPage of 0 also ends it
								// after the first page.
								if (pageIndex >= totalPage) {
									xlistView.setPullLoadFinish();
									xlistView.setPullLoadEnable(false);
								}
							} else {
								if (pageIndex == 1) {
									loadNonet();
								} else {
									pageIndex--;
									Toast.makeText(context, mzg, 2000).show();
									xlistView.stopLoadMore();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (pageIndex == 1) {
								loadNonet();
							} else {
								pageIndex--;
								Toast.makeText(context, "加载更多失败", 2000).show();
								xlistView.stopLoadMore();
							}
						}
					}
				});

	}

	/** 网络无法连接，点击重新加载 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	/** 下拉刷新，此处不使用 */
	@Override
	public void onRefresh() {

	}

	/** 实现加载更多 */
	@Override
	public void onLoadMore() {
		// getData reads this field again inside its callbacks, so it must stay unchanged until the
		// reply for this page arrives.
		pageIndex += 1;
		getData();
	}

}
