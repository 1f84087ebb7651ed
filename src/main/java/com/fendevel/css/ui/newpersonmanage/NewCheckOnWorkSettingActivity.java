/*
 * Shows and edits a unit's attendance settings: work start and off times, workdays, clock-in
 * range, reminder lead time, a clock-in location on a map, and two on/off switches. onCreate
 * prepares the map, reads intent extras and stored preferences, binds views and listeners, sets up
 * the map and geocoder, then calls getData. getData's GET response fills every field and, when a
 * location is present, starts a reverse geocode whose callback centers the map and moves the
 * marker. Each switch tap flips its image, bumps a parity counter and posts one value, and a
 * network failure steps the counter back. Row taps open sub-screens for a result, and any return
 * reloads the settings through getData.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.personnel.AMapUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//上下班设置
public class NewCheckOnWorkSettingActivity extends BaseActivity
		implements
			GeocodeSearch.OnGeocodeSearchListener {
	private ImageView work_notice_remind;// 上下班通知提醒
	private RelativeLayout rl_start_work;// 上班时间
	private RelativeLayout rl_finish_work;// 下班时间
	private RelativeLayout rl_set_day;// 设置工作日
	private RelativeLayout rl_set_distance;// 设置考勤范围
	private RelativeLayout rl_set_ahead_time_on;// 设置提前提醒打卡时间
	private TextView tv_start_work;// 上班时间
	private TextView tv_off_work;// 下班时间
	private TextView tv_clock_location_name;// 考勤地点
	private TextView tv_work_day;// 工作日
	private TextView tv_clock_range;// 考勤范围
	private TextView tv_clock_in_alert;// 上班前多少时间提醒打卡
	/**
	 * Parity counter for the notice switch: odd means switch_1 is showing, so the next tap shows
	 * switch_2 and sends 1; even means the reverse and sends 0. getData resets it from
	 * clock_alert, and revertClockAlert steps it back.
	 */
	int count;// 上下班通知
	/**
	 * Single marker added in init and moved by onRegeocodeSearched.
	 */
	private Marker regeoMarker;// 地图存在的标记点
	private RelativeLayout rl_set_location;
	/**
	 * Clock-in point parsed in getData; onRegeocodeSearched reads this field rather than the
	 * result, so it must be set before getAddress runs.
	 */
	private LatLonPoint latLonPoint;
	private LinearLayout ll_manager_set;//是否是管理员的设置，只有是管理员才能够设置考勤
	private ImageView iv_back;
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_check_on_work_setting,
				R.id.ll_personnel_title, R.id.tv_title_personnel);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// fetchIntent must run before bindViews, which reads attence_on, manager and user_id.
		// bindViews must run before bindListeners, which attaches listeners to the views it found.
		// init must run before getData so geocoderSearch exists when a location arrives.
		fetchIntent();
		bindViews();
		bindListeners();
		init();
		getData();
	}

	private void init() {
		// The null check keeps the marker from being added twice if init runs again; anchoring at
		// (0.5, 0.5) puts the icon's middle on the point.
		if (aMap == null) {
			aMap = mapView.getMap();
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.localtion_point))));
		}
		// The geocoder reports to this activity; only onRegeocodeSearched acts on results, and
		// forward results in onGeocodeSearched are ignored.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩图控件
	}

	/**
	 * 搜索回调
	 */
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();// 此方法必须重写
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();// 此方法必须重写
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 此方法必须重写
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();// 此方法必须重写
	}

	/**
	 * 响应逆地理编码的函数
	 * 
	 * @param latLonPoint
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// The parameter shadows the field latLonPoint. Only the parameter is sent, while the
		// callback later uses the field, which getData sets to the same point before calling here.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only 1000 counts as success, and the map moves only when a formatted address came back,
		// although the address text itself is never displayed; any other code is shown raw in a
		// toast.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Zoom level 15, centered on the stored point; the marker moves to the same
				// converted coordinate.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

			} else {
				ToastUtils.shortgmsg(context, "无结果");
			}
		} else {
			ToastUtils.shortgmsg(context, "" + rCode);
		}
	}

	String user_id;
	String personal_management_id;
	String manager;
	private String unit_id;
	private String department_id;
	private String project_group_id;
	/**
	 * user_id defaults to an empty value and unit_id to null when not stored; unit_id is sent with
	 * both update requests.
	 */
	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
		department_id = intent.getStringExtra("department_id");
		manager = intent.getStringExtra("manager");
		personal_management_id = intent.getStringExtra("personal_management_id");
		// 登录用户的id
		user_id = SpUtils.getInstance(context).getString("user_id", "");
		attence_on = intent.getStringExtra("attence_on");
		unit_id = SpUtils.getInstance(context).get("unit_id", null);
	}
	private String attence_on;
	private int attend_count;
	private ImageView attendance_on_remind;

	private void bindViews() {

		attendance_on_remind = (ImageView) findViewById(R.id.attendance_on_remind);

		// attence_on "0" shows switch_1 and seeds attend_count with 1 (odd), so the first tap
		// sends 1. Any other value, including null, shows switch_2 with 0, so the first tap sends
		// 0.
		if (attence_on != null && attence_on.equals("0")) {
			attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
			attend_count = 1;
		} else {
			attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
			attend_count = 0;
		}

		ll_manager_set = (LinearLayout) findViewById(R.id.ll_manager_set);
		// The manager block is visible only when the intent's manager equals the logged-in
		// user_id; a null manager hides it.
		if(manager!=null&&manager.equals(user_id)){
			ll_manager_set.setVisibility(View.VISIBLE);
		}else{
			ll_manager_set.setVisibility(View.GONE);
		}
		

		work_notice_remind = (ImageView) findViewById(R.id.work_notice_remind);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_start_work = (TextView) findViewById(R.id.tv_start_work);
		tv_off_work = (TextView) findViewById(R.id.tv_off_work);
		tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
		tv_work_day = (TextView) findViewById(R.id.tv_work_day);
		tv_clock_range = (TextView) findViewById(R.id.tv_clock_range);
		tv_clock_in_alert = (TextView) findViewById(R.id.tv_clock_in_alert);
		rl_start_work = (RelativeLayout) findViewById(R.id.rl_start_work);
		rl_finish_work = (RelativeLayout) findViewById(R.id.rl_finish_work);
		rl_set_day = (RelativeLayout) findViewById(R.id.rl_set_day);
		rl_set_distance = (RelativeLayout) findViewById(R.id.rl_set_distance);
		rl_set_ahead_time_on = (RelativeLayout) findViewById(R.id.rl_set_ahead_time_on);
		rl_set_location = (RelativeLayout) findViewById(R.id.rl_set_location);
	}

	private void bindListeners() {
		attendance_on_remind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Odd attend_count means switch_1 is showing: show switch_2 and send 1; even does
				// the reverse with 0. The counter is bumped at once, before any reply, so
				// revertAttendanceOn can undo it by decrementing.
				if (attend_count % 2 != 0) {
					attendance_on_remind
							.setBackgroundResource(R.drawable.switch_2);
					update(new Integer(1));
					attend_count++;
				} else {
					attendance_on_remind
							.setBackgroundResource(R.drawable.switch_1);
					update(new Integer(0));
					attend_count++;
				}
			}
		});

		// These rows and the back button route to onClick below; the OnClickListener role comes
		// from BaseActivity, whose onClick is also called first.
		rl_start_work.setOnClickListener(this);
		rl_finish_work.setOnClickListener(this);
		rl_set_day.setOnClickListener(this);
		rl_set_distance.setOnClickListener(this);
		rl_set_ahead_time_on.setOnClickListener(this);
		rl_set_location.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		work_notice_remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same parity scheme as the attendance switch, but the value goes through the
				// keyed update with key clock_alert, and failures are undone by revertClockAlert.
				if (count % 2 != 0) {
					work_notice_remind
							.setBackgroundResource(R.drawable.switch_2);
					update("clock_alert", new Integer(1));
					count++;
				} else {
					work_notice_remind
							.setBackgroundResource(R.drawable.switch_1);
					update("clock_alert", new Integer(0));
					count++;
				}
			}
		});

	}

	/**
	 * Posts {attendance_on, unit_id} as UTF-8 JSON with the stored token in the Authorization
	 * header. A network failure restores the switch via revertAttendanceOn. Errcode "200" returns
	 * result code 10004 and closes the screen. Any other errcode or an unparsable body shows a
	 * failure toast and leaves the switch as tapped.
	 */
	private void update(Object attendance_on) {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceThirdOn;
		HttpUtils httpUtils = new HttpUtils();
		// 添加请求参数
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);

		Map<String, Object> hasMap = new HashMap<String, Object>();
		hasMap.put("attendance_on", attendance_on);
		hasMap.put("unit_id", unit_id);
		// Gson解析hashMap成为json
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 发送post请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						revertAttendanceOn();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadSuccess();
						try {
							JSONObject json = new JSONObject(arg0.result);
								// getString throws JSONException if errcode or msg is absent,
								// which lands in the catch and shows the failure toast.
								String errcode = json.getString("errcode");
								String msg = json.getString("msg");
								if(errcode.equals("200")){
									Intent in = new Intent();
									setResult(10004, in);
									ToastUtils.shortgmsg(context, "设置成功");
									finish();
								}else{
									ToastUtils.shortgmsg(context, "设置失败");
								}
						} catch (JSONException e1) {
							e1.printStackTrace();
							ToastUtils.shortgmsg(context, "设置失败");
						}
					}
				});

	}

	/**
	 * The time, workday, range and lead-time screens use request code 10001 and the location
	 * screen 10002; onActivityResult ignores both. Back returns result 10002 to the caller before
	 * finishing.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent ;
		switch (v.getId()) {

		case R.id.iv_back:
			Intent intent5 = new Intent();
			setResult(10002, intent5);
			finish();
			break;
		case R.id.rl_start_work:
			// 设置上班时间
			intent = new Intent(this, NewSetTimeActivity.class);
			// NewSetTimeActivity serves both times; the from extra tells it which one,
			// start_work_time here and off_work_time below.
			intent.putExtra("from", "start_work_time");
			startActivityForResult(intent, 10001);
			break;
		case R.id.rl_finish_work:
			// 设置下班时间
			intent = new Intent(this, NewSetTimeActivity.class);
			intent.putExtra("from", "off_work_time");
			startActivityForResult(intent, 10001);
			break;
		case R.id.rl_set_day:
			// 设置工作日
			intent = new Intent(this, NewSetDayActivity.class);
			startActivityForResult(intent, 10001);
			break;
		case R.id.rl_set_location:
			// 考勤地址
			intent = new Intent(this, NewSetLocationActivity.class);
			startActivityForResult(intent, 10002);
			break;
		case R.id.rl_set_distance:
			// 设置考勤范围
			intent = new Intent(this, NewSetDistanceActivity.class);
			startActivityForResult(intent, 10001);
			break;
		case R.id.rl_set_ahead_time_on:
			// 上班之前提前多少时间提醒打卡
			intent = new Intent(this, NewSetAheadTimeActivity.class);
			startActivityForResult(intent, 10001);
			break;
		}
	}

	/**
	 * Fetches the unit settings with the stored token. On errcode "200" the msg field is itself a
	 * JSON string, parsed a second time to reach unitSetting. A network failure shows the
	 * no-network state, which onReloadClick retries; a non-200 errcode shows the no-data state.
	 */
	private void getData() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getAttendanceThirdSet;
		HttpUtils httpUtils = new HttpUtils();
		// 添加请求参数
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// 发送get请求
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadNonet();
						UtilLog.e("getAttendanceSetting", arg1 + "");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						UtilLog.e("getAttendanceSetting", arg0.result
								.toString());
						loadSuccess();
						try {
							JSONObject json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								// 获取数据
								JSONObject jsonObject = new JSONObject(msg);
								JSONObject unitSetting = jsonObject
										.getJSONObject("unitSetting");
								// 获取考勤配置
								// 上班时间
								int start_work_time = unitSetting
										.getInt("start_work_time");
								tv_start_work.setText(TimeTools
										.parseTimeS(String
												.valueOf(start_work_time))
										+ "");
								// 下班时间
								int off_work_time = unitSetting
										.getInt("off_work_time");
								tv_off_work.setText(TimeTools
										.parseTimeS(String
												.valueOf(off_work_time))
										+ "");
								// 上下班通知提醒
								int clock_alert = unitSetting
										.getInt("clock_alert");
								// Value 1 shows switch_2 and sets count to 0, so the next tap
								// sends 0; any other value shows switch_1 with count 1, so the
								// next tap sends 1. A reload therefore discards the parity left by
								// earlier taps.
								if (clock_alert == 1) {
									work_notice_remind
											.setBackgroundResource(R.drawable.switch_2);
									count = 0;
								} else {
									work_notice_remind
											.setBackgroundResource(R.drawable.switch_1);
									count = 1;
								}
								// 设置id
								int attendance_setting_id = unitSetting
										.getInt("attendance_setting_id");
								// 考勤地点名称
								String clock_location_name = unitSetting
										.getString("clock_location_name");
								tv_clock_location_name
										.setText(clock_location_name);
								// 工作日
								String work_day = unitSetting
										.getString("work_day");
								String show_day = "";
								String show_days = "";
								// Each character of work_day is one day, 1 for Monday through 7
								// for Sunday, and each is followed by a comma; for example "135"
								// becomes 周一,周三,周五, with a trailing comma. A character outside 1–7
								// reuses the previous iteration's day name.
								for (int i = 0; i < work_day.length(); i++) {
									char charAt = work_day.charAt(i);
									String valueOf = String.valueOf(charAt);
									if (String.valueOf(charAt).equals("1")) {
										show_day = "周一";
									} else if (String.valueOf(charAt).equals(
											"2")) {
										show_day = "周二";
									} else if (String.valueOf(charAt).equals(
											"3")) {
										show_day = "周三";
									} else if (String.valueOf(charAt).equals(
											"4")) {
										show_day = "周四";
									} else if (String.valueOf(charAt).equals(
											"5")) {
										show_day = "周五";
									} else if (String.valueOf(charAt).equals(
											"6")) {
										show_day = "周六";
									} else if (String.valueOf(charAt).equals(
											"7")) {
										show_day = "周日";
									}
									show_days = show_days + show_day + ",";
								}
								tv_work_day.setText(show_days);
								// 考勤范围
								int clock_range = unitSetting
										.getInt("clock_range");
								tv_clock_range.setText(clock_range + "米");
								// 提醒打卡
								int clock_in_alert = unitSetting
										.getInt("clock_in_alert");
								tv_clock_in_alert.setText("提前" + clock_in_alert
										+ "分钟");
								// 经纬度
								String clock_location = unitSetting
										.getString("clock_location");

								// clock_location has the form "latitude,longitude" and is split at
								// the first comma; for example "30.5,114.3" gives latitude 30.5
								// and longitude 114.3. An empty value leaves the map and marker
								// where they were and shows a data error toast.
								if (!clock_location.equals("")) {
									Double latitude = Double.valueOf(clock_location
											.substring(0, clock_location
													.indexOf(",")));
									Double longitude = Double.valueOf((clock_location
											.substring(
													clock_location.indexOf(",") + 1,
													clock_location.length())));

									latLonPoint = new LatLonPoint(latitude,
											longitude);
									getAddress(latLonPoint);
								} else {
									ToastUtils.shortgmsg(context, "数据异常");
								}

							} else {
								loadNoData();
								ToastUtils.shortgmsg(context, "没有数据");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				});
	}

	/**
	 * Reload from the no-network or no-data state repeats the full fetch.
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	/**
	 * Steps attend_count back one so its parity matches the state before the tap, then picks the
	 * image from that parity: odd gives switch_1, even gives switch_2. For example 1, then a tap
	 * makes 2, then a revert makes 1 and switch_1 shows again.
	 */
	private void revertAttendanceOn() {
		attend_count--;
		attendance_on_remind.setBackgroundResource(attend_count % 2 != 0
				? R.drawable.switch_1 : R.drawable.switch_2);
		ToastUtils.shortgmsg(context, "设置失败");
	}

	/**
	 * Same undo for the notice switch. It runs on a network failure, a non-200 errcode or an
	 * unparsable reply, and each of these happens once per request, so each failed tap steps count
	 * back by exactly one.
	 */
	private void revertClockAlert() {
		count--;
		work_notice_remind.setBackgroundResource(count % 2 != 0
				? R.drawable.switch_1 : R.drawable.switch_2);
		ToastUtils.shortgmsg(context, "设置失败");
	}

	// 更新单项考勤设置
	private void update(String string, Object attendance_on) {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceThirdSet;
		HttpUtils httpUtils = new HttpUtils();
		// 添加请求参数
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);

		// Posts {key, value, unit_id} to the single-setting endpoint, where key names the setting;
		// within this activity it is called only with clock_alert.
		Map<String, Object> hasMap = new HashMap<String, Object>();
		hasMap.put("value", attendance_on);
		hasMap.put("key", string);
		hasMap.put("unit_id", unit_id);
		// Gson解析hashMap成为json
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 发送post请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						revertClockAlert();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadSuccess();
						Log.i("updateAttendance", arg0.result.toString());
						try {
							JSONObject json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// Only result code 10001 is set here, and the screen stays open.
							// A non-200 errcode or a network failure restores the switch.
							if (errcode.equals("200")) {
								Intent in = new Intent();
								setResult(10001, in);
								ToastUtils.shortgmsg(context, "设置成功");
							} else {
								revertClockAlert();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							revertClockAlert();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return from a sub-screen, whatever its request or result code and even on cancel,
		// refetches all settings so that edits made there show up.
		getData();
	}

}
