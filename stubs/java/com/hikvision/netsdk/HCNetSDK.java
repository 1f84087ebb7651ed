// Stand-in for Hikvision netsdk's HCNetSDK (no published artifact, and no real camera here): a device
// stand-in. After NET_DVR_Init, NET_DVR_Login_V30 logs in to any address and reports a 16-channel
// device starting at channel 1; each address takes at most 8 users logged in at once, until
// NET_DVR_Logout_V30 ends a session. NET_DVR_GetLastError returns the error of the last call (0 = none).
package com.hikvision.netsdk;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HCNetSDK {
    private static final int NET_DVR_NOERROR = 0;
    private static final int NET_DVR_NOINIT = 3;
    private static final int NET_DVR_OVER_MAXLINK = 5;
    private static final int MAX_USERS = 8;
    private static final String TAG = "HCNetSDK";
    private static final HCNetSDK instance = new HCNetSDK();

    private boolean inited;
    private int lastError = NET_DVR_NOERROR;
    private int nextUserId = 0;
    /** 已登录的用户ID -> 设备地址 */
    private final Map<Integer, String> users = new HashMap<>();

    public static HCNetSDK getInstance() {
        return instance;
    }

    public synchronized boolean NET_DVR_Init() {
        inited = true;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDel) {
        if (!inited) {
            lastError = NET_DVR_NOINIT;
            return false;
        }
        Log.i(TAG, "log level " + logLevel + " to " + logDir);
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized int NET_DVR_Login_V30(String sDVRIP, int wDVRPort, String sUserName, String sPassword,
                                             NET_DVR_DEVICEINFO_V30 deviceInfo) {
        if (!inited) {
            lastError = NET_DVR_NOINIT;
            return -1;
        }
        if (Collections.frequency(users.values(), sDVRIP) >= MAX_USERS) {
            lastError = NET_DVR_OVER_MAXLINK;
            return -1;
        }
        deviceInfo.byChanNum = 16;
        deviceInfo.byStartChan = 1;
        deviceInfo.byIPChanNum = 0;
        deviceInfo.byHighDChanNum = 0;
        deviceInfo.byStartDChan = 0;
        lastError = NET_DVR_NOERROR;
        Log.i(TAG, "login " + sUserName + "@" + sDVRIP + ":" + wDVRPort);
        users.put(nextUserId, sDVRIP);
        return nextUserId++;
    }

    public synchronized boolean NET_DVR_Logout_V30(int lUserID) {
        lastError = inited ? NET_DVR_NOERROR : NET_DVR_NOINIT;
        return inited && users.remove(lUserID) != null;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        // 设备替身不会产生异常, 回调不会被调用
        lastError = NET_DVR_NOERROR;
        return callBack != null;
    }
}
