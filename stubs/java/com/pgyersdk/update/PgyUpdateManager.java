// Stand-in for Pgyer's PgyUpdateManager (not served by any registry): an update check with no update
// server behind it, so it always answers "no update" (onNoUpdateAvailable) on the main thread.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {
    private static UpdateManagerListener listener;

    public static void register(Activity activity, final UpdateManagerListener updateListener) {
        listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 已注销则不再回调
                if (listener == updateListener) {
                    updateListener.onNoUpdateAvailable();
                }
            }
        });
    }

    public static void unregister() {
        listener = null;
    }
}
