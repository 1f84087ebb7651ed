// Stand-in for MobSMS's EventHandler (not served by any registry): receives the SMS service's results.
package cn.smssdk;

public class EventHandler {

    /** event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or an error; data: a Throwable on error. */
    public void afterEvent(int event, int result, Object data) {
    }
}
