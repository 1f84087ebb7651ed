/*
 * Shows toasts: plain short and long ones, and a centred short one whose custom view stacks a
 * system icon above white text on a translucent black background.
 */
package com.fendevel.css.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class ToastUtils {

    public static void shortgmsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longmsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 带图标的吐司，isSuccess 为 true 显示成功图标，否则显示失败图标
     */
    public static void imgmsg(Context context, String msg, boolean isSuccess) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 0xCC000000 is ARGB black with alpha 204 of 255, about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        // 15 dp of padding converted by Util.dip2px; at density 3.0 that is 45 px.
        int padding = Util.dip2px(context, 15);
        layout.setPadding(padding, padding, padding, padding);
        ImageView imageView = new ImageView(context);
        // Success shows the system checked-box drawable and failure the system delete drawable.
        imageView.setImageResource(isSuccess ? android.R.drawable.checkbox_on_background
                : android.R.drawable.ic_delete);
        layout.addView(imageView);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextColor(0xFFFFFFFF);
        layout.addView(textView);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
