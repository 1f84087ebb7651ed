/*
 * Registers each activity in ActivityCollector when it is created and removes it when it is
 * destroyed, so the collector holds only activities that are still alive.
 */
package com.fendevel.css.base.project;

import android.app.Activity;
import android.os.Bundle;

import com.fendevel.css.utils.ActivityCollector;

/**
 * 项目模块界面基类：登记到 ActivityCollector，分享完成等处用 ActivityCollector.finishAll() 一起关闭。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
