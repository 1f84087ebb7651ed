// Stand-in for EaseMob 2 EaseUI EaseTitleBar (not served by any registry): a title bar with a back text, a title and a right image.
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final ImageView rightView;

    public EaseTitleBar(Context context) {
        super(context);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        setBackgroundColor(Color.WHITE);

        leftView = new TextView(context);
        leftView.setText("返回");
        leftView.setGravity(Gravity.CENTER);
        leftView.setPadding(height / 4, 0, height / 4, 0);
        leftView.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, lp);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(CENTER_IN_PARENT);
        addView(titleView, tp);

        rightView = new ImageView(context);
        rightView.setPadding(height / 4, height / 4, height / 4, height / 4);
        LayoutParams rp = new LayoutParams(height, height);
        rp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightView, rp);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightImageResource(int resId) {
        rightView.setImageResource(resId);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    /** Shows the back text and runs listener when it is tapped. */
    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(listener);
    }
}
