/*
 * Reports whether shared external storage is mounted with read and write access.
 */
package com.fendevel.css.utils;

import android.os.Environment;

/**
 * SD 卡工具
 */
public class SDcardUtils {

    /**
     * SD 卡是否已挂载（可读写）
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
