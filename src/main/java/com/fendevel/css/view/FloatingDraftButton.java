/*
 * Expands and collapses a group of child buttons under a floating action button. Each registered
 * button starts hidden; visibility is the only state, and AnimationUtil changes it.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的悬浮按钮：登记在它上面的小按钮平时收起（隐藏），点击后由AnimationUtil.slideButtons
 * 把它们滑出或收回
 */
public class FloatingDraftButton extends FloatingActionButton {

    private final List<FloatingActionButton> buttons = new ArrayList<>();

    public FloatingDraftButton(Context context) {
        super(context);
    }

    public FloatingDraftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 登记一个跟随展开/收起的按钮，登记时先收起
     */
    public void registerButton(FloatingActionButton button) {
        buttons.add(button);
        // A new button starts collapsed.
        button.setVisibility(View.GONE);
    }

    /**
     * 登记的按钮，AnimationUtil.slideButtons逐个滑出或收回并设置可见性
     */
    public List<FloatingActionButton> getButtons() {
        // Returns the live list, so changes made through it change the registered set.
        return buttons;
    }

    /**
     * 是否处于收起状态（可以滑出）：没有一个登记的按钮在显示
     */
    public boolean isDraftable() {
        // Collapsed unless a registered button is VISIBLE; an empty list counts as collapsed.
        for (FloatingActionButton button : buttons) {
            if (button.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
