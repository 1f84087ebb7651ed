/*
 * Lets the user enter a network camera's address, port, channel, serial number, name and
 * credentials, choose users to share it with, then test the device and register it with the
 * server. The right title button hides the keyboard, validates the fields with checkStandard and
 * logs in through HCNetSDK on a background thread. A successful login with an in-range channel
 * opens MonitorPalyActivity with that login id. When the player returns RESULT_OK,
 * onActivityResult calls addMonitorMachine, which posts the fields and shared user ids as JSON.
 * loginDevice writes the login id and channel fields that onPostExecute later reads, and
 * shareUseList is filled by the user picker and sent to both the player and the server.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.bean.CameraShareUserResult;
import com.fendevel.css.listener.DialogButtonOnClickListener;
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
 * 添加监控机位Activity
 */
public class AddMonitorMachineActivity extends BaseActivity{
	/**
	 * The field text is read again on every validation, login and upload, so what is sent is
	 * whatever the fields hold at that moment.
	 */
	private EditText et_ip, et_port, et_user_name, et_password,et_channel,
	et_serial,et_remarks;
	private ImageView iv_share;
	private AllListView alv_share;
	/**
	 * Null until SelectMonitorUserActivity returns RESULT_OK; after that it is replaced wholesale
	 * by each new pick.
	 */
	private List<CameraShareUserResult.User> shareUseList;
	private ProgressBar pb;
	private String TAG = "add_monitor";
	/**
	 * Starts at -1 and is overwritten by each login; onPostExecute treats any negative value as a
	 * failed login.
	 */
	private int m_iLogID = -1; // return by NET_DVR_Login_v30
	/**
	 * Set by the first SDK init in initDatas; onRight1Click retries the init only while this is
	 * false.
	 */
	private boolean isInitSdkSuccess = false;
	/**
	 * Written by loginDevice from the device info; if a device reports neither analog nor IP
	 * channels, these keep the values from an earlier login, or -1 before any login.
	 */
	private int m_iStartChan = -1; // start channel no
	private int m_iChanNum = -1; // channel number

