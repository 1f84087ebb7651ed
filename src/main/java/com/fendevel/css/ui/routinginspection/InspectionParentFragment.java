/*
 * Hosts a tab strip over a pager of six InspectionChildrenFragment pages. The pages share one
 * project group id and condition and differ only in a status code from "-1" to "4". initView
 * restores those two values from the arguments, finds the pager and tabs, builds the pages with a
 * custom label and icon for each tab, then installs the tab listener. The icons are kept in
 * imageViews in tab order, so the listener can show, hide and mark them as the selection moves.
 */
package com.fendevel.css.ui.routinginspection;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's warning about a non-default constructor is suppressed. The two values are also written to
 * the arguments Bundle, so a fragment rebuilt through the empty constructor can still read them.
 */
@SuppressLint("ValidFragment")
public class InspectionParentFragment extends BaseFragment {
    private View view;
    private TabLayout tab_layout;
    private Drawable drawable;
    /**
     * Filled once by initViewPager, and each index equals both the pager page and the tab
     * position.
     */
    private ArrayList<InspectionChildrenFragment> fragments = new ArrayList<InspectionChildrenFragment>();
    private Resources resources;
    private MainViewPager view_pager;
    private String[] list = {"全部", "待处理", "已回复", "已驳回", "已销项"};
    /**
     * Holds each tab's icon, added in tab order, so imageViews.get(i) belongs to tab i.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private String project_group_id;
    private String condition;

    public InspectionParentFragment() {
    }

    public InspectionParentFragment(String project_group_id, String condition) {
        this.condition = condition;
        this.project_group_id = project_group_id;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("condition", condition);
        setArguments(args);
    }

    @Override
    public View initView() {
        // Read back from the arguments rather than the fields, because the fields stay null when
        // the fragment is recreated through the empty constructor.
        project_group_id = getArguments().getString("project_group_id");
        condition = getArguments().getString("condition");
        // bindViews must run first, since initViewPager and setListener use view_pager and
        // tab_layout, which it assigns.
        bindViews();
        initDatas();
        initViewPager();
        setListener();
        return view;
    }

    private void initDatas() {
        String user_id = SpUtils.getInstance(context).get("user_id", null);
    }

    private void initViewPager() {
        // Each page gets the same group id and condition plus its own status code. The order of
        // the adds below decides which tab shows which code.
        InspectionChildrenFragment allFragment = new InspectionChildrenFragment(project_group_id, condition, "-1");
        InspectionChildrenFragment dealFragment = new InspectionChildrenFragment(project_group_id, condition,"0");
        InspectionChildrenFragment changeFragment = new InspectionChildrenFragment(project_group_id, condition,"1");
        InspectionChildrenFragment replyFragment = new InspectionChildrenFragment(project_group_id, condition,"2");
        InspectionChildrenFragment rejectFragment = new InspectionChildrenFragment(project_group_id, condition,"3");
        InspectionChildrenFragment outputFragment = new InspectionChildrenFragment(project_group_id, condition,"4");
        Log.e("tag", project_group_id + "--" + condition + "--");

        fragments.add(allFragment);
        fragments.add(dealFragment);
        fragments.add(changeFragment);
        fragments.add(replyFragment);
        fragments.add(rejectFragment);
        fragments.add(outputFragment);
        // getChildFragmentManager ties the pages to this fragment's lifecycle. The adapter returns
        // the prebuilt instances instead of creating new ones.
        InspectionChildrenAdapter childrenAdapter = new InspectionChildrenAdapter(getChildFragmentManager());
        view_pager.setAdapter(childrenAdapter);
        view_pager.setCurrentItem(0);
        view_pager.setOffscreenPageLimit(0);
        // setupWithViewPager creates one tab per page from getCount, six here, so getTabAt(i)
        // below returns a tab for every index of fragments.
        tab_layout.setupWithViewPager(view_pager);
        tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tabAt = tab_layout.getTabAt(i);
            tabAt.setCustomView(R.layout.tab_item_add);
            TextView textView = (TextView) tabAt.getCustomView().findViewById(R.id.tv_name);
            ImageView iv_change = (ImageView) tabAt.getCustomView().findViewById(R.id.iv_change);
            // Page 0 starts as the current page, so its label is blue and its icon hidden. Tabs 1
            // to 5 show their status icon, the same state onTabSelected sets when tab 0 is chosen.
            switch (i) {
                case 0:
                    textView.setText("全 部");
                    textView.setTextColor(getResources().getColor(R.color.qh_blue_font));
                    iv_change.setVisibility(View.GONE);
                    break;
                case 1:
                    textView.setText("未处理");
                    iv_change.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_deal_select);
                    break;
                case 2:
                    textView.setText("待整改");
                    iv_change.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_change_select);
                    break;
                case 3:
                    textView.setText("已回复");
                    iv_change.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_reply_select);
                    break;
                case 4:
                    textView.setText("已驳回");
                    iv_change.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_reject_select);
                    break;
                case 5:
                    textView.setText("已销项");
                    iv_change.setVisibility(View.VISIBLE);
                    iv_change.setBackgroundResource(R.drawable.qh_patrol_cancel_select);
                    break;
                default:
                    break;
            }
            imageViews.add(iv_change);
        }

    }

    private void setListener() {
        // The listener also moves the pager to the chosen tab's page, keeping pager and tabs in
        // step.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view_pager.setCurrentItem(tab.getPosition());
                TextView textView = ((TextView) tab.getCustomView().findViewById(R.id.tv_name));
                ImageView iv_change = (ImageView) tab.getCustomView().findViewById(R.id.iv_change);
                textView.setTextColor(getResources().getColor(R.color.qh_blue_font));

                // Choosing tab 0 shows every icon unselected and then hides tab 0's own. Choosing
                // any other tab hides all icons except its own, which is shown in the selected
                // state. For example, picking tab 2 leaves only tab 2's icon visible and selected.
                if (tab.getPosition() == 0) {
                    for (int i = 0; i < imageViews.size(); i++) {
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        imageViews.get(i).setSelected(false);
                    }
                    iv_change.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < imageViews.size(); i++) {
                        imageViews.get(i).setVisibility(View.GONE);
                        imageViews.get(i).setSelected(false);
                    }
                    iv_change.setSelected(true);
                    iv_change.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the label color is reset here, because the next onTabSelected redoes every
                // icon's visibility and selection.
                TextView textView = ((TextView) tab.getCustomView().findViewById(R.id.tv_name));
                textView.setTextColor(getResources().getColor(R.color.font_gray));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void bindViews() {
        // The root returned here is kept in view, and initView returns it as the fragment's
        // content.
        view = createViewLoad(R.layout.fragment_inspection_parent,
                R.id.tab_layout, R.id.view_pager);
        view_pager = (MainViewPager) view.findViewById(R.id.view_pager);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
    }

    /**
     * Serves the prebuilt pages by position, so the page count always equals fragments.size().
     */
    class InspectionChildrenAdapter extends FragmentPagerAdapter {
        public InspectionChildrenAdapter(FragmentManager fm) {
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
