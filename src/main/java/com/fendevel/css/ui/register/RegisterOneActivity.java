/*
 * Handles the first step of registration: a unit, a job type and a set of projects, each picked in
 * a child activity. Their ids are then passed to RegisterTwoActivity. The job and project pickers
 * need the chosen unit, and changing the unit clears both. onActivityResult dispatches on the
 * result code, not the request code, so each picker must return 1 for the unit, 3 for the job or 2
 * for the projects.
 */
package com.fendevel.css.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.qhjbean.CompanyBean;
import com.fendevel.css.qhjbean.RegisterJobBean;
import com.fendevel.css.qhjbean.RegisterProjectBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 注册第一页: 选择单位、职务和参与的项目, 然后进入第二页填写个人信息
 */
public class RegisterOneActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private RelativeLayout rl_company;
    private TextView tv_company;
    private RelativeLayout rl_job;
    private TextView tv_job;
    private RelativeLayout rl_project;
    private TextView tv_project;
    private Button btn_next;

    /**
     * The selected unit; null until the picker returns one.
     */
    private CompanyBean.UnitBean company;
    private RegisterJobBean.UserTypeBean userType;
    /**
     * The whole project list as returned by the picker, including unchecked items; isCheck marks
     * the selected ones.
     */
    private List<RegisterProjectBean.ProjectBean> projectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_one);

        bindViews();
        setListener();
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        tv_company = (TextView) findViewById(R.id.tv_company);
        rl_job = (RelativeLayout) findViewById(R.id.rl_job);
        tv_job = (TextView) findViewById(R.id.tv_job);
        rl_project = (RelativeLayout) findViewById(R.id.rl_project);
        tv_project = (TextView) findViewById(R.id.tv_project);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        rl_job.setOnClickListener(this);
        rl_project.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_company:
                intent = new Intent(this, ChangeCompanyActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_job:
                // The job picker needs unit_type_id from the chosen unit, so a unit must be picked
                // first.
                if (company == null) {
                    ToastUtils.shortgmsg(this, "请先选择单位");
                    break;
                }
                intent = new Intent(this, ChangeJobActivity.class);
                intent.putExtra("unit_type_id", company.unit_type_id);
                // The current job choice is sent along, or null if none has been picked yet.
                intent.putExtra("userType", userType);
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_project:
                if (company == null) {
                    ToastUtils.shortgmsg(this, "请先选择单位");
                    break;
                }
                intent = new Intent(this, ChangeProjectActivity.class);
                intent.putExtra("unit_id", company.unit_id);
                // The list is only sent when one has come back from the picker before.
                if (projectList != null) {
                    intent.putExtra("projectList", (Serializable) projectList);
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_next:
                next();
                break;
        }
    }

    private void next() {
        // Ids are built before validation. With no checked projects the string is empty, which
        // fails the third check.
        String project_group_ids = getProjectIds();
        if (company == null) {
            ToastUtils.shortgmsg(this, "请选择单位！");
        } else if (userType == null) {
            ToastUtils.shortgmsg(this, "请选择职务！");
        } else if (project_group_ids.length() == 0) {
            ToastUtils.shortgmsg(this, "请选择项目！");
        } else {
            Intent intent = new Intent(this, RegisterTwoActivity.class);
            intent.putExtra("unit_id", company.unit_id);
            intent.putExtra("user_type_id", userType.user_type_id);
            // Comma-separated, e.g. "5,9".
            intent.putExtra("project_group_ids", project_group_ids);
            startActivity(intent);
        }
    }

    /**
     * 选中项目的 id, 以逗号分隔
     */
    private String getProjectIds() {
        // A comma goes only between items: checked ids 5 and 9 give "5,9", a single id gives "5",
        // and no checked items or a null list give "".
        StringBuilder ids = new StringBuilder();
        if (projectList != null) {
            for (RegisterProjectBean.ProjectBean project : projectList) {
                if (project.isCheck) {
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(project.project_group_id);
                }
            }
        }
        return ids.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns without data changes nothing.
        if (data == null) {
            return;
        }
        // Dispatch uses resultCode; requestCode is ignored.
        switch (resultCode) {
            case 1:
                CompanyBean.UnitBean unit = (CompanyBean.UnitBean) data.getSerializableExtra("company");
                // A missing unit leaves the current one in place.
                if (unit == null) {
                    break;
                }
                // 换了单位, 职务和项目要重新选
                if (company == null || !company.unit_id.equals(unit.unit_id)) {
                    userType = null;
                    projectList = null;
                    tv_job.setText("");
                    tv_project.setText("");
                }
                // Assigned only after the comparison, which needs the old unit. Picking the same
                // unit_id again keeps the job and projects.
                company = unit;
                tv_company.setText(company.name);
                break;
            case 3:
                userType = (RegisterJobBean.UserTypeBean) data.getSerializableExtra("userType");
                // A null job clears the label.
                tv_job.setText(userType == null ? "" : userType.name);
                break;
            case 2:
                // Replaces the stored list. The names of checked items are joined with "、" for
                // display, so two checked projects A and B show as "A、B".
                projectList = (List<RegisterProjectBean.ProjectBean>) data.getSerializableExtra("projectList");
                StringBuilder names = new StringBuilder();
                if (projectList != null) {
                    for (RegisterProjectBean.ProjectBean project : projectList) {
                        if (project.isCheck) {
                            if (names.length() > 0) {
                                names.append("、");
                            }
                            names.append(project.name);
                        }
                    }
                }
                tv_project.setText(names.toString());
                break;
        }
    }
}
