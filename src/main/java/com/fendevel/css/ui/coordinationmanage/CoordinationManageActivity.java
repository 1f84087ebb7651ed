/*
 * Shows a project group's coordination items as three pages of one pager: all, replied and
 * pending. Each page is a CoordinationManageFragment built with the group id from the launching
 * intent and a status filter. onCreate must call fetchIntent before initViewPager, because the
 * fragments capture project_group_id when they are built. The three buttons and the pager are kept
 * in step by hand: each button click highlights itself through selectedButton and moves the pager
 * to its page. The back area finishes the screen, and the add icon opens AddCoordinationActivity
 * with the same group id.
 */
package com.fendevel.css.ui.coordinationmanage;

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
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class CoordinationManageActivity extends BaseActivity {
    /**
     * Pages in pager order: index 0 is all, 1 is replied and 2 is pending, and the page indexes in
     * onClick rely on this order.
     */
    private List<CoordinationManageFragment> fragments = new ArrayList<>();
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_reply)
    Button btnReply;
    @BindView(R.id.btn_wait_handle)
    Button btnWaitHandle;
    @BindView(R.id.view_pager)
    MainViewPager viewPager;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    private String project_group_id;
    @BindView(R.id.view_top)
    View viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coordination_manage);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent and the top spacer view is shown
        // so content clears it; below 21 the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = this.findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        fetchIntent();
        setListener();
        initViewPager();
    }

    private void initViewPager() {
        // Status "-1" goes with the all button, "0" with pending and "1" with replied, which
        // matches how the fragment's adapter labels status "1" against every other value.
        CoordinationManageFragment allCoordinationManageFragment = new CoordinationManageFragment(project_group_id, "-1");
        CoordinationManageFragment waitCoordinationManageFragment = new CoordinationManageFragment(project_group_id, "0");
        CoordinationManageFragment replyCoordinationManageFragment = new CoordinationManageFragment(project_group_id, "1");
        //添加集合
        fragments.add(allCoordinationManageFragment);
        // Replied is added before pending, so replied is page 1 and pending is page 2.
        fragments.add(replyCoordinationManageFragment);
        fragments.add(waitCoordinationManageFragment);
        //绑定适配器
        InspectionAdapter inspectionAdapter = new InspectionAdapter(getSupportFragmentManager());
        viewPager.setAdapter(inspectionAdapter);
        viewPager.setCurrentItem(0);
        selectedButton(btnAll);
    }

    /**
     * Clears the selection and resets all three buttons to white before highlighting the given
     * one, so only one tab looks active; the reset must come first or it would undo the highlight.
     */
    private void selectedButton(Button button){
        btnAll.setSelected(false);
        btnReply.setSelected(false);
        btnWaitHandle.setSelected(false);
        btnAll.setTextColor(getResources().getColor(R.color.white));
        btnReply.setTextColor(getResources().getColor(R.color.white));
        btnWaitHandle.setTextColor(getResources().getColor(R.color.white));

        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    /**
     * Serves the prebuilt fragments list by position, so its count is the list size, three after
     * initViewPager.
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


    private void fetchIntent() {
        // Null if the extra is absent; the value is passed on as is to the fragments and to the
        // add screen.
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        btnWaitHandle.setOnClickListener(this);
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
                Intent addIntent = new Intent(this, AddCoordinationActivity.class);
                addIntent.putExtra("project_group_id", project_group_id);
                startActivity(addIntent);
                break;
            case R.id.btn_all:
                selectedButton(btnAll);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_wait_handle:
                selectedButton(btnWaitHandle);
                viewPager.setCurrentItem(2);
                break;
            case R.id.btn_reply:
                selectedButton(btnReply);
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
