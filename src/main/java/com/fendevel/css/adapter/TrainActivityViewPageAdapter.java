/*
 * Pages over a ready list of ImageViews: each page adds its own view to the pager and returns that
 * same view as its key, isViewFromObject matches the key by identity, and destroyItem removes the
 * view again.
 */
package com.fendevel.css.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播的页面适配器，每页一张图片
 */
public class TrainActivityViewPageAdapter extends PagerAdapter {
	private List<ImageView> views;

	public TrainActivityViewPageAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view that still has a parent cannot be added; destroyItem removes each page's view, so
		// it can be added again later.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
