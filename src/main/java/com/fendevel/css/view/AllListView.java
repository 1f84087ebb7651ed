/*
 * Makes a ListView report the height of all its rows, so an enclosing scroll container does the
 * scrolling instead of the list.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView，放在ScrollView里时不再自己滚动，高度按全部条目计算
 */
public class AllListView extends ListView {

    public AllListView(Context context) {
        super(context);
    }

    public AllListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使所有条目都展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A MeasureSpec keeps the size in 30 bits; Integer.MAX_VALUE >> 2 fits there, and AT_MOST
        // lets ListView sum every row's height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
