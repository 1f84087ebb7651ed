/*
 * Shows the personnel management screen for one project group and decides which entries the
 * current user sees and can open, based on the server's personnel-management record. onCreate
 * binds views and listeners first. It then reads the project group id from the launching intent,
 * and the user id, token, unit id and unit type from SpUtils. Only after that does it request the
 * record, because the request URL is built from project_group_id and unit_id. The response fills
 * the shared fields manager, unit_manager_id, unit_manager_name, attence_on and
 * personal_management_id, which onClick and showChoosePW later put into intents for the
 * department, attendance and permission-transfer screens. Every return from those screens, and
 * every reload click, fetches the record again so the fields and entry visibility stay current.
 */
package com.fendevel.css.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.GetAttendanceUnitManager;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;
import com.fendevel.css.ui.newpersonmanage.NewCheckOnWorkActivity;
import com.fendevel.css.ui.newpersonmanage.NewCheckOnWorkSettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonnelManageActivity extends BaseActivity {
	@BindView(R.id.view_top)
	View viewTop;
	/**
	 * iv_more and tv_more are two alternative "more" entries. After a load that finds a manager,
	 * exactly one of them is visible.
	 */
	private RelativeLayout rl_back,iv_more, rl_check_on_work, rl_door_control,tv_more;
	/**
	 * user_id defaults to "" in fetchIntent, so the equals calls made on it in showChoosePW never
	 * run on null.
	 */
	private String unit_manager_name,user_id, project_group_id,unit_manager_id,level;
	/**
	 * All three are set from the server response as text. They stay null until the first
	 * successful load, and the click handlers put them into intents as they are.
	 */
	String attence_on, manager, personal_management_id;
	private String token,unit_id,unit_type;
	int kq_auth,kq_on;
	/**
	 * Request code for the permission-transfer screen. onActivityResult reloads for every request
	 * code, so this value only labels the request.
	 */
	private final int YI_JIAO_SUPER_MANAGER=10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_personnel_main, R.id.ll_top, R.id.tv_title_personnel);
		ButterKnife.bind(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(this);
		}
		// GONE rather than INVISIBLE, so on devices below Lollipop viewTop takes no layout space.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		// Views must be bound before listeners are set on them. fetchIntent must run before
		// getPersonalManagement, whose URL uses project_group_id and unit_id.
		bindViews();
		bindListeners();
		fetchIntent();
		getPersonalManagement();
		// Unit types "17", "18" and "19" hide the attendance entry. Any other value, including
		// null when SpUtils has no unit_type, shows it.
		if("18".equals(unit_type)||"19".equals(unit_type)||"17".equals(unit_type)){
			rl_check_on_work.setVisibility(View.GONE);
		}else{
			rl_check_on_work.setVisibility(View.VISIBLE);
		}
	}

	private void getAttendanceUnitManager() {
		String url=ConstantUtils.getAttendanceUnitManager+"/"+project_group_id+"/"+unit_id;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		final Dialog dialog=Util.createProgressDialog(context, "正在请求");
		 dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET,url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				Log.i("getAttendance", responseInfo.result.toString());
				JSONObject json = null;
				try {
					json = new JSONObject(responseInfo.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if(str.equals("200")){
						GetAttendanceUnitManager getAttendanceUnitManager = JsonUtils.ToGson(msg, GetAttendanceUnitManager.class);
						manager=getAttendanceUnitManager.unit_manager.manager;
						if(getAttendanceUnitManager.unit_manager!=null&&manager!=null){
							manager=getAttendanceUnitManager.unit_manager.manager;
							if(manager !=null) {
								if (manager == null || manager.equals(user_id)) {
									iv_more.setVisibility(View.VISIBLE);
									tv_more.setVisibility(View.GONE);
								} else {
									iv_more.setVisibility(View.GONE);
									tv_more.setVisibility(View.VISIBLE);
								}
							}
							attence_on=getAttendanceUnitManager.unit_manager.attendance_on;
							Log.i("attence_on", getAttendanceUnitManager.unit_manager.attendance_on);
							personal_management_id=getAttendanceUnitManager.unit_manager.personal_management_id;
							if(getAttendanceUnitManager.unit_manager.kq_on.equals("1")){
							   if(getAttendanceUnitManager.unit_manager.kq_auth.equals("0")){
								   rl_door_control.setVisibility(View.GONE);
							   }else {
							   	 kq_auth=Integer.parseInt(getAttendanceUnitManager.unit_manager.kq_auth);
							   	 rl_door_control.setVisibility(View.VISIBLE);
							   }
							}else {
								rl_door_control.setVisibility(View.GONE);
							}
						}else {
							ToastUtils.shortgmsg(context,"该项目没有相关负责人");
							rl_check_on_work.setClickable(false);
						}

					}else {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
			}
		});


	}

	/**
	 * Loads the record with a GET to getPersonalManagement/{project_group_id}/{unit_id}, sending
	 * the stored token as the Authorization header. loadStart, loadSuccess and loadNonet from
	 * BaseActivity drive the page's loading state. A network failure, a non-"200" errcode or a
	 * JSON parse error each end in loadNonet, from which onReloadClick retries.
	 */
	private void getPersonalManagement() {
		loadStart();
		// This local token shadows the field of the same name. Both are read from the same "token"
		// key.
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getPersonalManagement+"/" +project_group_id+"/"+unit_id;
		Log.e("TAG", "project_group_id"+project_group_id+"unit_id"+unit_id);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadNonet();
						Log.e("manager", msg.toString()+"--"+error.toString());
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadSuccess();
						JSONObject json = null;
						try {
							json = new JSONObject(responseInfo.result);
							String str = json.getString("errcode");
							// "msg" holds JSON text that is parsed again as an object. Its "pm"
							// object carries manager, unit_manager_id, unit_manager_name,
							// attendance_on and personal_management_id.
							String msg = json.getString("msg");
							Log.e("manager", responseInfo.result.toString());
							if (str.equals("200")) {
								JSONObject jsona = new JSONObject(msg);
								JSONObject jsonb = jsona.getJSONObject("pm");
								//负责人id为null
								if (jsonb.getString("manager").equals("null")) {
									ToastUtils.shortgmsg(context,"该项目没有相关负责人");
									rl_check_on_work.setClickable(false);
								} else {
									unit_manager_id = String.valueOf(jsonb.getString("unit_manager_id"));
									unit_manager_name = String.valueOf(jsonb.getString("unit_manager_name"));
									// manager is read with getInt and turned into text. For
									// example, 42 becomes "42", which is then compared with
									// user_id as a string. A non-numeric manager value throws
									// JSONException and ends in loadNonet.
									manager = String.valueOf(jsonb.getInt("manager"));
									// When manager equals the stored user_id, iv_more is shown,
									// which opens the action popup. Anyone else gets tv_more,
									// which goes straight to department management.
									if (manager == null || manager.equals(user_id)) {
										iv_more.setVisibility(View.VISIBLE);
										tv_more.setVisibility(View.GONE);
									} else {
										iv_more.setVisibility(View.GONE);
										tv_more.setVisibility(View.VISIBLE);
									}
									// attendance_on is stored as text. The value "0" later makes
									// the attendance entry show the settings dialog instead of
									// opening the attendance screen.
									attence_on = String.valueOf(jsonb.getInt("attendance_on"));
									personal_management_id = String.valueOf(jsonb.getInt("personal_management_id"));
									// A successful load along this path always leaves the
									// door-control entry hidden.
									rl_door_control.setVisibility(View.GONE);
								}
							} else
								loadNonet();
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}

	/**
	 * Retry from the no-network state requests the record again with the same ids.
	 */
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getPersonalManagement();

	}

	/**
	 * project_group_id comes only from the launching intent. The other values come from SpUtils:
	 * user_id and level default to "", while token, unit_id and unit_type default to null.
	 */
	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
		user_id = SpUtils.getInstance(context).getString("user_id", "");
		token=SpUtils.getInstance(context).get("token",null);
		unit_id=SpUtils.getInstance(context).get("unit_id",null);
		unit_type=SpUtils.getInstance(context).get("unit_type",null);
		level=SpUtils.getInstance(this).getString("level","");
	}

	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		iv_more = (RelativeLayout) findViewById(R.id.iv_more);
		tv_more=(RelativeLayout)findViewById(R.id.tv_more);
		rl_check_on_work = (RelativeLayout) findViewById(R.id.rl_check_on_work);
		rl_door_control = (RelativeLayout) findViewById(R.id.rl_door_control);
	}

	/**
	 * All five entries share this activity's onClick, which dispatches by view id.
	 */
	private void bindListeners() {
		rl_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		rl_check_on_work.setOnClickListener(this);
		rl_door_control.setOnClickListener(this);
		tv_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			// Opens department management with the current ids. Its result returns through
			// onActivityResult, which reloads the record.
			case R.id.tv_more:
				Intent personnel_management = new Intent(PersonnelManageActivity.this, DepartmentManageActivity.class);
				personnel_management.putExtra("project_group_id", project_group_id);
				personnel_management.putExtra("manager", manager);
				personnel_management.putExtra("personal_management_id", personal_management_id);
				personnel_management.putExtra("unit_manager_id", unit_manager_id);
				startActivityForResult(personnel_management, 10001);
				break;
			case R.id.iv_more:
				showChoosePW();
				break;
			// attence_on "0" means attendance is off, so a dialog appears whose confirm button
			// opens the attendance settings screen. Any other value, including null before the
			// first load, opens the attendance screen directly.
			case R.id.rl_check_on_work:
				if (attence_on != null && attence_on.equals("0")) {
					Util.showDialog(context, "考勤系统已关闭，请设置！", "去设置", "取消", new DialogButtonOnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, NewCheckOnWorkSettingActivity.class);
							intent.putExtra("project_group_id", project_group_id);
							intent.putExtra("manager", manager);
							intent.putExtra("attence_on", attence_on);
							intent.putExtra("personal_management_id", personal_management_id);
							startActivityForResult(intent, 10001);
						}
					}, null);
				} else {
					Intent intent = new Intent(this, NewCheckOnWorkActivity.class);
					intent.putExtra("project_group_id", project_group_id);
					intent.putExtra("manager", manager);
					intent.putExtra("attence_on", attence_on);
					intent.putExtra("personal_management_id", personal_management_id);
					intent.putExtra("unit_manager_id", unit_manager_id);
					startActivityForResult(intent, 10001);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the popup items as three lists (label, icon and click listener), each added to in
	 * step so the nth entries describe the same item. The lists are then handed to BasePopWindow.
	 */
	private void showChoosePW() {
		List<String> list = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
		Log.e("TAG", "unit_manager_id"+unit_manager_id+"manager"+manager+"personal_management_id"+personal_management_id);
		//单位负责人
		if (unit_manager_id!=null&&user_id.equals(unit_manager_id)) {
			list.add("部门管理");
			iconList.add(R.drawable.change_people);
			listenerList.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent personnel_management = new Intent(PersonnelManageActivity.this, DepartmentManageActivity.class);
					personnel_management.putExtra("project_group_id", project_group_id);
					personnel_management.putExtra("manager", manager);
					personnel_management.putExtra("personal_management_id", personal_management_id);
					personnel_management.putExtra("unit_manager_id", unit_manager_id);
					startActivityForResult(personnel_management, 10001);
				}
			});
		}
		//项目负责人
		if (manager!=null&&user_id.equals(manager)) {
			// The check is by label text, so the item is added at most once for a user who is both
			// unit and project manager.
			if (!list.contains("部门管理")) {
				list.add("部门管理");
				iconList.add(R.drawable.change_people);
				listenerList.add(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent personnel_management = new Intent(PersonnelManageActivity.this, DepartmentManageActivity.class);
						personnel_management.putExtra("project_group_id", project_group_id);
						personnel_management.putExtra("manager", manager);
						personnel_management.putExtra("personal_management_id", personal_management_id);
						personnel_management.putExtra("unit_manager_id", unit_manager_id);
						startActivityForResult(personnel_management, 10001);
					}
				});
			}
			list.add("考勤设置");
			iconList.add(R.drawable.change_people);
			listenerList.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonnelManageActivity.this, NewCheckOnWorkSettingActivity.class);
					intent.putExtra("project_group_id", project_group_id);
					intent.putExtra("manager", manager);
					intent.putExtra("personal_management_id", personal_management_id);
					intent.putExtra("attence_on", attence_on);
					startActivityForResult(intent, 10001);
				}
			});
			list.add("权限移交");
			iconList.add(R.drawable.change_people);
			listenerList.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChangeLimitActivity.class);
					intent.putExtra("manager", manager);
					intent.putExtra("project_group_id", project_group_id);
					// Like the other child screens, this one ends in a reload through
					// onActivityResult. A transfer can therefore change manager and swap iv_more
					// for tv_more.
					startActivityForResult(intent,YI_JIAO_SUPER_MANAGER);
				}
			});
		}

		BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
		pw.setTextColor(getResources().getColor(R.color.white));
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw_small));
		// The popup is anchored to iv_more, the entry whose click opened it.
		pw.showPopupWindow(iv_more);


	}

	/**
	 * Reloads on any return, whatever the request or result code (including a cancelled screen),
	 * so the shared fields and entry visibility reflect changes made in the child screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getPersonalManagement();
	}
}
