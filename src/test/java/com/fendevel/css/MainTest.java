/*
 * Logs in with the seeded user, opens MainActivity, and waits for its effects to reach the test
 * server's store, the fake calendar provider and the shared preferences. The calendar tests read
 * the events and calendars back through the application's ContentResolver and re-run the query
 * until the expected rows exist. The update test places a build record in the store before login
 * and removes it afterwards. The tab test first has another chat user send a message, then clicks
 * each home tab in turn and waits for the server's data to show.
 */
package com.fendevel.css;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.utils.SpUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's background work after logging in, and the four home tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    /**
     * The record is looked up again on each call, so a polling wait sees changes the app makes on
     * the server.
     */
    private static JsonObject seededUser() {
        return server.store().find("users", "loginid", USER);
    }

    @Test
    public void backgroundWorkReachesServerAndCalendar() {
        // The crash report is saved after login but before the activity opens, so MainActivity
        // finds it already stored when it starts.
        Intent main = logIn(USER, PASSWORD);
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.save(SpUtils.ERR_MSG, "java.lang.NullPointerException");
        sp.save(SpUtils.ERR_CODE, "com.dhyt.ejianli");
        sp.save(SpUtils.ERR_TYPE, "2");
        open(main);

        // the push alias (the login id) is registered with the server
        waitFor(() -> seededUser().has("registration_id"));
        // The alias stored on the server equals the login id.
        assertEquals(USER, seededUser().get("registration_id").getAsString());
        // the stored crash report is uploaded, then forgotten
        waitFor(() -> sp.get(SpUtils.ERR_MSG, null) == null);
        // Only err_msg of the first mobile_errors row is checked; the code and type saved above
        // are not asserted.
        assertEquals("java.lang.NullPointerException",
                server.store().all("mobile_errors").get(0).get("err_msg").getAsString());
        // each day with pending tasks becomes a calendar event with a reminder
        Cursor events = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.android.calendar/events"), null, null, null, "dtstart");
        // requery re-runs the query on the fake provider, so the wait ends only once both events
        // have been inserted.
        waitFor(() -> events.requery() && events.getCount() == 2);
        events.moveToFirst();
        assertEquals("您有2条待处理任务", events.getString(events.getColumnIndex("description")));
        // %tT formats the epoch millis as local HH:MM:SS in the JVM's default time zone, so the
        // event starts at nine in the morning.
        assertEquals("09:00:00", String.format("%tT", events.getLong(events.getColumnIndex("dtstart"))));
        Cursor reminders = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null);
        // Checked with no wait of its own, only after both events already exist.
        assertEquals(2, reminders.getCount());
        assertEquals("true", sp.get("isstartmain", null));
    }

    /** The reminders go into the app's own calendar; the calendars the user already has stay. */
    @Test
    public void usersOwnCalendarIsKept() {
        // The user's calendar is inserted before login, so it is already there when the app sets
        // up its own.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put("name", "工作");
        calendar.put("account_name", "me@example.com");
        calendar.put("account_type", "com.google");
        Uri own = resolver.insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
        open(logIn(USER, PASSWORD));
        Cursor events = resolver.query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
        waitFor(() -> events.requery() && events.getCount() == 2);
        Cursor calendars = resolver.query(Uri.parse("content://com.android.calendar/calendars"), null,
                "_id=?", new String[]{own.getLastPathSegment()}, null);
        // The row with the id returned by the insert is still present after the app's events
        // appear.
        assertEquals(1, calendars.getCount());
    }

    /** A build newer than the app's, published to the update service, is offered; 确定 downloads it. */
    @Test
    public void newerBuildIsOffered() {
        JsonObject build = new JsonObject();
        // versionCode 2 is the value this test relies on being higher than the app's own.
        build.addProperty("versionCode", 2);
        build.addProperty("versionName", "1.1");
        build.addProperty("downloadURL", "http://www.server.example:8030/dhyt_qhj/files/css-1.1.apk");
        // Added before login, so the update check run by MainActivity sees this build.
        server.store().table("app_builds").add(build);
        open(logIn(USER, PASSWORD));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本是否更新?", shadowOf(offer).getMessage().toString());
        tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button starts an ACTION_VIEW intent on the build's downloadURL.
        Intent download = nextScreen();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.server.example:8030/dhyt_qhj/files/css-1.1.apk", download.getDataString());
        // Removed at the end so that later tests sharing the store get no offer.
        server.store().table("app_builds").remove(build);
    }

    /** A friend (user 4) sends the seeded user a chat message while the user is away. */
    private static void friendSends(String text) {
        // Each step starts inside the callback of the previous one: log in as "4", send a text
        // message to "1", then log out. The flag is set last, so waitFor returns only once the
        // whole chain has finished.
        EMChatManager chat = EMChatManager.getInstance();
        AtomicBoolean sent = new AtomicBoolean();
        chat.login("4", "x", new Done(() -> {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody(text));
            message.setReceipt("1");
            chat.sendMessage(message, new Done(() -> chat.logout(true, new Done(() -> sent.set(true)))));
        }));
        waitFor(sent::get);
    }

    @Test
    public void homeTabsShowTheServersData() {
        // Sent before login, so the message is waiting for the user and counts as unread when
        // MainActivity opens.
        friendSends("明天上午九点检查管廊");
        MainActivity main = open(logIn(USER, PASSWORD));
        // The unread badge shows 1, the single message sent above.
        waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.tv_unreadmsg_number)).getText().toString()));
        click(main, R.id.iv_list);
        // The list tab shows the seeded projects by name.
        waitFor(() -> shows(main, "滨海大道综合管廊工程") && shows(main, "海景花园住宅项目"));

        click(main, R.id.rl_addresslist);
        // The address list shows the seeded contacts.
        waitFor(() -> shows(main, "刘洋") && shows(main, "陈静") && shows(main, "杨磊"));

        click(main, R.id.rl_my);
        waitFor(() -> shows(main, "张伟"));

        // The message tab shows the text sent by user 4 before login.
        click(main, R.id.rl_message);
        waitFor(() -> shows(main, "明天上午九点检查管廊"));
    }
}
