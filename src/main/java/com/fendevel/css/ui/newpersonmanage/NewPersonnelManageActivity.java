/*
 * Shows the personnel-management screen, whose header buttons and attendance entry depend on a
 * manager lookup fetched from the server. onCreate binds views, reads the group id from the intent
 * and the user, token and unit values from SpUtils, then calls getPersonalManagement, which fills
 * unit_manager_id, authority and attence_on and sets which controls are visible. onClick and
 * showChoosePW read those fields to build intents for the department, attendance and handover
 * screens. Every child screen is started for a result, and onActivityResult repeats the lookup, so
 * the screen matches the server after each return.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.PersonalManageBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below start null and get their values in getPersonalManagement's success callback, so
 * a tap that comes before the lookup returns sends null extras.
 */
public class NewPersonnelManageActivity extends BaseActivity {

    @BindView(R.id.view_top)
    View viewTop;

    private RelativeLayout rl_back;
    private RelativeLayout iv_more;
    private RelativeLayout tv_more;
    private RelativeLayout rl_check_on_work;
    private String project_group_id;
    String user_id;
    String attence_on;
    int kq_on;
    int kq_auth;
    private String unit_manager_id;
    String personal_management_id;
    private String unit_manager_name;
    private String token;
    private String unit_id;
    private String unit_type;
    private String authority;

