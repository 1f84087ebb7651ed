/*
 * Lets the user review and edit a saved camera's connection settings and the list of users it is
 * shared with, then test them against the device before saving. The form and share list are filled
 * from a serialized CameraDetailsResult passed in the starting Intent. "Finish" validates the
 * fields and logs into the device through HCNetSDK on a background thread. If the channel is in
 * range, the open session goes to the player screen. Only when the player returns RESULT_OK does
 * editData POST the edited fields and share user ids to the server. The share icon opens a picker
 * whose result replaces the share list.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.CameraDetailsResult;
import com.fendevel.css.bean.CameraShareUserResult;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.AllListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 实时监控详情界面，可以进行编辑
 *
 */
public class RealTimeMonitorDetailsActivity extends BaseActivity {
	/**
	 * Filled in initDatas and read again by checkStandard, loginDevice and editData, so edits are
	 * picked up on each submit.
	 */
	private EditText et_ip;
	private EditText et_port;
	private EditText et_channel;
	private EditText et_serial;
	private EditText et_remarks;
	private EditText et_user_name;
	private EditText et_password;
	private ImageView iv_share;
	private AllListView alv_share;
	private ProgressBar pb;

	private String TAG = "add_monitor";
	private String cameraId;
	/**
	 * Users the camera is shared with, minus the logged-in user. The picker result replaces this
	 * list wholesale, and editData turns it into userIds.
	 */
	private List<CameraShareUserResult.User> shareUseList = new ArrayList<CameraShareUserResult.User>();
	/**
	 * Scratch list, rebuilt from shareUseList on every editData call.
	 */
	private List<Integer> userIdList = new ArrayList<Integer>();
	/**
	 * Must arrive in the Intent; initDatas dereferences it and its camera without a null check.
	 */
	private CameraDetailsResult detailsResult;

