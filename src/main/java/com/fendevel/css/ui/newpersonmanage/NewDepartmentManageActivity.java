/*
 * Lists the departments returned by the server and lets permitted users open a popup menu to
 * create a department or hand over manager rights. onCreate binds views and listeners, reads
 * intent extras and stored preferences, then requests the list. The request callback replaces or
 * clears the departments list that the adapter reads. Row taps and menu entries start child
 * screens with request code 10001. onActivityResult then either closes this screen with result 1,
 * or reloads the list and works out the menu button's visibility again.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.NewAttendaceUnitDepartment;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;
import com.fendevel.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDepartmentManageActivity extends BaseActivity {
	private RelativeLayout rl_back;
	private RelativeLayout rl_change_name;
	private RelativeLayout iv_more;
	private XListView xlv_department;
	private DepartmentAdapter departmentAdapter;
	/**
	 * manager, personal_management_id and unit_manager_id come from the starting intent and are
	 * forwarded unchanged to the child screens; unit_manager_id can be replaced in
	 * onActivityResult.
	 */
	String manager;
	String personal_management_id;
	private String unit_manager_id;
	String user_id;
	private View viewTop;
	private String unit_id;
	private String token;
	private String level;
	private String unit_type;
	/**
	 * The adapter reads this field directly, so getData either swaps in the server's list
	 * reference or clears it, and then notifies the adapter.
	 */
	private List<NewAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewLoad(R.layout.activity_department_main, R.id.ll_top,
				R.id.xlv_department);
		// The status bar is made transparent only on API 21 and up, and the top spacer view is
		// shown only then to fill the area under it.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		viewTop = findViewById(R.id.view_top);
		if (Build.VERSION.SDK_INT >= 21)
			viewTop.setVisibility(View.VISIBLE);
		else
			viewTop.setVisibility(View.GONE);

		// Order matters: fetchIntent sets iv_more's visibility, so bindViews must run first, and
		// getData needs the token that fetchIntent reads.
		bindViews();
		bindListeners();
		fetchIntent();
		getData();
	}
	private void fetchIntent() {
		Intent intent =getIntent() ;
		manager = intent.getStringExtra("manager");
		personal_management_id = intent.getStringExtra("personal_management_id");
		unit_manager_id =intent.getStringExtra("unit_manager_id");
		// user_id defaults to an empty string, so comparing it with unit_manager_id below needs no
		// null check.
		user_id = SpUtils.getInstance(context).getString("user_id", "");
		unit_id =SpUtils.getInstance(context).get("unit_id", null);
		token = SpUtils.getInstance(context).get("token", null);
		level = SpUtils.getInstance(context).get("level", null);
		unit_type = SpUtils.getInstance(context).get("unit_type", null);
		Log.e("TAG", ""+unit_type);
		// The "more" menu is shown to the unit manager, or to users whose unit type and level allow it when no manager is set
		if(unit_manager_id!=null&&unit_manager_id.equals(user_id)){
			iv_more.setVisibility(View.VISIBLE);
		}else if(unit_manager_id!=null&&!unit_manager_id.equals("null")) {
			iv_more.setVisibility(View.INVISIBLE);
		}else if((unit_type.equals("19") && level.equals("2") || !unit_type.equals("19") && level.equals("1")||(!unit_type.equals("18") && level.equals("1") ))){
			iv_more.setVisibility(View.VISIBLE);			
		}else{
			iv_more.setVisibility(View.INVISIBLE);
		}
	}

	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_change_name = (RelativeLayout) findViewById(R.id.rl_change_name);
		iv_more = (RelativeLayout) findViewById(R.id.iv_more);
		xlv_department = (XListView) findViewById(R.id.xlv_department);
		// Pull-to-refresh and load-more are both off because the whole list comes back from one
		// request.
		xlv_department.setPullLoadEnable(false);
		xlv_department.setPullRefreshEnable(false);
		departmentAdapter = new DepartmentAdapter();
		xlv_department.setAdapter(departmentAdapter);
	}

	private void bindListeners() {
		rl_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_more:
			showChoosePW();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends a GET with the stored token as the Authorization header; the progress dialog is
	 * dismissed in both the failure and success callbacks.
	 */
	private void getData(){
		String url=ConstantUtils.getAttThirdDepartmentLists;
		RequestParams params=new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils=new HttpUtils();
		final Dialog dialog=Util.createProgressDialog(context, "正在请求");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("msg",arg0.result.toString());
				dialog.dismiss();
				try {
					// The body holds an errcode and a msg. When errcode is "200", msg is itself
					// JSON that is parsed into the department list; otherwise msg is shown as the
					// error text.
					JSONObject json=new JSONObject(arg0.result);
					String str=json.getString("errcode");
						String msg=json.getString("msg");
					if(str.equals("200")){
						NewAttendaceUnitDepartment getAttendaceUnitDepartment = JsonUtils.ToGson(msg,
								NewAttendaceUnitDepartment.class);
						if (getAttendaceUnitDepartment.departmentLists != null && getAttendaceUnitDepartment.departmentLists.size() > 0) {
							// The reference is assigned, not copied, so the adapter sees the new
							// rows once notified.
							departments = getAttendaceUnitDepartment.departmentLists;
							departmentAdapter.notifyDataSetChanged();
						}else {
							// A null or empty list clears the rows and shows a toast saying there
							// are no related departments.
							departments.clear();
							departmentAdapter.notifyDataSetChanged();
							ToastUtils.shortgmsg(context, "没有相关部门");
						}
					}else {
						dialog.dismiss();
						departments.clear();
						departmentAdapter.notifyDataSetChanged();
						ToastUtils.shortgmsg(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}
			}
		});
	}
	class DepartmentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return departments.size();
		}

		@Override
		public Object getItem(int arg0) {
			return departments.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Item ids are not used by this screen, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_department_manage, null);
			holder.department_tv_1 = (TextView) convertView
					.findViewById(R.id.department_tv_1);
			holder.department_tv_2 = (TextView) convertView
					.findViewById(R.id.department_tv_2);
			holder.department_tv_3 = (TextView) convertView
					.findViewById(R.id.department_tv_3);

			holder.rl_to_list = (RelativeLayout) convertView
					.findViewById(R.id.rl_to_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			holder.department_tv_1.setText(departments.get(position).department_name);
			holder.department_tv_2.setText(departments.get(position).manager_name);
			holder.department_tv_3.setText(departments.get(position).personnel_number+"人");
			// The listener is set again on every bind so that it captures the position of the row
			// now shown, not the one the recycled view first held.
			holder.rl_to_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passes the row's department details and the three values from the starting
					// intent to the member list screen; its result comes back through
					// onActivityResult with code 10001.
					Intent to_list=new Intent(NewDepartmentManageActivity.this,NewDepartmentListActivity.class);
					to_list.putExtra("department_name", departments.get(position).department_name);
					to_list.putExtra("personnel_number", departments.get(position).personnel_number+"");
					to_list.putExtra("department_id", departments.get(position).department_id+"");
					to_list.putExtra("manager_name", departments.get(position).manager_name+"");
					to_list.putExtra("department_id", departments.get(position).department_id+"");
					to_list.putExtra("manager",manager);
					to_list.putExtra("personal_management_id",personal_management_id);
					to_list.putExtra("unit_manager_id",unit_manager_id);

					startActivityForResult(to_list,10001);
				}
			});
		return convertView;
		}
	}
		static class ViewHolder {
			public TextView department_tv_1;
			public TextView department_tv_2;
			public TextView department_tv_3;
			public RelativeLayout rl_to_list;
	}
	/**
	 * Reruns the department request when the base class's reload action fires.
	 */
	public void onReloadClick() {
		super.onReloadClick();
		getData();
		}
	/**
	 * Builds parallel lists of labels, icons and click listeners that must line up index by index.
	 * The unit manager gets two entries, create department and transfer rights; a user with no
	 * manager set but an allowed unit type and level gets only create department. Anyone else gets
	 * empty lists.
	 */
	private void showChoosePW() {
		// These locals re-read level and unit_type from storage and shadow the fields of the same
		// names.
		String level = SpUtils.getInstance(context).get("level", null);
		String unit_type = SpUtils.getInstance(context).get("unit_type", null);
		List<String> list = new ArrayList<String>();
		
		List<Integer> iconList = new ArrayList<Integer>();
		List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
		if(unit_manager_id!=null&&unit_manager_id.equals(user_id)){				
			list.add("新建部门");
			list.add("移交权限");
			iconList.add(R.drawable.add_change_task);
			iconList.add(R.drawable.change_people);
			listenerList.add(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent personnel_management =  new Intent(NewDepartmentManageActivity.this,
							ThirdNewDepartmentActivity.class);
					personnel_management.putExtra("manager",manager);
					personnel_management.putExtra("personal_management_id",personal_management_id);
					startActivityForResult(personnel_management, 10001);
				}
			});
			listenerList.add(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent change_limit = new Intent(context,
							NewSuperManagerActivity.class);
					change_limit.putExtra("manager",manager);
					startActivityForResult(change_limit, 10001);
				}
			});
		}else if((unit_manager_id==null||unit_manager_id.equals("null"))&&((unit_type.equals("19") && level.equals("2") || !unit_type.equals("19") && level.equals("1")||(!unit_type.equals("18") && level.equals("1") )))){
			list.add("新建部门");
			iconList.add(R.drawable.add_change_task);
			listenerList.add(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent personnel_management =  new Intent(NewDepartmentManageActivity.this,
						ThirdNewDepartmentActivity.class);
					personnel_management.putExtra("manager",manager);
					personnel_management.putExtra("personal_management_id",personal_management_id);
					startActivityForResult(personnel_management, 10001);
				}
			});

		}
		BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
		pw.setTextColor(getResources().getColor(R.color.white));
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw_small));
		pw.showPopupWindow(iv_more);
	}
	/**
	 * A child result of 10001, or a result of 1 while unit_manager_id is null or empty, sends
	 * result 1 up and closes this screen. Any other result reloads the list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent da) {
		super.onActivityResult(requestCode, resultCode, da);
		if(resultCode == 10001 && requestCode == 10001){
			setResult(1,getIntent());
			finish();
		} else if(resultCode == 1 && requestCode == 10001 && TextUtils.isEmpty(unit_manager_id)) {
				setResult(1,getIntent());
				finish();
		}else {
			getData();
			// The child returns the new manager id under "manager", and the "more" button
			// visibility is worked out again from it.
			if (resultCode == RESULT_OK && requestCode == 10001) {
				unit_manager_id = da.getStringExtra("manager");
				if (unit_manager_id != null && unit_manager_id.equals(user_id)) {
					iv_more.setVisibility(View.VISIBLE);
				} else if (unit_manager_id == null && ((unit_type.equals("19") && level.equals("2") || !unit_type.equals("19") && level.equals("1") || (!unit_type.equals("18") && level.equals("1")))))
					iv_more.setVisibility(View.VISIBLE);
				else {
					iv_more.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	
}
