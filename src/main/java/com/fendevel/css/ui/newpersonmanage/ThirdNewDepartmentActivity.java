/*
 * Collects a department name and a manager, then creates the department with one POST. Tapping the
 * manager row opens NewAddDepartmentActivity with from=setmanager for a result, and
 * onActivityResult stores the chosen id in manager_id and shows the name. The save button checks
 * the trimmed name and manager_id before addDepartment sends unit_id, name and manager_id. Only a
 * response with errcode 200 closes the screen.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建考勤部门：部门名称和负责人（本单位人员），负责人是部门的第一个成员。
 * 成功后 resultCode 为 1；单位还没有考勤管理员时，新建部门的人成为管理员
 */
public class ThirdNewDepartmentActivity extends BaseActivity {
    private EditText et_department_name;
    private RelativeLayout rl_set_manager;
    private TextView tv_manager_name;
    private Button bt_save;
    /**
     * Null until the picker returns someone; saving is refused while it is null, and a later pick
     * overwrites it.
     */
    private String manager_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.activity_third_new_department);
        setBaseTitle("新建部门");
        et_department_name = (EditText) findViewById(R.id.et_department_name);
        rl_set_manager = (RelativeLayout) findViewById(R.id.rl_set_manager);
        tv_manager_name = (TextView) findViewById(R.id.tv_manager_name);
        bt_save = (Button) findViewById(R.id.bt_save);
        // Both views route to this activity's onClick below.
        rl_set_manager.setOnClickListener(this);
        bt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_set_manager:
                Intent intent = new Intent(this, NewAddDepartmentActivity.class);
                intent.putExtra("from", "setmanager");
                startActivityForResult(intent, 10001);
                break;
            case R.id.bt_save:
                // Trimmed, so a name made only of spaces counts as empty.
                String name = et_department_name.getText().toString().trim();
                // The name is checked before the manager, so only the first missing item is
                // reported.
                if (name.isEmpty()) {
                    ToastUtils.shortgmsg(context, "请填写部门名称");
                } else if (manager_id == null) {
                    ToastUtils.shortgmsg(context, "请选择部门负责人");
                } else {
                    addDepartment(name);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the picker, or any other request and result pair, leaves the current
        // choice unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // 选人页返回 10001，带 id 和 name
        if (requestCode == 10001 && resultCode == 10001) {
            manager_id = data.getStringExtra("id");
            tv_manager_name.setText(data.getStringExtra("name"));
        }
    }

    private void addDepartment(String name) {
        // Token and unit_id come from stored preferences; the token goes in the Authorization
        // header.
        String token = SpUtils.getInstance(context).get("token", null);
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("unit_id", unit_id);
        hasMap.put("name", name);
        hasMap.put("manager_id", manager_id);
        try {
            // The body is a JSON object with unit_id, name and manager_id, encoded as UTF-8.
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Shown before sending and dismissed on every outcome: network failure, any server
        // response or an unreadable body.
        final Dialog dialog = Util.createProgressDialog(context, "正在创建");
        dialog.show();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ConstantUtils.addAttThirdDepartment, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, "网络连接失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Dismissed before parsing, so it closes whatever the response holds.
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // A body without errcode makes getString throw JSONException, which
                            // ends in the 新建部门失败 toast.
                            if (json.getString("errcode").equals("200")) {
                                ToastUtils.shortgmsg(context, "新建部门成功");
                                // The empty Intent only carries the result; code 1 is what marks
                                // success.
                                setResult(1, new Intent());
                                finish();
                            } else {
                                // Any other code shows the server's own msg and keeps the screen
                                // open for another try.
                                ToastUtils.shortgmsg(context, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.shortgmsg(context, "新建部门失败");
                        }
                    }
                });
    }
}
