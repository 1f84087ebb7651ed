/*
 * Stops a ViewPager from taking any touch input, so pages change only through code calling
 * setCurrentItem.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面及各模块分页用的ViewPager：不能左右滑动，由底部/顶部的按钮调用setCurrentItem切换页面
 */
public class MainViewPager extends ViewPager {

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches go to the current page's views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes nothing, so a drag can't change the page.
        return false;
    }
}
