/*
 * Shows the project groups fetched from the server and returns the one the user taps to the screen
 * that opened it. onCreate takes a starting list from the intent, wires the back button and item
 * taps, then starts a GET request. On success, the handler replaces that list with the server's
 * groups, puts an entry named 全部项目 in front of them and attaches ProjectAdapter. A tap puts the
 * chosen name and project_group_id into the activity's own intent and finishes with result code 1.
 * A failed request or a reply that cannot be parsed shows the reload view, and onReloadClick sends
 * the request again.
 */
package com.fendevel.css.ui.projectfragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListActivity extends BaseActivity {

	@BindView(R.id.tv_finish)
	TextView tvFinish;
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.list_view)
	ListView listView;
	@BindView(R.id.activity_change_project)
	LinearLayout activityChangeProject;
	@BindView(R.id.ll_top)
	LinearLayout llTop;
	private List<ProjectListBean.ProjectBean> projectList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_add_project, R.id.ll_top, R.id.list_view);
		ButterKnife.bind(this);
		// Must run before getData, because a successful response overwrites whatever this puts
		// into projectList.
		fetchIntent();// 获取上一个界面的意图
		setListener();// 初始化监听
		getData();
		tvFinish.setVisibility(View.GONE);
	}

	/**
	 * 获取上一个界面的意图
	 */
	private void fetchIntent() {
		// The caller's list is used as is; if the extra is absent, getSerializableExtra returns
		// null and projectList becomes null until a response replaces it.
		projectList = (List<ProjectListBean.ProjectBean>) getIntent().getSerializableExtra("projectList");
	}

	/**
	 * 初始化监听
	 */

	private void setListener() {
		rlBack.setOnClickListener(this);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result rides on the intent that started this activity, so the caller gets
				// its own extras back plus these two; position 0 is the inserted 全部项目 entry, whose
				// project_group_id is never assigned here.
				getIntent().putExtra("project_name", projectList.get(position).name);
				getIntent().putExtra("project_group_id", projectList.get(position).project_group_id);
				// The caller must test for result code 1, which is not Activity.RESULT_OK (-1).
				setResult(1, getIntent());
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
		}
	}

	private void getData() {
		// The token saved under "token" in shared preferences is sent as the raw Authorization
		// header value, with no scheme prefix.
		String token = SpUtils.getInstance(context).get("token", null);
		// The int is appended by string concatenation, so the path always ends in "/-1".
		String mUrl = ConstantUtils.getProjectGroups + "/" + -1;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		// Every callback outcome ends this state: onSuccess calls loadSuccess (and loadNonet too
		// if parsing fails), and onFailure calls loadNonet.
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, mUrl,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UtilLog.e("tag", "" + responseInfo.result);
						// Loading state ends before parsing; a JSON error switches to the reload
						// view with a toast.
						loadSuccess();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String errocde = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							// Only errcode "200" counts as success; msg carries the payload as a
							// JSON string that Gson then maps to ProjectListBean.
							if ("200".equals(errocde)) {
								ProjectListBean projectListBean = JsonUtils.ToGson(msg, ProjectListBean.class);
								if (projectListBean.groups != null && projectListBean.groups.size() > 0) {
									tvFinish.setVisibility(View.GONE);
									ProjectListBean.ProjectBean projectBean = new ProjectListBean.ProjectBean();
									projectBean.name = "全部项目";
									// The server list replaces the one from the intent and the
									// entry is inserted at index 0, so server item n appears at
									// list position n+1; for example, three groups give four rows.
									projectList = projectListBean.groups;
									projectList.add(0, projectBean);
									// A new adapter is built on each successful load, so a reload
									// shows the freshly fetched list.
									ProjectAdapter projectAdapter = new ProjectAdapter();
									listView.setAdapter(projectAdapter);
								} else {
									tvFinish.setVisibility(View.GONE);
									ToastUtils.shortgmsg(ProjectListActivity.this, "未找到相关项目!");
								}
							} else {
								tvFinish.setVisibility(View.GONE);
								ToastUtils.shortgmsg(ProjectListActivity.this, "未找到相关项目!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
							ToastUtils.shortgmsg(ProjectListActivity.this, "未找到相关项目!");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						UtilLog.e("tag", "" + s);
						loadNonet();
						tvFinish.setVisibility(View.GONE);
						ToastUtils.shortgmsg(ProjectListActivity.this, "请检查网络状态!");
					}
				});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}


	/**
	 * Reads the projectList field on every call, so it always reflects the list assigned in
	 * onSuccess.
	 */
	private class ProjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return projectList.size();
		}

		@Override
		public Object getItem(int position) {
			return projectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; item clicks use position instead of id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and the
			// ViewHolder tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.qhj_item_register_project, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_is_check = (ImageView) convertView.findViewById(R.id.iv_is_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(projectList.get(position).name);
			// Chooses the selected or unselected drawable from each bean's isCheck flag; nothing
			// in this activity changes that flag.
			if (projectList.get(position).isCheck) {
				holder.iv_is_check.setBackgroundResource(R.drawable.qh_project_is_select);
			} else {
				holder.iv_is_check.setBackgroundResource(R.drawable.qh_project_no_select);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_is_check;
	}

}
