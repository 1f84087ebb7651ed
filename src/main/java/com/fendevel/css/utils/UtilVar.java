/*
 * Holds app-wide values: the screen size fields, filled in elsewhere, and two storage directory
 * paths. The paths are built once, when the class loads, from the external storage root.
 */
package com.fendevel.css.utils;

import android.os.Environment;

/**
 * 全局变量
 */
public class UtilVar {

    /*屏幕宽高，Welcome 启动时赋值*/
    public static int screenWidth;
    public static int screenHeight;

    /*下载文件存放目录*/
    public static final String FILE_PARENT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/dhyt/file";
    /*签名图片存放目录*/
    public static final String TEMPLATE_SIGNATURE = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/dhyt/signature";
}
