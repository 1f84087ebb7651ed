// Stand-in for Pgyer's UpdateManagerListener (not served by any registry): the update-check result.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** result: the update JSON, {"downloadURL":...,"versionCode":...}. */
    public AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return new AppBean(json.optString("downloadURL"), json.optString("versionCode"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Hands the download to the system (browser or download manager). */
    public static void startDownloadTask(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
