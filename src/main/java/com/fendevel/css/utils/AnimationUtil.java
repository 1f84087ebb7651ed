/*
 * Slides the buttons registered on a FloatingDraftButton in or out vertically, depending on the
 * button's draftable state.
 */
package com.fendevel.css.utils;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.fendevel.css.view.FloatingDraftButton;

import java.util.List;

/**
 * 动画工具
 */
public class AnimationUtil {

    /*滑出/收回一个小按钮所用的时间*/
    private static final long DURATION = 300;

    /**
     * 悬浮按钮收起时，把登记在它上面的按钮从它的位置向上滑出；展开时滑回并隐藏
     */
    public static void slideButtons(Activity activity, FloatingDraftButton draftButton) {
        // When isDraftable is true, each button is made visible and moves from distance pixels
        // below its laid-out position up to it; otherwise it is set GONE and animates downward by
        // distance.
        boolean open = draftButton.isDraftable();
        List<FloatingActionButton> buttons = draftButton.getButtons();
        // 60 dp converted to pixels; at density 2.0 the step is 120 px, so the third button (i =
        // 2) travels 360 px.
        float step = 60 * activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < buttons.size(); i++) {
            FloatingActionButton button = buttons.get(i);
            // 第 i 个按钮离主按钮 (i + 1) 个间距
            float distance = step * (i + 1);
            TranslateAnimation animation = open
                    ? new TranslateAnimation(0, 0, distance, 0)
                    : new TranslateAnimation(0, 0, 0, distance);
            animation.setDuration(DURATION);
            button.setVisibility(open ? View.VISIBLE : View.GONE);
            button.startAnimation(animation);
        }
    }
}
