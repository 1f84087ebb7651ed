/*
 * Shows a paged list of tasks for one project group, fetched by HTTP GET and grown page by page
 * through pull-to-load-more. A reload can come from onResume, from a reload click, or from a local
 * broadcast that carries a new "own" value. Each reload increments requestSeq, goes back to page 1
 * and clears data before calling getData. Callbacks tagged with an older sequence are dropped, so
 * a late page from an earlier list never mixes into the new one. The type argument is remapped
 * once to the status code sent to the server, and that same code picks the detail screen opened on
 * an item click.
 */
package com.fendevel.css.releaseManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.ReleaseTaskInfo;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TaskFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private XListView xlv_task;
	/**
	 * Shared by the adapter and the HTTP callbacks; each page is appended to it, and only
	 * onRefresh empties it.
	 */
	private List<ReleaseTaskInfo.MsgEntity.TasksEntity> data = new ArrayList<>();
	private int pageIndex = 1; // 当前分页
	private int pageSize = 20; // 每页数据数
	private int totalPage; // 总页数
	private LocalBroadcastManager broadcastManager;
	/**
	 * Each getData call captures this value, and its callbacks do nothing if a refresh has changed
	 * it since.
	 */
	private int requestSeq; // 当前刷新序号

	private TaskAdapter taskAdapter;

	private BroadcastReceiver mItemViewListClickReceiver;
	/**
	 * Holds the page type until initType runs, then the server status code.
	 */
	private int type;// 页面类型
	private String project_group_id; // 项目组id
	private String own = "0"; // 是否是自己的
	
	public TaskFragment() {
	}

	/**
	 * The values are also put in the arguments bundle because initView reads them from there, not
	 * from these fields.
	 */
	public TaskFragment(int type,String project_group_id){
		this.type = type;
		this.project_group_id = project_group_id;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("project_group_id", project_group_id);
		setArguments(args);
	}


	@Override
	public View initView() {
		type = getArguments().getInt("type");
		project_group_id = getArguments().getString("project_group_id");
		View view = createViewLoad(R.layout.fragment_task, 0, R.id.xlv_task);
		xlv_task = (XListView) view.findViewById(R.id.xlv_task);


		xlv_task.setPullLoadEnable(true);
		// Pull-down refresh is off, so reloads come only from onResume, a reload click or the
		// broadcast.
		xlv_task.setPullRefreshEnable(false);
		
		// Remaps type before any click is handled, so the click handler and later requests use the
		// status code.
		initType();

		bindListener();

		registerBoardcast();

		taskAdapter = new TaskAdapter();
		xlv_task.setAdapter(taskAdapter);

		return view;
	}
	
	/**
	 * 广播通知更新own
	 */
	private void registerBoardcast() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Takes the "own" extra as the filter for the next request, then restarts from
				// page 1.
				own = intent.getStringExtra("own");
				onRefresh();
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	private void getData() {
		// Only the first page shows the full loading state; later pages use the list's load-more
		// footer.
		if (pageIndex == 1) {
			loadStart();
		}
		String token = SpUtils.getInstance(activity).get("token", null);//获取token
		String url = ConstantUtils.getEextraTasks;

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("status", type + "");
		params.addQueryStringParameter("own", own);
		params.addQueryStringParameter("pageIndex", pageIndex + "");
		params.addQueryStringParameter("pageSize", pageSize + "");
		params.addQueryStringParameter("project_group_id", project_group_id);
		
		Log.i("taskfagment",type+"--"+own);
		final int seq = requestSeq;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (seq != requestSeq) {
					return;
				}
				// On page 1 a failure shows the no-network state; on later pages pageIndex is
				// stepped back so the next load-more asks for the same page again.
				if (pageIndex == 1) {
					loadNonet();
				} else {
					pageIndex--;
					ToastUtils.shortgmsg(activity, "没有更多数据");
					xlv_task.stopLoadMore();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (seq != requestSeq) {
					return;
				}
				loadSuccess();
				Log.i("taskfagment",type+responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// The error code is compared as the string "200", not as a number.
					if (errcode.equals("200")) { // 加载数据成功
						
						ReleaseTaskInfo releaseTaskInfo = JsonUtils.ToGson(responseInfo.result,
								ReleaseTaskInfo.class);
						totalPage = releaseTaskInfo.getMsg().getTotalPage();
						List<ReleaseTaskInfo.MsgEntity.TasksEntity> tasks = releaseTaskInfo.getMsg().getTasks();
						
						// A first page with tasks installs a new adapter; an empty or missing task
						// list shows the no-data state instead.
						if (pageIndex == 1) {
							if (tasks!=null && tasks.size()>0) {// 第一页刷新
								loadSuccess();
								data.addAll(tasks);
								taskAdapter = new TaskAdapter();
								xlv_task.setAdapter(taskAdapter);
							} else {
								loadNoData();
							}
						}else{// 加载更多
							data.addAll(tasks);
							taskAdapter.notifyDataSetChanged();
						}
						xlv_task.stopLoadMore(); // 停止加载更多
						// With totalPage 3, loading page 3 ends load-more; only onRefresh turns it
						// back on.
						if (pageIndex >= totalPage) {
							xlv_task.setPullLoadFinish();
							xlv_task.setPullLoadEnable(false);

						}
					} else {
						// Any other error code gets the same rollback as a network failure.
						if (pageIndex == 1) {
							loadNoData();
						} else {
							pageIndex--;
							xlv_task.stopLoadMore();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (pageIndex == 1) {
						loadNoData();
					} else {
						pageIndex--;
						xlv_task.stopLoadMore();
					}
				}
			}
		});
	}
	
	/**
	 * 转换接口中,参数标识
	 */
	private void initType() {
		/**
		 * 页面类型
		 */
		switch (type) {
		// Page types 1 to 5 become status codes 1, 4, 2, 5 and 3; any other value is left
		// unchanged.
		case 1:
			type = 1;
			break;
		case 2:
			type = 4;
			break;
		case 3:
			type = 2;
			break;

		case 4:
			type = 5;
			break;
		case 5:
			type = 3;
			break;
		}
	}

	private void bindListener() {
		xlv_task.setXListViewListener(this);
		xlv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions are one ahead of data, so data index position - 1 is opened.
				// Status codes 3 and 5 share one detail screen, and only status 2 also passes
				// taskType.
				if (type == 3
						|| type == 5) {
					Intent intent = new Intent(activity,
							ReleaseTaskDetailActivity.class);
					intent.putExtra("extra_task_id", data.get(position - 1).getExtra_task_id()+"");
					startActivity(intent);
					
				}else if (type == 1) {
					Intent intent = new Intent(activity,
							AssignedTaskDetailActivity.class);
					intent.putExtra("extra_task_id", data.get(position - 1).getExtra_task_id()+"");
					startActivity(intent);
					
				} else if(type == 2){
					Intent intent = new Intent(activity,
							ConfirmExtraTaskActivity.class);
					intent.putExtra("extra_task_id", data.get(position - 1).getExtra_task_id()+"");
					intent.putExtra("taskType", type);
					startActivity(intent);
					
				}else if(type == 4){
					Intent intent = new Intent(activity,
							ToBeExecutedActivity.class);
					intent.putExtra("extra_task_id", data.get(position - 1).getExtra_task_id()+"");
					startActivity(intent);
				}
				
				
			}
		});
	}

	@Override
	public void onRefresh() {
		// A reload starts again from page 1 with load-more enabled.
		requestSeq++;
		// Clearing data here means page 1 is appended to an empty list.
		pageIndex = 1;
		xlv_task.setPullLoadEnable(true);
		data.clear();
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request; a failed or rejected response steps it back
		// down.
		pageIndex++;
		getData();
	}

	@Override
	public void onReloadClick() {// 点击重新加载
		super.onReloadClick();
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list from page 1 each time the fragment resumes.
		onRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in registerBoardcast, so broadcasts stop calling
		// onRefresh on a destroyed fragment.
		if (mItemViewListClickReceiver != null) {
			broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
		}
	}

	/**
	 * Reads the fragment's data list directly, so appended pages only need notifyDataSetChanged.
	 */
	class TaskAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.item_release_task,null);
				holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				holder.tv_task_time = (TextView) convertView.findViewById(R.id.tv_task_time);
				holder.tv_task_from_name = (TextView) convertView.findViewById(R.id.tv_task_from_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
						
			//任务标题, 任务发布人姓名, 任务期望完成时间
			String unit_name = data.get(position).getCreate_user_unit_name();
			String user_title = data.get(position).getCreate_user_title();
			String user_name = data.get(position).getCreate_user_name();
			
			// Joins the non-null parts with dashes, e.g. unit "A", no title and name "B" give
			// "A-B"; a missing name leaves a trailing dash.
			StringBuilder from = new StringBuilder();
			if (unit_name!=null) {
				from.append(unit_name+"-");
			}
			if (user_title!=null) {
				from.append(user_title+"-");
			}
			if (user_name!=null) {
				from.append(user_name);
			}
			
			holder.tv_task_name.setText(data.get(position).getTask_name());
			holder.tv_task_from_name.setText(from.toString());
			// Formats the expected finish time with TimeTools and shows only its first 11
			// characters.
			holder.tv_task_time.setText(TimeTools.parseTime(data.get(position).getExpect_finish_time()+"").substring(0,11));
			return convertView;
		}
		
	}
	
	/**
	 * Caches the three row TextViews on the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	static class ViewHolder{
		public TextView tv_task_name;
		public TextView tv_task_time;
		public TextView tv_task_from_name;
	}

	

}