	/**
	 * Request codes that let onActivityResult tell the player's result apart from the user
	 * picker's result.
	 */
	private int TO_MOTIRO_PLAYER = 1;
	private int TO_SELECT_SHARE_PERSON = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews so that findViewById can find the fields; the
		// listeners and the title setup depend on the bound views.
		setViewTitle(R.layout.add_monitor_machine);
		bindViews();
		bindListeners();
		initDatas();
	}

	private void bindViews() {
		et_ip = (EditText) findViewById(R.id.et_ip_add_monitor_machine);
		et_port = (EditText) findViewById(R.id.et_port_add_monitor_machine);
		et_channel = (EditText) findViewById(R.id.et_channel_add_monitor_machine);//通道号
		et_serial = (EditText) findViewById(R.id.et_serial_add_monitor_machine);//输入序列号
		et_remarks= (EditText) findViewById(R.id.et_remarks_add_monitor_machine);//机位命名
		et_user_name = (EditText) findViewById(R.id.et_user_name_add_monitor_machine);
		et_password= (EditText) findViewById(R.id.et_password_add_monitor_machine);
		iv_share= (ImageView) findViewById(R.id.iv_share_add_monitor_machine);
		alv_share= (AllListView) findViewById(R.id.alv_share_add_monitor_machine);
		pb= (ProgressBar) findViewById(R.id.pb_add_monitor_machine);
	}

	private void bindListeners() {
	 iv_share.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 //共享给选人界面
			 Intent intent=new Intent(context,SelectMonitorUserActivity.class);
			 // The project id comes from shared preferences and defaults to an empty string when
			 // it is absent.
			 String projectId = SpUtils.getInstance(getApplicationContext()).get("project_group_id", "");
			 intent.putExtra("projectId",projectId);
			 Bundle bundle=new Bundle();
			 // Hands the current selection to the picker under "initList"; this is null if nothing
			 // has been picked yet.
			 bundle.putSerializable("initList", (Serializable) shareUseList);
			 intent.putExtras(bundle);

			 startActivityForResult(intent,TO_SELECT_SHARE_PERSON);
		 }
	 });
	}

	private void initDatas() {
		setBaseTitle("添加机位");
		setRight1Text("完成");
		// Initializes the SDK once at start and stores the outcome so later taps retry only after
		// a failure.
		isInitSdkSuccess=initeSdk();

	}

	/**
	 * Checks the fields in a fixed order and toasts only the first problem it finds; it returns
	 * true only when every check passes. For example, a valid IP with an empty port shows the port
	 * message and returns false without checking the channel, serial, name or credentials. The
	 * port and channel must be all digits according to isAllInteger, and the address may not
	 * contain a slash.
	 */
	private boolean checkStandard() {
		boolean isOk = false;
		String strIP = et_ip.getText().toString();
		String strPort =et_port.getText().toString();
		String strUser= et_user_name.getText().toString();
		String strPsd=et_password.getText().toString();
		String strChannel=et_channel.getText().toString();
		String strSerialNumber=et_serial.getText().toString();
		String strRemarks=et_remarks.getText().toString();

		if (StringUtil.isNullOrEmpty(strIP)) {
			Toast.makeText(context, "连接地址不能为空", 2000).show();
		}else if(strIP.contains("/")){
			Toast.makeText(context, "连接地址只能为一级域名或者IP地址", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strPort)) {
			Toast.makeText(context, "端口号不能为空", 2000).show();
		} else if (!StringUtil.isAllInteger(strPort)) {
			Toast.makeText(context, "端口号格式不正确", 2000).show();
		}else if (StringUtil.isNullOrEmpty(strChannel)) {
			Toast.makeText(context, "通道号不能为空", 2000).show();
		} else if (!StringUtil.isAllInteger(strChannel)) {
			Toast.makeText(context, "通道号格式不正确", 2000).show();
		}  else if (StringUtil.isNullOrEmpty(strSerialNumber)) {
			Toast.makeText(context, "序列号不能为空", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strRemarks)) {
			Toast.makeText(context, "备注不能为空", 2000).show();
		}else if (StringUtil.isNullOrEmpty(strUser)) {
			Toast.makeText(context, "用户名不能为空", 2000).show();
		} else if (StringUtil.isNullOrEmpty(strPsd)) {
			Toast.makeText(context, "密码不能为空", 2000).show();
		} else {
			isOk = true;
		}
return isOk;
	}
	@Override
	public void onRight1Click() {
		// 测试是否连接
		super.onRight1Click();

		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))

		.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),

		InputMethodManager.HIDE_NOT_ALWAYS);

		// A failed init from onCreate gets another attempt here, before validation, so that a
		// later login can succeed.
		if (!isInitSdkSuccess) {
			isInitSdkSuccess = initeSdk();
		}

		//判断输入的值是否符合规定
		if (checkStandard()) {
			//联网，测试连接

			pb.setVisibility(View.VISIBLE);
			// The login blocks on the network, so it runs in doInBackground; m_iLogID is written
			// there and read in onPostExecute, which runs on the UI thread after the background
			// step finishes.
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					m_iLogID = loginDevice();
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					pb.setVisibility(View.GONE);
					UtilLog.e("tag","返回的loginId"+m_iLogID);
					if (m_iLogID >= 0) {
						// The entered channel must lie between 0 and m_iChanNum - 1, as reported by
						// this login, before the player is opened.
						if(Integer.parseInt(et_channel.getText().toString())>=m_iChanNum){
							// Logging out releases the login that was just made before the user
							// corrects the channel. For example, if the device reports 4 channels
							// and the user enters 4, then 4 >= 4 takes this branch, while entering
							// 3 opens the player.
							HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
							Toast.makeText(context, "通道号不正确,当前设备通道号超过设备通道号总量", 2000).show();
						}else if(Integer.parseInt(et_channel.getText().toString())<0){
							HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
							Toast.makeText(context, "通道号从0开始", 2000).show();
						}else {
							// The player receives the live login id, the device's start channel
							// and the typed channel as text, plus the name from the remarks field
							// as its title.
							Intent intent=new Intent(context,MonitorPalyActivity.class);
							intent.putExtra("loginId",m_iLogID);//哪个设备
							intent.putExtra("isFromAdd",true);//从哪里进
							intent.putExtra("startChannel",m_iStartChan);
							intent.putExtra("userPutChannel",et_channel.getText().toString());
							intent.putExtra("title",et_remarks.getText().toString());
							Bundle bundle=new Bundle();
							bundle.putSerializable("shareUseList", (Serializable) shareUseList);
							intent.putExtras(bundle);
							UtilLog.e("tag","放进去的"+m_iLogID+"--"+Integer.parseInt(et_channel.getText().toString()));
							startActivityForResult(intent,TO_MOTIRO_PLAYER);
						}
					} else {
						// On a failed login, the SDK's last error is read again: codes 1, 5 and 7
						// get specific toasts, and any other code gets a generic failure toast.
						Log.e(TAG, "此次登录的id" +m_iLogID+ "NET_DVR_Login is failed!Err:"
								+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
						UtilLog.e("tag","连接返回的错误码"+error);
						if(error == 1){
							Toast.makeText(context, "账号或者密码不正确", 2000).show();
						}else if(error == 5){
							Toast.makeText(context, "连接到设备的用户个数超过最大,请稍后连接", 2000).show();
						}else if(error == 7){
							Toast.makeText(context, "连接设备失败。设备不在线或网络原因引起的连接超时等", 2000).show();
						}else if(error == 5){
							Toast.makeText(context, "账号或者密码不正确", 2000).show();
						}else {
							Toast.makeText(context, "测试失败", 2000).show();
						}
						}

							}
					}.execute();
				}


		}
	/**
	 * Builds a callback that only prints the exception type to standard output; loginDevice
	 * registers a new one after every login attempt.
	 */
	private ExceptionCallBack getExceptiongCbf() {
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
				System.out.println("recv exception, type:" + iType);
			}
		};
		return oExceptionCbf;
	}
	/**
	 * 初始化设备
	 */
	private boolean initeSdk() {
		// If init fails, the method returns false without setting up logging; on success it also
		// turns on SDK file logging to the directory on the sdcard.
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(TAG, "HCNetSDK init is failed!");
			return false;

		} else {
			HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/",
					true);
			UtilLog.e("tag", "结果运行正确");
			return true;
		}
	}

	/***
	 * @接口作用 设备注册
	 * @注: 函数返回-1表示失败，其他值表示返回的用户ID值。该用户ID具有唯一性，后续对设备的操作都需要通过此ID实现。
	 * 参数说明 sDeviceAddress [IN] 设备IP地址或域名 ；wPort [IN] 设备端口号 ；sUserName [IN] 登录用户名；sPassword
	 * [IN] 密码；
	 * */
	private int loginDevice() {
		// Runs on the AsyncTask's background thread; parseInt relies on checkStandard having
		// accepted only digit strings for the port.
		String strIP = et_ip.getText().toString();
		String strPort = et_port.getText().toString();
		String strUser = et_user_name.getText().toString();
		String strPsd = et_password.getText().toString();
		NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		int nPort = Integer.parseInt(strPort);
		int iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort, strUser,
				strPsd, m_oNetDvrDeviceInfoV30);

		// Analog channels take priority; otherwise the IP channel count is built from a low byte
		// plus a high byte times 256. For example, byIPChanNum 8 with byHighDChanNum 1 gives 8 +
		// 256 = 264 channels, starting at byStartDChan.
		if (m_oNetDvrDeviceInfoV30.byChanNum > 0) {

			m_iStartChan = m_oNetDvrDeviceInfoV30.byStartChan;
			m_iChanNum = m_oNetDvrDeviceInfoV30.byChanNum;
		} else if (m_oNetDvrDeviceInfoV30.byIPChanNum > 0) {
			m_iStartChan = m_oNetDvrDeviceInfoV30.byStartDChan;
			m_iChanNum = m_oNetDvrDeviceInfoV30.byIPChanNum
					+ m_oNetDvrDeviceInfoV30.byHighDChanNum * 256;
		}

		Log.e("tag","m_iStartChan"+m_iStartChan+"m_iChanNum"+m_iChanNum+"iLogID"+iLogID);

		// The error code is only logged here; onPostExecute reads it again to choose its message.
		int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
		UtilLog.e("tag","login连接返回的错误码"+error);

		Log.i(TAG, "NET_DVR_Login is Successful!");

		// The exception callback is registered after every login, whether it succeeded or failed;
		// problems here are only logged, and iLogID is returned unchanged.
		ExceptionCallBack oexceptionCbf = getExceptiongCbf();
		if (oexceptionCbf == null) {
			Log.e(TAG, "ExceptionCallBack object is failed!");
		}

		if (!HCNetSDK.getInstance()
				.NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
			Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
		}
		return iLogID;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK is initialized again on every returned result, before the request code is
		// checked.
		initeSdk();// 添加机位初始化海康威视SDK
		// Only a RESULT_OK from the player triggers the server upload; a cancelled player leaves
		// the form as it was.
		if(requestCode==TO_MOTIRO_PLAYER&&resultCode==RESULT_OK){
			addMonitorMachine();//添加机位到服务
		}else if(requestCode==TO_SELECT_SHARE_PERSON&&resultCode==RESULT_OK){
			// The picker's list replaces the previous selection, and a new adapter is built over
			// it.
			shareUseList = (List<CameraShareUserResult.User>) data.getExtras().get("selectList");
			MyAdapter adapter=new MyAdapter(context,shareUseList);
			alv_share.setAdapter(adapter);
			Util.setListViewHeightBasedOnChildren(alv_share);

		}
	}
	/**
	 * Shows one text row per shared user, displaying the user's name; the ViewHolder stored in the
	 * tag lets a recycled row skip findViewById.
	 */
	class MyAdapter extends BaseListAdapter<CameraShareUserResult.User>{
		public MyAdapter(Context context, List<CameraShareUserResult.User> list) {
			super(context, list);
		}
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
           ViewHolder viewHolder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.base_item_tv,null);
				viewHolder=new ViewHolder();
				viewHolder.tv= (TextView) convertView.findViewById(R.id.tv_base_item_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder= (ViewHolder) convertView.getTag();
			}
