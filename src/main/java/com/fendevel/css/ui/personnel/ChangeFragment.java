/*
 * Shows one page-by-page list of tasks, fetched by GET and filtered by project group, type and
 * status. Pull-to-refresh, reload and resume clear the shared tasks list and fetch again from page
 * one, while load-more appends the next page. The page number comes from how many tasks are
 * already held, and the adapter reads that same list directly. A request counter makes callbacks
 * from superseded requests return without touching the list or the view.
 */
package com.fendevel.css.ui.personnel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.ChangeInfo;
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

/**
 * The constructor takes the three list filters as arguments, so the lint check for fragments
 * with such a constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class ChangeFragment extends BaseFragment implements XListView.IXListViewListener{

	private XListView xlv_change_fragment;
	private View view;
	private String token;
	/**
	 * Recomputed from the list size on every fetch, and read again by that fetch's callback to
	 * pick first-page or later-page handling.
	 */
	private int pageIndex;
	private String project_group_id;
	private String type;
	private String status;
	private int pageSize=20;
	/**
	 * Shared by the fetch callbacks, which append to it, and the adapter, which draws from it;
	 * clearing it before a fetch restarts paging at page one.
	 */
	private List<ChangeInfo.TasksEntity> tasks=new ArrayList<ChangeInfo.TasksEntity>();
	private ChangeFragmentAdapter changeFragmentAdapter;
	/**
	 * Set from setUserVisibleHint so onResume only refetches for the fragment the user is looking
	 * at.
	 */
	private boolean isVisibleToUser=false;
	/**
	 * Raised once per fetch; a callback whose captured serial no longer matches this value belongs
	 * to an older request and is dropped.
	 */
	private int requestSerial;

	public ChangeFragment() {
	}

	/**
	 * The filters also go into the arguments bundle, because initView reads them back from there
	 * rather than from these fields.
	 */
	public ChangeFragment(String project_group_id, String type, String status) {
		this.project_group_id=project_group_id;
		this.type=type;
		this.status=status;
		Bundle args = new Bundle();
		args.putString("project_group_id", project_group_id);
		args.putString("type", type);
		args.putString("status", status);
		setArguments(args);
	}

	@Override
	public View initView() {
		project_group_id = getArguments().getString("project_group_id");
		type = getArguments().getString("type");
		status = getArguments().getString("status");
		view = createViewLoad(R.layout.fragment_change, 0, R.id.xlv_change_fragment);
		bindViews();
		bindListener();
		initDatas();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		xlv_change_fragment.setPullLoadEnable(true); // 加载加载数据
		xlv_change_fragment.setPullRefreshEnable(true); // 可以刷新
	}
	
	private void bindViews() {
		xlv_change_fragment=(XListView) view.findViewById(R.id.xlv_change_fragment);
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		//读取token:
		token=SpUtils.getInstance(context).get("token", null);
		String url= ConstantUtils.getBqqMainTasks;
		
		// Pages are 20 rows, so 0 held tasks gives page 1 and 40 held tasks gives 40/20+1 = 3.
		pageIndex=tasks.size()/20+1;
		//设置请求参数
		RequestParams params=new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("project_group_id", project_group_id);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("pageIndex", "" + pageIndex);//当前页
		params.addQueryStringParameter("pageSize", "" + pageSize);//取20个数据
		
		Log.i("getBqqMainTasks", project_group_id+"--"+type+"--"+status);
		
		HttpUtils httpUtils=new HttpUtils();
		final int serial=++requestSerial;
		// Only a first-page fetch switches the fragment to its full-screen loading state; later
		// pages rely on the list footer.
		if (pageIndex==1) {
			loadStart();
		}
		//请求数据
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Each earlier callback is ignored once a newer getData call has raised
				// requestSerial, so a slow old response cannot append rows after a refresh.
				if (serial!=requestSerial) {
					return;
				}
				// A failed first page shows the no-network screen, while a failed later page keeps
				// the rows already shown and only shows a toast.
				if (pageIndex==1) {
					loadNonet();
				} else {
					ToastUtils.shortgmsg(context, "请求失败,请检查网络");
				}
				xlv_change_fragment.stopLoadMore();
				xlv_change_fragment.stopRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (serial!=requestSerial) {
					return;
				}
				Log.e("getBqqMainTasks", arg0.result.toString());
				try {
					JSONObject json=new JSONObject(arg0.result);
					String errcode=json.getString("errcode");
					String msg=json.getString("msg");

					if (errcode.equals("200")) {
						ChangeInfo changeInfo=JsonUtils.ToGson(msg, ChangeInfo.class);
						// A count of zero shows the empty-data state instead of the list.
						if (changeInfo.totalRecorder > 0) {
							loadSuccess();
							if (pageIndex == 1) {
								tasks.addAll(changeInfo.tasks);
								// A fresh adapter is set on the first page so the list rebinds to
								// the cleared and refilled tasks.
								changeFragmentAdapter=new ChangeFragmentAdapter();
								xlv_change_fragment.setAdapter(changeFragmentAdapter);
							} else {
								tasks.addAll(changeInfo.tasks);
								changeFragmentAdapter.notifyDataSetChanged();
							}
						} else {
							loadNoData();
						}
						// A page shorter than 20 is treated as the last one: with 45 records the
						// third page returns 5 and load-more is switched off.
						if (changeInfo.tasks.size() < 20) {
							xlv_change_fragment.setPullLoadFinish();
							xlv_change_fragment.setPullLoadEnable(false);
						}
					} else {
						if (pageIndex==1) {
							loadNonet();
						}else {
							ToastUtils.shortgmsg(context, "请求失败" + msg);
						}
					}
					// Both indicators are stopped whichever branch ran, so the header or footer
					// does not keep spinning.
					xlv_change_fragment.stopLoadMore();
					xlv_change_fragment.stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparsable JSON shows the no-network screen only on the first page; later
					// pages keep their rows and show nothing.
					if (pageIndex==1) {
						loadNonet();
					}
					xlv_change_fragment.stopLoadMore();
					xlv_change_fragment.stopRefresh();
				}
			}
		});
	}

	/**
	 * 绑定xlistview监听
	 */
	private void bindListener() {
		xlv_change_fragment.setXListViewListener(this);
		xlv_change_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		//请求数据：
		xlv_change_fragment.setPullLoadEnable(true);
		// Load-more is re-enabled above because an earlier short page may have turned it off;
		// clearing makes the next fetch page one.
		tasks.clear();
		getData();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		getData();
	}
	
	/**
	 * 重新加载
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Clearing first makes the retry start again from page one.
		tasks.clear();
		getData();
	}
	
	//恢复时若视图可见则刷新数据
	@Override
	public void onResume() {
		super.onResume();
		// Every resume of a visible fragment discards the loaded pages and refetches from page
		// one.
		if (isVisibleToUser) {
			xlv_change_fragment.setPullLoadEnable(true); // 加载加载数据
			xlv_change_fragment.setPullRefreshEnable(true); // 可以刷新
			tasks.clear();
			getData();
		}
	}
	//记录视图是否可见
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser=isVisibleToUser;
	}

	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_status;
		public TextView tv_unit_name;
		public TextView tv_except_time;
		public ImageView iv_point;
		public TextView tv_except_time_desc;
		
	}
	
	//变更列表的适配器
	class ChangeFragmentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is passed in and keeps its child views in a
		 * ViewHolder tag, so recycled rows skip the lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=View.inflate(context, R.layout.item_change_fragment, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_status= (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_unit_name= (TextView) convertView.findViewById(R.id.tv_unit_name);
				holder.tv_except_time= (TextView) convertView.findViewById(R.id.tv_except_time);
				holder.iv_point= (ImageView) convertView.findViewById(R.id.iv_point);
				holder.tv_except_time_desc= (TextView) convertView.findViewById(R.id.tv_except_time_desc);
				
				convertView.setTag(holder);
			}else {
				holder= (ViewHolder) convertView.getTag();
			}
			
			holder.tv_except_time_desc.setText("预计完成时间:");
			//任务名称
			holder.tv_name.setText(tasks.get(position).name);
			//设置状态标签：
			if (tasks.get(position).critical.equals("0")) {
				holder.tv_status.setVisibility(View.INVISIBLE);
			}else {
				holder.tv_status.setVisibility(View.VISIBLE);
			}
			//责任单位：
			if (tasks.get(position).unit_name!=null) {
				holder.tv_unit_name.setText(tasks.get(position).unit_name);
			} else {
				holder.tv_unit_name.setText("");
			}
			//预计完成时间：
			if (tasks.get(position).except_time!=null) {
				String time=TimeTools.parseTimeBar(tasks.get(position).except_time);
				// Only the first 16 characters of the text from TimeTools.parseTimeBar are shown.
				holder.tv_except_time.setText(time.substring(0, 16));
			} else {
				holder.tv_except_time.setText("");
			}
			//红点显示
			if (tasks.get(position).in_executing.equals("1")) {
				holder.iv_point.setVisibility(View.VISIBLE);
			} else {
				holder.iv_point.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}

}
