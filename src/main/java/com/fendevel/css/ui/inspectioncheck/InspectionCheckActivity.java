/*
 * Shows inspection checks on two pager pages, each an InspectionCheckFragment created with the
 * project group id and the flag "0" or "1". Two header buttons switch between the pages, and an
 * add button opens NewInspectionCheckActivity. onCreate reads project_group_id from the intent and
 * unit_type from SpUtils before building the pager, because both fragments need project_group_id
 * and the add button's visibility depends on unit_type. The inner adapter serves pages from the
 * shared fragments list by position.
 */
package com.fendevel.css.ui.inspectioncheck;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class InspectionCheckActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_launch)
    Button btnLaunch;
    @BindView(R.id.view_pager)
    MainViewPager viewPager;
    @BindView(R.id.view_top)
    View viewTop;

    private String project_group_id;
    private String unit_type;
    /**
     * Pager pages in order; index 0 pairs with btnAll and index 1 with btnLaunch.
     */
    private List<InspectionCheckFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_check);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //大于等于21，Android 5.0系统改变了状态栏的样式（包括颜色、图标），所以需要android5.0系统需要单独设置状态栏的样式
            StatusBarUtil.setImgTransparent(this); //自定义实现的方法，设置状态栏透明
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        initViewPager();
    }

    private void initViewPager() {
        // The second argument distinguishes the pages, "0" for the first and "1" for the second;
        // both are added before the adapter is set, so getCount reports two pages.
        InspectionCheckFragment allFragment = new InspectionCheckFragment(project_group_id, "0");
        InspectionCheckFragment launchFragment = new InspectionCheckFragment(project_group_id, "1");
        fragments.add(allFragment);
        fragments.add(launchFragment);
        InspectionAdapter inspectionAdapter = new InspectionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(inspectionAdapter);
        viewPager.setCurrentItem(0);
        selectedButton(btnAll);

        // The add button is shown only for unit types "2", "4" and "21"; any other value,
        // including the empty default, hides it.
        if ("2".equals(unit_type)||"4".equals(unit_type)||"21".equals(unit_type)){
            ivAdd.setVisibility(View.VISIBLE);
        }else {
            ivAdd.setVisibility(View.GONE);
        }

    }

    /**
     * Deselects both buttons and resets their text to white, then selects and recolors the given
     * one, so exactly one button is highlighted.
     */
    private void selectedButton(Button button) {
        btnAll.setSelected(false);
        btnLaunch.setSelected(false);
        btnAll.setTextColor(getResources().getColor(R.color.white));
        btnLaunch.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        btnLaunch.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, NewInspectionCheckActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_all:
                // Keeps the highlighted button in step with the page shown.
                selectedButton(btnAll);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_launch:
                selectedButton(btnLaunch);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // unit_type defaults to an empty string when nothing is stored.
        unit_type = SpUtils.getInstance(context).getString("unit_type", "");
    }

    /**
     * Pager adapter over the activity's fragments list; positions map directly to list indexes.
     */
    class InspectionAdapter extends FragmentPagerAdapter {

        public InspectionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
