/*
 * Shows the departments of one project group, fetched from the server, and a "more" button whose
 * visibility and menu entries depend on the user's role. onCreate binds the views and click
 * handlers, reads the intent extras and stored preferences into fields, then calls getData.
 * getData sends a GET with the token header and project_group_id, and the parsed result replaces
 * the departments list that the inner adapter reads. Menu entries and row taps start other screens
 * with request code 10001. Every return refetches the list, and an OK result with that code also
 * reloads unit_manager_id and recomputes the button's visibility.
 */
package com.fendevel.css.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.fendevel.css.bean.GetAttendaceUnitDepartment;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;
import com.fendevel.css.view.XListView;
import com.fendevel.css.ui.newpersonmanage.NewDepartmentListActivity;
import com.fendevel.css.ui.newpersonmanage.ThirdNewDepartmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentManageActivity extends BaseActivity {
    private RelativeLayout rl_back,iv_more;
    private RelativeLayout rl_change_name;
    private XListView xlv_department;
    private String project_group_id;
    private String token;
    String manager;
    String personal_management_id;
    private String unit_id;
    String user_id;
    /**
     * Holds one of three states: an id equal to user_id (the creator), some other id, or a real
     * null or the literal string "null" (no manager), which falls through to the unit_type/level
     * role rules.
     */
    private String unit_manager_id;
    private String unit_type;
    private String level;
    /**
     * Replaced by reassignment on a successful fetch rather than filled in place. This works
     * because the adapter reads the field on each call, not a copy.
     */
    private List<GetAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<>();
    private DepartmentAdapter departmentAdapter;
    private View viewTop;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_department_main, R.id.ll_top, R.id.xlv_department);
        // The top spacer view is shown only on the same API levels where the status bar was made
        // transparent just above.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Order matters: fetchIntent sets iv_more's visibility, so views must be bound first, and
        // getData needs the token and project_group_id that fetchIntent loads.
        bindViews();
        bindListeners();
        fetchIntent();
        getData();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        manager = intent.getStringExtra("manager");
        personal_management_id = intent.getStringExtra("personal_management_id");
        unit_manager_id = intent.getStringExtra("unit_manager_id");
        // user_id falls back to an empty string, while unit_id, token, level and unit_type fall
        // back to null.
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        unit_id=SpUtils.getInstance(context).get("unit_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        level = SpUtils.getInstance(context).get("level", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);
        //            用项目的创建者身份进入该界面时
        if ((unit_manager_id != null) && (unit_manager_id.equals(user_id))) {
            iv_more.setVisibility(View.VISIBLE);
//            用不是项目的创建者身份进入该界面时
        } else if (unit_manager_id != null && !unit_manager_id.equals("null")) {
            iv_more.setVisibility(View.INVISIBLE);
        }else if (((unit_type.equals("4") && level.equals("2")) ||(unit_type.equals("2") && level.equals("1")) ||(unit_type.equals("4") && level.equals("1")))||(unit_type.equals("21") &&
                level.equals("1")) ) {
            iv_more.setVisibility(View.VISIBLE);}
        else {
            iv_more.setVisibility(View.INVISIBLE);
        }
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_change_name =(RelativeLayout) findViewById(R.id.rl_change_name);
        iv_more = (RelativeLayout) findViewById(R.id.iv_more);
        xlv_department = (XListView) findViewById(R.id.xlv_department);
        // Pull-to-refresh and load-more are off, so the list changes only through getData calls.
        xlv_department.setPullLoadEnable(false);
        xlv_department.setPullRefreshEnable(false);
        departmentAdapter = new DepartmentAdapter();
        xlv_department.setAdapter(departmentAdapter);
    }

    private void bindListeners() {
        rl_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_more:
                // For unit_type "17", "18" or "19", tapping the button does nothing; every other
                // type opens the popup menu.
                if("18".equals(unit_type)||"19".equals(unit_type)||"17".equals(unit_type)){

                }else {
                    showChoosePW();
                }

                break;
        }
    }

    private void getData() {
        String url = ConstantUtils.getAttendaceUnitDepartments;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        HttpUtils httpUtils = new HttpUtils();
        // The progress dialog is shown before the request is sent and dismissed in both the
        // failure and success callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                // On a network failure the base activity's no-network view is used. Its reload
                // action comes back through onReloadClick, which refetches.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("msg", arg0.result.toString());
                dialog.dismiss();
                try {
                    // The response must be a JSON object with string fields errcode and msg. msg
                    // is itself JSON and is parsed into the department bean. A non-"200" errcode
                    // or a JSONException leaves the current list as it was.
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        GetAttendaceUnitDepartment getAttendaceUnitDepartment = JsonUtils.ToGson(msg, GetAttendaceUnitDepartment.class);
                        // A missing or empty departments array clears the list and shows a toast,
                        // so the screen never keeps stale rows from an earlier fetch.
                        if ((getAttendaceUnitDepartment.departments != null) && (getAttendaceUnitDepartment.departments.size() > 0)) {
                            departments = getAttendaceUnitDepartment.departments;
                            departmentAdapter.notifyDataSetChanged();
                        } else {
                            departments.clear();
                            departmentAdapter.notifyDataSetChanged();
                            ToastUtils.shortgmsg(context, "没有相关部门");
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();

    }

    /**
     * Builds three parallel lists: labels, icons and click listeners. Entry i of each belongs
     * together, so the add order must match across them. level and unit_type are read fresh from
     * preferences here, shadowing the fields.
     */
    private void showChoosePW() {
        String level = SpUtils.getInstance(context).get("level", null);
        String unit_type = SpUtils.getInstance(context).get("unit_type", null);
        List<String> list = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        List<View.OnClickListener> listenerList = new ArrayList<>();
//            用项目的创建者身份进入该界面时
        if ((unit_manager_id != null) && ( unit_manager_id.equals(user_id))) {
            list.add("新建部门");
            list.add("移交权限");
            iconList.add(R.drawable.add_change_task);
            iconList.add(R.drawable.change_people);
            listenerList.add(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    Intent personnel_management = new Intent(DepartmentManageActivity.this, ThirdNewDepartmentActivity.class);
                    personnel_management.putExtra("project_group_id",project_group_id);
                    personnel_management.putExtra("manager", manager);
                    personnel_management.putExtra("personal_management_id", personal_management_id);
                    startActivityForResult(personnel_management, 10001);
                }
            });
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent change_limit = new Intent(DepartmentManageActivity.this, ChangeLimitActivity.class);
                    change_limit.putExtra("project_group_id",project_group_id);
                    change_limit.putExtra("manager", manager);
                    change_limit.putExtra("personal_management_id", personal_management_id);
                    startActivityForResult(change_limit, 10001);
                }
            });
