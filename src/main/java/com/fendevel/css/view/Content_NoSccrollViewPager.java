/*
 * Turns off swiping on a ViewPager by never taking touch events, so only setCurrentItem changes
 * the page.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止左右滑动的ViewPager，页面只通过setCurrentItem切换（地图页面的手势不会被它拦截）
 */
public class Content_NoSccrollViewPager extends ViewPager {

    public Content_NoSccrollViewPager(Context context) {
        super(context);
    }

    public Content_NoSccrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false lets every gesture reach the child page, for example a map that pans.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，事件交给子页面
        return false;
    }

    /**
     * Not consuming events means a drag never moves the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不响应滑动
        return false;
    }
}
