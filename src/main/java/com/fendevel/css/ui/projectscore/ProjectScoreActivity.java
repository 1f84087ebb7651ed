/*
 * Shows a project group's scores on a two-page pager: page 0 is quality and page 1 is safety. Two
 * buttons switch pages and a back control closes the screen. onCreate loads the layout, binds
 * views, reads project_group_id from the launching intent and wires the click handlers before it
 * builds the pager, because both page fragments are constructed with that id. The order of the
 * fragments list fixes the page index, and onClick and selectedButton rely on quality being at
 * index 0 and safety at index 1.
 */
package com.fendevel.css.ui.projectscore;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class ProjectScoreActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.btn_quality)
    Button btnQuality;
    @BindView(R.id.btn_safe)
    Button btnSafe;
    @BindView(R.id.view_pager)
    MainViewPager viewPager;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    /**
     * Holds the fragments in page order; TaskAdapter serves these same instances, so the position
     * in this list is the page index that onClick selects.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_project_score, R.id.ll_top, R.id.ll_content);
        // Binding runs after setViewLoad so the annotated ids resolve against the loaded layout.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        // viewTop is visible only on API 21 and above, the same levels on which the status bar was
        // made transparent just before.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        setListener();
        initViewPager();
    }

    private void setListener(){
        rlBack.setOnClickListener(this);
        btnQuality.setOnClickListener(this);
        btnSafe.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_quality:
                selectedButton(btnQuality);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_safe:
                selectedButton(btnSafe);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void fetchIntent(){
        // Stored as read from the intent and handed unchanged to both fragments in initViewPager.
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void initViewPager() {

        // The second argument is the kind each fragment keeps in its arguments, "1" for quality
        // and "2" for safety.
        QualityScoreFragment qualityScoreFragment = new QualityScoreFragment(project_group_id,"1");
        SafeScoreFragment safeFragment = new SafeScoreFragment(project_group_id,"2");
        fragments.add(qualityScoreFragment);
        fragments.add(safeFragment);
        TaskAdapter taskAdapter = new TaskAdapter(getSupportFragmentManager());
        viewPager.setAdapter(taskAdapter);
        viewPager.setCurrentItem(0);
        // Highlights the quality button to match page 0, which is selected just above.
        selectedButton(btnQuality);
    }


    class TaskAdapter extends FragmentPagerAdapter {
        public TaskAdapter(FragmentManager fm) {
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

    /**
     * Clears both buttons first, so exactly one button, the one passed in, ends up selected with
     * blue text while the other shows white text.
     */
    private void selectedButton(Button button) {
        btnQuality.setSelected(false);
        btnSafe.setSelected(false);
        btnQuality.setTextColor(getResources().getColor(R.color.white));
        btnSafe.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }
}
