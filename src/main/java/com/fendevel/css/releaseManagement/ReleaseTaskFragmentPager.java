/*
 * Serves a fragment list, supplied by the caller, to a ViewPager by position. The adapter keeps
 * the list reference itself, so the page count and each page follow that list's current contents.
 */
package com.fendevel.css.releaseManagement;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 分配任务页面的五个任务状态页
 */
public class ReleaseTaskFragmentPager extends FragmentPagerAdapter {
    private ArrayList<Fragment> list;

    public ReleaseTaskFragmentPager(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws from ArrayList.get.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