CameraShareUserResult.User user = list.get(position);
			viewHolder.tv.setText(user.name);
			return convertView;
		}
		class ViewHolder{
			TextView tv;
		}
	}
	//添加机位
	private void addMonitorMachine() {
		// The progress dialog stays up until one of the two HTTP callbacks dismisses it; each
		// retry creates a new dialog.
		final Dialog dialog= Util.createProgressDialog(context,"正在添加");
		dialog.show();
		RequestParams params = new RequestParams();
		// The token is read from preferences with a null default and sent as the Authorization
		// header.
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();

		String strIP = et_ip.getText().toString();
		String strPort = et_port.getText().toString();
		String strUser = et_user_name.getText().toString();
		String strPsd = et_password.getText().toString();
		String strChannel=et_channel.getText().toString();
		String strSerialNumber=et_serial.getText().toString();
		String strRemarks = et_remarks.getText().toString();
		String projectId = SpUtils.getInstance(getApplicationContext()).get("project_group_id", "");
		// Port and channel are sent as the strings the user typed; network_protocol is always the
		// string "2".
		Map<String,Object> map=new HashMap<>();

		map.put("link_address",strIP);
		map.put("port_number", strPort);//端口
		map.put("channel_id",strChannel);//通道号
		map.put("network_protocol","2");
		map.put("camera_serial",strSerialNumber);//序列号
		map.put("comment",strRemarks);//备注
		map.put("username",strUser);//用户名
		map.put("password",strPsd);//密码
		map.put("project_group_id",projectId);
		// Each user_id string is parsed to an int, and the userIds key is left out when nobody is
		// shared. For example, users with ids "12" and "40" produce userIds [12, 40].
		List<Integer >userIdList=new ArrayList<>();
		if(shareUseList!=null&&shareUseList.size()>0){
			for(CameraShareUserResult.User user:shareUseList){
				userIdList.add((Integer.parseInt(user.user_id)));
			}
		}
		if(userIdList!=null&&userIdList.size()>0){
			map.put("userIds", userIdList);
		}

		Gson gson = new Gson();
        try {
            // If building the body fails, the exception is only printed and the request is still
            // sent.
            params.setBodyEntity(new StringEntity(gson.toJson(map),"UTF-8"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

      httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addCamera, params, new RequestCallBack<String>() {
          @Override
          public void onFailure(HttpException exception, String message) {
				  dialog.dismiss();
			  UtilLog.e("tag","添加失败"+exception.toString()+"--"+message);
			  // The "是" button retries by calling addMonitorMachine again, which rereads the
			  // fields; the other button has no listener.
			  Util.showDialog(context, "测试通过，设备添加失败，是否重新添加", "是", "否", new DialogButtonOnClickListener() {
				  @Override
				  public void onClick(View v) {
					  addMonitorMachine();
				  }
			  }, null);

          }

          @Override
          public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
			  Log.e("tag","添加设备"+responseInfo.result.toString());
			  try {
				  JSONObject json = new JSONObject(responseInfo.result);
				  // A response without errcode makes getString throw, which falls through to the
				  // catch and its generic failure toast.
				  String errCode = json.getString("errcode");
				  String msg = json.optString("msg");
				  if(errCode.equals("200")){
					  //设备添加成功，弹出继续添加dialog
					  Util.showDialog(context, "测试通过，设备添加成功", "继续添加", "立即查看", null, new DialogButtonOnClickListener() {
								  @Override
								  public void onClick(View v) {
									  setResult(RESULT_OK);
									  finish();
								  }
					  });

				  }else if("26001".equals(errCode)){
					  // This error code shows the server's own msg text instead of the retry
					  // dialog.
					  Toast.makeText(context, msg, 2000).show();
				  }else{
					  // Any other errcode offers the same retry as a network failure.
					  Util.showDialog(context,"测试通过，设备添加失败，是否重新添加","是","否", new DialogButtonOnClickListener() {
						  @Override
						  public void onClick(View v) {
							  addMonitorMachine();
						  }
					  }, null);
				  }

			  } catch (Exception e) {
				  e.printStackTrace();
				  Toast.makeText(context, "设备添加失败", 2000).show();
			  }
          }
      });
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				return true;
		}

		// Only Back is consumed, through onBackPressed; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
