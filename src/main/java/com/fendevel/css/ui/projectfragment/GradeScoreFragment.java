/*
 * Hosts two GradeScoreTwoFragment pages under a fixed two-tab bar. initView inflates the layout
 * through createViewLoad and finds the pager and tab bar; initData then builds the fragments,
 * attaches a pager adapter over them, links the tab bar to the pager and gives each tab a custom
 * view whose label color follows selection. Tab labels are assigned by index, so they must stay in
 * the same order the fragments are added.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目评分
 */
@SuppressLint("ValidFragment")
public class GradeScoreFragment extends BaseFragment {

    private View view;
    private MainViewPager view_pager;
    private TabLayout tab_layout;
    /**
     * Collects each tab's icon view as the tabs are built in initData.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();


    @Override
    public View initView() {
        bindViews();
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // The fragment built with "1" is added first and so sits under the first tab; the one
        // built with "2" is second.
        GradeScoreTwoFragment allTwoScoreFragment = new GradeScoreTwoFragment("2");
        GradeScoreTwoFragment allTwoScoreFragment1 = new GradeScoreTwoFragment("1");
        fragments.add(allTwoScoreFragment1);
        fragments.add(allTwoScoreFragment);
        InspectionChildrenAdapter childrenAdapter = new InspectionChildrenAdapter(getChildFragmentManager());
        view_pager.setAdapter(childrenAdapter);
        view_pager.setCurrentItem(0);
        // Creates one tab per adapter page, so it must follow setAdapter; getTabAt(i) below relies
        // on those tabs existing for every index of fragments.
        tab_layout.setupWithViewPager(view_pager);
        tab_layout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tabAt = tab_layout.getTabAt(i);
            // Replaces the default tab view; the label and icon are then looked up inside this
            // custom layout.
            tabAt.setCustomView(R.layout.tab_item_add);
            TextView textView = (TextView) tabAt.getCustomView().findViewById(R.id.tv_name);
            ImageView iv_change = (ImageView) tabAt.getCustomView().findViewById(R.id.iv_change);
            switch (i) {
                case 0:
                    textView.setText("质 量");
                    // The icon is hidden, though its drawable is still set.
                    iv_change.setVisibility(View.GONE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_deal_select);
                    break;
                case 1:
                    textView.setText("安 全");
                    iv_change.setVisibility(View.GONE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_change_select);
                    break;
            }
            imageViews.add(iv_change);
        }
        // Selecting a tab moves the pager to its page and colors its label blue; the tab losing
        // selection has its label set back to gray.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view_pager.setCurrentItem(tab.getPosition());
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
                textView.setTextColor(getResources().getColor(R.color.qh_blue_font));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
                textView.setTextColor(getResources().getColor(R.color.font_gray));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Serves the pages straight from fragments, so page order and count follow that list; it is
     * created with the child fragment manager because these pages are nested inside this fragment.
     */
    class InspectionChildrenAdapter extends FragmentPagerAdapter {

        public InspectionChildrenAdapter(FragmentManager fm) {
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

    private void bindViews() {
        // Must run before initData, because initData uses view_pager and tab_layout found here.
        view = createViewLoad(R.layout.fragment_project_score, R.id.tab_layout, R.id.view_pager);
        view_pager = (MainViewPager) view.findViewById(R.id.view_pager);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
    }
}
