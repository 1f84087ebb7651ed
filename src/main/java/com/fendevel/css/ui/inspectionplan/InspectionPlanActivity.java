/*
 * Hosts a three-page pager of inspection plan lists for one project group, each page a list
 * fragment with the same group id and a different status value ("-1", "2", "0"). onCreate reads
 * the launching intent and the stored user level and unit type, wires click handling, then builds
 * the pager. The three tab buttons switch pages and keep their highlight in step through
 * selectedButton. Extra icons open the add-plan, journal and chart screens; the add and chart
 * icons are shown only for certain stored user values or intent flags.
 */
package com.fendevel.css.ui.inspectionplan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class InspectionPlanActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_approve)
    Button btnApprove;
    @BindView(R.id.view_pager)
    MainViewPager viewPager;
    /**
     * Pager pages in order: index 0 is "-1", index 1 is status "2", index 2 is status "0". The tab
     * handling in onClick relies on this order.
     */
    private List<InspectionPlanFragment> fragments = new ArrayList<>();
    @BindView(R.id.btn_wait_handle)
    Button btnWaitHandle;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    // 项目分组id
    private String project_group_id;
    private String project_group_name;
    /**
     * Read from shared preferences with "-1" as the default, so a missing value hides the add icon
     * in setListener.
     */
    private String userLevel;
    private String unitType;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Intent extra "all"; only the value "1" makes the chart icon visible in setListener.
     */
    private String all;
    @BindView(R.id.iv_journal)
    ImageView ivJournal;
    @BindView(R.id.iv_chart)
    ImageView ivChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_plan);
        ButterKnife.bind(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this); //透明状态栏
        }
        // The top spacer is shown only from Lollipop on, the same version check that made the
        // status bar transparent just above.
        viewTop = findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must run first: setListener reads userLevel, unitType and all, and
        // initViewPager passes project_group_id to each fragment.
        fetchIntent();
        setListener();
        initViewPager();
    }

    private void initViewPager() {
        // Each fragment gets the same group id and a status string that it sends as the status
        // query parameter.
        InspectionPlanFragment allFragment = new InspectionPlanFragment(project_group_id, "-1");
        InspectionPlanFragment waitHandFragment = new InspectionPlanFragment(project_group_id, "0");
        InspectionPlanFragment approveFragment = new InspectionPlanFragment(project_group_id, "2");
        // Added in the order "-1", "2", "0", which gives them pager indexes 0, 1 and 2, not the
        // order they were created in.
        fragments.add(allFragment);
        fragments.add(approveFragment);
        fragments.add(waitHandFragment);
        InspectionAdapter inspectionAdapter = new InspectionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(inspectionAdapter);
        viewPager.setCurrentItem(0);
        selectedButton(btnAll);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        btnApprove.setOnClickListener(this);
        btnWaitHandle.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivJournal.setOnClickListener(this);
        ivChart.setOnClickListener(this);
        UtilLog.e("TAG", "userLevel" + userLevel + unitType);
        // The add icon appears only for level "2" with unit type "19" or level "1" with unit type
        // "18". For example, level "2" with unit type "18" falls to the else branch and hides it.
        if ("2".equals(userLevel) && "19".equals(unitType)) {
            ivAdd.setVisibility(View.VISIBLE);
        } else if ("1".equals(userLevel) && "18".equals(unitType)) {
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }
        if ("1".equals(all)) {
            ivChart.setVisibility(View.VISIBLE);
        } else {
            ivChart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, NewAddPatrolPlanActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("project_group_name", project_group_name);
                startActivity(intent);
                break;
            case R.id.btn_all:
                selectedButton(btnAll);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_wait_handle:
                selectedButton(btnWaitHandle);
                // The waiting-handle tab maps to index 2 because its fragment was added to the
                // list last.
                viewPager.setCurrentItem(2);
                break;
            case R.id.btn_approve:
                selectedButton(btnApprove);
                viewPager.setCurrentItem(1);
                break;
            case R.id.iv_journal:
                // 巡检日志
                Intent journalIntent = new Intent(this, InspectionJournalActivity.class);
                // The group id extra is added only when it is non-empty, so for a missing id the
                // journal screen gets no such extra at all.
                if (!TextUtils.isEmpty(project_group_id)) {
                    journalIntent.putExtra("project_group_id", project_group_id);
                }
                startActivity(journalIntent);
                break;
            case R.id.iv_chart:
                Intent chartIntent = new Intent(this, InspectionChartActivity.class);
                startActivity(chartIntent);
                break;
            default:
                break;
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        project_group_name = intent.getStringExtra("project_group_name");
        all = intent.getStringExtra("all");
        userLevel = SpUtils.getInstance(this).getString("level", "-1");
        unitType = SpUtils.getInstance(this).getString("unit_type", "-1");
    }

    /**
     * Clears all three tabs to unselected white text before marking the given one, so only that
     * tab shows the selected state and blue text.
     */
    private void selectedButton(Button button) {
        btnAll.setSelected(false);
        btnApprove.setSelected(false);
        btnWaitHandle.setSelected(false);

        btnAll.setTextColor(getResources().getColor(R.color.white));
        btnApprove.setTextColor(getResources().getColor(R.color.white));
        btnWaitHandle.setTextColor(getResources().getColor(R.color.white));

        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    /**
     * Serves the fragments prebuilt in initViewPager by index; the count is the list size, which
     * is three once initViewPager has run.
     */
    class InspectionAdapter extends FragmentPagerAdapter {
        public InspectionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
