// Stand-in for MobSMS's SMSSDK (not served by any registry): a verification-code service. getVerificationCode
// asks the SMS service (the stand-in server's sendSmsCode: it makes the code, keeps it for the app's server to
// check and prints it in place of an SMS), then reports to the registered EventHandlers on the main thread:
// RESULT_COMPLETE once sent, an error with the service's reason otherwise.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final String TAG = "SMSSDK";
    /** The SMS service; runs reach the stand-in server through the JVM's proxy settings. */
    private static final String SERVICE = "http://sms.service.example/api/sendSmsCode";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.i(TAG, "initSDK " + appKey);
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                Object data;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(("zone=" + URLEncoder.encode(zone, "UTF-8") + "&phone="
                                + URLEncoder.encode(phone, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    }
                    try (InputStream in = conn.getInputStream()) {
                        JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        boolean sent = "200".equals(reply.optString("errcode"));
                        result = sent ? RESULT_COMPLETE : RESULT_ERROR;
                        data = sent ? null : new Throwable(reply.optString("msg"));
                    }
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = e;
                }
                final int event = result;
                final Object reason = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventHandler handler : handlers) {
                            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, event, reason);
                        }
                    }
                });
            }
        }).start();
    }
}
