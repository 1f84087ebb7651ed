/*
 * Builds a scrollable tab pager of five NoticeFragment pages, one per notice status, for the
 * project group and type this fragment was created with. initView restores both values from the
 * arguments bundle and inflates the tab layout. It then calls initViewPager, which creates the
 * pages and connects the adapter to the tabs.
 */
package com.fendevel.css.ui.inform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发送的通知：按状态分页（全部、已发送、已回复、已复检、已销项），每页一个 NoticeFragment
 */
@SuppressLint("ValidFragment")
public class InformAllReadySendFragment extends BaseFragment {
    private View view;
    private TabLayout tab_layout;
    private MainViewPager view_pager;
    private List<NoticeFragment> fragments = new ArrayList<>();
    /*通知状态，-1 为全部；与 titles 一一对应*/
    private int[] statuses = {-1, 0, 2, 3, 1};
    /**
     * Built in initView rather than here, because the second title depends on type.
     */
    private String[] titles;
    private String project_group_id;
    /*1：我发送的 2：我接收的*/
    private String type;

    public InformAllReadySendFragment() {
    }

    /**
     * The values also go into the arguments bundle, which Android keeps when it recreates the
     * fragment through the empty constructor; the fields alone would then be null.
     */
    public InformAllReadySendFragment(String project_group_id, String type) {
        this.project_group_id = project_group_id;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View initView() {
        Bundle args = getArguments();
        if (args != null) {
            // The field value is the default, so a bundle missing a key keeps whatever the
            // constructor set.
            project_group_id = args.getString("project_group_id", project_group_id);
            type = args.getString("type", type);
        }
        view = createViewLoad(R.layout.fragment_inspection_parent, R.id.tab_layout, R.id.view_pager);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        view_pager = (MainViewPager) view.findViewById(R.id.view_pager);
        // Only type "1" labels the second tab 已发送; any other value, including null, gives 已接收.
        titles = new String[]{"全部", "1".equals(type) ? "已发送" : "已接收", "已回复", "已复检", "已销项"};
        initViewPager();
        return view;
    }

    private void initViewPager() {
        // Cleared first so a second initView does not double the page list.
        fragments.clear();
        for (int status : statuses) {
            NoticeFragment fragment = new NoticeFragment();
            Bundle bundle = new Bundle();
            // type must be a numeric string here, otherwise parseInt throws NumberFormatException.
            bundle.putInt("tab_type", Integer.parseInt(type));
            bundle.putInt("status", status);
            bundle.putString("project_group_id", project_group_id);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        view_pager.setAdapter(new NoticeAdapter(getChildFragmentManager()));
        view_pager.setCurrentItem(0);
        // setupWithViewPager takes the tab texts from getPageTitle, so titles must already be
        // filled before this call.
        tab_layout.setupWithViewPager(view_pager);
        tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    class NoticeAdapter extends FragmentPagerAdapter {
        public NoticeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for pages its manager does not already hold,
            // so later changes to this list are not picked up for existing pages.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
