// Stand-in for Pgyer's AppBean (not served by any registry): the update description of a new build.
package com.pgyersdk.javabean;

public class AppBean {
    private String downloadURL;
    private String versionCode;

    public AppBean(String downloadURL, String versionCode) {
        this.downloadURL = downloadURL;
        this.versionCode = versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
