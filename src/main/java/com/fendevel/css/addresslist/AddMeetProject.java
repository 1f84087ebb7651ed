/*
 * Loads one page of up to 20 project groups with status 1 from the in-project endpoint using the
 * saved token and shows them in a list. Tapping a row opens AddMeet with that row's
 * project_group_id as the string extra "projectid". onCreate injects the annotated views, sets up
 * the status bar and back button, then calls initData. data1 and the row click listener are both
 * set only inside the success callback, so taps read the same list the adapter shows.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.adapter.AddMeetProjectAdapter;
import com.fendevel.css.base.project.BaseActivity;
import com.fendevel.css.bean.InProjectGroups;
import com.fendevel.css.bean.InProjectInfo;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 添加会议选择工程界面
 */
public class AddMeetProject extends BaseActivity {
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate and stay null
	 * before that call.
	 */
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.lv_meetproject)
	private ListView lv_meetproject;
	@ViewInject(R.id.view_top)
	private View view_top;
	private AddMeetProjectAdapter adapter;
	/**
	 * Groups from the last successful response, indexed by list position in the click listener;
	 * null until a response with errcode 200 arrives.
	 */
	private List<InProjectGroups> data1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_meet_project);
		ViewUtils.inject(this, this);
		// On API 21 and later the status bar is made transparent and view_top is shown; below 21
		// view_top is set to GONE so it takes no space.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			view_top.setVisibility(View.VISIBLE);
		} else {
			view_top.setVisibility(View.GONE);
		}
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	private void initData() {
		// The stored token goes into the Authorization header unchanged; if none was saved the
		// value is null.
		String token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Only page 1 with 20 items is requested, so at most 20 groups appear.
		params.addQueryStringParameter("status", "1");
		params.addQueryStringParameter("pageIndex", "1");
		params.addQueryStringParameter("pageSize", "20");
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.inProjectUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed request is only logged, so the list stays empty and the user
						// sees no message.
						Log.i("addmeetproject", arg1.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							// Only errcode 200 fills the list; any other code shows a short toast,
							// and a body that is not JSON or lacks errcode goes to the catch and
							// only prints the stack trace.
							String errcode = object.getString("errcode");
							if (Integer.parseInt(errcode) == 200) {
								String zhengli = arg0.result;
								Gson gson = new Gson();
								// The same body is parsed a second time with Gson, and the groups
								// are taken from its msg part.
								InProjectInfo mdata = gson.fromJson(zhengli,
										InProjectInfo.class);
								data1 = mdata.getMsg().getGroups();
								adapter = new AddMeetProjectAdapter(
										AddMeetProject.this, data1);
								lv_meetproject.setAdapter(adapter);
								// 给lv_meetproject添加点击事件。 在跳转页面的时候把projectId传递过去
								lv_meetproject
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position,
											long id) {
										Intent intent = new Intent(
												AddMeetProject.this,
												AddMeet.class);
										// The id is made a String by appending an empty string, so
										// id 15 reaches AddMeet as "15".
										intent.putExtra(
												"projectid",
													data1.get(position)
														.getProject_group_id()
														+ "");
										Log.i("addmeetproject", data1.get(position)
														.getProject_group_id()
														+ "");
										startActivity(intent);
									}
								});
							} else {
								Toast.makeText(AddMeetProject.this, "数据请求不成功",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