    /**
     * Request code for the handover screen. onActivityResult does not check request codes, so this
     * value only tells that request apart.
     */
    private final int YI_JIAO_SUPER_MANAGER = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_personnel_main, R.id.ll_top, R.id.tv_title_personnel);
        ButterKnife.bind(this);
        // On Lollipop and later the status bar is made transparent and viewTop is shown; on older
        // versions viewTop is removed from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        bindViews();
        bindListeners();
        fetchIntent();
        // The attendance entry starts hidden and only becomes visible once the lookup reports a
        // non-empty unit manager.
        rl_check_on_work.setVisibility(View.GONE);
        getPersonalManagement();

    }

    // 请求manager_id
    private void getPersonalManagement(){
        // Fetches the manager record for the current user with a GET request that sends the stored
        // token in the Authorization header. No query parameters are sent, so the server works out
        // the unit from the token. The logged ids are not part of the request.
        loadStart();
        // This reads the token again from SpUtils instead of using the field, so it picks up the
        // current stored value on every reload.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getAttendanceThirdAuthority;
        Log.e("TAG", "project_group_id" + project_group_id + "unit_id" + unit_id);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure switches the base screen to its no-network state, and the
                // fields keep their earlier values.
                loadNonet();
                Log.e("manager",arg1.toString()+"--"+arg0.toString());
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                loadSuccess();
                try {
                    JSONObject json2 = new JSONObject(arg0.result);
                    // Both keys must be present: getString throws JSONException when one is
                    // missing, and the catch below turns that into the no-network state. msg holds
                    // a nested JSON string that is parsed into PersonalManageBean.
                    String errcode = json2.getString("errcode");
                    String msg = json2.getString("msg");
                    Log.e("manager",arg0.result.toString());
                    if (errcode.equals("200")) {
                        PersonalManageBean personalManageBean = JsonUtils.ToGson(msg, PersonalManageBean.class);
                        // With no unit manager, the attendance entry stays hidden. The menu
                        // appears only when authority is "0". unit_manager_id and
                        // unit_manager_name take the empty values from the response.
                        if (TextUtils.isEmpty(personalManageBean.unit_manager_id)) {
                            ToastUtils.shortgmsg(context, "没有相关负责人");
                            rl_check_on_work.setClickable(false);
                            rl_check_on_work.setVisibility(View.GONE);
                            unit_manager_id = personalManageBean.unit_manager_id;
                            unit_manager_name = personalManageBean.unit_manager_name;
                            authority = personalManageBean.authority;
                            tv_more.setVisibility(View.GONE);
                            // Matches the third branch of showChoosePW: with no manager and
                            // authority "0", the menu contains only the department entry.
                            iv_more.setVisibility("0".equals(personalManageBean.authority) ? View.VISIBLE : View.GONE);
                            attence_on = personalManageBean.attendance_on;
                            personal_management_id = personalManageBean.unit_manager_id;
                        } else {
                            rl_check_on_work.setClickable(true);
                            rl_check_on_work.setVisibility(View.VISIBLE);
                            unit_manager_id = personalManageBean.unit_manager_id;
                            unit_manager_name = personalManageBean.unit_manager_name;
                            authority = personalManageBean.authority;
                            // Only the user who is the unit manager gets the menu button
                            // (iv_more). Everyone else gets tv_more, which opens the department
                            // screen directly. For example, user_id "7" with unit_manager_id "7"
                            // shows iv_more, while "7" with "9" shows tv_more.
                            if(unit_manager_id!=null && unit_manager_id.equals(user_id)){
                                iv_more.setVisibility(View.VISIBLE);
                                tv_more.setVisibility(View.GONE);
                            }else {
                                iv_more.setVisibility(View.GONE);
                                tv_more.setVisibility(View.VISIBLE);
                            }
                            attence_on = personalManageBean.attendance_on;
                            personal_management_id = personalManageBean.unit_manager_id;
                        }
                    } else {
                        // Any errcode other than "200" is handled like a network failure, and the
                        // fields keep their earlier values.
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
        getPersonalManagement();

    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra(
                "project_group_id");
        // user_id falls back to "", not null, so the user_id.equals(...) calls in showChoosePW
        // cannot throw. The token, unit_id and unit_type values can still be null.
        user_id = SpUtils.getInstance(context).getString(
                "user_id", "");
        token = SpUtils.getInstance(context).get("token", null);
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        iv_more = (RelativeLayout) findViewById(R.id.iv_more);
        tv_more = (RelativeLayout) findViewById(R.id.tv_more);
        rl_check_on_work = (RelativeLayout) findViewById(R.id.rl_check_on_work);
    }

    private void bindListeners() {
        rl_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        rl_check_on_work.setOnClickListener(this);
        tv_more.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_more:
                Intent personnel_management = new Intent(NewPersonnelManageActivity.this, NewDepartmentManageActivity.class);
                personnel_management.putExtra(
                        "project_group_id", project_group_id);
                personnel_management.putExtra("manager", unit_manager_id);
                personnel_management.putExtra("personal_management_id", personal_management_id);
                personnel_management.putExtra("unit_manager_id", unit_manager_id);
                startActivityForResult(personnel_management, 10001);
                break;
            case R.id.iv_more:
                showChoosePW();
                break;
            case R.id.rl_check_on_work:
                // attence_on "0" means attendance is switched off. A dialog then offers to open
                // the attendance settings screen instead of the attendance screen. No listener is
                // passed for the second (cancel) button. A null attence_on (lookup not finished)
                // falls through to the else branch.
                if (attence_on != null && attence_on.equals("0")) {
                    Util.showDialog(context, "考勤系统已关闭，请设置！",
                            "去设置", "取消",
                            new DialogButtonOnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context,
                                            NewCheckOnWorkSettingActivity.class);
                                    intent.putExtra(
                                            "project_group_id",
                                            project_group_id);
                                    intent.putExtra("manager", unit_manager_id);
                                    intent.putExtra("attence_on", attence_on);
                                    intent.putExtra("personal_management_id", personal_management_id);
                                    startActivityForResult(intent, 10001);
                                }
                            },
                            null);
                } else {
                    Intent intent = new Intent(this, NewCheckOnWorkActivity.class);
                    intent.putExtra("project_group_id", project_group_id);
                    intent.putExtra("manager", unit_manager_id);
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
     * Builds the popup menu as three parallel lists: entry i of the labels, icons and click
     * listeners forms one row, so the lists must always be added to together. When the user is the
     * unit manager, the rows are department management, attendance settings and permission
     * handover. When there is no manager and authority is "0", the only row is department
     * management. In any other case all three lists stay empty.
     */
    private void showChoosePW() {
        List<String> list = new ArrayList<>();
        List<Integer> iconList = new ArrayList<Integer>();
        List<View.OnClickListener> listenerList = new ArrayList<>();
        Log.e("TAG", "unit_manager_id" + unit_manager_id + "manager" + unit_manager_id + "personal_management_id" + personal_management_id);
        // unit_manager_id is checked for null first, and user_id is never null because of its ""
        // default in fetchIntent, so this comparison cannot throw.
        if (unit_manager_id != null && user_id.equals(unit_manager_id)) {
            list.add("部门管理");
            iconList.add(R.drawable.change_people);
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent personnel_management = new Intent(NewPersonnelManageActivity.this, NewDepartmentManageActivity.class);
                    personnel_management.putExtra(
                            "project_group_id", project_group_id);
                    personnel_management.putExtra("manager", unit_manager_id);
                    personnel_management.putExtra("personal_management_id", personal_management_id);
                    personnel_management.putExtra("unit_manager_id", unit_manager_id);
                    startActivityForResult(personnel_management, 10001);
                }
            });
        }
        if (unit_manager_id != null && user_id.equals(unit_manager_id)) {
            // Adds the department row only if the first block did not add it, so the label appears
            // at most once in the menu.
            if (!list.contains("部门管理")) {
                list.add("部门管理");
                iconList.add(R.drawable.change_people);
                listenerList.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent personnel_management = new Intent(NewPersonnelManageActivity.this, NewDepartmentManageActivity.class);
                        personnel_management.putExtra(
                                "project_group_id", project_group_id);
                        personnel_management.putExtra("manager", unit_manager_id);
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
                    Intent intent = new Intent(NewPersonnelManageActivity.this, NewCheckOnWorkSettingActivity.class);
                    intent.putExtra(
                            "project_group_id", project_group_id);
                    intent.putExtra("manager", unit_manager_id);
                    intent.putExtra("personal_management_id", personal_management_id);
                    intent.putExtra("attence_on", attence_on);
                    startActivityForResult(intent, 10001);
                }
            });
            // The handover screen receives only the current manager id, and uses its own request
            // code, YI_JIAO_SUPER_MANAGER.
            list.add("权限移交");
            iconList.add(R.drawable.change_people);
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            NewSuperManagerActivity.class);
                    intent.putExtra("manager", unit_manager_id);
                    startActivityForResult(intent, YI_JIAO_SUPER_MANAGER);

                }
            });
        }
        if (TextUtils.isEmpty(unit_manager_id) &&"0".equals(authority) ) {
            list.add("部门管理");
            iconList.add(R.drawable.change_people);
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent personnel_management = new Intent(NewPersonnelManageActivity.this, NewDepartmentManageActivity.class);
                    personnel_management.putExtra(
                            "project_group_id", project_group_id);
                    personnel_management.putExtra("manager", unit_manager_id);
                    personnel_management.putExtra("personal_management_id", personal_management_id);
                    personnel_management.putExtra("unit_manager_id", unit_manager_id);
                    startActivityForResult(personnel_management, 10001);
                }
            });
        }
        // Shows the popup anchored to iv_more with white text on the small background drawable.
        BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList,
                3, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw_small));
        pw.showPopupWindow(iv_more);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPersonalManagement();
    }
}
