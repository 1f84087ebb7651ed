/*
 * Deletes app-owned data: the contents of the internal and external cache directories, and every
 * database the Context lists. Cache removal goes through deleteFilesInDir, which ClearDataBase
 * also reaches through the two cache methods.
 */
package com.fendevel.css.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存和数据库（退出登录时用）
 */
public class DataCleanManager {

    /**
     * 清除内部缓存 /data/data/包名/cache
     */
    public static void cleanInternalCache(Context context) {
        deleteFilesInDir(context.getCacheDir());
    }

    /**
     * 清除外部缓存 /sdcard/Android/data/包名/cache
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesInDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除本应用的所有数据库
     */
    public static void cleanDatabases(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }

    /*删除目录里的内容，目录本身保留*/
    static void deleteFilesInDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are emptied first because File.delete cannot remove a non-empty
            // directory; a failed delete is ignored and the loop goes on.
            if (file.isDirectory()) {
                deleteFilesInDir(file);
            }
            file.delete();
        }
    }
}
