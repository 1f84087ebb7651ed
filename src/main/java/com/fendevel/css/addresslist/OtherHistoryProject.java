/*
 * Shows another user's project groups in a list, fetched 20 at a time and split by two tab buttons
 * into status "1" (in progress) and "2" (history). onCreate reads the user id and token, selects
 * the first tab and requests page 1. The scroll listener asks for the next page when the footer
 * row comes into view, and a tab switch or reload empties the list and starts again from page 1.
 * Each request's page number is derived from how many groups are held. The loading flag blocks
 * overlapping scroll loads, and a sequence number lets only the latest request's response touch
 * the list.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.adapter.ProjectAdapter;
import com.fendevel.css.base.details.BiddingDetails_select;
import com.fendevel.css.bean.OtherHistoryProjectInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: OtherHistoryProject
 * @Description: 其他人的历史项目
 *
 */
public class OtherHistoryProject extends BaseActivity implements
		View.OnClickListener { // 进行中/已完成
	@ViewInject(R.id.btn_in_the_project)
	private Button btn_in_the_project;
	// 历史项目
	@ViewInject(R.id.btn_history_project)
	private Button btn_history_project;
	// 项目列表
	@ViewInject(R.id.lv_history_project)
	private ListView lv_history_project;
	/**
	 * Footer row widgets; a visible progress bar means more pages remain, and the scroll listener
	 * checks it before loading more.
	 */
	private TextView tv_foot_loading;
	private ProgressBar pb_foot_loading;
	// 关闭页面
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	private View view_top;// 状态栏
	/**
	 * Backing list shared with ProjectAdapter; responses append to it and tab switches clear it,
	 * so its size also decides the next page number.
	 */
	private List<OtherHistoryProjectInfo.MsgEntity.GroupsEntity> groups = new ArrayList<OtherHistoryProjectInfo.MsgEntity.GroupsEntity>();
	private ProjectAdapter projectAdapter;
	private OtherHistoryProjectInfo otherHistoryProjectInfo;
	private String token;
	private int pageIndex;// 分页
	private String status;
	private String userid;
	/**
	 * True while a request started by getData is unanswered; the scroll listener won't start
	 * another load while it is set.
	 */
	private boolean loading;
	private String url;
	/**
	 * Incremented per request; a callback whose captured seq differs is discarded, so a late
	 * response from a previous tab or reload can't mix into the current list.
	 */
	private int requestSeq;
	/**
	 * Footer text as first inflated, restored when a first page is requested after the footer was
	 * switched to the no-more-data message.
	 */
	private CharSequence footLoadingText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_other_history_project, R.id.rl_head,
				R.id.lv_history_project);
		ViewUtils.inject(this, this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(this);
		}
		view_top = findViewById(R.id.view_top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view_top.setVisibility(View.VISIBLE);
		} else {
			view_top.setVisibility(View.GONE);
		}
		// 初始化
		bindView();
		bindListener();
		initData();
		getData();
		projectAdapter = new ProjectAdapter(OtherHistoryProject.this, groups);
		lv_history_project.setAdapter(projectAdapter);
	}

	/**
	 * 绑定视图
	 */
	private void bindView() {
		// Added as a footer, so it sits at position groups.size() in the list, just after the last
		// item.
		View view = View.inflate(getApplicationContext(), R.layout.foot_view,
				null);
		pb_foot_loading = (ProgressBar) view
						.findViewById(R.id.pb_foot_loading);
		tv_foot_loading = (TextView) view
						.findViewById(R.id.tv_foot_loading);
		footLoadingText = tv_foot_loading.getText();
		lv_history_project.addFooterView(view);
	}

	/**
	 * 绑定监听
	 */
	private void bindListener() {
		btn_history_project.setOnClickListener(this);
		btn_in_the_project.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		lv_history_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens BiddingDetails_select without passing the clicked position or any extras.
				Intent intent = new Intent(OtherHistoryProject.this,
						BiddingDetails_select.class);
				startActivity(intent);
			}
		});
		lv_history_project.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
					// The footer occupies position groups.size(); with 20 groups it is at 20, so
					// the last visible position equals 20 only when the footer is on screen.
					if (lv_history_project.getLastVisiblePosition() == groups.size()) {// 滑到底部
						// The progress bar is hidden once all records have arrived or a request
						// fails, which stops further paging.
						if (pb_foot_loading.isShown()) {// 没有全部加载完成
							Log.i("meet", "加载更多");
							getData();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Sent as the user_id query parameter on every page request.
		userid = getIntent().getStringExtra("otherUserId");
		// Sent as the Authorization header; null when no token is stored.
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		url = ConstantUtils.getHistoryProjectGroupsOfUser;
		btn_in_the_project
		.setTextColor(getResources().getColor(R.color.qh_blue_font));
		btn_in_the_project.setSelected(true);
		btn_in_the_project.setClickable(false);
		btn_history_project.setTextColor(getResources().getColor(R.color.white));
		btn_history_project.setSelected(false);
		btn_history_project.setClickable(true);
		// Start on the in-progress tab; this status string goes into each request.
		status = "1";
		groups.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.btn_in_the_project:// 待完成
			btn_in_the_project
			.setTextColor(getResources().getColor(R.color.qh_blue_font));
			btn_in_the_project.setSelected(true);
			btn_in_the_project.setClickable(false);
			btn_history_project.setTextColor(getResources().getColor(R.color.white));
			btn_history_project.setSelected(false);
			btn_history_project.setClickable(true);
			status = "1";
			// Clearing before getData makes pageIndex come out as 1.
			groups.clear();
			getData();
			break;
		case R.id.btn_history_project:// 已完成（历史项目）
			btn_history_project.setTextColor(getResources().getColor(R.color.qh_blue_font));
			btn_history_project.setSelected(true);
			btn_history_project.setClickable(false);
			btn_in_the_project
			.setTextColor(getResources().getColor(R.color.white));
			btn_in_the_project.setSelected(false);
			btn_in_the_project.setClickable(true);
			status = "2";
			groups.clear();
			getData();
			break;
		}
	}
	private void getData() {
		loading = true;
		// Example: 40 groups held gives 40/20+1 = 3; an empty list gives page 1.
		pageIndex = groups.size()/20+1;
		final int seq = ++requestSeq;
		// Only a first-page load shows the page-level loading state and resets the footer.
		if (pageIndex==1) {
			loadStart();
			pb_foot_loading.setVisibility(View.VISIBLE);
			tv_foot_loading.setText(footLoadingText);
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("user_id", userid);
		params.addQueryStringParameter("pageIndex", ""+pageIndex);
		params.addQueryStringParameter("pageSize", "20");
		params.addQueryStringParameter("status", status);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// Response to a superseded request: ignore it without touching loading or
						// the footer.
						if (seq != requestSeq) {
							return;
						}
						loadNonet();
						Log.i("otherhistoryproject", s.toString());
						loading = false;
						pb_foot_loading.setVisibility(View.GONE);
						tv_foot_loading.setText("没有更多数据了");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (seq != requestSeq) {
							return;
						}
						Log.i("otherhistoryproject", responseInfo.result.toString());
						try {
							// errcode is compared as a string; any other value, or a JSONException
							// such as a missing key, leaves the list unchanged and shows no-data
							// only when nothing is listed yet.
							if (new JSONObject(responseInfo.result).getString("errcode").equals("200")) {
								loadSuccess();
								otherHistoryProjectInfo = JsonUtils
										.ToGson(responseInfo.result.toString(),
												OtherHistoryProjectInfo.class);
								groups.addAll(otherHistoryProjectInfo.getMsg()
										.getGroups());
								// When the accumulated count equals the server's total, the footer
								// progress bar is hidden so scrolling stops requesting pages.
								if (groups.size() == otherHistoryProjectInfo.getMsg().getTotalRecorder()) {
									pb_foot_loading.setVisibility(View.GONE);
									tv_foot_loading.setText("没有更多数据了");
								}
								Log.i("group", ""+groups.size()+otherHistoryProjectInfo.getMsg().getTotalRecorder());
								projectAdapter.notifyDataSetChanged();
								loading = false;
							} else{
								loading = false;
								if (groups.isEmpty()) {
									loadNoData();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loading = false;
							if (groups.isEmpty()) {
								loadNoData();
							}
						}
					}
				});
	}
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Reload restarts from page 1 of the currently selected tab.
		groups.clear();
		getData();
	}
}
