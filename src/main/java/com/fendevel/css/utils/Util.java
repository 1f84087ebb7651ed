/*
 * Gathers unrelated Android helpers: unit and screen metrics, window dimming, dialog builders,
 * list height measurement, a file-list screen launcher, calendar and duration arithmetic, and
 * reflection over static String fields. The methods share no state; each depends only on its
 * arguments and the Context, views or class passed in.
 */
package com.fendevel.css.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseShowFileListActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 通用工具类
 */
public class Util {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5
        // + 0.5, which gives 23 px rather than 22.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置窗口透明度，弹出 PopupWindow 时变暗，关闭时恢复 1
     */
    public static void setScreenAlpha(Activity activity, float alpha) {
        // The window's attributes are changed and then set back, which makes the window apply the
        // new alpha; 1 is fully opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 两个按钮的提示框，点按钮先关闭对话框再回调；回调可以为 null
     *
     * @param leftText         第一个按钮的文字，点击回调 leftListener
     * @param rightText        第二个按钮的文字，点击回调 rightListener
     */
    public static void showDialog(Context context, String msg, String leftText, String rightText,
                                  final DialogButtonOnClickListener leftListener,
                                  final DialogButtonOnClickListener rightListener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked button view is looked up by which and passed to the listener
                        // after the dialog is dismissed.
                        View button = ((AlertDialog) dialog).getButton(which);
                        dialog.dismiss();
                        if (leftListener != null) {
                            leftListener.onClick(button);
                        }
                    }
                })
                .setNegativeButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View button = ((AlertDialog) dialog).getButton(which);
                        dialog.dismiss();
                        if (rightListener != null) {
                            rightListener.onClick(button);
                        }
                    }
                })
                .show();
    }

    /**
     * 加载中的对话框，由调用方 show 和 dismiss
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Touches outside do not cancel it, but the back key still can, because setCancelable is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 列表选择对话框，由调用方 show，点条目后由 listener 处理（包括 dismiss）
     */
    public static Dialog createSelectDialog(Context context, String title, ListAdapter adapter,
                                            AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // The ListView becomes the dialog's content; create builds the dialog without showing it.
        return new AlertDialog.Builder(context).setTitle(title).setView(listView).create();
    }

    /**
     * 按全部条目重新计算 ListView 的高度（嵌在 ScrollView 里时用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A ListView without an adapter keeps its current height.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh view for each item;
            // measure(0, 0) uses UNSPECIFIED specs, so each item reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items, e.g. 3 items of 100 px with 2 px dividers
        // give 304 px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static boolean isFilePathExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 打开文件列表界面
     *
     * @param type 0图片 1视频 2音频 3word 4pdf 5电子表格
     */
    public static void openFileListActivity(Context context, int type, ArrayList<String> urlList,
                                            ArrayList<String> nameList) {
        // Passes type, urlList and nameList as extras under those same keys.
        Intent intent = new Intent(context, BaseShowFileListActivity.class);
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("urlList", urlList);
        intent.putStringArrayListExtra("nameList", nameList);
        context.startActivity(intent);
    }

    /**
     * 某年某月（1-12）的天数
     */
    public static int getDayNumber(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field so the current day and time do not carry over; in a leap year,
        // month 2 gives 29 and month 4 gives 30.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 秒数转成 "时:分:秒"，例如 3661 → "01:01:01"
     */
    public static String secondToHMS(int second) {
        // Hours are not capped at 24, so 90061 seconds gives "25:01:01".
        return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    /**
     * 用反射替换 obj 所属类的静态 String 字段：值以 oldValue 开头的，开头换成 newValue。
     * Login 切换服务器时用它把 ConstantUtils 里的所有接口地址（包括 base_url_host）换掉。
     */
    public static void decompileClassFieldVale(Object obj, String oldValue, String newValue) {
        // Only fields declared directly on obj's runtime class are scanned, and static fields are
        // read and written with a null target, so obj supplies only its class.
        for (Field field : obj.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final fields are skipped because Field.set refuses to change a static final field
            // even after setAccessible.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || field.getType() != String.class) {
                continue;
            }
            try {
                field.setAccessible(true);
                String value = (String) field.get(null);
                if (value != null && value.startsWith(oldValue)) {
                    // Only the prefix is replaced: with oldValue "old/" and newValue "new/",
                    // "old/api/login" becomes "new/api/login"; values without the prefix stay as
                    // they are.
                    field.set(null, newValue + value.substring(oldValue.length()));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
