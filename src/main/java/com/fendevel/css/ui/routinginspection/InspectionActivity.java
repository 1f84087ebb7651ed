/*
 * Shows the inspection lists for one project group as pages of InspectionParentFragment in a
 * pager, with three tab buttons above it that highlight themselves and switch pages. onCreate
 * reads the group id from the launching Intent and the unit type from preferences. It binds views
 * and listeners, then builds the page list. The unit type decides how many pages exist, which
 * category code each page gets, and how the tab buttons are labelled and shown. The adapter serves
 * the pages straight from the fragments list.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检
 */
public class InspectionActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private Button btn_all, btn_launch, btn_take_part;
    private ImageView iv_add;
    private MainViewPager view_pager;
    private String project_group_id;
    private String unit_type;
    /**
     * Page order for the pager; filled once by initViewPager and read live by InspectionAdapter,
     * so it must be complete before the adapter is attached.
     */
    private List<InspectionParentFragment> fragments=new ArrayList<>();
    private View view_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        // The status bar is made transparent only on API 21+, and view_top is shown on exactly
        // those levels and hidden below them.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        view_top= findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            view_top.setVisibility(View.VISIBLE);
        }else {
            view_top.setVisibility(View.GONE);
        }
        // fetchIntent must run before initViewPager because the pages are built from
        // project_group_id and unit_type. bindViews must come before setListener and
        // initViewPager, which use the bound views.
        fetchIntent();
        bindViews();
        setListener();
        initViewPager();
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        // The add icon appears only for unit types "18" and "19". The "-1" default from
        // fetchIntent hides it.
        if ("18".equals(unit_type)||"19".equals(unit_type)){
            iv_add.setVisibility(View.VISIBLE);
        }else {
            iv_add.setVisibility(View.GONE);
        }
        // Page 0 is always the page with code "-1", matching btn_all and the initial selection
        // below.
        InspectionParentFragment allFragment=new InspectionParentFragment(project_group_id,"-1");
        fragments.add(allFragment);
        // Page layouts per unit type: "19" gives codes [-1, 1], hides btn_take_part and gives
        // btn_launch the right-edge background. "18" gives [-1, 1, 2] and relabels btn_take_part.
        // Any other type gives [-1, 2, 3] and relabels btn_launch, because page 1 then carries
        // code "2".
        if ("19".equals(unit_type)){
            InspectionParentFragment launchFragment=new InspectionParentFragment(project_group_id,"1");
            fragments.add(launchFragment);
            btn_launch.setBackgroundResource(R.drawable.bg_right_selctor);
            btn_take_part.setVisibility(View.GONE);
        }else if ("18".equals(unit_type)){
            InspectionParentFragment launchFragment=new InspectionParentFragment(project_group_id,"1");
            InspectionParentFragment chargeFragment=new InspectionParentFragment(project_group_id,"2");
            fragments.add(launchFragment);
            fragments.add(chargeFragment);
            btn_take_part.setText("我负责");
        }else{
            InspectionParentFragment chargeFragment=new InspectionParentFragment(project_group_id,"2");
            InspectionParentFragment takePartFragment=new InspectionParentFragment(project_group_id,"3");
            fragments.add(chargeFragment);
            fragments.add(takePartFragment);
            btn_launch.setText("我负责");
        }
        // The adapter is attached only after the list is filled, since getCount returns the list
        // size at that moment.
        InspectionAdapter inspectionAdapter = new InspectionAdapter(getSupportFragmentManager());
        view_pager.setAdapter(inspectionAdapter);
        view_pager.setCurrentItem(0);
        view_pager.setOffscreenPageLimit(0);
        // Highlights btn_all so the tab state agrees with the page 0 selected just above.
        selectedButton(btn_all);
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_all = (Button) findViewById(R.id.btn_all);
        btn_launch = (Button) findViewById(R.id.btn_launch);
        btn_take_part = (Button) findViewById(R.id.btn_take_part);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        view_pager = (MainViewPager) findViewById(R.id.view_pager);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_launch.setOnClickListener(this);
        btn_take_part.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent=new Intent(this,NewInspectionActivity.class);
                startActivity(intent);
                break;
            // Each tab marks itself selected and jumps the pager to a fixed page index, regardless
            // of which codes that unit type placed at that index.
            case R.id.btn_all:
                selectedButton(btn_all);
                view_pager.setCurrentItem(0);
                break;
            case R.id.btn_launch:
                selectedButton(btn_launch);
                view_pager.setCurrentItem(1);
                break;
            case R.id.btn_take_part:
                selectedButton(btn_take_part);
                view_pager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    private void fetchIntent(){
        project_group_id=getIntent().getStringExtra("project_group_id");
        // Falls back to "-1" when no unit type is stored, which sends initViewPager into its last
        // branch.
        unit_type=SpUtils.getInstance(this).getString("unit_type","-1");
    }
    /**
     * Clears selection and resets the text colour on all three buttons, then marks only the given
     * one. Exactly one tab ends up highlighted, whatever was selected before.
     */
    private void selectedButton(Button button){
        btn_all.setSelected(false);
        btn_launch.setSelected(false);
        btn_take_part.setSelected(false);
        btn_all.setTextColor(getResources().getColor(R.color.white));
        btn_launch.setTextColor(getResources().getColor(R.color.white));
        btn_take_part.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }
    /**
     * getItem returns the prebuilt fragment at that position instead of creating a new one, so
     * each page keeps the category code assigned in initViewPager.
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
