/*
 * Logs errors through Android Log; a null message is printed as the text "null".
 */
package com.fendevel.css.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class UtilLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
