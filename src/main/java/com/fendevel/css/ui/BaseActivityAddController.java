/*
 * Registers the screen in ActivityCollector right after super.onCreate and removes it right after
 * super.onDestroy. The collector therefore holds the activity between those two callbacks.
 */
package com.fendevel.css.ui;

import android.os.Bundle;

import com.fendevel.css.utils.ActivityCollector;

/**
 * 与 BaseActivity 相同，另外把界面登记到 ActivityCollector，销毁时移除。
 */
public class BaseActivityAddController extends BaseActivity {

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
