/*
 * Serves the pages in the order of the given fragment list; getCount reads the list size directly,
 * so a null list cannot be passed, and created fragments stay in the manager.
 */
package com.fendevel.css.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 项目首页的页面适配器
 */
public class ContentFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public ContentFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
