/*
 * Runs the sign-in screen. On creation it reads saved preferences through SpUtils and either fills
 * in the stored credentials and logs in at once, or wipes the preferences and the internal cache.
 * login() posts the login id and an MD5-hashed password as JSON to ConstantUtils.login. When
 * errcode is 200 it maps the body to UserInfo, saves profile and credential fields, and then
 * branches on the user's status. Status 1 also calls getFriends, which fetches the contact list
 * with the saved token and stores it in UserDao, while MainActivity starts without waiting for
 * that request.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.fendevel.R;
import com.fendevel.css.MainActivity;
import com.fendevel.css.bean.AddressListInfo;
import com.fendevel.css.bean.AddressListInfo.MsgEntity.FriendsEntity;
import com.fendevel.css.bean.UserInfo;
import com.fendevel.css.db.UserDao;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.register.ForgotPasswordActivity;
import com.fendevel.css.ui.register.RegisterOneActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.DataCleanManager;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MD5Utils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.NetPopWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements OnClickListener {

	private EditText et_username;
	private EditText et_password;
	private TextView tv_miss_pwd;
	private Button btn_login;
	private TextView tv_register;
	private UserInfo userInfo;
	private ProgressBar pb_login;
	private String isAutoLogin;
	/**
	 * Set in onCreate and used as the Context for the empty-field toast and the server picker
	 * popup.
	 */
	public static Login instance;
	private boolean isConflictDialogShow = false;
	private boolean isLogout;// 是否注销
	private RelativeLayout rl_login;
	private TextView tv_net;
	// 地址
	private String addressName[] = { "外网正式", "外网测试", "内网测试", "王五" };
	/**
	 * Parallel to addressName: entry i of each array describes the same server, so both arrays
	 * must keep the same length and order.
	 */
	private String addressUrl[] = { "http://www.server.example:8030/dhyt_qhj/api", "http://www.server.example:8080/dhyt_qhj_test/api",
			"http://192.168.1.251:8080/dhyt_qhj/api", "http://192.168.1.236/dhyt_qhj/api" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setViewLoad.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setViewLoad(R.layout.activity_login, 0, R.id.rl_login);

		// Assigned before initAutoLogin, because that call can run login() straight away and
		// login() may use instance for its toast.
		instance = this;
		fetchIntent();
		// initView must run first, because initOnClick and initAutoLogin both use the views it
		// looks up.
		initView();
		initOnClick();
		initAutoLogin();
	}

	/**
	 * 初始化网络页面数据
	 */
	private void initNetData() {
		// Finds the position of the current base_url_host in addressUrl by linear search; if the
		// host equals the second URL, index becomes 1 and the label shows addressName[1].
		int index = -1;
		for (int i = 0; i < addressUrl.length; i++) {
			if (ConstantUtils.base_url_host.equals(addressUrl[i])) {
				index = i;
				break;
			}
		}
		tv_net.setText(addressName[index]);
		tv_net.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
				List<String> nameAddressList = new ArrayList<String>();
				for (int i = 0; i < addressName.length; i++) {
					nameAddressList.add(addressName[i]);
					// Each iteration copies i into its own final variable, so every listener keeps
					// the server position it was built for.
					final int index = i;
					listenerList.add(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes a new ConstantUtils, the current base_url_host and the chosen
							// URL to a Util helper, then relabels tv_net so the label matches the
							// choice.
							Util.decompileClassFieldVale(new ConstantUtils(), ConstantUtils.base_url_host, addressUrl[index]);
							tv_net.setText(addressName[index]);
						}
					});
				}

				// The names and listeners share positions, so row k of the popup runs listener k;
				// the popup is anchored to rl_login.
				NetPopWindow basePopWindow = new NetPopWindow(Login.instance, nameAddressList, null, listenerList);
				basePopWindow.showPopupWindow(rl_login);
			}
		});
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		// The isLogout extra defaults to false, so the "logged in elsewhere" toast only appears
		// when a caller sets it to true.
		if (intent.getBooleanExtra("isLogout", false)) {
			ToastUtils.imgmsg(context, "您的账号已经在别的地方登录", false);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_miss_pwd = (TextView) findViewById(R.id.tv_miss_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		pb_login = (ProgressBar) findViewById(R.id.pb_login);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		tv_net = (TextView) findViewById(R.id.tv_net);
	}

	/**
	 * 初始化自动登录
	 */
	private void initAutoLogin() {
		// autologin defaults to "NO". The status key is written by saveSpData after a successful
		// login, and "1" means the account is approved.
		isAutoLogin = SpUtils.getInstance(getApplicationContext()).get("autologin", "NO");
		String statu = SpUtils.getInstance(getApplicationContext()).get("status", null);
		if (isAutoLogin.equals("YES") && statu.equals("1")) {
			String loginId = SpUtils.getInstance(getApplicationContext()).get("loginid", null);
			String loginPwd = SpUtils.getInstance(getApplicationContext()).get("loginpwd", null);
			et_username.setText(loginId);
			et_password.setText(loginPwd);
			// Runs the same path as the login button, using the credentials saved by the last
			// successful login.
			login();
		} else {
			et_username.setText("");
			et_password.setText("");
			// isstartmain is read before clear() wipes every key, and it is written back only when
			// it was exactly "true", so that one flag survives a logout.
			String s = SpUtils.getInstance(getApplicationContext()).get("isstartmain", "");

			SpUtils.getInstance(getApplicationContext()).clear();

			if ("true".equals(s)) {
				SpUtils.getInstance(getApplicationContext()).save("isstartmain", "true");
			}
			// Besides the preferences, the app's internal cache is deleted whenever automatic
			// login does not apply.
			DataCleanManager.cleanInternalCache(getApplicationContext());
		}
	}

	private void initOnClick() {
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_miss_pwd.setOnClickListener(this);
		tv_net.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_miss_pwd:
			intent = new Intent(Login.this, ForgotPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			intent = new Intent(Login.this, RegisterOneActivity.class);
			// Preferences are wiped before registration starts, so any saved session or autologin
			// flag is gone when the user returns.
			SpUtils.getInstance(getApplicationContext()).clear();
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 网络请求登录
	 */
	private void login() {
		// 防止用户重复点击登录按钮
		btn_login.setClickable(false);

		// Both fields are trimmed, so input made only of spaces counts as empty in the check
		// below.
		final String username = et_username.getText().toString().trim();
		final String password = et_password.getText().toString().trim();

		// The request is sent only when both fields are non-empty; otherwise the else branch shows
		// a toast and re-enables the button that was just disabled.
		if (!username.isEmpty() && !password.isEmpty()) {
			pb_login.setVisibility(View.VISIBLE);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();

			Map<String, String> hasMap = new HashMap<String, String>();
			try {
				// The server receives MD5Utils.encode(password), not the typed text; the key/value
				// pairs go into a HashMap, so their order in the JSON is not fixed.
				hasMap.put("password", MD5Utils.encode(password));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			hasMap.put("loginid", username);
			Gson gson = new Gson();
			try {
				// The body is sent as a UTF-8 JSON object with the keys password and loginid.
				params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpMethod.POST, ConstantUtils.login, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtils.shortgmsg(context, "连接超时，请检查网络");
					Log.e("TAG", "" + arg1.toString());
					pb_login.setVisibility(View.GONE);
					// On a network failure the spinner is hidden and the button is re-enabled, so
					// the user can try again.
					btn_login.setClickable(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> result) {
					// The button is re-enabled before parsing, so every response lets the user
					// submit again.
					btn_login.setClickable(true);
					JSONObject json;
					try {
						json = new JSONObject(result.result);
						// 保存用户的个人信息
						SpUtils.getInstance(getApplicationContext()).save("userinfo", result.result);
						String str = json.getString("errcode");
						String msg = json.getString("msg");
						// errcode is parsed as an int and compared with 200; any other code shows
						// the server's msg text in a toast.
						if (Integer.parseInt(str) == 200) {// 登陆成功

							userInfo = JsonUtils.ToGson(result.result, UserInfo.class);

							// saveSpData runs before the status branch, so the status key used by
							// initAutoLogin is already saved whichever branch follows.
							saveSpData();

							final int status = userInfo.getMsg().getUser().getStatus();
							final int chatUserName = userInfo.getMsg().getUser().getUser_id();
							// The typed password, not its hash, is kept; it is saved as loginpwd
							// and passed to MainActivity, so automatic login types it back in and
							// login() hashes it again.
							final String chatPassword = password;

							SpUtils.getInstance(getApplicationContext()).save("loginid", username);
							SpUtils.getInstance(getApplicationContext()).save("loginpwd", password);
							SpUtils.getInstance(getApplicationContext()).save("autologin", "YES");
							SpUtils.getInstance(getApplicationContext()).save("localuserid", chatUserName + "");

							// Status 2 shows the rejection reason, 1 opens the main screen, and 0
							// and 3 show a toast and clear preferences.
							if (status == 2) {// 代表被拒绝
								showRejectDialog(userInfo.getMsg().getUser().getReject_reason() + "");
								pb_login.setVisibility(View.GONE);
							} else if (status == 1) {
								// 同步好友列表
								getFriends();
								// 代表已经通过
								pb_login.setVisibility(View.GONE);
								Intent intent = new Intent(Login.this, MainActivity.class);
								// The user id and the typed password are passed as string extras
								// for the chat login on the next screen.
								intent.putExtra("chatUserName", "" + chatUserName);
								intent.putExtra("chatPassword", "" + chatPassword);

								startActivity(intent);
								finish();
							} else if (status == 0) {// 未审核
								pb_login.setVisibility(View.GONE);
								ToastUtils.shortgmsg(context, "用户未审核");
								// clear() also removes the autologin "YES" saved a few lines
								// above, so the next launch shows empty fields.
								SpUtils.getInstance(getApplicationContext()).clear();
							} else if (status == 3) {// 非法用户
								pb_login.setVisibility(View.GONE);
								ToastUtils.shortgmsg(context, "非法用户");
								SpUtils.getInstance(getApplicationContext()).clear();
							}
						} else {// 登录失败信息
							pb_login.setVisibility(View.GONE);
							ToastUtils.shortgmsg(context, msg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						pb_login.setVisibility(View.GONE);
						// A body that is not JSON, or that lacks errcode or msg, ends here with a
						// generic failure toast.
						ToastUtils.shortgmsg(context, "登录失败");
					}
				}
			});

		} else if (username.isEmpty() || password.isEmpty()) {
			ToastUtils.shortgmsg(instance, "用户名密码不能为空");
			btn_login.setClickable(true);
		}
	}

	/**
	 * 环信登录
	 */
	private void loginChat(int chatUserName, String chatPassword) {
		String chatUserId = chatUserName + "";
		try {
			// The chat password is the MD5 of the MD5 of the typed password, that is
			// encode(encode(p)).
			String password = MD5Utils.encode(MD5Utils.encode(chatPassword));
			EMChatManager.getInstance().login(chatUserId, password, new EMCallBack() {// 回调
				@Override
				public void onSuccess() {
					Log.i("EMLogin", "环信登录成功");
					// Groups and conversations are loaded only after the chat server accepts the
					// login.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							Log.i("EMLogin", "环信登录失败" + message);
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtils.shortgmsg(getApplicationContext(), "登录失败");
									Util.showDialog(Login.this, "聊天服务器登录失败,是否重试", "继续", "重试", new DialogButtonOnClickListener() {
										@Override
										public void onClick(View v) {
											// 这里的代码相当于是取消，也可以不写
										}
									}, new DialogButtonOnClickListener() {

										@Override
										public void onClick(View v) {
											// 重试连接环信
											loginChat(chatUserName, chatPassword);
										}
									});
								}
							});
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showRejectDialog(String string) {
		final PopupWindow pw_reject_reason = new PopupWindow(context);
		View view = View.inflate(context, R.layout.pw_prompt_information, null);
		TextView tv_reject_reason = (TextView) view.findViewById(R.id.tv_reason);
		TextView tv_allpy_again = (TextView) view.findViewById(R.id.tv_allpy_again);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_reject_reason.setText(string);
		// The screen is dimmed to 0.8 alpha while the popup is open; the dismiss listener below
		// sets it back to 1.
		Util.setScreenAlpha(this, 0.8f);
		// The popup is 80% of the screen width; on a 1080 px screen that is 864 px.
		int width = (int) (Util.getScreenWidth(context) * 0.8);
		pw_reject_reason.setWidth(width);
		pw_reject_reason.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw_reject_reason.setContentView(view);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup close it, which also runs the dismiss listener.
		pw_reject_reason.setBackgroundDrawable(new BitmapDrawable());
		pw_reject_reason.setFocusable(true);
		pw_reject_reason.setOutsideTouchable(true);
		pw_reject_reason.showAtLocation(rl_login, Gravity.CENTER, 0, 0);
		pw_reject_reason.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Util.setScreenAlpha(Login.this, 1f);
			}
		});

		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw_reject_reason != null && pw_reject_reason.isShowing()) {
					pw_reject_reason.dismiss();
				}
			}
		});
		tv_allpy_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens registration but leaves the popup showing.
				Intent intent = new Intent(Login.this, RegisterOneActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Copies the parsed user into preferences as strings. The unit id is saved under companyId,
	 * unit_id and project_company_id, and the level under userlevel and level.
	 */
	protected void saveSpData() {
		int unit_id = userInfo.getMsg().getUser().getUnit_id();
		int unit_type = userInfo.getMsg().getUser().getUnit_type();
		UserInfo.MsgEntity.UserEntity user = userInfo.getMsg().getUser();
		SpUtils.getInstance(getApplicationContext()).save("user_name", userInfo.getMsg().getUser().getName());
		SpUtils.getInstance(getApplicationContext()).save("user_id", Integer.toString(userInfo.getMsg().getUser().getUser_id()));
		SpUtils.getInstance(getApplicationContext()).save("companyId", Integer.toString(userInfo.getMsg().getUser().getUnit_id()));
		SpUtils.getInstance(getApplicationContext()).save("token", userInfo.getMsg().getToken());
		SpUtils.getInstance(getApplicationContext()).save("user_type_id", Integer.toString(userInfo.getMsg().getUser().getUser_type_id()));
		SpUtils.getInstance(getApplicationContext()).save("unit_id", Integer.toString(unit_id));
		SpUtils.getInstance(getApplicationContext()).save("unit_type", Integer.toString(unit_type));
		SpUtils.getInstance(getApplicationContext()).save("userlevel", userInfo.getMsg().getUser().getLevel() + "");
		SpUtils.getInstance(getApplicationContext()).save("project_company_id", Integer.toString(userInfo.getMsg().getUser().getUnit_id()));
		SpUtils.getInstance(getApplicationContext()).save("userinfo", userInfo);
		SpUtils.getInstance(getApplicationContext()).save("status", Integer.toString(userInfo.getMsg().getUser().getStatus()));
		SpUtils.getInstance(getApplicationContext()).save("unit_name", userInfo.getMsg().getUser().getUnit_name());
		SpUtils.getInstance(getApplicationContext()).save("level", Integer.toString(user.getLevel()));
		SpUtils.getInstance(getApplicationContext()).save(SpUtils.SIGNATURE, userInfo.getMsg().getUser().getSignature());
		List<String> tagList = userInfo.getMsg().getUser().tags;
		if (tagList != null && tagList.size() > 0) {
			// List.toString gives "[a, b]" and the substring removes the brackets, leaving "a, b";
			// nothing is saved for a null or empty list.
			String tags = tagList.toString();
			tags = tags.substring(1, tags.length() - 1);
			SpUtils.getInstance(context).save("tags", tags);
		}
	}

	/**
	 * 当前登陆后获取好友数据
	 */
	protected void getFriends() {

		// The token was saved by saveSpData during the login that called this method; it is sent
		// as the Authorization header.
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		String url = ConstantUtils.getfriends_url;
		HttpUtils httputil = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httputil.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("friend", arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				JSONObject json;
				try {
					json = new JSONObject(result.result);
					String str = json.getString("errcode");
					json.getString("msg");
					// Unlike login(), errcode is compared here as the string "200".
					if (str.equals("200")) {
						AddressListInfo friend = JsonUtils.ToGson(result.result, AddressListInfo.class);
						List<FriendsEntity> friends = friend.getMsg().getFriends();
						// The map is keyed by user id as a string, so duplicate ids keep only the
						// last friend with that id.
						Map<String, EaseUser> users = new HashMap<String, EaseUser>();

						for (int i = 0; i < friends.size(); i++) {
							EaseUser user = new EaseUser(friends.get(i).getUser_id() + "");
							user.setAvatar(friends.get(i).getUser_pic());
							user.setNick(friends.get(i).getName());
							user.setUsername(friends.get(i).getUser_id() + "");
							users.put(friends.get(i).getUser_id() + "", user);
						}
						UserDao dao = new UserDao(Login.this);
						List<EaseUser> userslist = new ArrayList<EaseUser>(users.values());

						// 添加用户本身
						String myinfo = SpUtils.getInstance(getApplicationContext()).get("userinfo", null);
						UserInfo userinfo = JsonUtils.ToGson(myinfo, UserInfo.class);

						// The current user is appended to the list after the map step, so this
						// entry is not checked against the friends' ids.
						EaseUser user = new EaseUser(userinfo.getMsg().getUser().getUser_id() + "");
						user.setAvatar(userinfo.getMsg().getUser().getUser_pic());
						user.setNick(userinfo.getMsg().getUser().getName());
						user.setUsername(userinfo.getMsg().getUser().getUser_id() + "");
						userslist.add(user);

						// 添加客服
						EaseUser kefu = new EaseUser("dhytkefu");
						kefu.setAvatar("");
						kefu.setNick("云图小助手");
						kefu.setUsername("dhytkefu");
						userslist.add(kefu);

						dao.add(userslist);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
