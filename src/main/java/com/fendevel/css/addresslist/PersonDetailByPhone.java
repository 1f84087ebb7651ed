/*
 * Shows another user's profile, looked up by the id in the otherUserId extra, and lets the viewer
 * add, message or browse that user. onCreate injects the annotated views, then addfriendbyphone
 * sends an authorized GET and, when errcode is 200, fills userInfoByPhone and the header, star
 * rating and buttons; any other outcome closes the screen. onClick and addFriend read that same
 * userInfoByPhone field, so they depend on the lookup having succeeded first. A friend request
 * goes through EMContactManager and, once sent, the contact is also written locally through
 * UserDao.
 */
package com.fendevel.css.addresslist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.base.details.mypager.PersonInfoActivity;
import com.fendevel.css.bean.OtherUserInfo;
import com.fendevel.css.bean.UserInfo;
import com.fendevel.css.bean.UserInfoByPhone;
import com.fendevel.css.db.UserDao;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailByPhone extends Activity implements View.OnClickListener {
	@ViewInject(R.id.cv_head_icon_person_detail)
	private ImageView cv_head_icon_person_detail;
	@ViewInject(R.id.tv_other_username_person_detail)
	private TextView tv_other_username_person_detail;
	@ViewInject(R.id.tv_other_usertype_person_detail)
	private TextView tv_other_usertype_person_detail;
	@ViewInject(R.id.tv_appraise_score)
	private TextView tv_appraise_score;
	@ViewInject(R.id.tv_company_name_person_detail)
	private TextView tv_company_name_person_detail;
	@ViewInject(R.id.other_user_start1)
	private ImageView other_user_start1;
	@ViewInject(R.id.other_user_start2)
	private ImageView other_user_start2;
	@ViewInject(R.id.other_user_start3)
	private ImageView other_user_start3;
	@ViewInject(R.id.other_user_start4)
	private ImageView other_user_start4;
	@ViewInject(R.id.other_user_start5)
	private ImageView other_user_start5;
	@ViewInject(R.id.btn_deletefriends_person_detail)
	private Button btn_deletefriends_person_detail;
	@ViewInject(R.id.btn_sendmessage_person_detail)
	private Button btn_sendmessage_person_detail;
	@ViewInject(R.id.rl_history_project)
	private RelativeLayout rl_history_project;
	@ViewInject(R.id.btn_addfriend_person_detail)
	private Button btn_addfriend_person_detail;
	@ViewInject(R.id.rl_personal_msg)
	private RelativeLayout rl_personal_msg;
	@ViewInject(R.id.rl_history_evaluate)
	private RelativeLayout rl_history_evaluate;
	@ViewInject(R.id.iv_qrcode)
	private TextView iv_qrcode;
	@ViewInject(R.id.iv_add_friends_project)
	private ImageView iv_add_friends_project;
	private OtherUserInfo otherUserInfo;
	/**
	 * Set only in onSuccess when errcode is "200" and stays null otherwise; each case in onClick
	 * reads it.
	 */
	private UserInfoByPhone userInfoByPhone;
	/**
	 * Filled from the stored "userinfo" JSON only when a chat is started, to supply the local
	 * user's name and picture.
	 */
	private UserInfo userinfo;
	@ViewInject(R.id.tv_title_addresslist)
	private TextView tv_title_addresslist;
	private RelativeLayout rl_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail_by_phone);
		/**
		 * 初始化xutils
		 */
		ViewUtils.inject(this,this);
		// rl_back is looked up by hand rather than injected; it is made visible here and simply
		// closes the screen.
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setVisibility(View.VISIBLE);
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		tv_title_addresslist.setText("详细资料");
		iv_add_friends_project.setVisibility(View.GONE);
		// The lookup runs asynchronously, so initClick wires the buttons straight away, before
		// userInfoByPhone is filled.
		addfriendbyphone();
		initClick();
	}
	
	private void initClick() {
		btn_deletefriends_person_detail.setOnClickListener(this);
		btn_sendmessage_person_detail.setOnClickListener(this);
		btn_addfriend_person_detail.setOnClickListener(this);
		// The evaluation-history row is hidden on this screen and gets no listener.
		rl_history_evaluate.setVisibility(View.GONE);
		rl_history_project.setOnClickListener(this);
		rl_personal_msg.setOnClickListener(this);
	}
	
	private void addfriendbyphone() {
		// The modal dialog is dismissed in each branch of the callback below: success, server
		// error, JSON error and network failure.
		final ProgressDialog dialog = ProgressDialog.show(PersonDetailByPhone.this, "提示", "正在读取信息");
		String url = ConstantUtils.getfriendurl;
		String newfriend = getIntent().getStringExtra("otherUserId");
		// The id is appended as a path segment, e.g. otherUserId 42 gives getfriendurl + "/42"; a
		// missing extra yields "/null".
		url  = url + "/"+ newfriend;
		// The stored token is sent unchanged as the Authorization header.
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String msg) {
				Log.i("addfriend", msg.toString());
				// A network or HTTP failure closes the screen without telling the user.
				finish();
				dialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> value) {
				Log.i("addfriend", value.result.toString());
				try {
					JSONObject json = new JSONObject(value.result);
					// getString turns a numeric errcode into text, so 200 and "200" both match
					// below; a missing errcode or msg key throws and takes the catch path, which
					// closes the screen.
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errcode.equals("200")) {
						userInfoByPhone = JsonUtils.ToGson(value.result, UserInfoByPhone.class);
						// A new BitmapUtils is built per response; if the picture URL fails to
						// load, employee_avatar1 is shown instead.
						BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext(), "", (float) 0.5, 6291456);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
						bitmapUtils.display(cv_head_icon_person_detail, userInfoByPhone.getMsg().getUser().getUser_pic());
						tv_other_username_person_detail.setText(userInfoByPhone.getMsg().getUser().getName());
						tv_other_usertype_person_detail.setText(userInfoByPhone.getMsg().getUser().getTitle());
						tv_company_name_person_detail.setText(userInfoByPhone.getMsg().getUser().getUnit_name());
						float score = userInfoByPhone.getMsg().getUser().getAppraise_score();
						// Lights one star per whole point, with at least one: 0.4 and 1.7 both
						// light one star, 3.5 lights three, 4.9 lights four, and only exactly 5
						// lights all five. A score of 0, a negative score or one above 5 leaves
						// every star at its layout image.
						if (score != 0) {
							if (score > 0 && score < 1) {
								other_user_start1.setImageResource(R.drawable.employee_start2);
							} else if (score >= 1 && score < 2) {
								other_user_start1.setImageResource(R.drawable.employee_start2);
							} else if (score >= 2 && score < 3) {
								other_user_start1.setImageResource(R.drawable.employee_start2);
								other_user_start2.setImageResource(R.drawable.employee_start2);
							} else if (score >= 3 && score < 4) {
								other_user_start1.setImageResource(R.drawable.employee_start2);
								other_user_start2.setImageResource(R.drawable.employee_start2);
								other_user_start3.setImageResource(R.drawable.employee_start2);
								} else if (score >= 4 && score < 5) {
									other_user_start1.setImageResource(R.drawable.employee_start2);
									other_user_start2.setImageResource(R.drawable.employee_start2);
									other_user_start3.setImageResource(R.drawable.employee_start2);
									other_user_start4.setImageResource(R.drawable.employee_start2);
								} else if (score == 5) {
									other_user_start1.setImageResource(R.drawable.employee_start2);
									other_user_start2.setImageResource(R.drawable.employee_start2);
									other_user_start3.setImageResource(R.drawable.employee_start2);
									other_user_start4.setImageResource(R.drawable.employee_start2);
									other_user_start5.setImageResource(R.drawable.employee_start2);
								}
							}
						// Concatenating with "" shows the float as Java prints it, so 4 appears as
						// "4.0".
						tv_appraise_score.setText(""+score);
						String isfriends = Integer.toString(userInfoByPhone.getMsg().getUser().getIs_friend());
						// is_friend of 1 hides the add button; any other value hides delete and
						// send-message, so one set of actions remains visible.
						if (!isfriends.equals("1")) {
							btn_deletefriends_person_detail.setVisibility(View.GONE);
							btn_sendmessage_person_detail.setVisibility(View.GONE);
						}else {
							btn_addfriend_person_detail.setVisibility(View.GONE);
						}
						dialog.dismiss();
					} else {
						// A non-200 errcode shows the server's msg text as a toast and closes the
						// screen.
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						finish();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case dereferences userInfoByPhone, so it relies on a successful lookup.
		// btn_deletefriends_person_detail has no case here, so tapping it does nothing.
		switch (v.getId()) {
		//查看历史项目
		case R.id.rl_history_project:
			Intent historyproject = new Intent(this,OtherHistoryProject.class);
			historyproject.putExtra("otherUserId",""+userInfoByPhone.getMsg().getUser().getUser_id());
			startActivity(historyproject);
			break;
		//发送消息
		case R.id.btn_sendmessage_person_detail:
			// The local user's profile is parsed from the "userinfo" JSON kept in SpUtils to fill
			// localname and localurl for the chat screen.
			String str = SpUtils.getInstance(getApplicationContext()).get("userinfo", null);
			userinfo = JsonUtils.ToGson(str, UserInfo.class);
			Intent intent = new Intent(PersonDetailByPhone.this,ChatActivity2.class);
			intent.putExtra("userpic",userInfoByPhone.getMsg().getUser().getUser_pic());
			intent.putExtra("username", userInfoByPhone.getMsg().getUser().getName());
			intent.putExtra("userId", ""+userInfoByPhone.getMsg().getUser().getUser_id());
			intent.putExtra("localname", userinfo.getMsg().getUser().getName());
			intent.putExtra("localurl", userinfo.getMsg().getUser().getUser_pic());
			intent.putExtra("chatType", 1);
			Log.i("Chatactivity",""+userInfoByPhone.getMsg().getUser().getUser_id());
			startActivity(intent);
			break;
		//加为好友
		case R.id.btn_addfriend_person_detail:
			int userids = userInfoByPhone.getMsg().getUser().getUser_id();
			String userid = Integer.toString(userids);
			addFriend(userid);
			break;
		case R.id.rl_personal_msg:
			Intent intents = new Intent(PersonDetailByPhone.this,PersonInfoActivity.class);
			intents.putExtra("name", userInfoByPhone.getMsg().getUser().getName());
			intents.putExtra("unit_name", userInfoByPhone.getMsg().getUser().getUnit_name());
			intents.putExtra("title", userInfoByPhone.getMsg().getUser().getTitle());
			// identity_code is always passed empty from this screen.
			intents.putExtra("identity_code", "");
			startActivity(intents);
			break;
		}
	}
	
	/**
	 * Sends the friend request with a fixed greeting; only when addContact returns without
	 * throwing is the user recorded locally and the screen closed. On EaseMobException the screen
	 * stays open with a failure toast.
	 */
	private void addFriend(String userid) {
		try {
			// 需要申请加好友
			EMContactManager.getInstance().addContact(""+userid, "加个好友吧");
			Toast.makeText(getApplicationContext(), "申请已发送", Toast.LENGTH_SHORT).show();
            UserDao dao = new UserDao(PersonDetailByPhone.this);
            // The id is stored as text along with the picture and name, all taken from the loaded
            // profile.
            dao.addUser(""+userInfoByPhone.getMsg().getUser().getUser_id(), userInfoByPhone.getMsg().getUser().getUser_pic(), userInfoByPhone.getMsg().getUser().getName());
			finish();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "申请发送失败", Toast.LENGTH_SHORT).show();
			}	
	}
}
