/*
 * Makes NumberPicker values 0..n-1 act as indices into a list of strings that are shown in place
 * of the numbers. setData rebuilds the range and the labels, and setSelected moves the wheel by
 * index or by text. Value changes are mapped back to the chosen string and passed to the listener.
 */
package com.fendevel.css.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮选择器（选择年份、月份等）：setData设置可选文字，setSelected设置当前项，
 * 滚动选中后回调onSelect
 */
public class JournalPickerView extends NumberPicker {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<>();
    private onSelectListener selectListener;

    public JournalPickerView(Context context) {
        this(context, null);
    }

    public JournalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner edit field, so values can only be scrolled, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The size check covers the empty list, where the range is still 0..0 but there is
                // no string at index 0.
                if (selectListener != null && newVal < data.size()) {
                    selectListener.onSelect(data.get(newVal));
                }
            }
        });
    }

    public void setData(List<String> list) {
        // Copies the caller's list, so later changes to that list do not reach the picker.
        data = new ArrayList<>(list);
        // 先清掉旧文字再改范围，否则文字数量少于范围时会出错
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still needs a valid range, so the maximum becomes 0; twelve months give
        // 0..11.
        setMaxValue(Math.max(data.size() - 1, 0));
        if (!data.isEmpty()) {
            setDisplayedValues(data.toArray(new String[0]));
        }
        setWrapSelectorWheel(false);
    }

    /**
     * 按位置选中
     */
    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            // NumberPicker.setValue does not fire the change listener, so selecting from code
            // never calls onSelect.
            setValue(index);
        }
    }

    /**
     * 按文字选中，没有该文字时不变
     */
    public void setSelected(String text) {
        // indexOf returns -1 for text that is not in the list, and the index overload rejects -1.
        setSelected(data.indexOf(text));
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }
}
