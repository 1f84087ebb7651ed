/*
 * Shows one attendance department: its name, its manager and a grid of members. It also offers
 * actions to view attendance, rename, set the manager, add or remove members, and dissolve the
 * department. Which actions appear and which proceed depends on comparing the signed-in user id
 * with unit_manager_id from the intent and with manager_id and insert_user from the server.
 * getData loads details into the shared data list and rebuilds DepartmentListAdapter. Every child
 * screen starts with request code 10001, after which onActivityResult clears the list and reloads,
 * while deleteDepartment sends a DELETE and closes the screen on success.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.NewDepartmentInfo;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.personnel.MyGridView;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目组考勤部门详情
 */
public class NewDepartmentListActivity extends BaseActivity {
    private ImageView iv_back;
    private Button btn_delete_group;
    private MyGridView gview;
    private TextView tv_department_manager;
    private TextView tv_department_name;
    private TextView tv_title_personnel;
    private RelativeLayout rl_change_name, rl_set_manager;
    String user_id;
    String manager;
    private DepartmentListAdapter departmentListAdapter;
    private BitmapUtils bitmapUtils;
    /**
     * Member list shown by the grid and passed to child screens; getData appends to it, so each
     * reload must clear it first.
     */
    private List<NewDepartmentInfo.DepartmentResult.UserBean> data = new ArrayList<>();
    private String project_group_id, department_id;
    private String unit_manager_id;
    String personal_management_id;
    /**
     * Null until the first successful load; the set-manager click checks for this before using it.
     */
    private NewDepartmentInfo.DepartmentResult department;
    private NewDepartmentInfo departmentListInfo;
    private TextView tv_look_work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_department_list, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();// 接收传递过来的参数
        bindViews();
        // getData only sends the request. initData and bindListeners run before the response
        // arrives, so the response handler can later replace the visibility that initData sets.
        getData();
        initData();
        bindListeners();
    }

    private void initData() {
        // Anyone other than the unit manager starts without rename, set-manager and dissolve. The
        // unit_manager_id extra must be present, because it is dereferenced here.
        if (!unit_manager_id.equals(user_id)) {
            rl_set_manager.setVisibility(View.GONE);
            rl_change_name.setVisibility(View.GONE);
            btn_delete_group.setVisibility(View.GONE);
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        department_id = intent.getStringExtra("department_id");
        manager = intent.getStringExtra("manager");
        personal_management_id = intent.getStringExtra("personal_management_id");
        // The signed-in user id comes from preferences and is an empty string if none is stored.
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        unit_manager_id = intent.getStringExtra("unit_manager_id");
    }

    private void bindViews() {
        rl_change_name = (RelativeLayout) findViewById(R.id.rl_change_name);
        rl_set_manager = (RelativeLayout) findViewById(R.id.rl_set_manager);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title_personnel = (TextView) findViewById(R.id.tv_title_personnel);
        tv_department_manager = (TextView) findViewById(R.id.tv_department_manager);
        tv_department_name = (TextView) findViewById(R.id.tv_department_name);
        gview = (MyGridView) findViewById(R.id.gview);
        btn_delete_group = (Button) findViewById(R.id.btn_delete_group);
        tv_look_work = (TextView) findViewById(R.id.tv_look_work);

    }

    private void bindListeners() {
        rl_change_name.setOnClickListener(this);
        rl_set_manager.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_delete_group.setOnClickListener(this);
        tv_look_work.setOnClickListener(this);
    }

    /**
     * Handles clicks from the five views registered in bindListeners, choosing the action by view
     * id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                intent = new Intent();
                // Back returns result code 10002 with an empty intent to whoever started this
                // screen.
                setResult(10002, intent);
                NewDepartmentListActivity.this.finish();
                break;
            case R.id.tv_look_work:
                Intent intent_look_work = new Intent(context, NewCheckOnWorkQueryActivity.class);
                intent_look_work.putExtra("department_id", department_id);
                startActivity(intent_look_work);
                break;
            case R.id.rl_set_manager:
                // Only the department manager may continue. Before the first load completes,
                // department is null, which also produces the no-permission toast.
                if (department != null && user_id.equals(department.manager_id)) {
                    Intent set_manager = new Intent(this, NewAddDepartmentActivity.class);
                    set_manager.putExtra("department_id", department_id);
                    set_manager.putExtra("project_group_id", project_group_id);
                    set_manager.putExtra("from", "manager");
                    // data is an ArrayList, so the cast to Serializable holds and the member list
                    // travels in the extra.
                    set_manager.putExtra("listobj", (Serializable) data);
                    startActivityForResult(set_manager, 10001);
                } else {
                    ToastUtils.shortgmsg(context, "没有权限");
                }
                break;
            case R.id.rl_change_name:
                // Rename and dissolve check only the unit manager id from the intent, not the
                // server's insert_user. A row that the response made visible can therefore still
                // answer with the no-permission toast.
                if (unit_manager_id.equals(user_id)) {
                    Intent change_department = new Intent(this, NewChangeDepartmentActivity.class);
                    change_department.putExtra("department_id", department_id);
                    startActivityForResult(change_department, 10001);
                } else {
                    ToastUtils.shortgmsg(context, "没有权限");
                }
                break;
            case R.id.btn_delete_group:
                if (unit_manager_id.equals(user_id)) {
                    // Dissolving happens only after the confirm button; no listener is passed for
                    // the cancel button.
                    Util.showDialog(context, "确定要解散部门么？", "确定", "取消", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDepartment();
                        }
                    }, null);
                } else {
                    ToastUtils.shortgmsg(context, "没有权限");
                }
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.data.clear();
        getData();// 接收完数据后重新获取数据
    }

    private void deleteDepartment() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.deleteAttThirdDepartment;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_id", department_id);
        // Sends department_id in the query string of a DELETE; on errcode "200" it shows a toast
        // and finishes without setting a result.
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // The msg value is discarded, but the key must still exist: a missing key
                    // throws and takes the error path.
                    json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "解散部门成功");
                        finish();
                    } else {
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    // 获取需要加载的数据
    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getAttThirdDepartmentDetails;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_id", department_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.i("msg", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        departmentListInfo = JsonUtils.ToGson(msg, NewDepartmentInfo.class);
                        department = departmentListInfo.result;
                        tv_department_name.setText(department.department_name);
                        tv_department_manager.setText(department.name);
                        // The title shows the name and head count; a department of 4 users reads
                        // department_name + "(4人)".
                        tv_title_personnel.setText(department.department_name + "(" + department.users.size() + "人)");
                        List<NewDepartmentInfo.DepartmentResult.UserBean> personnelsEntityList = department.users;
                        if (personnelsEntityList != null && personnelsEntityList.size() > 0) {
                            loadSuccess();

                            // The set-manager row shows for the manager. It also shows for the
                            // creator (insert_user) when the creator is not the manager.
                            if (String.valueOf(department.manager_id).equals(user_id)) {
                                rl_set_manager.setVisibility(View.VISIBLE);

                            } else {
                                rl_set_manager.setVisibility(View.GONE);
                                if (String.valueOf(department.insert_user).equals(user_id)) {
                                    rl_set_manager.setVisibility(View.VISIBLE);
                                }
                            }
                            // Only the creator sees the attendance link, rename and dissolve. For
                            // others the link is INVISIBLE, which keeps its layout space, while
                            // rename and dissolve are GONE.
                            if (String.valueOf(department.insert_user).equals(user_id)) {
                                tv_look_work.setVisibility(View.VISIBLE);
                                rl_change_name.setVisibility(View.VISIBLE);
                                btn_delete_group.setVisibility(View.VISIBLE);
                            } else {
                                tv_look_work.setVisibility(View.INVISIBLE);
                                rl_change_name.setVisibility(View.GONE);
                                btn_delete_group.setVisibility(View.GONE);
                            }

                            // Appends rather than replaces, relying on the callers having cleared
                            // data.
                            data.addAll(personnelsEntityList);
                            // A new adapter is made on each load. It reads department and data
                            // from the activity, so it is created only after both are set.
                            departmentListAdapter = new DepartmentListAdapter();
                            gview.setAdapter(departmentListAdapter);
                        } else {
                            //  无数据
                            loadNoData();
                        }
                    } else {
                        //  加载失败
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Cleared first because getData appends.
        data.clear();
        getData();
    }

    /**
     * Grid over the member list plus two trailing action cells. It reads data, department and
     * user_id directly from the enclosing activity.
     */
    class DepartmentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Member count plus two. With 3 members there are 5 cells: positions 0 to 2 for
            // members, 3 for delete and 4 for add.
            return data == null ? 1 : data.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * setBackground needs API level 16 (Jelly Bean), which this annotation declares to lint.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse the ViewHolder from their tag. Because a cell can move between
            // member and action roles, each branch sets the click listener it needs.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_department_list, null);
                holder.user_pic = (ImageView) convertView.findViewById(R.id.user_pic);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 最后一格为添加成员，倒数第二格为删除成员
            if (position == data.size() + 1) {
                // The add icon shows for the manager or the creator, but its click proceeds only
                // for the manager; the creator gets the no-permission toast.
                if (String.valueOf(department.manager_id).equals(user_id) || String.valueOf(department.insert_user).equals(user_id)) {
                    holder.user_pic.setVisibility(View.VISIBLE);

                } else {
                    holder.user_pic.setVisibility(View.GONE);
                }
                // The icon is set as the background of the same ImageView used for member photos.
                holder.user_pic.setBackground(getResources().getDrawable(R.drawable.addgroupfriend));

                holder.user_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (String.valueOf(department.manager_id).equals(user_id)) {
                            Intent set_manager = new Intent(NewDepartmentListActivity.this, NewCheckDepartmentActivity.class);
                            set_manager.putExtra("department_id", department_id);
                            set_manager.putExtra("project_group_id", project_group_id);
                            // The from extra tells NewCheckDepartmentActivity whether to add or
                            // delete, and the current list goes along as listobj.
                            set_manager.putExtra("from", "add");
                            set_manager.putExtra("listobj", (Serializable) data);
                            startActivityForResult(set_manager, 10001);
                        } else {
                            ToastUtils.shortgmsg(context, "没有权限");
                        }

                    }

                });
            } else if (position == data.size()) {
                // The delete cell follows the same visibility and permission rules as the add
                // cell.
                if (String.valueOf(department.manager_id).equals(user_id) || String.valueOf(department.insert_user).equals(user_id)) {
                    holder.user_pic.setVisibility(View.VISIBLE);
                } else {
                    holder.user_pic.setVisibility(View.GONE);
                }
                holder.user_pic.setBackground(getResources()
                        .getDrawable(R.drawable.delete));

                holder.user_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (String.valueOf(department.manager_id).equals(user_id)) {
                            Intent set_manager = new Intent(NewDepartmentListActivity.this, NewCheckDepartmentActivity.class);
                            set_manager.putExtra("department_id", department_id);
                            // Only the delete path also passes the manager id, read from the last
                            // loaded result.
                            set_manager.putExtra("manager_id", departmentListInfo.result.manager_id);
                            set_manager.putExtra("project_group_id", project_group_id);
                            set_manager.putExtra("from", "delete");
                            set_manager.putExtra("listobj", (Serializable) data);
                            startActivityForResult(set_manager, 10001);
                        } else {
                            ToastUtils.shortgmsg(context, "没有权限");
                        }

                    }

                });

            } else {
                // Each member cell creates a fresh BitmapUtils with a fallback image for failed
                // loads, then loads the member's photo into the cell.
                bitmapUtils = new BitmapUtils(getApplicationContext());
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
                bitmapUtils.display(holder.user_pic, data.get(position).user_pic);
                holder.name.setText(data.get(position).name);
                // An empty listener replaces any add or delete listener left on a recycled cell,
                // so tapping a member does nothing.
                holder.user_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

            }

            return convertView;
        }

    }

    /**
     * Holds a grid cell's photo and name views, stored in the cell's tag for reuse.
     */
    static class ViewHolder {
        public ImageView user_pic;
        public TextView name;
    }

}
