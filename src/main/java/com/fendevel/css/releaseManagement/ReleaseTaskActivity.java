/*
 * Hosts five task-list pages for one project in a view pager, one TaskFragment per status,
 * switched by a row of tab buttons. An All/My toggle sends the ownership choice as a local
 * broadcast. It also shows or hides two of the tabs, moving the pager back to the first page when
 * its current page loses its tab. The add button and the right title icon both open
 * AssignTaskActivity with the project id. The activity registers with ActivityCollector on create
 * and unregisters on destroy.
 */
package com.fendevel.css.releaseManagement;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ActivityCollector;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;

/**
 * 分配任务页面
 */
public class ReleaseTaskActivity extends BaseActivity {

    /**
     * These fields are injected by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.btn_add_task)
    ImageView btnAddTask;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_my)
    Button btnMy;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Looked up by hand in bindViews, not by ButterKnife.
     */
    private MainViewPager vp_task;
    private ArrayList<Fragment> list = new ArrayList<>();
    private String projectId;

    private Button btn_assigned;
    private Button btn_to_be_executed;
    private Button btn_pending_confirmation;
    private Button btn_completed;
    private Button btn_confirmed;
    private String userLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The layout must be set before ButterKnife.bind, which resolves the annotated ids against
       // it.
       setViewLoad(R.layout.release_task_activity,R.id.ll_head,R.id.ll_content);
        ButterKnife.bind(this);
        // viewTop is shown only on API 21+, the same level at which the status bar is made
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        }else {
            viewTop.setVisibility(View.GONE);

        }
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        setBaseTitle("分配任务");
        fetchIntent();
        bindViews();
        bindListener();
        initViewPage();
    }

    private void fetchIntent() {
        projectId = getIntent().getStringExtra("projectId");
        userLevel = SpUtils.getInstance(getApplicationContext()).get("userlevel", null);
    }

    private void bindListener() {
        btn_assigned.setOnClickListener(this);
        btn_to_be_executed.setOnClickListener(this);
        btn_pending_confirmation.setOnClickListener(this);
        btn_completed.setOnClickListener(this);
        btn_confirmed.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        btnMy.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        btnAddTask.setOnClickListener(this);
    }

    private void bindViews() {
        vp_task = (MainViewPager) findViewById(R.id.vp_task);

        btn_assigned = (Button) findViewById(R.id.btn_assigned);
        btn_to_be_executed = (Button) findViewById(R.id.btn_to_be_executed);
        btn_pending_confirmation = (Button) findViewById(R.id.btn_pending_confirmation);
        btn_completed = (Button) findViewById(R.id.btn_completed);
        btn_confirmed = (Button) findViewById(R.id.btn_confirmed);

        setRight1ResouceId(R.drawable.conference);
    }

    private void initViewPage() {
    	// The screen starts in All mode, where the to-be-executed and completed tabs are hidden.
    	btn_completed.setVisibility(View.GONE);
    	btn_to_be_executed.setVisibility(View.GONE);
        // Page i gets status i+1, so page 0 is status 1 and page 4 is status 5. These page indices
        // are the ones the tab buttons select in onClick.
        for (int i = 0; i < 5; i++) {
            Fragment fragment = new TaskFragment(i+1,projectId);
            list.add(fragment);
        }
        vp_task.setAdapter(new ReleaseTaskFragmentPager(getSupportFragmentManager(), list));
        // A limit of 5 keeps all five fragments alive instead of destroying off-screen pages.
        vp_task.setOffscreenPageLimit(5);
        vp_task.setCurrentItem(0);
        selectedView(btn_assigned);
        btnAll.setTextColor(getResources().getColor(R.color.qh_blue_font));
        btnMy.setTextColor(getResources().getColor(R.color.white));
        btnAll.setSelected(true);
        // The active mode button is made unclickable, so tapping it again sends no repeat
        // broadcast.
        btnAll.setClickable(false);
        btnMy.setSelected(false);
        btnMy.setClickable(true);
        btnAddTask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_all:
                btnAll.setTextColor(getResources().getColor(R.color.qh_blue_font));
                btnMy.setTextColor(getResources().getColor(R.color.white));
                btnAll.setSelected(true);
                btnAll.setClickable(false);
                btnMy.setSelected(false);
                btnMy.setClickable(true);
                // Sent through LocalBroadcastManager, so it reaches only receivers registered in
                // this app; "own" is "0" for All and "1" for My.
                Intent intentAll = new Intent("android.intent.action.CART_BROADCAST");
                intentAll.putExtra("own", "0");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentAll);
                btn_completed.setVisibility(View.GONE);
            	btn_to_be_executed.setVisibility(View.GONE);
                // Pages 1 and 3 lose their tabs in All mode. If either is showing, the pager
                // returns to page 0 so the current page always has a visible tab.
                if(vp_task.getCurrentItem() == 1 || vp_task.getCurrentItem() == 3){
                    vp_task.setCurrentItem(0);
                    selectedView(btn_assigned);
                }
                break;
            case R.id.btn_my:
                btnMy.setTextColor(getResources().getColor(R.color.qh_blue_font));
                btnAll.setTextColor(getResources().getColor(R.color.white));
                btnMy.setSelected(true);
                btnMy.setClickable(false);
                btnAll.setSelected(false);
                btnAll.setClickable(true);
                Intent intentMy = new Intent("android.intent.action.CART_BROADCAST");
                intentMy.putExtra("own", "1");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentMy);
                // My mode reveals the two tabs hidden in All mode but leaves the current page
                // unchanged.
                btn_completed.setVisibility(View.VISIBLE);
            	btn_to_be_executed.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_add_task: // 添加任务
                Intent intent = new Intent(this, AssignTaskActivity.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
                break;
            case R.id.btn_assigned:
                selectedView(v);
                vp_task.setCurrentItem(0);
                break;
            case R.id.btn_to_be_executed:
                selectedView(v);
                vp_task.setCurrentItem(1);
                break;
            case R.id.btn_pending_confirmation:
                selectedView(v);
                vp_task.setCurrentItem(2);
                break;
            case R.id.btn_completed:
                selectedView(v);
                vp_task.setCurrentItem(3);
                break;
            case R.id.btn_confirmed:
                selectedView(v);
                vp_task.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    /**
     * Every tab is reset to unselected gray before the given one is highlighted, so exactly one
     * tab looks selected. The view must be a Button because of the cast below.
     */
    private void selectedView(View view) {
        clearButtonSeclected();
        view.setSelected(true);
        ((Button) view).setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    private void clearButtonSeclected() {
        btn_assigned.setSelected(false);
        btn_to_be_executed.setSelected(false);
        btn_pending_confirmation.setSelected(false);
        btn_completed.setSelected(false);
        btn_confirmed.setSelected(false);
        btn_assigned.setTextColor(getResources().getColor(R.color.font_gray));
        btn_to_be_executed.setTextColor(getResources().getColor(R.color.font_gray));
        btn_pending_confirmation.setTextColor(getResources().getColor(R.color.font_gray));
        btn_completed.setTextColor(getResources().getColor(R.color.font_gray));
        btn_confirmed.setTextColor(getResources().getColor(R.color.font_gray));
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(this, AssignTaskActivity.class);
        intent.putExtra("projectId", projectId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
