// Stand-in for MobSMS's SMSSDK (not served by any registry): a verification-code service that sends no
// SMS. getVerificationCode makes a 4-digit code and logs it (logcat and System.out) so a tester can read
// it, then reports to the registered EventHandlers on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final SecureRandom random = new SecureRandom();

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.i(TAG, "initSDK " + appKey);
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String zone, String phone) {
        final int result;
        final Object data;
        // 中国大陆手机号: 1 开头的 11 位数字
        if ("86".equals(zone) && (phone == null || !phone.matches("1\\d{10}"))) {
            result = RESULT_ERROR;
            data = new Throwable("手机号码格式不正确: " + phone);
        } else {
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            String line = "验证码 +" + zone + " " + phone + ": " + code;
            Log.i(TAG, line);
            System.out.println("[SMSSDK] " + line);
            result = RESULT_COMPLETE;
            data = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        });
    }
}
