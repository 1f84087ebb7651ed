/*
 * Loads a project's users grouped by unit into an expandable list and hands the chosen people back
 * to the calling screen through setResult. The project id from the "projectid" extra is appended
 * to the request path. In single mode ("isSingle"), tapping a user row returns that one name and
 * id at once. Otherwise submit gathers every checked user across all units into four parallel
 * lists. Cancel finishes without a result.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.fendevel.css.adapter.AddMeetPeopleAdapter;
import com.fendevel.css.base.project.BaseActivity;
import com.fendevel.css.bean.UserOfProject;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMeetPeople extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.elv_meet_people)
	private ExpandableListView elv_meet_people;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	@ViewInject(R.id.tv_cancle)
	private TextView tv_cancle;
	private UserOfProject userOfProject;
	private AddMeetPeopleAdapter addMeetPeopleAdapter;
	/**
	 * Starts empty so a submit before the load finishes returns empty lists instead of failing.
	 */
	private List<UserOfProject.MsgEntity.UnitsEntity> units = new ArrayList<>();
	private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users = new ArrayList<>();
	private String projectid;
	private boolean isSingle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_meet_people);
		ViewUtils.inject(this, this);
		initData();
		initClick();
	}

	private void initData() {
		Intent intent = getIntent();
		projectid = intent.getStringExtra("projectid");
		isSingle = intent.getBooleanExtra("isSingle", false);
		Log.i("isSingle", isSingle + "........");
		// The project id becomes the last path segment, e.g. base URL + "/" + "42".
		String url = ConstantUtils.getUsersOfProjectGroup + "/" + projectid;
		Log.i("addmeetpeople", url);
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("addmeetpeople", s.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> Info) {
				Log.i("sharepeople", Info.result);
				JSONObject json = null;
				try {
					json = new JSONObject(Info.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						userOfProject = JsonUtils.ToGson(Info.result, UserOfProject.class);
						units = userOfProject.getMsg().getUnits();
						for (int i = 0; i < units.size(); i++) {
							UserOfProject.MsgEntity.UnitsEntity unit = units.get(i);
							for (int j = 0; j < unit.getUsers().size(); j++) {
								UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
								user.setName(unit.getUsers().get(j).getName());
								user.setTitle(unit.getUsers().get(j).getTitle());
								user.setUser_id(unit.getUsers().get(j).getUser_id());
								user.setUser_pic(unit.getUsers().get(j).getUser_pic());
								user.setIsChecked(false);
								users.add(user);
							}
						}

						// The adapter gets the same units list that onClick and the child listener
						// index into, so check flags and list positions stay in step.
						addMeetPeopleAdapter = new AddMeetPeopleAdapter(AddMeetPeople.this, units, isSingle);
						elv_meet_people.setAdapter(addMeetPeopleAdapter);
						// Passing null removes the default expand/collapse arrow from group rows.
						elv_meet_people.setGroupIndicator(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initClick() {
		tv_cancle.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		// isSingle is already set because onCreate runs initData before initClick; in multi-select
		// mode no child listener is set.
		if (isSingle) {
			elv_meet_people.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
					String userName = units.get(groupPosition).getUsers().get(childPosition).getName();
					String userId = units.get(groupPosition).getUsers().get(childPosition).getUser_id() + "";

					// The launching intent is reused as the result; extras added after setResult
					// still arrive because the same object is delivered when finish runs.
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("userName", userName);
					bundle.putString("userId", userId);
					setResult(RESULT_OK, intent);
					intent.putExtras(bundle);
					finish();

					// Returning true marks the tap as handled.
					return true;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int i;
		switch (v.getId()) {
			case R.id.tv_submit:
				Intent intent = getIntent();
				ArrayList<Integer> list = new ArrayList<>();

				// The four passes use identical loops and the same checked test, so index k in
				// every list refers to one user. E.g. unit 3 with A(10) checked and B(11) not,
				// plus unit 4 with C(20) checked, give ids [10, 20], names [A, C], unit ids ["3",
				// "4"].
				for (i = 0; i < units.size(); i++) {
					for (int j = 0; j < units.get(i).getUsers().size(); j++) {
						if (units.get(i).getUsers().get(j).getIsChecked()) {
							list.add(units.get(i).getUsers().get(j).getUser_id());
						}
					}
				}

				ArrayList<String> nameList = new ArrayList<>();
				for (i = 0; i < units.size(); i++) {
					for (int j = 0; j < units.get(i).getUsers().size(); j++) {
						if (units.get(i).getUsers().get(j).getIsChecked()) {
							nameList.add(units.get(i).getUsers().get(j).getName());
						}
					}
				}

				ArrayList<String> unitIdList = new ArrayList<>();
				for (i = 0; i < units.size(); i++) {
					for (int j = 0; j < units.get(i).getUsers().size(); j++) {
						if (units.get(i).getUsers().get(j).getIsChecked()) {
							unitIdList.add(units.get(i).getUnit_id() + "");
						}
					}
				}

				ArrayList<String> userPic = new ArrayList<>();
				for (i = 0; i < units.size(); i++) {
					for (int j = 0; j < units.get(i).getUsers().size(); j++) {
						if (units.get(i).getUsers().get(j).getIsChecked()) {
							// Concatenation with "" turns a null picture into the string "null",
							// so this list keeps the same length as the others.
							userPic.add(units.get(i).getUsers().get(j).getUser_pic() + "");
						}
					}
				}

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("unitIds", unitIdList);
				bundle.putIntegerArrayList("userids", list);
				bundle.putStringArrayList("userNames", nameList);
				bundle.putStringArrayList("userPic", userPic);
				Log.i("addmeetpeople", list.toString());
				// 设置结果码，把所选人员返回给调用页面
				setResult(RESULT_OK, intent);

				// 通过意图对象传递数据
				intent.putExtras(bundle);
				finish();
				break;
			case R.id.tv_cancle:
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				finish();
				break;
		}
	}
}
