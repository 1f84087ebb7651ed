/*
 * Keeps a static list of activities so a group can be finished together. Activities join with
 * addActivity and leave with removeActivity.
 */
package com.fendevel.css.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录一组界面（分享流程），完成后一起关闭
 */
public class ActivityCollector {

    /**
     * Static, so entries stay referenced until they are removed or finishAll clears them.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        // Duplicate adds are ignored.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy so the list can change during the loop. Activities that are already
        // finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
