// Stand-in for Pgyer's PgyUpdateManager (not served by any registry): an update check. It asks the update
// service (the stand-in server's latestBuild: the newest build published to it) and answers on the main thread:
// onUpdateAvailable with the build's JSON when its version code is newer than the app's, else onNoUpdateAvailable.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PgyUpdateManager {
    /** The update service; runs reach the stand-in server through the JVM's proxy settings. */
    private static final String SERVICE = "http://update.service.example/api/latestBuild";
    private static UpdateManagerListener listener;

    public static void register(Activity activity, final UpdateManagerListener updateListener) {
        listener = updateListener;
        int code;
        try {
            code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            code = Integer.MAX_VALUE;
        }
        final int installed = code;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String build = null;
                try (InputStream in = new URL(SERVICE).openStream()) {
                    JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if ("200".equals(reply.optString("errcode"))
                            && reply.getJSONObject("msg").optInt("versionCode") > installed) {
                        build = reply.getJSONObject("msg").toString();
                    }
                } catch (Exception e) {
                    // no answer from the service: no update offered
                }
                final String result = build;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 已注销则不再回调
                        if (listener != updateListener) {
                            return;
                        }
                        if (result != null) {
                            updateListener.onUpdateAvailable(result);
                        } else {
                            updateListener.onNoUpdateAvailable();
                        }
                    }
                });
            }
        }).start();
    }

    public static void unregister() {
        listener = null;
    }
}