//            不是项目创建者进入该界面时
        }else if ((unit_manager_id == null) || (unit_manager_id.equals("null") )){
            if((unit_type.equals("4")&& level.equals("1"))||(unit_type.equals("4")&& level.equals("2"))||(!unit_type.equals("4")&& level.equals("1"))){
                list.add("新建部门");
                iconList.add(R.drawable.add_change_task);
                listenerList.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent personnel_management = new Intent(DepartmentManageActivity.this, ThirdNewDepartmentActivity.class);
                        personnel_management.putExtra("project_group_id",project_group_id);
                        personnel_management.putExtra("manager", manager);
                        personnel_management.putExtra("personal_management_id", personal_management_id);
                        startActivityForResult(personnel_management, 10001);
                    }
                });
            }

        }

            // The popup is anchored under the more button and uses white text on its own
            // background drawable.
            BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
            pw.setTextColor(getResources().getColor(R.color.white));
            pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw_small));
            pw.showPopupWindow(iv_more);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent da) {
        super.onActivityResult(requestCode, resultCode, da);
        // The list is refetched on every return, whatever the request or result code, so member
        // counts changed in a child screen show up here.
        getData();
        if (resultCode==RESULT_OK&&requestCode==10001){
            // The child screen returns the new manager id under "manager". It replaces
            // unit_manager_id, so later menus and row taps use it. The role rule below is the
            // broader one from showChoosePW, not the pair list in fetchIntent.
            unit_manager_id =  da.getStringExtra("manager");
            // As in fetchIntent, a real null or the string "null" reaches the role check here.
            if ((unit_manager_id != null) && (unit_manager_id.equals(user_id))) {
                iv_more.setVisibility(View.VISIBLE);
//            用不是项目的创建者身份进入该界面时
            } else if ((unit_manager_id == null || unit_manager_id.equals("null"))
                    && ((unit_type.equals("4") && level.equals("2"))|| (unit_type.equals("4") && level.equals("1"))|| (!unit_type.equals("4") && level.equals("1")))) {
                iv_more.setVisibility(View.VISIBLE);
            } else {
                iv_more.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Binds one row per department. It reads the activity's departments field directly, so
     * notifyDataSetChanged after a reassignment shows the new list.
     */
    class DepartmentAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {

            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles rows: a new view is inflated only when none is offered, and its child views
            // are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DepartmentManageActivity.this.context, R.layout.item_department_manage, null);
                holder.department_tv_1 = (TextView) convertView.findViewById(R.id.department_tv_1);
                holder.department_tv_2 = (TextView) convertView.findViewById(R.id.department_tv_2);
                holder.department_tv_3 = (TextView) convertView.findViewById(R.id.department_tv_3);
                holder.rl_to_list = (RelativeLayout) convertView.findViewById(R.id.rl_to_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.department_tv_1.setText(departments.get(position).department_name);
            holder.department_tv_2.setText(departments.get(position).manager_name);
            // The personnel count is shown followed by a unit suffix.
            holder.department_tv_3.setText(departments.get(position).personnel_number + "人");

            // The listener is set again on every bind so that a recycled row opens the department
            // at its current position, not the one it first showed.
            holder.rl_to_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's department fields and the current unit_manager_id to the
                    // member list screen. Returning with code 10001 refetches this list.
                    Intent to_list = new Intent(DepartmentManageActivity.this, NewDepartmentListActivity.class);
                    to_list.putExtra("project_group_id", project_group_id);
                    to_list.putExtra("department_name", departments.get(position).department_name);
                    to_list.putExtra("personnel_number", String.valueOf(departments.get(position).personnel_number));
                    to_list.putExtra("department_id", String.valueOf(departments.get(position).department_id));
                    to_list.putExtra("manager_name", String.valueOf(departments.get(position).manager_name));
                    to_list.putExtra("department_id", String.valueOf(departments.get(position).department_id));
                    to_list.putExtra("manager", manager);
                    to_list.putExtra("personal_management_id", personal_management_id);
                    to_list.putExtra("unit_manager_id",unit_manager_id);
                    startActivityForResult(to_list,10001);
                }
            });
            return convertView;
        }
    }

    /**
     * Static, so it keeps no reference to the activity. It only caches a row's child views to
     * avoid repeated findViewById calls.
     */
    static class ViewHolder {
        public TextView department_tv_1;
        public TextView department_tv_2;
        public TextView department_tv_3;
        public RelativeLayout rl_to_list;

    }

}
