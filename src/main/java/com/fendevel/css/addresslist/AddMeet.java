/*
 * Takes a meeting topic and a set of participants, then asks the server to create a group chat and
 * opens that chat. Tapping the participant row starts AddMeetPeople with the project id, and its
 * result replaces userids and shows the chosen names joined by 、. Submitting checks that the topic
 * is not blank and that someone is chosen before initMeet posts JSON to initgroupchat. On errcode
 * 200 the response is parsed as GroupDetailInfo, ChatActivity2 opens in group mode, and this
 * screen closes.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.base.project.BaseActivity;
import com.fendevel.css.bean.GroupDetailInfo;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 主持会议：填写会议主题，从所选工程的人员里选参会人员（AddMeetPeople 多选），
 * 发起会议群聊（initgroupchat）后进入群聊
 */
public class AddMeet extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that ties onActivityResult to the AddMeetPeople launch.
	 */
	private static final int REQUEST_PEOPLE = 1;

	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.view_top)
	private View view_top;
	@ViewInject(R.id.et_meet_name)
	private EditText et_meet_name;
	@ViewInject(R.id.rl_meet_people)
	private RelativeLayout rl_meet_people;
	@ViewInject(R.id.tv_meet_people)
	private TextView tv_meet_people;
	@ViewInject(R.id.tv_submit_meet)
	private TextView tv_submit_meet;
	/**
	 * Read once from the launch intent and passed on unchanged to AddMeetPeople; it is null if the
	 * extra is missing.
	 */
	private String projectid;
	/**
	 * Starts empty, so submitting is refused until a selection comes back.
	 */
	private ArrayList<Integer> userids = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_meet);
		ViewUtils.inject(this, this);
		// On API 21 and above the status bar is made transparent and view_top is shown; on older
		// versions view_top is hidden.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
			view_top.setVisibility(View.VISIBLE);
		} else {
			view_top.setVisibility(View.GONE);
		}
		projectid = getIntent().getStringExtra("projectid");
		rl_back.setOnClickListener(this);
		rl_meet_people.setOnClickListener(this);
		tv_submit_meet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_meet_people:
			// 选择参会人员（多选）
			Intent intent = new Intent(AddMeet.this, AddMeetPeople.class);
			intent.putExtra("projectid", projectid);
			startActivityForResult(intent, REQUEST_PEOPLE);
			break;
		case R.id.tv_submit_meet:
			String name = et_meet_name.getText().toString().trim();
			// Because the text is trimmed first, a topic made only of spaces counts as empty.
			if (name.length() == 0) {
				Toast.makeText(AddMeet.this, "请输入会议主题", Toast.LENGTH_SHORT).show();
			} else if (userids.isEmpty()) {
				Toast.makeText(AddMeet.this, "请选择参会人员", Toast.LENGTH_SHORT).show();
			} else {
				initMeet(name);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent keeps the earlier selection.
		if (requestCode == REQUEST_PEOPLE && resultCode == RESULT_OK && data != null) {
			// Replaces the whole previous selection rather than merging; the names shown come from
			// userNames in the same result.
			userids = data.getIntegerArrayListExtra("userids");
			tv_meet_people.setText(TextUtils.join("、", data.getStringArrayListExtra("userNames")));
		}
	}

	/**
	 * 发起会议群聊：{"group_name":会议主题,"users":[参会人员id]}
	 */
	private void initMeet(String name) {
		// The token saved under "token", defaulting to null, is sent as the Authorization header.
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// For example, topic "周会" with users [3, 7] becomes {"group_name":"周会","users":[3,7]},
		// though HashMap does not fix the key order.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_name", name);
		map.put("users", userids);
		try {
			String jsonText = new ObjectMapper().writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText, "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.initgroupchat, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure only shows a toast; the form stays filled so the
						// user can submit again.
						Toast.makeText(AddMeet.this, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// org.json getString also turns a numeric 200 into "200"; if errcode
							// or msg is missing, a JSONException skips everything below.
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								Toast.makeText(AddMeet.this, "创建成功", Toast.LENGTH_SHORT).show();
								// The same response text is parsed a second time through
								// JsonUtils.ToGson to reach the group entity.
								GroupDetailInfo.MsgEntity.GroupEntity group = JsonUtils
										.ToGson(arg0.result, GroupDetailInfo.class).getMsg().getGroup();
								// 进入会议群聊，会话是环信群 id，group_id 是服务器的群 id（群聊详情用）
								Intent intent = new Intent(AddMeet.this, ChatActivity2.class);
								intent.putExtra("userId", group.getEm_group_id());
								// chatType 2 opens the chat in group mode.
								intent.putExtra("chatType", 2);
								intent.putExtra("group_id", "" + group.getGroup_id());
								intent.putExtra("group_name", group.getGroup_name());
								startActivity(intent);
								// Finished after starting the chat, so going back from the chat
								// skips this form.
								finish();
							} else {
								// Any other errcode shows the server's msg and keeps the form
								// open.
								Toast.makeText(AddMeet.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed response is only printed; no toast appears and the
							// screen stays as it was.
							e.printStackTrace();
						}
					}
				});
	}
}
