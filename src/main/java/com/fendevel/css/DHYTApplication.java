/*
 * Runs once when the process starts, before any activity: it installs the crash handler with the
 * application context, then sets up the ImageLoader singleton with its default configuration.
 */
package com.fendevel.css;

import android.app.Application;

import com.fendevel.css.utils.DHYTCrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时: 安装崩溃处理 (崩溃信息在下次启动时由 MainActivity 上传), 初始化图片加载 (各页面直接用 ImageLoader.getInstance())
 */
public class DHYTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DHYTCrashHandler.getInstance().init(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }
}