	// 请求码
	private int TO_MOTIRO_PLAYER = 1;
	/**
	 * Request code for the user picker; TO_MOTIRO_PLAYER above is the code for the player screen,
	 * and onActivityResult tells them apart.
	 */
	private int TO_SELECT_SHARE_PERSON = 2;
	/**
	 * Written by the AsyncTask's background thread and read in onPostExecute on the main thread; a
	 * negative value means the login failed.
	 */
	private int m_iLogID = -1; // return by NET_DVR_Login_v30
	/**
	 * Both stay -1 if the device reports neither analog nor IP channels.
	 */
	private int m_iStartChan = -1; // start channel no
	private int m_iChanNum = -1; // channel number

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fetchIntent must run before initDatas, which reads detailsResult, and bindViews must run
		// before the listeners and data are attached.
		super.onCreate(savedInstanceState);
		setViewTitle(R.layout.real_time_monitor_details);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
	}

	/**
	 * 获取上个界面传递过来的数据
	 */
	private void fetchIntent() {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("cameraId");
		// getExtras() is null when the Intent has no extras, so a missing bundle fails here.
		detailsResult = (CameraDetailsResult) intent.getExtras().getSerializable("detailsResult");
	}

	/**
	 * 找到所有需要动态操作的控件
	 */
	private void bindViews() {
		et_ip = (EditText) findViewById(R.id.et_ip_add_real_time_monitor_details);
		et_port = (EditText) findViewById(R.id.et_port_add_real_time_monitor_details);
		et_channel = (EditText) findViewById(R.id.et_channel_add_real_time_monitor_details);
		et_serial = (EditText) findViewById(R.id.et_serial_add_real_time_monitor_details);
		et_remarks = (EditText) findViewById(R.id.et_remarks_add_real_time_monitor_details);
		et_user_name = (EditText) findViewById(R.id.et_user_name_add_real_time_monitor_details);
		et_password = (EditText) findViewById(R.id.et_password_add_real_time_monitor_details);
		iv_share = (ImageView) findViewById(R.id.iv_share_add_real_time_monitor_details);
		alv_share = (AllListView) findViewById(R.id.alv_share_add_real_time_monitor_details);
		pb = (ProgressBar) findViewById(R.id.pb_add_real_time_monitor_details);
	}

	/**
	 * 给关键的view快添加点击事件的监听器
	 */
	private void bindListeners() {
		// 分享（用户列表界面）
		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current list goes out as "initList" so the picker starts from the present
				// selection; the answer comes back under TO_SELECT_SHARE_PERSON.
				Intent intent = new Intent(context, SelectMonitorUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("initList", (Serializable) shareUseList);
				intent.putExtras(bundle);
				//开启用户列表界面
				startActivityForResult(intent, TO_SELECT_SHARE_PERSON);

			}
		});
	}

	/**
	 * Called only from doInBackground. Returns the SDK login handle and, as a side effect, sets
	 * m_iStartChan and m_iChanNum from the device info filled in by the login.
	 */
	private int loginDevice() {
		int iLogID = -1;
		
		// 获取IP地址
		String strIP = et_ip.getText().toString();
		// 获取端口号
		String strPort = et_port.getText().toString();;
		// 获取用户名
		String strUser = et_user_name.getText().toString();
		// 获取密码
		String strPsd = et_password.getText().toString();
		// 设备信息
		NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		// 注册
		int nPort = Integer.parseInt(strPort);
		// The port was parsed only after checkStandard confirmed the field is all digits.
		iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort, strUser, strPsd, m_oNetDvrDeviceInfoV30);

		// Analog channels take priority; IP channels are used only when the device reports no
		// analog ones.
		if (m_oNetDvrDeviceInfoV30.byChanNum > 0) {
			m_iStartChan = m_oNetDvrDeviceInfoV30.byStartChan;
			m_iChanNum = m_oNetDvrDeviceInfoV30.byChanNum;
		} else if (m_oNetDvrDeviceInfoV30.byIPChanNum > 0) {
			m_iStartChan = m_oNetDvrDeviceInfoV30.byStartDChan;
			// The IP channel count is split into a low and a high byte; for example, byIPChanNum
			// 32 and byHighDChanNum 1 give 32 + 1*256 = 288 channels.
			m_iChanNum = m_oNetDvrDeviceInfoV30.byIPChanNum + m_oNetDvrDeviceInfoV30.byHighDChanNum * 256;
		}
		Log.e("tag", "m_iStartChan" + m_iStartChan + "m_iChanNum" + m_iChanNum + "iLogID" + iLogID);

		Log.i(TAG, "NET_DVR_Login is Successful!");
		// 这个创建异常回调的过程
		ExceptionCallBack oexceptionCbf = getExceptiongCbf();
		if (oexceptionCbf == null) {
			Log.e(TAG, "ExceptionCallBack object is failed!");
		}
		// The exception callback is registered after every login attempt, whether or not the login
		// succeeded.
		if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
			Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
		}
		return iLogID;
	}

	/**
	 * The callback only prints the exception type; it does not touch the session or the UI.
	 */
	private ExceptionCallBack getExceptiongCbf() {
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
				System.out.println("recv exception, type:" + iType);
			}
		};
		return oExceptionCbf;
	}

	private void initDatas() {

		setBaseTitle("视频设备");
		setRight1Text("完成并修改");
		// The user id is compared as a string; the default "" applies when no id is stored.
		String userId = SpUtils.getInstance(context).get("user_id", "");
		// 初始化网络请求获取的用户列表数据展示
		if (detailsResult.users != null && detailsResult.users.size() > 0) {
			for (CameraDetailsResult.User netUser : detailsResult.users) {
				CameraShareUserResult.User user = new CameraShareUserResult.User();
				user.name = netUser.name;
				user.user_id = netUser.user_id;
				user.user_pic = netUser.user_pic;
				// Skipping the current user keeps them out of the visible list and out of the
				// userIds sent by editData.
				if (!userId.equals(user.user_id)) {
					shareUseList.add(user);
				}
			}
		}

		// The adapter wraps this same list instance; onActivityResult builds a new adapter
		// whenever the list is replaced.
		MyAdapter adapter = new MyAdapter(context, shareUseList);
		alv_share.setAdapter(adapter);
		// 初始化数据
		CameraDetailsResult.CameraDetails camera = detailsResult.camera;
		et_ip.setText(camera.link_address);
		// Numeric fields are shown as text by concatenating them with "".
		et_port.setText("" + camera.port_number);
		et_channel.setText("" + camera.channel_id);
		et_remarks.setText(camera.comment);
		et_serial.setText(camera.camera_serial);
		et_user_name.setText(camera.username);
		et_password.setText(camera.password);
		// The SDK is initialized once the form is filled, and again each time a child screen
		// returns.
		initeSdk();
	}

	private boolean initeSdk() {
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(TAG, "HCNetSDK init is failed!");
			return false;
		}
		// Enables SDK logging to the given directory; callers ignore the boolean result.
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
		UtilLog.e("tag", "结果运行正确");
		return true;
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// 1.隐藏输入框
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus() supplies the window token, so a focused view is assumed when the
		// button is pressed.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// 2.校验输入信息是否合法
		if (checkStandard()) {
			pb.setVisibility(View.VISIBLE);
			// The device login runs in doInBackground, off the main thread. onPostExecute runs
			// back on the main thread, where it updates views and decides between the player
			// screen, a channel error and a login error.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					m_iLogID = loginDevice();
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					pb.setVisibility(View.GONE);
					UtilLog.e("tag", "返回的loginId" + m_iLogID);
					// The channel range checks only run after a successful login, and that
					// session is logged out again when the channel is out of range.
					if (m_iLogID >= 0 && Integer.parseInt(et_channel.getText().toString()) >= m_iChanNum) {
						// For example, with m_iChanNum 4 the valid channels are 0..3; entering 4
						// closes the new session and shows a toast.
						HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
						Toast.makeText(context, "通道号不正确,当前设备通道号超过设备通道号总量", 2000).show();
					} else if (m_iLogID >= 0 && Integer.parseInt(et_channel.getText().toString()) < 0) {
						HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
						Toast.makeText(context, "通道号从0开始", 2000).show();
					} else if (m_iLogID >= 0) {
						// The session stays open and its handle goes to the player, together with
						// the device start channel and the channel the user typed.
						Intent intent = new Intent(context, MonitorPalyActivity.class);// 跳转播放界面
						intent.putExtra("loginId", m_iLogID);
						intent.putExtra("isFromAdd", true);
						intent.putExtra("startChannel", m_iStartChan);
						intent.putExtra("userPutChannel", et_channel.getText().toString());

						intent.putExtra("title", et_remarks.getText().toString());
						Bundle bundle = new Bundle();
						bundle.putSerializable("shareUseList", (Serializable) shareUseList);
						intent.putExtras(bundle);
						UtilLog.e("tag", "放进去的" + m_iLogID + "--" + Integer.parseInt(et_channel.getText().toString()));
						// The edits are saved only if this screen returns RESULT_OK; see
						// onActivityResult.
						startActivityForResult(intent, TO_MOTIRO_PLAYER);
					} else {
						// 注册失败
						// 此次登录的id
						Log.e(TAG,
								"此次登录的id" + m_iLogID + "NET_DVR_Login is failed!Err:"
										+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						// Each known SDK error code gets its own toast, based on the inline notes.
						int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
						UtilLog.e("tag", "连接返回的错误码" + errorCode);
						if (errorCode == 1) {
							// --密码错误
							Toast.makeText(context, "账号或者密码不正确", 2000).show();
						} else if (errorCode == 5) {
							// --设备连接个数超出上限
							// （当连接的设备数量超过，默认或最大上限时，就为此错误）
							Toast.makeText(context, "连接到设备的用户个数超过最大,请稍后连接", 2000).show();
						} else if (errorCode == 7) {
							// --连接设备失败。设备不在线或网络原因引起的连接超时等
							Toast.makeText(context, "连接设备失败。设备不在线或网络原因引起的连接超时等", 2000).show();
						} else if (errorCode == 5) {
							// --账号或密码不正确
							Toast.makeText(context, "账号或者密码不正确", 2000).show();
						} else {
							// Any other error code shows a generic failure toast.
							Toast.makeText(context, "测试失败", 2000).show();
						}
					}

				}
			}.execute();
		}
	}

	/**
	 * Builds a JSON body from the current form and share list, then POSTs it to
	 * ConstantUtils.updateCamera with the stored token in the Authorization header. A progress
	 * dialog stays open until either callback fires.
	 */
	private void editData() {
		final Dialog dialog = Util.createProgressDialog(context, "正在修改...");
		dialog.show();
		// 封装好请求参数对象
		RequestParams params = new RequestParams();
		// 添加请求头信息
		final String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		// 获取ip地址
		String strIP = et_ip.getText().toString();
		// 获取端口号
		String strPort = et_port.getText().toString();
		// 获取用户名
		String strUser = et_user_name.getText().toString();
		// 获取密码
		String strPsd = et_password.getText().toString();
		// 获取通道号
		String strChannel = et_channel.getText().toString();
		// 序列号
		String strSerialNumber = et_serial.getText().toString();
		// 获取备注
		String strRemarks = et_remarks.getText().toString();
		String projectGroupId = SpUtils.getInstance(getApplicationContext()).get("project_group_id", "");
		// 设置发送的数据
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("link_address", strIP);
		// Port and channel are sent as the strings the user typed, not as numbers.
		map.put("port_number", strPort);
		map.put("channel_id", strChannel);
		map.put("network_protocol", "2");
		map.put("camera_serial", strSerialNumber);
		map.put("comment", strRemarks);
		map.put("username", strUser);
		map.put("password", strPsd);
		map.put("camera_id", cameraId);
		// 每次提交都按当前分享列表重新生成用户id
		userIdList.clear();
		if (shareUseList != null && shareUseList.size() > 0) {
			for (CameraShareUserResult.User user : shareUseList) {
				// Each user_id must be a decimal integer string; otherwise NumberFormatException
				// stops the submit before any request is sent.
				userIdList.add(Integer.parseInt(user.user_id));
			}
		}
		// When nobody is selected, the userIds key is left out of the JSON entirely rather than
		// sent as an empty array.
		if (userIdList != null && userIdList.size() > 0) {
			map.put("userIds", userIdList);
		}
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 网络请求
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateCamera, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a transport failure the activity stays open, so the user can press the button
				// again.
				dialog.dismiss();
				Toast.makeText(context, "网络请求异常，请重新再试", 2000).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				Log.e("tag", "修改设备--" + responseInfo.result.toString());
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// 获取错误码
					String errorCode = json.getString("errcode");
					// 获取信息
					String message = json.getString("msg");
					// Only errcode "200" counts as success. The activity then finishes and reports
					// RESULT_OK to whoever started it.
					if (errorCode.equals("200")) {
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(context, "网络请求异常，请重新再试", 2000).show();
					}

				} catch (Exception e) {
					// A response that is not valid JSON, or lacks errcode or msg, is only printed;
					// the dialog is already dismissed.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 校验输入内容是否合法
	 * 
	 * @return 是否合法
	 */
	private boolean checkStandard() {
		// Rules are checked in order and only the first failure is shown; for example, an empty IP
		// and an empty port produce just the IP toast.
		boolean flag = false;
		// 获取ip地址
		String strIP = et_ip.getText().toString();
		// 获取端口号
		String strPort = et_port.getText().toString();
		// 获取用户名
		String strUser = et_user_name.getText().toString();
		// 获取密码
		String strPsd = et_password.getText().toString();
		// 获取通道号
		String strChannel = et_channel.getText().toString();
		// 序列号
		String strSerialNumber = et_serial.getText().toString();
		// 获取备注
		String strRemarks = et_remarks.getText().toString();
		if (StringUtil.isNullOrEmpty(strIP)) {
			Toast.makeText(context, "连接地址不能为空", 2000).show();
		} else if (strIP.contains("/")) {
			Toast.makeText(context, "连接地址只能为一级域名或者IP地址", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strPort)) {
			Toast.makeText(context, "端口号不能为空", 2000).show();
		} else if (!StringUtil.isAllInteger(strPort)) {
			Toast.makeText(context, "端口号格式不正确", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strChannel)) {
			Toast.makeText(context, "通道号不能为空", 2000).show();
		} else if (!StringUtil.isAllInteger(strChannel)) {
			Toast.makeText(context, "通道号格式不正确", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strSerialNumber)) {
			Toast.makeText(context, "序列号不能为空", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strRemarks)) {
			Toast.makeText(context, "备注不能为空", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strUser)) {
			Toast.makeText(context, "用户名不能为空", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strPsd)) {
			Toast.makeText(context, "密码不能为空", 2000).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回后重新初始化SDK
		initeSdk();
		if (TO_SELECT_SHARE_PERSON == requestCode && resultCode == RESULT_OK) {
			// Replaces the list instance, so a new adapter is built; the old adapter would still
			// point at the previous list.
			shareUseList = (List<CameraShareUserResult.User>) data.getExtras().get("selectList");
			MyAdapter adapter = new MyAdapter(context, shareUseList);
			alv_share.setAdapter(adapter);
			Util.setListViewHeightBasedOnChildren(alv_share);

		} else if (TO_MOTIRO_PLAYER == requestCode && resultCode == RESULT_OK) {
			// The edit is saved only after the player screen has confirmed the connection with
			// RESULT_OK.
			editData();
		}
	}
}
