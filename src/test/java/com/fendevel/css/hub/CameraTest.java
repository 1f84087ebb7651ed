/*
 * Drives the camera screens end to end from the project hub under Robolectric: the list, the add
 * screen, the member picker, the player and the edit screen, checking both what they show and what
 * ends up in the server's store. The framework does not chain the screens here. Each helper takes
 * the intent the current screen started, opens it, hands the result code and intent back with
 * receiveResult, and then idles the main looper so the receiving callbacks run. Tests share the
 * server store, so added cameras get unique serials, and the one test that alters the seeded
 * camera restores it in a finally block.
 */
package com.fendevel.css.hub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.AddMonitorMachineActivity;
import com.fendevel.css.ui.MonitorPalyActivity;
import com.fendevel.css.ui.RealTimeMonitorDetailsActivity;
import com.fendevel.css.ui.RealTimeMonitorListActivity;
import com.fendevel.css.ui.SelectMonitorUserActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching and deleting cameras, adding a camera, editing a camera; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTestBase {

    /**
     * The project whose hub is opened; its camera list is expected to contain the camera 管廊北口.
     */
    private static final String PROJECT = "滨海大道综合管廊工程";

    /** The hub's live-video button opens the camera list (kept with its controller to resume it). */
    private static ActivityController<RealTimeMonitorListActivity> cameraList() {
        ManagementActivity hub = hub(PROJECT);
        click(hub, R.id.iv_real_monitor);
        ActivityController<RealTimeMonitorListActivity> list =
                Robolectric.buildActivity(RealTimeMonitorListActivity.class, nextScreen()).setup();
        // Returning only after the seeded row appears means the list's first load has finished.
        waitFor(() -> shows(list.get(), "管廊北口"));
        return list;
    }

    /** Taps a field and types into it, as a user does. */
    private static void fill(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        // The field is also recorded as the activity's current focus, so code that reads the
        // focused view sees it as a user's tap would leave it.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private static AddMonitorMachineActivity addScreen(RealTimeMonitorListActivity list) {
        click(list, R.id.iv_base_right1);
        return open(nextScreen());
    }

    /**
     * All seven fields are filled with values that pass the add screen's checks, so a test can
     * break one field at a time.
     */
    private static void fillCamera(AddMonitorMachineActivity add, String serial, String name, String channel) {
        fill(add, R.id.et_ip_add_monitor_machine, "cam2.site.example");
        fill(add, R.id.et_port_add_monitor_machine, "8000");
        fill(add, R.id.et_channel_add_monitor_machine, channel);
        fill(add, R.id.et_serial_add_monitor_machine, serial);
        fill(add, R.id.et_remarks_add_monitor_machine, name);
        fill(add, R.id.et_user_name_add_monitor_machine, "admin");
        fill(add, R.id.et_password_add_monitor_machine, "hk123456");
    }

    /** Through the share icon: ticks the named members in the picker and returns them to the screen. */
    private static void share(Activity screen, int shareIcon, String... names) {
        click(screen, shareIcon);
        // The picker intent is kept so its result is delivered against the request that opened it.
        Intent pick = nextScreen();
        SelectMonitorUserActivity select = open(pick);
        for (String name : names) {
            clickText(select, name);
        }
        click(select, R.id.tv_base_right1);
        shadowOf(screen).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Idling runs the screen's result handling, so the picked names are on screen afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 完成: the device test opens the player; its 确定 hands the result back to the screen. */
    private static MonitorPalyActivity testAndConfirm(Activity screen) {
        click(screen, R.id.tv_base_right1);
        Intent play = nextScreen();
        MonitorPalyActivity player = open(play);
        // No waiting is needed here: in add mode the player shows the preview line while it is
        // created.
        assertTrue(shows(player, "正在预览"));
        // The player's 确定 sets RESULT_OK and finishes; that result is passed back to the screen
        // below.
        click(player, R.id.tv_base_right1);
        shadowOf(screen).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** The dialog that shows the message, once it is up. */
    private static AlertDialog dialog(String message) {
        // Matches only the most recent dialog, and only once it is showing with exactly this
        // message; getMessage is turned into a String so equals compares text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Adds a camera through the add screen, shared with 刘洋, and comes back to the reloaded list. */
    private static JsonObject addCamera(ActivityController<RealTimeMonitorListActivity> list, String serial, String name) {
        AddMonitorMachineActivity add = addScreen(list.get());
        fillCamera(add, serial, name, "2");
        share(add, R.id.iv_share_add_monitor_machine, "刘洋");
        waitFor(() -> shows(add, "刘洋"));
        testAndConfirm(add);
        AlertDialog done = dialog("测试通过，设备添加成功");
        // The negative button leaves the add screen, which the next assertion checks.
        tap(done.getButton(DialogInterface.BUTTON_NEGATIVE)); // 立即查看
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        // Pausing and resuming the kept list triggers its reload so the new camera's row can be
        // found.
        list.pause().resume();
        scrollTo(list.get(), name);
        return server.store().find("cameras", "camera_serial", serial);
    }

    private static String serial() {
        // nanoTime keeps each serial distinct, so tests sharing the store never find each other's
        // cameras.
        return "DS-" + System.nanoTime();
    }

    /** Scrolls the camera list until the row that shows the text is on screen. */
    private static void scrollTo(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.xlv_real_time_monitor_list);
        // A one-element array carries the found index out of the lambda, which cannot assign a
        // local variable.
        int[] at = {-1};
        waitFor(() -> {
            // Rows are built through the adapter, so rows not yet laid out are found too; the null
            // check keeps polling while the adapter is not set.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Scrolls to the row, then waits until the window really shows its text.
        list.setSelection(at[0]);
        waitFor(() -> shows(activity, text));
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matching text view to the ListView's direct child, which is the row the
        // list's listeners expect.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void longPress(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The long-click listener is invoked directly with the row's own position and id, as a
        // real long press would report them.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedCameraIsStoredWithItsSharingList() {
        ActivityController<RealTimeMonitorListActivity> list = cameraList();
        String serial = serial();
        JsonObject camera = addCamera(list, serial, "基坑东侧");

        assertEquals("cam2.site.example", camera.get("link_address").getAsString());
        assertEquals(2, camera.get("channel_id").getAsInt());
        assertEquals("1", camera.get("project_group_id").getAsString());
        assertEquals("1", camera.get("create_user").getAsString());
        // The member 刘洋 picked in addCamera is stored as user id 4.
        assertEquals("[4]", camera.get("user_ids").toString());
        // the row shows the number of people it is shared with
        assertTrue(shows(row(list.get(), "基坑东侧"), "1"));
    }

    @Test
    public void cameraIsWatchedAndItsCreatorDeletesIt() {
        ActivityController<RealTimeMonitorListActivity> list = cameraList();
        // a camera shared with me plays, with the people who see it
        clickText(list.get(), "管廊北口");
        MonitorPalyActivity player = open(nextScreen());
        // List mode loads details over HTTP and connects in the background, so the preview line
        // appears later.
        waitFor(() -> shows(player, "正在预览"));
        // The device line is built from link_address and port_number.
        assertTrue(shows(player, "cam1.site.example:8000"));
        assertTrue(shows(player, "刘洋、张伟"));

        String serial = serial();
        // A camera made by this user is added so that the creator's delete can be exercised
        // without touching the seeded one.
        addCamera(list, serial, "塔吊北侧");
        scrollTo(list.get(), "塔吊北侧");
        longPress(list.get(), "塔吊北侧");
        // Long press on the creator's own row asks for confirmation before deleting.
        AlertDialog confirm = dialog("是否删除此设备信息？");
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "删除成功".equals(lastToast()));
        // reloaded: the list is back without it
        waitFor(() -> shows(list.get(), "管廊北口") && !shows(list.get(), "塔吊北侧"));
        assertNull(server.store().find("cameras", "camera_serial", serial));
    }

    @Test
    public void creatorEditsCameraAndItsSharing() {
        ActivityController<RealTimeMonitorListActivity> list = cameraList();
        String serial = serial();
        JsonObject camera = addCamera(list, serial, "料场西侧");

        scrollTo(list.get(), "料场西侧");
        clickText(list.get(), "料场西侧");
        MonitorPalyActivity player = open(nextScreen());
        // 编辑 appears only after the details load and the saved user id equals the creator id.
        waitFor(() -> shows(player, "编辑"));
        click(player, R.id.tv_base_right1);
        Intent edit = nextScreen();
        RealTimeMonitorDetailsActivity details = open(edit);
        // The edit screen is prefilled from the details the player passed along.
        assertEquals("料场西侧", ((EditText) details.findViewById(R.id.et_remarks_add_real_time_monitor_details)).getText().toString());
        assertTrue(shows(details, "刘洋"));

        fill(details, R.id.et_remarks_add_real_time_monitor_details, "料场西侧（新）");
        share(details, R.id.iv_share_add_real_time_monitor_details, "陈静");
        testAndConfirm(details);
        waitFor(details::isFinishing);
        assertEquals("料场西侧（新）", camera.get("comment").getAsString());
        // Adding 陈静 keeps 刘洋, so the stored ids grow from [4] to [4,5].
        assertEquals("[4,5]", camera.get("user_ids").toString());

        // back in the player, the camera is loaded again
        shadowOf(player).receiveResult(edit, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The player gets RESULT_OK, calls getData again and shows the new sharing list.
        waitFor(() -> shows(player, "刘洋、陈静"));
        assertTrue(shows(player, "料场西侧（新）"));
    }

    @Test
    public void addScreenRefusesBadInputBeforeTheDevice() {
        ActivityController<RealTimeMonitorListActivity> list = cameraList();
        AddMonitorMachineActivity add = addScreen(list.get());
        fillCamera(add, serial(), "空字段", "2");
        // The serial is blanked after the other fields are filled, so the empty serial is the only
        // fault at this point.
        fill(add, R.id.et_serial_add_monitor_machine, "");
        click(add, R.id.tv_base_right1);
        assertEquals("序列号不能为空", lastToast());
        fill(add, R.id.et_serial_add_monitor_machine, "DS-X");
        fill(add, R.id.et_ip_add_monitor_machine, "cam2.site.example/live");
        click(add, R.id.tv_base_right1);
        // An address with a path part is refused; only a bare host name or IP passes.
        assertEquals("连接地址只能为一级域名或者IP地址", lastToast());
        fill(add, R.id.et_ip_add_monitor_machine, "cam2.site.example");
        fill(add, R.id.et_port_add_monitor_machine, "80a");
        click(add, R.id.tv_base_right1);
        assertEquals("端口号格式不正确", lastToast());
        // the device has 16 channels
        fill(add, R.id.et_port_add_monitor_machine, "8000");
        fill(add, R.id.et_channel_add_monitor_machine, "17");
        click(add, R.id.tv_base_right1);
        // The channel check needs the device login, which finishes in the background, so the test
        // waits for its toast.
        waitFor(() -> "通道号不正确,当前设备通道号超过设备通道号总量".equals(lastToast()));
        // No player was started, because the test never passed.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertNull(server.store().find("cameras", "camera_serial", "DS-X"));
    }

    @Test
    public void onlyTheCreatorMayEditOrDelete() {
        ActivityController<RealTimeMonitorListActivity> list = cameraList();
        // 管廊北口 was made by 刘洋 and shared with me: no delete on long press, no 编辑 in the player
        longPress(list.get(), "管廊北口");
        // Without creator rights the long press opens no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        clickText(list.get(), "管廊北口");
        MonitorPalyActivity player = open(nextScreen());
        waitFor(() -> shows(player, "正在预览"));
        assertFalse(shows(player, "编辑"));
        // The seeded camera is still stored.
        assertNotNull(server.store().find("cameras", "camera_id", 401));
    }

    /** Waits for the player's connection that the last step started, and says whether it plays. */
    private static boolean connects(MonitorPalyActivity player) {
        TextView state = player.findViewById(R.id.tv_state_monitor_paly);
        // Waits for either final state, because connecting passes through 正在连接设备... first.
        waitFor(() -> "正在预览".equals(state.getText().toString()) || "连接失败".equals(state.getText().toString()));
        return "正在预览".equals(state.getText().toString());
    }

    @Test
    public void playerLogsOutOfTheDeviceWhenItReconnectsOrCloses() {
        // the device takes 8 users at once; 管廊北口 is made mine, at an address of this test alone
        JsonObject camera = server.store().find("cameras", "camera_id", 401);
        // A deep copy keeps the original values for the finally block.
        JsonObject saved = camera.deepCopy();
        // A fresh address means logins left over from other tests do not count toward this
        // device's limit.
        camera.addProperty("link_address", "cam" + System.nanoTime() + ".site.example");
        // Making this user the creator brings up 编辑 in the player for the second half.
        camera.addProperty("create_user", 1);
        try {
            ActivityController<RealTimeMonitorListActivity> list = cameraList();
            // Nine rounds is one more than the eight users the device accepts; the ninth connects
            // only if each destroyed player logged out.
            for (int i = 0; i < 9; i++) {
                clickText(list.get(), "管廊北口");
                ActivityController<MonitorPalyActivity> player =
                        Robolectric.buildActivity(MonitorPalyActivity.class, nextScreen()).setup();
                assertTrue(connects(player.get()));
                // Destroying runs onDestroy, which logs out of the device.
                player.pause().stop().destroy();
            }
            // coming back from the edit screen with a change connects again
            clickText(list.get(), "管廊北口");
            MonitorPalyActivity player = open(nextScreen());
            assertTrue(connects(player));
            for (int i = 0; i < 9; i++) {
                click(player, R.id.tv_base_right1); // 编辑
                ((TextView) player.findViewById(R.id.tv_state_monitor_paly)).setText("");
                // A bare RESULT_OK is enough for onActivityResult to reload; each reconnect must
                // first log out the previous session, or the ninth would be refused.
                shadowOf(player).receiveResult(nextScreen(), Activity.RESULT_OK, null);
                assertTrue(connects(player));
            }
        } finally {
            // Restores the seeded camera's address and creator even if an assertion failed, so
            // other tests see the original record.
            camera.add("link_address", saved.get("link_address"));
            camera.add("create_user", saved.get("create_user"));
        }
    }
}
