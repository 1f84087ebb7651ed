/*
 * Drives an employee attendance screen: it shows the current time and location on a Gaode (AMap)
 * map, decides whether the next punch is clock-in, clock-out or field work, and submits it to the
 * server. getData fetches today's attendance and settings and sets the button label from them. The
 * map calls activate so the location client streams fixes into onLocationChanged, which keeps
 * nowLocation, outLocation, location_status and the address fields up to date. The button's
 * onClick reads those fields and, after a dialog, calls clock or clockWithImg. A successful punch
 * reloads the state through getData. onResume, onPause, onSaveInstanceState and onDestroy forward
 * the lifecycle to the MapView and start or stop location updates.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.MyTodayAttendanceInfo;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.personnel.AMapUtil;
import com.fendevel.css.ui.personnel.ChangeFragment;
import com.fendevel.css.ui.personnel.CheckOnWorkAroundActivity;
import com.fendevel.css.utils.CallBackValue;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 员工考勤 fragment
 */
@SuppressLint("ValidFragment")
public class NewWorkFragment extends BaseFragment implements
		LocationSource, AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;
	private AMap aMap;
	private TextView clock_in_time, tv_now_time;
	private TextView tv_location_name, tv_location_name_2;
	private GeocodeSearch geocoderSearch;
	// 上班打卡 下班打卡button
	private Button bt_clock_in;
	private ImageView iv_refresh, iv_refresh1;
	// 更多地点 more_location
	private RelativeLayout rl_more_location;
	private View view;
	private ArrayList<ChangeFragment> fragments = new ArrayList<ChangeFragment>();
	/**
	 * Current fix as "latitude,longitude". On the clock-in screen it is swapped for the company
	 * location when the user is inside the clock range.
	 */
	String nowLocation="";
	/**
	 * Company clock location from the attendance settings, also "latitude,longitude". It stays
	 * empty until getData succeeds, and getDistance2 parses it on every fix.
	 */
	String setLocation="";
	/**
	 * Location sent for field-work punches. Each fix resets it to the current coordinates, and a
	 * place picked in the more-locations screen replaces it until the next fix.
	 */
	String outLocation="";
	String clock_location_address;
	String city="";
	/**
	 * Sent as location_status: "1" when the fix is outside the configured clock range, "0"
	 * otherwise. The field-work screen always uses "0".
	 */
	String location_status="";
	// 系统当前时间
	SimpleDateFormat formatter;
	Date curDate;
	// 打卡设置bean
	MyTodayAttendanceInfo.MsgBean.SettingBean settingBean;
	// 打卡
	MyTodayAttendanceInfo.MsgBean.AttendanceBean attendance;
	//打卡类型 1-上班，2-下班，3-外勤
	String clocktype;
	//定位地址
	private LatLonPoint latLonPoint;
	/**
	 * Equatorial Earth radius in meters, so getDistance2 returns meters.
	 */
	private static final double EARTH_RADIUS=6378137.0;
	// 外勤打卡view
	EditText et_out_mark;
	private ImageView iv_take_photo;
	/**
	 * Kept index-aligned with photoPaths: the picker appends to both in the same order, and the
	 * delete dialog removes the same index from both.
	 */
	List<File> imgList = new ArrayList<File>();
	private final static int PICK_PHOTO = 1;
	// 选中图片的路径
	private List<String> photoPaths = new ArrayList<>();
	private LinearLayout ll_photo_list;
	private Uri selectedImage;
	private int chooseImage;
	private String picturePath;

	public NewWorkFragment() {
	}

	/**
	 * The settings live in fields and in the arguments set here. project_group_id is not stored.
	 */
	public NewWorkFragment(String project_group_id, String manager,
			String personal_management_id,String attence_on,String type) {
		this.type = type;
		this.manager=manager;
		this.attence_on=attence_on;
		this.personal_management_id=personal_management_id;
		// The values are also put into the arguments because initView reads them back from
		// getArguments. A fragment that Android recreates through the no-argument constructor
		// therefore still gets them.
		Bundle args = new Bundle();
		args.putString("manager", manager);
		args.putString("personal_management_id", personal_management_id);
		args.putString("attence_on", attence_on);
		args.putString("type", type);
		setArguments(args);
	}

	// type 为1时为上下班打卡界面，否则为外勤打卡界面
	private String type;
	private String manager;
	private String attence_on;
	private String personal_management_id;

	@Override
	public View initView() {
		manager = getArguments().getString("manager");
		personal_management_id = getArguments().getString("personal_management_id");
		attence_on = getArguments().getString("attence_on");
		type = getArguments().getString("type");
		// Any type other than "1" inflates the field-work layout. Later branches test "1" in the
		// same way, so the field-only views are touched only when they exist.
		if(type.equals("1")){
		// 此id为打卡布局
		 view = createViewLoad(R.layout.fragment_work_in,
		 0, R.id.work_in_main);
		mapView = (MapView) view.findViewById(R.id.map);
		mapView.setVisibility(View.GONE);
		// The map is hidden on the clock-in screen but still gets onCreate, because onResume,
		// onPause and onDestroy forward to mapView unconditionally.
		mapView.onCreate(getArguments());
		}else{
			// 此id 为外勤打卡布局
			view = createViewLoad(R.layout.new_fragment_work_out, 0,
					R.id.work_out_main);
			mapView = (MapView) view.findViewById(R.id.map);
			mapView.onCreate(getArguments());
		}
		bindViews();
		return view;
	}


	/**
	 * Starts an asynchronous reverse geocode of the given point; the answer arrives in
	 * onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Search radius is 200 meters and the point is read in AMap's own coordinate system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The geocoded address itself is not used. Success only moves the camera and regeoMarker
        // to the latLonPoint field. regeoMarker must already exist, which the 10003 result branch
        // ensures before it calls getAddress.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Zoom level 15 matches the zoom that setUpMap uses for the live location view.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
            	ToastUtils.shortgmsg(context, "无结果");
            }
        } else {
        	ToastUtils.shortgmsg(context, rCode+"");
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. The more-locations screen answers with 10003, a
		// refresh answers with 10002, and only RESULT_OK looks at the request code.
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is tested before RESULT_OK, so any cancelled result reloads data.
		if (resultCode == Activity.RESULT_CANCELED) {
			getData();
			if (aMap != null) {
				setUpMap();
			}
		} else if (resultCode == 10003) {
			// Runs only when type is exactly "2". The extras carry the chosen place's title, its
			// "latitude,longitude" and its address.
			if(type.equals("2")){
			tv_location_name.setText(data.getStringExtra("title"));
			outLocation=data.getStringExtra("nowLocation");
			clock_location_address=data.getStringExtra("address");
			if (aMap == null) {
				return;
			}
			aMap.clear();
			// Clears the map and adds a fresh marker, which onRegeocodeSearched then moves to the
			// chosen point.
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
      		      .icon(BitmapDescriptorFactory
      				.fromBitmap(BitmapFactory.decodeResource(
      						getResources(), R.drawable.localtion_point))));
			
			geocoderSearch = new GeocodeSearch(getActivity());
            geocoderSearch.setOnGeocodeSearchListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
    		// Splits at the first comma: "30.5,114.3" gives latitude 30.5 and longitude 114.3.
    		Double latitude=Double.valueOf(outLocation.substring(0, outLocation.indexOf(",")));
    		Double longitude=Double.valueOf(outLocation.substring(outLocation.indexOf(",")+1, outLocation.length()));
    		latLonPoint=new LatLonPoint(latitude,longitude);
    		getAddress(latLonPoint);
			}
          
		} else if (resultCode == 10002) {
			// 刷新项目数据
			getData();
			if (aMap != null) {
				setUpMap();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_PHOTO:
				// The picker's selected paths are appended, not replaced, so repeated picks add to
				// the existing thumbnails and upload list.
				ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
				photoPaths.addAll(mSelectPath);
				for (int i = 0; i < mSelectPath.size(); i++) {
					addPicToList(mSelectPath.get(i));
					imgList.add(new File(mSelectPath.get(i)));
				}
				break;
			}
		}

	}

	/**
	 * Builds a 60×85 dp thumbnail for the image at the given path and appends it to ll_photo_list.
	 * A tap opens the full image and a long press asks to delete it.
	 */
	private void addPicToList(String mime) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_photo, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
				Util.dip2px(context, 85));
		params.rightMargin = Util.dip2px(context, 10);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// This tag is provisional; the loop after addView renumbers every child, so each tag
		// equals the child's index.
		view.setTag(ll_photo_list.getChildCount() - 1);
		ImageLoader.getInstance().displayImage("file://" + mime, iv);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImage.class);
				intent.putExtra("url", mime);
				startActivity(intent);

			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Util.showDialog(context, "是否删除?", "是", "否",
						new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								// Removes the first entry with this path, and the same index from
								// imgList, which keeps the two lists aligned.
								for (int i = 0; i < photoPaths.size(); i++) {
									if (photoPaths.get(i).equals(mime)) {
										photoPaths.remove(i);
										imgList.remove(i);
										break;
									}
								}
								// The tag holds the view's index in the strip. After removal every
								// remaining child is retagged so later deletions remove the right
								// view.
								int i = (Integer) view.getTag();
								ll_photo_list.removeViewAt(i);
								for (int j = 0; j < ll_photo_list
										.getChildCount(); j++) {
									ll_photo_list.getChildAt(j).setTag(j);

								}

							}
						}, new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
				return true;
			}
		});
		ll_photo_list.addView(view, params);
		// Renumbers all tags to 0..n-1 after adding, so they match child positions.
		for (int i = 0; i < ll_photo_list.getChildCount(); i++) {
			ll_photo_list.getChildAt(i).setTag(i);
		}
	}



	private static final int PHOTOHRAPH = 2;
	/**
	 * Offers gallery or camera. The gallery uses PICK_PHOTO, so its result joins the picker branch
	 * of onActivityResult, and the camera uses PHOTOHRAPH.
	 */
	private void ShowImagePicker() {
		new AlertDialog.Builder(getActivity()).setTitle("选择图片方式")
		.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 步骤一
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// 步骤二
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// 步骤三
				startActivityForResult(intent, PICK_PHOTO);
			}
		}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The camera is launched only when external storage is mounted; otherwise a toast
				// is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera, PHOTOHRAPH);
				} else {
					Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}

	private void bindViews() {

		// The clock-in layout has a second location line (tv_location_name_2). The field layout
		// instead has the more-locations row, the remark box, the photo button and the photo
		// strip.
		if (type.equals("1")) {
			
			iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
			
			clock_in_time = (TextView) view.findViewById(R.id.clock_in_time);
			tv_now_time = (TextView) view.findViewById(R.id.tv_now_time);
			tv_location_name = (TextView) view
					.findViewById(R.id.tv_location_name);
			tv_location_name_2 = (TextView) view
					.findViewById(R.id.tv_location_name_2);
			bt_clock_in = (Button) view.findViewById(R.id.bt_clock_in);
			bt_clock_in.setOnClickListener(this);
			
			iv_refresh.setOnClickListener(this);
		} else {
			rl_more_location = (RelativeLayout) view
					.findViewById(R.id.rl_more_location);
			rl_more_location.setOnClickListener(this);
			iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
			iv_refresh.setOnClickListener(this);
			clock_in_time = (TextView) view.findViewById(R.id.clock_in_time);
			tv_now_time = (TextView) view.findViewById(R.id.tv_now_time);
			tv_location_name = (TextView) view
					.findViewById(R.id.tv_location_name);
			bt_clock_in = (Button) view.findViewById(R.id.bt_clock_in);
			bt_clock_in.setOnClickListener(this);
			et_out_mark = (EditText) view.findViewById(R.id.et_out_mark);
			iv_take_photo = (ImageView) view.findViewById(R.id.iv_take_photo);
			ll_photo_list = (LinearLayout) view.findViewById(R.id.ll_photo_list);
			iv_take_photo.setOnClickListener(this);
		}

	}

	/**
	 * Runs on the thread that created the fragment. The refresh timer posts message 1 here from
	 * its background thread so the animation stop and the map setup happen on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				iv_refresh.clearAnimation();
				setUpMap();
				break;
			}
		};
	};

	private Marker regeoMarker;

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; the switch below handles only this screen's
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_take_photo:
			// Single-select mode flag, camera shown, at most 9 images per pick; the result comes
			// back as "picker_result" under PICK_PHOTO.
			int selectedMode = 1;
			boolean isShow = true;
			// 默认选择的数量
			int maxNum = 9;
			Intent intent = new Intent(context, PhotoPickerActivity.class);
			intent.putExtra("is_show_camera", isShow);
			intent.putExtra("select_mode", selectedMode);
			intent.putExtra("max_num", maxNum);
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.iv_refresh:
			// Refresh does something only on the clock-in screen. It spins the icon, shows a
			// relocating message, and after 2000 ms asks mHandler to stop the spin and call
			// setUpMap again.
			if (type.equals("1")) {
				Animation operatingAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.tip);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				if (operatingAnim != null) {
					iv_refresh.startAnimation(operatingAnim);
					tv_location_name.setText("重新定位中……");
					tv_location_name_2.setText("");
				}
				// The task cancels its own Timer, so each tap creates a one-shot thread that ends
				// after firing.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}, 2000);
			}
			break;
		case R.id.bt_clock_in:
			// 1-上班，2-下班

			// 上下班打卡
			if (type.equals("1")) {
				// Only hours and minutes are parsed, so all three Calendars share the same base
				// date and compare by time of day. curDate comes from onResume or the latest fix.
				DateFormat df = new SimpleDateFormat("HH:mm");
				String s2 = df.format(curDate);

				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				Calendar c3 = Calendar.getInstance();

				// c1 is the start of work, c2 is now and c3 is the end of work, all taken from
				// settingBean. settingBean must therefore be loaded before the button is pressed.
				try {
					c1.setTime(df.parse(TimeTools
							.parseTimeS(settingBean.getStart_work_time())));
					c2.setTime(df.parse(s2));
					c3.setTime(df.parse(TimeTools
							.parseTimeS(settingBean.getOff_work_time())));
				} catch (ParseException e1) {
					System.err.println("格式不正确");
				}
				// 当前时间比较结果
				int result;
				// 载入数据后第一次打卡
				if ("上班打卡".equals(bt_clock_in.getText().toString().trim())) {

					// Example: start 09:00 and now 09:05 gives c1 before c2, so the late dialog is
					// shown. Both branches send type "1" with the same arguments; only the dialog
					// text differs.
					result = c1.compareTo(c2);
					// c1<c2打卡
					if (result < 0) {
						System.out.println("c1小于c2");
						Util.showDialog(context, "您已迟到！", "打卡", "返回",
								new DialogButtonOnClickListener() {

									@Override
									public void onClick(View v) {
										clock(nowLocation, tv_location_name
												.getText().toString(), clock_location_address,location_status,
												"1", null,null);// 1-上班，2-下班,3-外勤

									}
								}, null);
					} else {
						Util.showDialog(context, "提示", "打卡", "返回",
								new DialogButtonOnClickListener() {

									@Override
									public void onClick(View v) {
										clock(nowLocation, tv_location_name
												.getText().toString(), clock_location_address,location_status,
												"1", null,null);// 1-上班，2-下班,3-外勤

									}
								}, null);
					}
					// 载入数据后第二次打卡
				} else {
					// Example: now 17:30 and end 18:00 gives c2 before c3, so the early-leave
					// confirmation is shown. Either way, the punch is sent as type "2".
					result = c2.compareTo(c3);
					// c2<c3
					if (result < 0) {
						System.out.println("c2小于c3");
						Util.showDialog(context, "确定要提前打卡么", "打卡", "返回",
								new DialogButtonOnClickListener() {

									@Override
									public void onClick(View v) {
										clock(nowLocation, tv_location_name
												.getText().toString(), clock_location_address,location_status,
												"2", null,null);// 1-上班，2-下班,3-外勤

									}
								}, null);

					} else {
						System.out.println("c2大于c3");
						Util.showDialog(context, "提示", "打卡", "返回",
								new DialogButtonOnClickListener() {

									@Override
									public void onClick(View v) {
										clock(nowLocation, tv_location_name
												.getText().toString(), clock_location_address,location_status,
												"2", null,null);// 1-上班，2-下班,3-外勤

									}
								}, null);
					}
				}
			}
			// 外勤打卡
			else {
				// Field punch with four cases: a non-empty remark is sent as comment, otherwise
				// comment is null; with photos selected clockWithImg sends them as multipart,
				// otherwise clock sends a plain request.
				if(!et_out_mark.getText().toString().equals("")){
				if(imgList.size()==0){
					Util.showDialog(context, "提示", "打卡", "返回",
							new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
									clock(outLocation,
											tv_location_name.getText().toString(),
											clock_location_address,location_status, "3",
											et_out_mark.getText().toString(),null);// 1-上班，2-下班,3-外勤
								}

							}, null);
				}else{
				Util.showDialog(context, "提示", "打卡", "返回",
						new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {
								clockWithImg(outLocation,
										tv_location_name.getText().toString(),
										clock_location_address,location_status, "3",
										et_out_mark.getText().toString());// 1-上班，2-下班,3-外勤
							}

						}, null);
				}
				}else{
					if(imgList.size()==0){
						Util.showDialog(context, "提示", "打卡", "返回",
								new DialogButtonOnClickListener() {
									@Override
									public void onClick(View v) {
										clock(outLocation,
												tv_location_name.getText().toString(),
												clock_location_address,location_status, "3",
												null,null);// 1-上班，2-下班,3-外勤
									}

								}, null);
					}else{
					Util.showDialog(context, "提示", "打卡", "返回",
							new DialogButtonOnClickListener() {
								@Override
								public void onClick(View v) {
									clockWithImg(outLocation,
											tv_location_name.getText().toString(),
											clock_location_address,location_status, "3",
											null);// 1-上班，2-下班,3-外勤
								}

							}, null);
					}
				}
			}

			break;

		// Opens the nearby-places screen with the current coordinates and city; its answer comes
		// back as result code 10003 in onActivityResult.
		case R.id.rl_more_location:
			// 更多地点
			Intent intent2 = new Intent(getActivity(),
					CheckOnWorkAroundActivity.class);
			intent2.putExtra("nowLocation", nowLocation);
			intent2.putExtra("city", city);
			startActivityForResult(intent2, 10003);

			break;
		}
	}

	/**
	 * 设置高德地图
	 */
	private void setUpMap() {

		// A custom location icon with a black 1 px outline and a translucent blue accuracy circle.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义小蓝点的图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.localtion_point));
		myLocationStyle.strokeColor(Color.BLACK);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		// 将自定义的 myLocationStyle 对象添加到地图上
		myLocationStyle.strokeWidth(1f);
		aMap.setMyLocationStyle(myLocationStyle);
		// Registers this fragment as the location source; enabling my-location below makes the map
		// call activate, which starts the location client.
		aMap.setLocationSource(this);

		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
	}

	@Override
	public void onResume() {
		// Every time the fragment resumes, today's attendance is reloaded and the displayed time
		// is reset. This is also how the map is first set up, inside getData.
		super.onResume();
		mapView.onResume();
		getData();
		// 每次切换时获取系统时间
		formatter = new SimpleDateFormat("HH:mm");
		curDate = new Date(System.currentTimeMillis());
		// 设置现在时间
		tv_now_time.setText(formatter.format(curDate));
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client so no fixes arrive while paused; setUpMap and the
		// map re-activate it later.
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	AMapLocation aLocation;

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are handled only while the map's listener is attached, that is between activate
		// and deactivate, and only when the error code is 0.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				aLocation = amapLocation;
				// 每次切换时获取系统时间
				formatter = new SimpleDateFormat("HH:mm");
				curDate = new Date(System.currentTimeMillis());
				// 定位到当前位置
				mListener.onLocationChanged(amapLocation);
				// 设置现在时间
				tv_now_time.setText(formatter.format(curDate));
				// 设置实时定位的位置 当前“纬度,经度”
				nowLocation = amapLocation.getLatitude() + ","
				+							amapLocation.getLongitude();
				// City is passed on to the nearby-places screen.
				city = amapLocation.getCity();
				// Every fix resets the field location to the current coordinates, overriding any
				// place picked earlier.
				outLocation = nowLocation;
				// 上下班打卡界面
				if (type.equals("1")) {
					// 判断现在所在位置
					double a = getDistance2(setLocation, nowLocation);
					// 不在打卡范围内
					// 判断定位距离是否大于设置 打卡范围
					if (a > settingBean.getClock_range()) {
						// The fix lies farther from the company point than clock_range meters, so
						// the screen shows the POI name, flags out-of-range and keeps the user's
						// own coordinates and address for the punch.
						tv_location_name_2.setVisibility(View.VISIBLE);
						tv_location_name_2.setText("(不在工作范围内)");
						tv_location_name_2.setTextColor(getResources().getColor(
								R.color.bg_red));
						tv_location_name.setText(amapLocation.getPoiName());
						location_status="1";
						// 这里nowLocation用户地址,用于传递到下一个界面
						nowLocation = amapLocation.getLatitude() + ","
								+ amapLocation.getLongitude();
						clock_location_address=amapLocation.getAddress();
					} else {
						// Within range, so the punch reports the configured company location, its
						// name and its address, with status "0".
						tv_location_name_2.setVisibility(View.INVISIBLE);
						tv_location_name.setText(settingBean.getClock_location_name());
						location_status="0";
						// 这里nowLocation指公司位置,用于传递到下一个界面
						nowLocation = settingBean.getClock_location();
						clock_location_address=settingBean.getClock_location_address();
					}
				} else {
					// The field screen always shows the fix's POI name and address with status
					// "0"; no range check is made.
					tv_location_name.setText(amapLocation.getPoiName());
					outLocation = nowLocation;
					location_status="0";
					clock_location_address=amapLocation.getAddress();
				}
				
			} else {
				// Failed fixes are only logged; the previous location fields stay as they were.
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}

	}
	
  /**
   * Great-circle (haversine) distance in meters between two "latitude,longitude" strings; each
   * component is printed to standard output.
   */
  public static double getDistance2( String location1 ,String location2){
	  String sourceString1 = location1;
	  String[] sourceStrArray1 = sourceString1.split(",");
	  for(int i = 0; i < sourceStrArray1.length;i++){
	  System.out.println(sourceStrArray1[i]);
	  }
	  String  sourceString2 = location2;
	  String[] sourceStrArray2 = sourceString2.split(",");
	  for(int i = 0; i < sourceStrArray2.length;i++){
	  System.out.println(sourceStrArray2[i]);
	  }
    // Array index 0 is latitude and index 1 is longitude in both strings.
    double Lat1 = rad(Double.parseDouble(sourceStrArray1[0]));                                
    double Lat2 = rad(Double.parseDouble(sourceStrArray2[0]));                            
    double a = Lat1 - Lat2;                                                                                                                                     
    // Example: two points 0.001° apart in latitude with equal longitude give s = 0.001·π/180 ≈
    // 1.745e-5 radians.
    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +            
     Math.cos(Lat1)*Math.cos(Lat2)*Math.pow(Math.sin((rad(Double.parseDouble(sourceStrArray1[1])) -  rad(Double.parseDouble(sourceStrArray2[1])))/2),2)));                                             
    // Continuing the example: 1.745e-5 × 6378137 ≈ 111.32 meters.
    s = s *EARTH_RADIUS;                                                                                                                    
     // Math.round returns a long and 10000 is an int, so the division is integer and yields whole
     // meters: 111.32 becomes 1113195 / 10000 = 111.
     s = Math.round(s * 10000) / 10000;   
    
    return s;
    }
  /**
   * Converts degrees to radians, e.g. 180 gives π.
   */
  private static double rad(double d)
  {
	return Math.PI * d / 180.0;                                                                                                                          
  }

  
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map's listener is stored so onLocationChanged can forward fixes to draw the blue
		// dot.
		mListener = listener;
		// The client is created only once per activation, so repeated setUpMap calls while active
		// do not start a second client.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity()
					.getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// High-accuracy mode with a fix every 5000 ms; startLocation keeps delivering fixes
			// until deactivate stops it.
			mLocationOption.setInterval(5000);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 每隔固定时间发起一次定位请求
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged ignore any late fix. Nulling the client
		// lets the next activate build a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}


	private void getData() {
		// loadStart, loadSuccess and loadNonet belong to the base fragment and drive its loading,
		// content and no-network states.
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		// The unit id from shared preferences is appended as a path segment, and the stored token
		// goes in the Authorization header.
		String url = ConstantUtils.getMyTodayAttendanceThird+"/"+unit_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// 发送get方法
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						UtilLog.e("tag", "" + msg);
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The content state is shown as soon as any response arrives; the errcode
						// check below can still switch to the no-network state.
						loadSuccess();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String str = json.getString("errcode");
							String msg = json.getString("msg");
							UtilLog.e("tag", msg);
							// 判断返回结果
							if (str.equals("200")) {
								// Only errcode "200" is parsed into the bean. Any other code, or
								// unparsable JSON, shows the no-network state.
								final MyTodayAttendanceInfo myTodayAttendanceInfo = JsonUtils
										.ToGson(responseInfo.result,
												MyTodayAttendanceInfo.class);

								
								settingBean = myTodayAttendanceInfo.getMsg()
										.getSetting();
								attendance = myTodayAttendanceInfo.getMsg()
										.getAttendance();
								// Without an attendance record the user is told punching is not
								// possible now, and the hosting activity is closed.
								if (attendance != null) {
								if (type.equals("1")) {
									// The host receives the department list size, or 0 when the
									// list is null or empty.
									if (activity instanceof CallBackValue) {
										// 转化类型为回调接口
										CallBackValue callBackValue = (CallBackValue) activity;
										List<MyTodayAttendanceInfo.MsgBean.DepartmentsBean> departmentsList = myTodayAttendanceInfo
												.getMsg().getDepartments();
										// Defaults to 0 so a null or empty department list still
										// reports a count.
										int number = 0;
										if(departmentsList != null){
											if(departmentsList.size() > 0){
												number = departmentsList.size();
											}
										}
										// 设置人数
										callBackValue.SendMessageValue(number);
									}
									// The map is fetched and configured only on the first
									// successful load; later loads reuse it.
									if(aMap == null){
										aMap = mapView.getMap();
										setUpMap();
									}
									// Same time-of-day comparison as the button handler, but with
									// a fresh "now" instead of curDate.
									DateFormat df = new SimpleDateFormat("HH:mm");
									String s2 = df.format(new Date(System.currentTimeMillis()));

									Calendar c1 = Calendar.getInstance();
									Calendar c2 = Calendar.getInstance();
									Calendar c3 = Calendar.getInstance();

									try {
										c1.setTime(df
												.parse(TimeTools
														.parseTimeS(settingBean
																.getStart_work_time())));
										c2.setTime(df.parse(s2));
										c3.setTime(df
												.parse(TimeTools
														.parseTimeS(settingBean
																.getOff_work_time())));
									} catch (ParseException e1) {
										System.err.println("格式不正确");
									}
									// After the end of work: a recorded clock-out means the day is
									// done and the button is disabled; otherwise it offers
									// clock-out. Example: end 18:00, now 18:30, no clock-out gives
									// "下班打卡".
									if (c2.compareTo(c3) > 0) {

										// 当前时间在下班时间之后
										if (attendance.getClock_out() != null) {
											clock_in_time.setText("今日已完成打卡");
											bt_clock_in.setText("已完成打卡");
											bt_clock_in
													.setBackgroundResource(R.color.gray_normal);
											bt_clock_in.setClickable(false);
										} else {
											clock_in_time
													.setText("请在"
															+ TimeTools
																	.parseTimeS(settingBean
																			.getOff_work_time())
															+ "之后打卡");
											// Offers clock-out; the button handler chooses its
											// path from this label text.
											bt_clock_in.setText("下班打卡");
											// 1-上班，2-下班
											clocktype = "2";
										}
									} else {

										// 当前时间不晚于下班时间
										if (attendance.getClock_in() == null
												&& attendance.getOut_attendance() == 0) {
											clock_in_time
													.setText("请在"
															+ TimeTools
																	.parseTimeS(settingBean
																			.getStart_work_time())
															+ "之前打卡");
											bt_clock_in.setText("上班打卡");
											// 1-上班，2-下班
											clocktype = "1";
										} else {
											// Not yet past the end of work. Clock-in is offered
											// only when there is no clock-in and no field punch
											// today. Otherwise clock-out is offered until a
											// clock-out exists, and after that the button is
											// disabled.
											if (attendance.getClock_out() == null) {
												clock_in_time
														.setText("请在"
																+ TimeTools
																		.parseTimeS(settingBean
																				.getOff_work_time())
																+ "之后打卡");
												bt_clock_in.setText("下班打卡");
												// 1-上班，2-下班
												clocktype = "2";
											} else {
												clock_in_time
														.setText("请在"
																+ TimeTools
																		.parseTimeS(settingBean
																				.getOff_work_time())
																+ "之后打卡");
												// Unlike the after-hours case, the background stays
												// as it is; only the label and clickability change.
												bt_clock_in.setText("已完成打卡");
												bt_clock_in.setClickable(false);
											}
										}
									}

								} else {
								
									// Field screen: the label counts punches as out_attendance +
									// 1, e.g. two earlier field punches give "今日第3次打卡". Both
									// branches below set the same text and type.
									if(aMap == null){
										aMap = mapView.getMap();
										setUpMap();
									}
									if (attendance.getClock_in() == null) {
										clock_in_time
												.setText("今日第"
														+ (attendance
																.getOut_attendance() + 1)
														+ "次打卡");
										// 1-上班，2-下班，3-外勤
										clocktype = "3";
									} else {
										clock_in_time
												.setText("今日第"
														+ (attendance
																.getOut_attendance() + 1)
														+ "次打卡");
										// 1-上班，2-下班，3-外勤
										clocktype = "3";
									}
								
								}
								} else {
									// finish closes the whole hosting activity, not just this
									// fragment.
									ToastUtils.shortgmsg(context, "目前不能打卡");
									getActivity().finish();
								}
								// Runs whenever errcode is "200", including after finish;
								// onLocationChanged uses this point for the range check.
								setLocation=settingBean.getClock_location();
							} else {
								// A non-200 errcode gets the same no-network state as a transport
								// failure.
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}

	/**
	 * 打卡
	 */
	private void clock(String clock_location, String clock_location_name,
			String clock_location_address, String location_status, String type,String comment,String imgs) {
		// Sends one punch as a POST whose fields are all query-string parameters, with the stored
		// token as the Authorization header.
		String token = SpUtils.getInstance(context).get("token", null);
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		String url = ConstantUtils.addAttendanceThirdClock;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// These fields mirror the ones clockWithImg puts in its multipart form.
		params.addQueryStringParameter("unit_id", unit_id);
		params.addQueryStringParameter("clock_location", clock_location);
		params.addQueryStringParameter("clock_location_name",
				clock_location_name);
		params.addQueryStringParameter("clock_location_address",
				clock_location_address);
		params.addQueryStringParameter("location_status",
				location_status);
		params.addQueryStringParameter("type", type);
		// The remark is sent only for field punches that have one; the other callers pass null.
		if(comment!=null){
		params.addQueryStringParameter("comment", comment);
		}
		// Every call in this class passes null for imgs, so this body part is not added.
		if(imgs!=null){
			params.addBodyParameter("imgs", new File(picturePath));
		}
		
		// Failure only shows a network toast. It does not call loadNonet, so the screen keeps its
		// current state.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// errcode "200" means the punch was recorded: a toast is shown and getData
						// reloads the state so the button moves to its next label.
						loadSuccess();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String str = json.getString("errcode");
							String msg = json.getString("msg");

							if (str.equals("200")) {
								ToastUtils.shortgmsg(context, "打卡成功");
								getData();
							   // After a field punch, the photo lists, the thumbnail strip and the
							   // remark are cleared so the next field punch starts empty.
							   if(type.equals("3")){
								   imgList.clear();
								   photoPaths.clear();
								   ll_photo_list.removeAllViews();
								   et_out_mark.setText("");
								   et_out_mark.setHint("添加备注…");
							   }
							} else {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The server answered but the body was not the expected JSON, so the
							// user is asked to refresh to see whether the punch was recorded.
							ToastUtils.shortgmsg(context, "提交结果未知,请刷新确认!");
						}
					}

				});
	 }
	/**
	 * Field punch with photos: the same fields as clock are posted as a multipart form through
	 * Volley, with every file in imgList under the part name "imgs".
	 */
	private void clockWithImg(String clock_location, String clock_location_name,
			String clock_location_address, String location_status, String type,String comment) {
		String token = SpUtils.getInstance(context).get("token", null);
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		String url = ConstantUtils.addAttendanceThirdClock;
		// The map holds the form fields; comment is added only when present.
		Map<String,String> params=new HashMap<>();
		params.put("unit_id", unit_id);
		params.put("clock_location", clock_location);
		params.put("clock_location_name",
				clock_location_name);
		params.put("clock_location_address",
				clock_location_address);
		params.put("location_status",
				location_status);
		params.put("type", type);
		if(comment!=null){
		params.put("comment", comment);
		}
		//实例化一个请求队列
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		// A new request queue is created for each call and stopped in both the error and success
		// callbacks, so it lives for this one request only.
		MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mQueue.stop();
				UtilLog.e("tag",error.toString());
				Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
			}
		}, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				
				mQueue.stop();
				UtilLog.e("tag", "返回的结果" + response);
				try {
				JSONObject json = new JSONObject(
						response.toString());
				String str = json.getString("errcode");
				String msg = json.getString("msg");
				// On errcode "200" the field inputs are cleared before getData reloads. Any parse
				// error is only printed, so no message is shown.
				if ("200".equals(str)) {
					Toast.makeText(context, "打卡成功", Toast.LENGTH_SHORT).show();
				   if(type.equals("3")){
					   imgList.clear();
					   photoPaths.clear();
					   ll_photo_list.removeAllViews();
					   et_out_mark.setText("");
					   et_out_mark.setHint("添加备注…");
				   }
				   getData();
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				} catch (Exception e) {
					e.printStackTrace();
				
					}
				}

		}, "imgs", imgList, params){

			// The token is attached as the Authorization header, matching what clock sends through
			// xUtils.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", token);
				return headers;
			}
			
		};
		//将这个请求放入请求队列，开始执行
		mQueue.add(request);
	
	}

	

}
