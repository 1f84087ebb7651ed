/*
 * Adds nothing to JournalPickerView. Both constructors only delegate, so data, selection and
 * listener behaviour all come from the parent.
 */
package com.fendevel.css.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 周期选择里的年份、周次滚轮，用法同JournalPickerView（setData、setSelected、onSelectListener）
 */
public class NewJournalPickerView extends JournalPickerView {

    public NewJournalPickerView(Context context) {
        super(context);
    }

    public NewJournalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
