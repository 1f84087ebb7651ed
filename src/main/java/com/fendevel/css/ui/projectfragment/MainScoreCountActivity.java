/*
 * Shows two score pages in a swipe pager, with two header buttons that switch pages and a
 * top-right icon that opens a menu of further score and question screens. The `fragments` list is
 * shared with `ScoreAdapter` and fixes page order, so button 0/1 and pager item 0/1 stay in step.
 * `onClick` is the single dispatcher for both the header views and the popup's entries, because
 * `showChoosePW` registers this activity as their listener too. `selectedButton` keeps the
 * highlighted button in line with the visible page.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.inspectioncount.QualityQuestionBeWriteActivity;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainScoreCountActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.btn_project)
    Button btnProject;
    @BindView(R.id.btn_grade)
    Button btnGrade;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_pager)
    MainViewPager viewPager;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.rl_right)
    RelativeLayout rlRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;


    /**
     * Page order lives here: index 0 is the project fragment and index 1 the grade fragment,
     * matching the `setCurrentItem(0)` and `setCurrentItem(1)` calls in `onClick`. `ScoreAdapter`
     * reads this list directly, so it must be filled before the adapter is set.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private ProjectScoreFragment projectScoreFragment;
    private GradeScoreFragment gradeScoreFragment;
    /**
     * Holds the most recently built popup; it is null until `showChoosePW` first runs, which is
     * why every use checks it before dismissing.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_score_count);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StatusBarUtil.setImgTransparent(this);

        // The top spacer view is shown under the same API level check as the transparent status
        // bar above, and removed from layout otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        setListener();
        initViewPager();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnProject.setOnClickListener(this);
        btnGrade.setOnClickListener(this);
        rlRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids from the popup's text views (`tv_score`, `tv_tu`, `tv_chart`, `tv_project_safe`)
        // also arrive here, since `showChoosePW` sets this activity as their click listener.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // `intent` is declared inside this case but stays in scope for the whole switch block,
            // so the later cases reassign it instead of declaring it again. The popup is closed
            // before the next screen opens.
            case R.id.tv_score:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(context, QualityQuestionBeWriteActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            case R.id.btn_project:
                selectedButton(btnProject);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_grade:
                selectedButton(btnGrade);
                viewPager.setCurrentItem(1);
                break;
            // Acts as a toggle: a tap while the popup is showing closes it, and any other tap
            // builds and shows a fresh one.
            case R.id.rl_right:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showChoosePW();
                }
                break;
            case R.id.tv_tu:
                Intent intent1 = new Intent(this,QualitySafeScoreActivity.class);
                startActivity(intent1);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_chart:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                intent = new Intent(context, QualityQuestionBeWriteActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_project_safe:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                intent = new Intent(this,QualityQuestionBeWriteActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
                break;
        }
    }

    //初始化viewPager
    private void initViewPager() {
        // Fragments are added in page order before the adapter is attached, and the project button
        // is highlighted to match the initial page 0.
        projectScoreFragment = new ProjectScoreFragment();
        gradeScoreFragment = new GradeScoreFragment();
        fragments.add(projectScoreFragment);
        fragments.add(gradeScoreFragment);
        ScoreAdapter scoreAdapter = new ScoreAdapter(getSupportFragmentManager());
        viewPager.setAdapter(scoreAdapter);
        viewPager.setCurrentItem(0);
        selectedButton(btnProject);
    }

    class ScoreAdapter extends FragmentPagerAdapter {

        public ScoreAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the instance already built in `initViewPager` rather than creating a new
            // one, so `position` must be 0 or 1.
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    private void showChoosePW() {
        View view = View.inflate(context, R.layout.pop_count_all, null);
        TextView tv_tu = (TextView) view.findViewById(R.id.tv_tu);
        TextView tv_chart = (TextView) view.findViewById(R.id.tv_chart);
        TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
        TextView tv_project_safe = (TextView) view.findViewById(R.id.tv_project_safe);
        tv_tu.setOnClickListener(this);
        tv_chart.setOnClickListener(this);
        tv_score.setOnClickListener(this);
        tv_project_safe.setOnClickListener(this);

        // A new popup is built on every call and replaces the field. Its width wraps the content
        // and its height is fixed at 100 dp, converted to pixels by `Util.dip2px`.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, Util.dip2px(this, 100));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Colour 0 gives a fully transparent background. Setting a background is what lets the
        // focusable, outside-touchable popup close on touches outside it.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        // Anchors the popup just below the right icon, shifted 20 px to the right.
        popupWindow.showAsDropDown(ivRight, 20, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void selectedButton(Button button) {
        // Both buttons are reset to unselected white text first, so exactly one button ends up
        // selected and blue whichever one is passed in.
        btnProject.setSelected(false);
        btnGrade.setSelected(false);
        btnProject.setTextColor(getResources().getColor(R.color.white));
        btnGrade.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }
}
