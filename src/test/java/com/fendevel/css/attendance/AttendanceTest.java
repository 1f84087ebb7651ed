/*
 * Drives the attendance screens under Robolectric. Each test logs in as a user of the server's
 * data, then checks both the screens and the server's store. The helpers build on each other:
 * attendance opens the home, punchScreen and page reach a loaded punch page, fix feeds a location,
 * and clockIn confirms a punch. menu, confirm, back and pickPerson handle popups, dialogs and
 * child results. A child's result reaches its parent only when back or receiveResult forwards it
 * with the Intent the parent started. After most taps the main looper is idled, so work posted by
 * the screens runs before the asserts.
 */
package com.fendevel.css.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.ui.newpersonmanage.NewCheckOnWorkActivity;
import com.fendevel.css.ui.newpersonmanage.NewPersonnelManageActivity;
import com.fendevel.css.ui.newpersonmanage.NewWorkFragment;
import com.fendevel.css.ui.personnel.Calendar.CalendarView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGradientDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance role, punches, records, corrections, settings, departments, manager rights and
 * the older project-group personnel flow, each from logging in. AMap's location client gives no fix here: a fix
 * is handed to the screen's own AMapLocationListener, as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestBase {

    // Unit 1 (示范区建设工程安全监督站): 张伟 (USER) is its attendance manager and heads 安全监督科 with 杨磊;
    // 刘洋 heads 质量监督科 with 陈静.
    private static final String LIU = "13800000004";
    /**
     * Login phones of the users the tests act as. They are passed to attendance, punchScreen and
     * userId.
     */
    private static final String CHEN = "13800000005";
    private static final String YANG = "13800000006";

    // ---- getting there ----

    /** Logs in and opens 考勤 from the map page's management popup; waits for the role to load. */
    private static NewPersonnelManageActivity attendance(String user) {
        MainActivity main = open(logIn(user, PASSWORD));
        click(main, R.id.rl_manage);
        // The management popup is a PopupWindow, so it is found as the application's latest popup,
        // not in the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.rl_attendance));
        NewPersonnelManageActivity home = open(nextScreen());
        // Either outcome ends the wait: a unit with an attendance manager shows the punch entry,
        // and one without shows the no-manager toast, as transferUnitManagementRights relies on.
        waitFor(() -> home.findViewById(R.id.rl_check_on_work).getVisibility() == View.VISIBLE
                || "没有相关负责人".equals(lastToast()));
        return home;
    }

    /** 考勤打卡 on the attendance home. */
    private static NewCheckOnWorkActivity punchScreen(String user) {
        NewPersonnelManageActivity home = attendance(user);
        click(home, R.id.rl_check_on_work);
        NewCheckOnWorkActivity punch = open(nextScreen());
        // Waits for the on/off-duty page to load before returning, so today() can find the day's
        // attendance row.
        page(punch, false);
        return punch;
    }

    /** The punch screen's page, once loaded: on/off duty, or field. */
    private static NewWorkFragment page(NewCheckOnWorkActivity punch, boolean field) {
        for (Fragment f : punch.getSupportFragmentManager().getFragments()) {
            // The field page is told apart by its remark box et_out_mark; comparing its presence
            // with field picks either kind.
            if (f instanceof NewWorkFragment && (f.getView().findViewById(R.id.et_out_mark) != null) == field) {
                NewWorkFragment page = (NewWorkFragment) f;
                // A non-empty clock_in_time is taken as the page having loaded its data.
                waitFor(() -> text(page.getView(), R.id.clock_in_time).length() > 0);
                return page;
            }
        }
        throw new AssertionError("no page");
    }

    /** The device's location fix, handed to the listener as the location client would. */
    private static void fix(AMapLocationListener listener, double lat, double lng, String poi, String address) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Error code 0 marks the fix as successful. The city set here is what the nearby-places
        // screen later receives as its city extra.
        fix.setErrorCode(0);
        fix.setPoiName(poi);
        fix.setAddress(address);
        fix.setCity("深圳市");
        // The listener is called directly, as AMap's client would on a fix. The main looper is
        // then idled so posted updates reach the views.
        listener.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the page's punch button and the confirming dialog's 打卡. */
    private static void clockIn(NewWorkFragment page) {
        tap(page.getView().findViewById(R.id.bt_clock_in));
        // The first idle lets the confirming dialog appear, and the idle after 打卡 lets the punch
        // request start.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打卡", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the punch screen's field page: a fix at the named place, a remark, maybe a photo, 打卡; waits till stored. */
    private static void fieldPunch(NewCheckOnWorkActivity punch, String user, String place, String remark, boolean photo) {
        // btn_out switches the punch screen to its field page.
        click(punch, R.id.btn_out);
        NewWorkFragment page = page(punch, true);
        // Every field punch uses these same coordinates; only the place name, the remark and the
        // photo differ.
        fix(page, 22.5230, 113.8990, place, "南山区海景花园");
        if (photo) {
            tap(page.getView().findViewById(R.id.iv_take_photo));
            Intent picker = nextScreen();
            // The photo picker never runs: its result, a list of file paths under "picker_result",
            // is handed straight back.
            assertEquals("com.lling.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
            shadowOf(punch).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("picker_result", photo(place)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((TextView) page.getView().findViewById(R.id.et_out_mark)).setText(remark);
        clockIn(page);
        // The remark is the key for finding the stored punch, so each call needs a remark this
        // user has not yet used today.
        waitFor(() -> punchWithRemark(user, remark) != null && "打卡成功".equals(lastToast()));
    }

    private static ArrayList<String> photo(String name) {
        try {
            // The file is named by the hash of name, so the same name reuses and overwrites one
            // file. The source path is relative, so the tests must run from the module directory.
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name.hashCode() + ".png");
            Files.copy(new File("src/main/res/drawable/qh_image_photo.png").toPath(), file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
        } catch (IOException e) {
            // A failed copy fails the test instead of handing back a missing file.
            throw new AssertionError(e);
        }
    }

    /** 拍照 for a photo slot of the change screen: the camera hands back a picture. */
    private static void takePhoto(Activity change, int slot, String name) {
        click(change, slot);
        // The slot opens a choice dialog whose positive button takes the camera path. The camera's
        // answer is a file Uri to a copied picture.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(change).receiveResult(nextScreen(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo(name).get(0)))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the latest popup menu. */
    private static void menu(String entry) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = find(popup.getContentView(), entry);
        assertNotNull("no menu entry " + entry, item);
        // The entry's text may sit inside a clickable row, so the walk climbs to the first
        // ancestor that has a click listener.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        tap(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog showing the message. */
    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog must be showing exactly this message, so a different dialog fails the test
        // instead of being confirmed.
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished child screen's result back to the screen that started it. */
    private static void back(Activity parent, Intent started, Activity child) {
        // A child still open has no result to hand back yet, so this fails at once.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day's cell of a CalendarView. */
    private static TextView day(CalendarView calendar, int day) {
        List<TextView> cells = new ArrayList<>();
        cells(calendar, cells);
        for (TextView cell : cells) {
            // Cells are matched by an Integer tag holding the day; other text views, such as the
            // month title and the arrows, carry no matching tag.
            if (Integer.valueOf(day).equals(cell.getTag())) {
                return cell;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static void cells(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cells(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The ring colour a calendar day is marked with, or 0. */
    private static int mark(TextView cell) {
        // A day without a mark has no GradientDrawable background and reads as 0. A marked day
        // carries its colour as the ring's stroke.
        if (!(cell.getBackground() instanceof GradientDrawable)) {
            return 0;
        }
        return ((ShadowGradientDrawable) Shadow.extract(cell.getBackground())).getStrokeColor();
    }

    /** The list row (item view) showing the text. */
    private static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        // Climbs from the matching text to the direct child of the nearest AdapterView, which is
        // the row itself.
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int color(int id) {
        // Resolves a colour resource to the ARGB value, to compare with what mark returns.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    // ---- the server's records ----

    private static String userId(String loginid) {
        // Maps a login phone to the stored user id, used to compare members, heads, managers and
        // punches.
        return server.store().find("users", "loginid", loginid).get("user_id").getAsString();
    }

    private static JsonObject unit(int unitId) {
        return server.store().find("attendance_units", "unit_id", String.valueOf(unitId));
    }

    /** The user's attendance row of today (the punch page makes it on loading). */
    private static JsonObject today(String loginid) {
        LocalDate d = LocalDate.now();
        // Scans all of the user's attendance rows for today's year, month and day. It throws if
        // the punch page has not yet created today's row.
        for (JsonObject a : server.store().findAll("attendances", "user_id", userId(loginid))) {
            if (a.get("year").getAsInt() == d.getYear() && a.get("month").getAsInt() == d.getMonthValue()
                    && a.get("day").getAsInt() == d.getDayOfMonth()) {
                return a;
            }
        }
        throw new AssertionError("no attendance today");
    }

    private static List<JsonObject> punches(String loginid) {
        // Today's punch details, found through today's attendance_id.
        return server.store().findAll("attendance_details", "attendance_id", today(loginid).get("attendance_id").getAsString());
    }

    private static JsonObject punchWithRemark(String loginid, String remark) {
        for (JsonObject d : punches(loginid)) {
            // Skips punches with no comment or a JSON null comment. It returns null when none
            // matches, so it can serve as a wait condition.
            if (d.has("comment") && !d.get("comment").isJsonNull() && remark.equals(d.get("comment").getAsString())) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject department(String name) {
        return server.store().find("attendance_departments", "name", name);
    }

    private static List<String> members(JsonObject department) {
        // Member ids keep the department's stored order, so the tests compare them as ordered
        // lists.
        List<String> ids = new ArrayList<>();
        for (JsonElement e : department.getAsJsonArray("users")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    /** Whether now (HH:mm, as the punch page compares) is after the unit's off-work time. */
    private static boolean afterOffWork(int unitId) {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        // Zero-padded HH:mm strings compare like times: "18:05" against "18:00" is greater. An
        // equal time counts as not after.
        return now.compareTo(unit(unitId).get("off_work_time").getAsString()) > 0;
    }

    // ---- departments ----

    /** 部门管理: the manager's menu entry, or a member's 部门管理 button. */
    private static Activity departments(NewPersonnelManageActivity home, boolean viaMenu) {
        // Only a manager has the iv_more menu; a member reaches the department list through the
        // tv_more text button.
        if (viaMenu) {
            click(home, R.id.iv_more);
            menu("部门管理");
        } else {
            click(home, R.id.tv_more);
        }
        return open(nextScreen());
    }

    /** 新建部门 on the department list: name, a head picked from the unit's people, 创建. */
    private static void newDepartment(Activity manage, String name, String head) {
        click(manage, R.id.iv_more);
        menu("新建部门");
        // The started Intent is kept so the form's result can be handed back to the list.
        Intent started = nextScreen();
        Activity form = open(started);
        type(form, R.id.et_department_name, name);
        pickPerson(form, R.id.rl_set_manager, head);
        assertEquals(head, text(form, R.id.tv_manager_name));
        click(form, R.id.bt_save);
        // Waits for the server's answer, which closes the form on success.
        waitFor(form::isFinishing);
        assertEquals("新建部门成功", lastToast());
        back(manage, started, form);
    }

    /** Opens the person picker from the view and picks the person, handing the choice back. */
    private static void pickPerson(Activity screen, int viewId, String name) {
        click(screen, viewId);
        Intent started = nextScreen();
        Activity picker = open(started);
        // The picker closes on one tap of a name, and back forwards the choice to the screen that
        // opened it.
        clickText(picker, name);
        back(screen, started, picker);
    }

    /** 更多 > 权限移交: hands the management over to the person; back on personnel, 更多 is only a word. */
    private static void handOver(Activity personnel, String person, String toast) {
        click(personnel, R.id.iv_more);
        menu("权限移交");
        Intent started = nextScreen();
        Activity transfer = open(started);
        pickPerson(transfer, R.id.iv_add, person);
        assertEquals(person, text(transfer, R.id.tv_add));
        click(transfer, R.id.bt_save);
        waitFor(transfer::isFinishing);
        assertEquals(toast, lastToast());
        back(personnel, started, transfer);
        // After the hand-over the screen reloads the user's role, so the member's text button
        // replaces the manager icon.
        waitFor(() -> personnel.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, personnel.findViewById(R.id.iv_more).getVisibility());
    }

    /** A department's detail screen from the department list. */
    private static Activity openDepartment(Activity manage, String name) {
        clickText(manage, name);
        Activity detail = open(nextScreen());
        // Once loaded, the title reads the name followed by the member count in brackets, as in
        // 测量组(1人).
        waitFor(() -> text(detail, R.id.tv_title_personnel).startsWith(name + "("));
        return detail;
    }

    /** The member grid's add (last) or remove (one before last) cell. */
    private static void memberCell(Activity detail, boolean add) {
        GridView grid = detail.findViewById(R.id.gview);
        // Waits until every grid item has a child view, since the add and remove cells are found
        // by position.
        waitFor(() -> grid.getChildCount() == grid.getCount());
        // The add cell is last and the remove cell is one before it: with 3 cells, add is index 2
        // and remove is index 1.
        View cell = grid.getChildAt(grid.getCount() - (add ? 1 : 2));
        tap(cell.findViewById(R.id.user_pic));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks or unticks a person in the 部门人员管理 list. */
    private static void tick(Activity people, String name) {
        waitFor(() -> shows(people, name));
        // The check box is looked up inside the person's row, not the whole screen, so the right
        // person is ticked.
        CheckBox box = row(people, name).findViewById(R.id.check);
        boolean was = box.isChecked();
        tap(box);
        // Only asserts that the tap toggled the box, so the same helper ticks or unticks.
        assertTrue(box.isChecked() != was);
    }

    /** Ticks a check box of the screen. */
    private static void tick(Activity screen, int id) {
        CheckBox box = screen.findViewById(id);
        tap(box);
        // Only for boxes that start unticked, since the box must end ticked.
        assertTrue(box.isChecked());
    }

    /** The unit's attendance manager gets the punch entry and the manager menu; a member gets 部门管理 only. */
    @Test
    public void attendanceHomeShowsEntriesByRole() {
        NewPersonnelManageActivity manager = attendance(USER);
        // The manager gets the icon menu and no member text button.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.tv_more).getVisibility());
        click(manager, R.id.iv_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shows(popup.getContentView(), "部门管理"));
        assertTrue(shows(popup.getContentView(), "考勤设置"));
        assertTrue(shows(popup.getContentView(), "权限移交"));

        NewPersonnelManageActivity member = attendance(CHEN);
        // A member still gets the punch entry, with the text button in place of the menu.
        assertEquals(View.VISIBLE, member.findViewById(R.id.rl_check_on_work).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.tv_more).getVisibility());
    }

    /** A punch at the site is in range and stored, the button moves on; away from the site is out of range. */
    @Test
    public void punchAtTheSite() {
        // The clock is read before the page loads and again after it, so a run that crosses the
        // off-work time still accepts the label.
        boolean wasEvening = afterOffWork(1);
        NewCheckOnWorkActivity punch = punchScreen(USER);
        NewWorkFragment page = page(punch, false);
        View v = page.getView();
        // by the clock: after the unit's off-work time only 下班打卡 is left
        boolean evening = "下班打卡".equals(text(v, R.id.bt_clock_in));
        assertTrue(evening == wasEvening || evening == afterOffWork(1));
        assertEquals(evening ? "下班打卡" : "上班打卡", text(v, R.id.bt_clock_in));

        // a few metres from the unit's punch point
        String[] site = unit(1).get("clock_location").getAsString().split(",");
        // 0.0001 degrees of latitude is about 11 metres north of the stored punch point, well
        // inside the unit's range.
        fix(page, Double.parseDouble(site[0]) + 0.0001, Double.parseDouble(site[1]), "监督站门口", "滨海大道 100 号");
        // In range, the label shows the unit's own place name, not the fix's POI, and no
        // out-of-range note.
        assertEquals(unit(1).get("clock_location_name").getAsString(), text(v, R.id.tv_location_name));
        assertTrue(v.findViewById(R.id.tv_location_name_2).getVisibility() != View.VISIBLE);

        clockIn(page);
        waitFor(() -> "打卡成功".equals(lastToast()));
        List<JsonObject> punches = punches(USER);
        assertEquals(1, punches.size());
        // Type 1 is on duty and 2 is off duty, as the button offered. location_status 0 means in
        // range, and the stored location is the unit's point, not the fix.
        assertEquals(evening ? "2" : "1", punches.get(0).get("type").getAsString());
        assertEquals(unit(1).get("clock_location").getAsString(), punches.get(0).get("clock_location").getAsString());
        assertEquals("0", punches.get(0).get("location_status").getAsString());
        // After an on-duty punch the button offers off duty; after an off-duty punch it shows the
        // day as done.
        waitFor(() -> text(v, R.id.bt_clock_in).equals(evening ? "已完成打卡" : "下班打卡"));

        // walking away: the label names where the device is, marked out of range
        fix(page, 22.5400, 113.9300, "海岸城", "南山区文心五路");
        assertEquals("海岸城", text(v, R.id.tv_location_name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_location_name_2).getVisibility());
        assertEquals("(不在工作范围内)", text(v, R.id.tv_location_name_2));
    }

    /** A field punch with a remark, a photo and a place picked nearby is stored; the count moves on. */
    @Test
    public void fieldPunchWithRemarkPhotoAndNearbyPlace() {
        NewCheckOnWorkActivity punch = punchScreen(LIU);
        click(punch, R.id.btn_out);
        NewWorkFragment page = page(punch, true);
        View v = page.getView();
        // The day's field-punch count before this punch. The title shows the next number: 2
        // already done gives 今日第3次打卡.
        int done = today(LIU).get("out_attendance").getAsInt();
        assertEquals("今日第" + (done + 1) + "次打卡", text(v, R.id.clock_in_time));

        fix(page, 22.5230, 113.8990, "海景花园", "南山区海景花园");
        assertEquals("海景花园", text(v, R.id.tv_location_name));

        // 更多地点: the nearby places around the fix; the place picked there comes back to the page
        tap(v.findViewById(R.id.rl_more_location));
        Intent around = nextScreen();
        assertEquals("com.fendevel.css.ui.personnel.CheckOnWorkAroundActivity", around.getComponent().getClassName());
        // The fix's coordinates are sent as Double strings, so 22.5230 arrives as "22.523".
        assertEquals("22.523,113.899", around.getStringExtra("nowLocation"));
        assertEquals("深圳市", around.getStringExtra("city"));
        // 10003 is the result code the page acts on from the nearby-places screen. Its extras
        // replace the title, coordinates and address of the punch.
        shadowOf(punch).receiveResult(around, 10003, new Intent().putExtra("title", "海景花园 3 栋")
                .putExtra("nowLocation", "22.5235,113.8988").putExtra("address", "南山区海景花园 3 栋"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海景花园 3 栋", text(v, R.id.tv_location_name));

        tap(v.findViewById(R.id.iv_take_photo));
        Intent picker = nextScreen();
        shadowOf(punch).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", photo("高支模")));
        shadowOf(Looper.getMainLooper()).idle();
        // The one photo handed back shows as one thumbnail in ll_photo_list.
        assertEquals(1, ((ViewGroup) v.findViewById(R.id.ll_photo_list)).getChildCount());
        ((TextView) v.findViewById(R.id.et_out_mark)).setText("检查高支模验收");

        clockIn(page);
        waitFor(() -> "打卡成功".equals(lastToast()));
        JsonObject stored = punchWithRemark(LIU, "检查高支模验收");
        // Type 3 is a field punch. The stored place is the one picked nearby, not the fix.
        assertEquals("3", stored.get("type").getAsString());
        assertEquals("22.5235,113.8988", stored.get("clock_location").getAsString());
        assertEquals("海景花园 3 栋", stored.get("clock_location_name").getAsString());
        assertEquals("南山区海景花园 3 栋", stored.get("clock_location_address").getAsString());
        assertEquals(1, stored.getAsJsonArray("imgs").size());
        assertEquals(done + 1, today(LIU).get("out_attendance").getAsInt());
        // The title's count moves on by one, and the photo list and the remark are cleared for the
        // next punch.
        waitFor(() -> text(v, R.id.clock_in_time).equals("今日第" + (done + 2) + "次打卡"));
        assertEquals(0, ((ViewGroup) v.findViewById(R.id.ll_photo_list)).getChildCount());
        assertEquals("", text(v, R.id.et_out_mark));
    }

    /** After a punch away from the site and a field punch, 我的记录 marks today abnormal and lists both. */
    @Test
    public void myCalendarAndADaysPunches() {
        NewCheckOnWorkActivity punch = punchScreen(CHEN);
        NewWorkFragment duty = page(punch, false);
        // A fix away from the site, so this on-duty punch is stored out of range.
        fix(duty, 22.5400, 113.9300, "海岸城", "南山区文心五路");
        clockIn(duty);
        waitFor(() -> punches(CHEN).size() == 1);
        fieldPunch(punch, CHEN, "前海工地", "复查整改", false);
        // The records button is waited for, since it need not be visible at once.
        waitFor(() -> punch.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        click(punch, R.id.iv_add);
        menu("我的记录");
        Activity note = open(nextScreen());
        LocalDate now = LocalDate.now();
        assertTrue(text(note, R.id.tv_day_detail).startsWith(now.toString()));
        waitFor(() -> shows(note, "前海工地"));
        assertTrue(shows(row(note, "前海工地"), "外出打卡"));
        // The duty punch is abnormal by place, or by time and place when made outside working
        // hours, and the regex accepts both.
        assertTrue(text(row(note, "地点"), R.id.tv_work_location).matches("打卡(地点|时间地点均)异常"));

        // today is marked abnormal (red); another day has no punches
        CalendarView calendar = note.findViewById(R.id.calendar);
        assertTrue(shows(calendar, now.getYear() + "年" + now.getMonthValue() + "月"));
        waitFor(() -> mark(day(calendar, now.getDayOfMonth())) != 0);
        assertEquals(color(R.color.bg_red), mark(day(calendar, now.getDayOfMonth())));
        // Day 1, or day 2 when today is the 1st, so the other day always differs from today.
        int other = now.getDayOfMonth() == 1 ? 2 : 1;
        assertEquals(0, mark(day(calendar, other)));
        tap(day(calendar, other));
        // Tapping a day without punches hides the list; tapping today shows it again.
        assertEquals(View.GONE, note.findViewById(R.id.listview).getVisibility());
        tap(day(calendar, now.getDayOfMonth()));
        waitFor(() -> note.findViewById(R.id.listview).getVisibility() == View.VISIBLE && shows(note, "前海工地"));
    }

    /** From 我的记录, a field punch's remark is changed and its photo removed. */
    @Test
    public void correctAFieldPunch() {
        NewCheckOnWorkActivity punch = punchScreen(LIU);
        // Made with a photo, so the change screen has one to delete.
        fieldPunch(punch, LIU, "滨海管廊 3 标段", "初查", true);
        String id = punchWithRemark(LIU, "初查").get("attendance_detail_id").getAsString();
        waitFor(() -> punch.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        click(punch, R.id.iv_add);
        menu("我的记录");
        Activity note = open(nextScreen());
        waitFor(() -> shows(note, "滨海管廊 3 标段"));
        clickText(note, "滨海管廊 3 标段");
        Intent started = nextScreen();
        Activity detail = open(started);
        assertEquals("外出打卡", text(detail, R.id.tv_type));
        assertEquals("初查", text(detail, R.id.tv_comment));

        click(detail, R.id.bt_change);
        Intent changeStarted = nextScreen();
        Activity change = open(changeStarted);
        assertEquals("初查", text(change, R.id.et_out_mark));
        assertReachable(change.findViewById(R.id.iv_photo_1));
        // A long press asks before deleting the photo.
        assertTrue(change.findViewById(R.id.iv_photo_1).performLongClick());
        confirm("确定删除照片么？");
        // a slot photographed twice sends its last photo; a photo deleted again is not sent
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        takePhoto(change, R.id.iv_photo_2, "一");
        takePhoto(change, R.id.iv_photo_2, "二");
        takePhoto(change, R.id.iv_photo_3, "三");
        assertTrue(change.findViewById(R.id.iv_photo_3).performLongClick());
        confirm("确定删除照片么？");
        // an album answer without a file path is refused
        click(change, R.id.iv_photo_4);
        // The dialog's negative button takes the album path.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        shadowOf(change).receiveResult(nextScreen(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals("图片获取失败", lastToast());
        type(change, R.id.et_out_mark, "复查：已整改");
        click(change, R.id.bt_commit);
        waitFor(change::isFinishing);
        assertEquals("更改成功", lastToast());

        JsonObject stored = server.store().find("attendance_details", "attendance_detail_id", id);
        assertEquals("复查：已整改", stored.get("comment").getAsString());
        // One image is left: the old photo was deleted, slot 2 keeps only its second picture, slot
        // 3 was deleted and slot 4 was refused.
        assertEquals(1, stored.getAsJsonArray("imgs").size());
        back(detail, changeStarted, change);
        // Handing the change result back closes the detail screen too.
        assertTrue(detail.isFinishing());
    }

    /** 杨磊 punches away from the site; his head sees it as 异常 in 安全监督科's day, filtered, then his punches. */
    @Test
    public void departmentsDayFilteredThenAPersonsPunches() {
        NewWorkFragment page = page(punchScreen(YANG), false);
        fix(page, 22.5400, 113.9300, "海岸城", "南山区文心五路");
        clockIn(page);
        waitFor(() -> "打卡成功".equals(lastToast()));
        // location_status 1 marks the punch as out of range.
        assertEquals("1", punches(YANG).get(0).get("location_status").getAsString());

        // USER heads the department of the out-of-range punch, so USER's query lists it.
        NewCheckOnWorkActivity punch = punchScreen(USER);
        waitFor(() -> punch.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        click(punch, R.id.iv_add);
        menu("考勤查询");
        Activity query = open(nextScreen());
        // the popup is as wide as the button: tap it once the screen is laid out
        waitFor(() -> query.findViewById(R.id.btn_choose_task).getWidth() > 0);
        click(query, R.id.btn_choose_task);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "安全监督科"));
        PopupWindow departments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shows(departments.getContentView(), "质量监督科"));
        tap(find(departments.getContentView(), "安全监督科"));
        // Picking the department loads its people for the day; a member of the other department is
        // absent.
        waitFor(() -> shows(query, "杨磊"));
        assertEquals("安全监督科", text(query, R.id.tv_choose_department));
        assertEquals("异常", text(row(query, "杨磊"), R.id.tv_day_status));
        assertFalse(shows(query, "陈静"));

        // The normal filter hides the out-of-range person, and the abnormal filter brings them
        // back.
        click(query, R.id.rb_normal);
        waitFor(() -> !shows(query, "杨磊"));
        click(query, R.id.rb_unormal);
        waitFor(() -> shows(query, "杨磊"));

        clickText(query, "杨磊");
        Activity status = open(nextScreen());
        waitFor(() -> shows(status, "地点"));
        assertTrue(text(row(status, "地点"), R.id.tv_work_location).matches("打卡(地点|时间地点均)异常"));
        assertTrue(text(status, R.id.tv_day_detail).startsWith(LocalDate.now().toString()));
    }

    /** 陈静 found by name, her November 2025, then one day's punches. */
    @Test
    public void onePersonsMonthByName() {
        NewCheckOnWorkActivity punch = punchScreen(USER);
        waitFor(() -> punch.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        click(punch, R.id.iv_add);
        menu("考勤查询");
        Activity query = open(nextScreen());
        click(query, R.id.iv_find);
        Activity byName = open(nextScreen());
        // A partial name brings up a popup of matching people, which is tapped like a menu entry.
        type(byName, R.id.et_name, "陈");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "陈静"));
        menu("陈静");
        assertEquals("陈静", text(byName, R.id.et_name));
        NumberPicker year = byName.findViewById(R.id.journal_year);
        // The year index is counted back from the current year, so the same year is reached in any
        // year the test runs. Month index 10 gives the month the title names.
        turn(year, 10 - (LocalDate.now().getYear() - 2025));
        turn(byName.findViewById(R.id.journal_month), 10);
        click(byName, R.id.bt_query);

        Activity month = open(nextScreen());
        assertTrue(shows(month, "陈静11月考勤记录"));
        waitFor(() -> shows(month, "2025-11-05"));
        assertTrue(shows(month, "质量监督科"));
        assertEquals("正常", text(row(month, "2025-11-03"), R.id.tv_state));
        assertEquals("异常", text(row(month, "2025-11-04"), R.id.tv_state));
        // in 08:52, out 18:06
        assertEquals((1762164360 - 1762131120) / 3600.00 + "/h", text(row(month, "2025-11-03"), R.id.tv_time_kuadu));

        clickText(month, "2025-11-05");
        Activity status = open(nextScreen());
        waitFor(() -> shows(status, "外出打卡"));
        assertTrue(shows(row(status, "外出打卡"), "海景花园住宅项目"));
        // In the day's detail, the field punch names its project and the off-duty punch is flagged
        // for its time.
        assertTrue(shows(row(status, "下班打卡"), "打卡时间异常"));
    }

    /** The manager sets range, workdays, start time, reminder, notice and place; switches attendance off and on. */
    @Test
    public void configureUnitAttendance() {
        NewPersonnelManageActivity home = attendance(USER);
        click(home, R.id.iv_more);
        menu("考勤设置");
        Intent settingsStarted = nextScreen();
        Activity settings = open(settingsStarted);
        // A range label ending in 米 marks the settings as loaded.
        waitFor(() -> text(settings, R.id.tv_clock_range).endsWith("米"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_manager_set).getVisibility());

        click(settings, R.id.rl_set_distance);
        // Each setting is a child screen: the Intent is kept, a choice is made, the wait is for
        // the child to finish, the result is handed back and the label updates.
        Intent started = nextScreen();
        Activity distance = open(started);
        click(distance, R.id.rl_distance_500);
        waitFor(distance::isFinishing);
        back(settings, started, distance);
        waitFor(() -> text(settings, R.id.tv_clock_range).equals("500米"));

        click(settings, R.id.rl_set_day);
        started = nextScreen();
        Activity days = open(started);
        tick(days, R.id.cb_day_1);
        tick(days, R.id.cb_day_3);
        tick(days, R.id.cb_day_5);
        click(days, R.id.tv_save);
        waitFor(days::isFinishing);
        back(settings, started, days);
        // Days 1, 3 and 5 are ticked. The label lists them with a trailing comma, and the store
        // keeps the digits "135".
        waitFor(() -> text(settings, R.id.tv_work_day).equals("周一,周三,周五,"));

        click(settings, R.id.rl_start_work);
        started = nextScreen();
        Activity time = open(started);
        List<NumberPicker> w = new ArrayList<>();
        // wheels collects the time picker's NumberPickers in view order. The 4th and 5th are hour
        // and minute, giving 08:30.
        wheels(time.findViewById(R.id.tpv_start_work), w);
        turn(w.get(3), 8);
        turn(w.get(4), 30);
        click(time, R.id.tv_save);
        waitFor(time::isFinishing);
        back(settings, started, time);
        waitFor(() -> text(settings, R.id.tv_start_work).equals("08:30"));

        click(settings, R.id.rl_set_ahead_time_on);
        started = nextScreen();
        Activity ahead = open(started);
        click(ahead, R.id.rl_time_15);
        waitFor(ahead::isFinishing);
        back(settings, started, ahead);
        waitFor(() -> text(settings, R.id.tv_clock_in_alert).equals("提前15分钟"));

        click(settings, R.id.rl_set_location);
        started = nextScreen();
        Activity place = open(started);
        // The place screen is itself the location listener, so the fix goes to the activity.
        fix((AMapLocationListener) place, 22.5160, 113.8905, "监督站新址", "南山区滨海大道 120 号");
        clickText(place, "监督站新址");
        confirm("将“监督站新址”设为考勤地点？");
        waitFor(place::isFinishing);
        back(settings, started, place);
        waitFor(() -> text(settings, R.id.tv_clock_location_name).equals("监督站新址"));

        click(settings, R.id.work_notice_remind);
        // The reminder switch saves on its tap, so the stored clock_alert of 0 is awaited along
        // with the toast.
        waitFor(() -> "设置成功".equals(lastToast()) && unit(1).get("clock_alert").getAsInt() == 0);

        JsonObject stored = unit(1);
        assertEquals(500, stored.get("clock_range").getAsInt());
        assertEquals("135", stored.get("work_day").getAsString());
        assertEquals("08:30", stored.get("start_work_time").getAsString());
        assertEquals(15, stored.get("clock_in_alert").getAsInt());
        // Coordinates are stored as Double strings, so 22.5160 becomes "22.516".
        assertEquals("22.516,113.8905", stored.get("clock_location").getAsString());
        assertEquals("南山区滨海大道 120 号", stored.get("clock_location_address").getAsString());

        // attendance off: the screen closes; the home then offers the settings, where it is switched on again
        click(settings, R.id.attendance_on_remind);
        waitFor(settings::isFinishing);
        assertEquals("0", unit(1).get("attendance_on").getAsString());
        back(home, settingsStarted, settings);
        // Waits for the home to finish reloading. Tapping the entry then asks to reopen the
        // settings instead of opening the punch screen.
        waitFor(() -> !home.findViewById(R.id.ll_base_loading).isShown());
        click(home, R.id.rl_check_on_work);
        confirm("考勤系统已关闭，请设置！");
        Activity again = open(nextScreen());
        // The reopened settings switch attendance back on and close.
        click(again, R.id.attendance_on_remind);
        waitFor(again::isFinishing);
        assertEquals("1", unit(1).get("attendance_on").getAsString());
    }

    /** The manager lists departments, creates one, renames it and dissolves it. */
    @Test
    public void manageDepartments() {
        Activity manage = departments(attendance(USER), true);
        waitFor(() -> shows(manage, "安全监督科") && shows(manage, "质量监督科"));
        // A department row shows its head and its member count.
        assertTrue(shows(row(manage, "质量监督科"), "刘洋"));
        assertTrue(shows(row(manage, "质量监督科"), "2人"));

        newDepartment(manage, "测量组", "杨磊");
        waitFor(() -> shows(manage, "测量组"));
        // The picked head is stored as the department's manager_id.
        assertEquals(userId(YANG), department("测量组").get("manager_id").getAsString());

        clickText(manage, "测量组");
        Intent started = nextScreen();
        Activity detail = open(started);
        // A new department counts its head as its one member.
        waitFor(() -> text(detail, R.id.tv_title_personnel).equals("测量组(1人)"));
        assertEquals("杨磊", text(detail, R.id.tv_department_manager));
        click(detail, R.id.rl_change_name);
        Intent renameStarted = nextScreen();
        Activity rename = open(renameStarted);
        type(rename, R.id.et_department_name, "测绘组");
        click(rename, R.id.bt_save);
        waitFor(rename::isFinishing);
        assertEquals("修改成功", lastToast());
        back(detail, renameStarted, rename);
        // The detail title follows the rename once the rename result is handed back.
        waitFor(() -> text(detail, R.id.tv_title_personnel).equals("测绘组(1人)"));

        click(detail, R.id.btn_delete_group);
        confirm("确定要解散部门么？");
        waitFor(detail::isFinishing);
        assertEquals("解散部门成功", lastToast());
        // Dissolving deletes the stored department, found here under its new name.
        assertNull(department("测绘组"));
        back(manage, started, detail);
        waitFor(() -> !shows(manage, "测量组"));
        assertTrue(shows(manage, "安全监督科"));
    }

    /** In a new department the head adds two people, removes one, and hands the head role on. */
    @Test
    public void departmentMembersAndHead() {
        Activity manage = departments(attendance(USER), true);
        newDepartment(manage, "巡查组", "张伟");
        waitFor(() -> shows(manage, "巡查组"));
        Activity detail = openDepartment(manage, "巡查组");

        memberCell(detail, true);
        Intent started = nextScreen();
        Activity add = open(started);
        // Two people ticked, plus the head, make 3 members.
        tick(add, "刘洋");
        tick(add, "陈静");
        click(add, R.id.tv_base_right1);
        waitFor(add::isFinishing);
        assertEquals("操作成功", lastToast());
        back(detail, started, add);
        waitFor(() -> text(detail, R.id.tv_title_personnel).equals("巡查组(3人)"));
        // The head comes first, then the two added people.
        assertEquals(List.of(userId(USER), userId(LIU), userId(CHEN)), members(department("巡查组")));

        memberCell(detail, false);
        started = nextScreen();
        Activity remove = open(started);
        waitFor(() -> shows(remove, "陈静"));
        // The remove list leaves out the department's head.
        assertFalse(shows(remove, "张伟"));
        tick(remove, "陈静");
        click(remove, R.id.tv_base_right1);
        waitFor(remove::isFinishing);
        back(detail, started, remove);
        waitFor(() -> text(detail, R.id.tv_title_personnel).equals("巡查组(2人)"));
        assertEquals(List.of(userId(USER), userId(LIU)), members(department("巡查组")));

        click(detail, R.id.rl_set_manager);
        started = nextScreen();
        Activity head = open(started);
        // One tap picks the new head and closes the screen.
        clickText(head, "刘洋");
        waitFor(head::isFinishing);
        assertEquals("更换管理员成功", lastToast());
        back(detail, started, head);
        waitFor(() -> text(detail, R.id.tv_department_manager).equals("刘洋"));
        assertEquals(userId(LIU), department("巡查组").get("manager_id").getAsString());
    }

    /**
     * In a unit with no attendance manager (鹏城工程咨询), 韩雪 creates the first department and so becomes its
     * manager, then hands the unit's management rights to 蒋鹏.
     */
    @Test
    public void transferUnitManagementRights() {
        // A user of a unit with no attendance manager: the home loads with the toast and without
        // the punch entry.
        NewPersonnelManageActivity home = attendance("13800000703");
        assertEquals("没有相关负责人", lastToast());
        assertEquals(View.GONE, home.findViewById(R.id.rl_check_on_work).getVisibility());
        click(home, R.id.iv_more);
        menu("部门管理");
        Intent started = nextScreen();
        Activity manage = open(started);
        // Creating the unit's first department, with this user as head, makes them the unit's
        // manager.
        newDepartment(manage, "咨询一部", "韩雪");
        back(home, started, manage);
        waitFor(() -> home.findViewById(R.id.rl_check_on_work).getVisibility() == View.VISIBLE);
        // now that the unit has a manager, the entry takes a finger's tap again
        assertTrue(home.findViewById(R.id.rl_check_on_work).isClickable());
        assertEquals("703", unit(701).get("unit_manager_id").getAsString());

        handOver(home, "蒋鹏", "管理权限移交成功");
        assertEquals("704", unit(701).get("unit_manager_id").getAsString());
    }

    /** The builder's manager (郑凯) reaches personnel from the project hub, sees its departments, hands over. */
    @Test
    public void olderProjectGroupPersonnelFlow() {
        // AppTestBase's hubAs opens the named project's hub as this user, where personnel is one
        // entry.
        click(hubAs("13800001101", "滨海大道综合管廊工程"), R.id.rl_person_manage);
        Activity personnel = open(nextScreen());
        // Personnel here is the older PersonnelManageActivity, not the attendance home, yet it
        // uses the same menu, department list and hand-over.
        assertEquals("com.fendevel.css.ui.personnel.PersonnelManageActivity", personnel.getClass().getName());
        waitFor(() -> personnel.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, personnel.findViewById(R.id.rl_check_on_work).getVisibility());

        click(personnel, R.id.iv_more);
        menu("部门管理");
        Activity manage = open(nextScreen());
        waitFor(() -> shows(manage, "工程部"));
        assertTrue(shows(row(manage, "工程部"), "郑凯"));
        assertTrue(shows(row(manage, "工程部"), "2人"));

        // The older screen shows its own success text, and the unit's manager id changes as
        // before.
        handOver(personnel, "何芳", "移交成功");
        assertEquals("1102", unit(3).get("unit_manager_id").getAsString());
    }

    // ---- rules and error paths ----

    /** In the next month, a tapped day shows none of the punches of the day shown before. */
    @Test
    public void anotherMonthsDayShowsNoEarlierPunches() {
        NewCheckOnWorkActivity punch = punchScreen(LIU);
        fieldPunch(punch, LIU, "前海石公园", "巡查前海石公园", false);
        waitFor(() -> punch.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        click(punch, R.id.iv_add);
        menu("我的记录");
        Activity note = open(nextScreen());
        waitFor(() -> shows(note, "前海石公园"));
        CalendarView calendar = note.findViewById(R.id.calendar);
        // ">" moves the calendar to the next month, whose day 1 has no punches; the earlier day's
        // list must not linger.
        tap(find(calendar, ">"));
        tap(day(calendar, 1));
        assertEquals(View.GONE, note.findViewById(R.id.listview).getVisibility());
        assertFalse(shows(note, "前海石公园"));
    }

    /** People ticked in 部门人员管理 stay ticked when the list draws its rows again, and all are added. */
    @Test
    public void tickedPeopleStayTickedWhenTheListRedraws() {
        Activity manage = departments(attendance(USER), true);
        newDepartment(manage, "复核组", "张伟");
        waitFor(() -> shows(manage, "复核组"));
        Activity detail = openDepartment(manage, "复核组");
        memberCell(detail, true);
        Intent started = nextScreen();
        Activity add = open(started);
        tick(add, "刘洋");
        // the rows are drawn again, as on a scroll
        ListView list = add.findViewById(R.id.lv_addresslist);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // Waits for the relayout, so the ticked person's row is bound again before it is read.
        waitFor(() -> !list.isLayoutRequested());
        assertTrue(((CheckBox) row(add, "刘洋").findViewById(R.id.check)).isChecked());
        tick(add, "陈静");
        click(add, R.id.tv_base_right1);
        waitFor(add::isFinishing);
        back(detail, started, add);
        waitFor(() -> text(detail, R.id.tv_title_personnel).equals("复核组(3人)"));
        assertEquals(List.of(userId(USER), userId(LIU), userId(CHEN)), members(department("复核组")));
    }

    /** Pressing the field punch before any location fix is refused by the server; nothing is stored. */
    @Test
    public void fieldPunchWithoutAFixIsRefused() {
        NewCheckOnWorkActivity punch = punchScreen(CHEN);
        click(punch, R.id.btn_out);
        NewWorkFragment page = page(punch, true);
        int stored = punches(CHEN).size();
        // No fix was handed to the page, so the label still shows the locating text.
        assertEquals("正在定位……", text(page.getView(), R.id.tv_location_name));
        clockIn(page);
        waitFor(() -> "定位失败，请重新定位".equals(lastToast()));
        // The punch count taken before is unchanged after the refusal.
        assertEquals(stored, punches(CHEN).size());
    }

    /** The department forms refuse a missing name, head or people, and a name already taken. */
    @Test
    public void departmentFormsRefuseMissingOrTakenNames() {
        Activity manage = departments(attendance(USER), true);
        waitFor(() -> shows(manage, "安全监督科"));
        click(manage, R.id.iv_more);
        menu("新建部门");
        Activity form = open(nextScreen());
        // The form checks in order: name, then head, both client-side, and then the server's
        // duplicate-name check, which is waited for.
        click(form, R.id.bt_save);
        assertEquals("请填写部门名称", lastToast());
        type(form, R.id.et_department_name, "安全监督科");
        click(form, R.id.bt_save);
        assertEquals("请选择部门负责人", lastToast());
        pickPerson(form, R.id.rl_set_manager, "陈静");
        click(form, R.id.bt_save);
        waitFor(() -> "部门名称已存在".equals(lastToast()));
        assertFalse(form.isFinishing());
        // Exactly one department still has the name.
        assertEquals(1, server.store().findAll("attendance_departments", "name", "安全监督科").size());

        Activity detail = openDepartment(manage, "安全监督科");
        click(detail, R.id.rl_change_name);
        Activity rename = open(nextScreen());
        click(rename, R.id.bt_save);
        // An empty rename is refused client-side, with no wait.
        assertEquals("请补全信息", lastToast());

        memberCell(detail, true);
        Activity add = open(nextScreen());
        waitFor(() -> shows(add, "刘洋"));
        click(add, R.id.tv_base_right1);
        // Saving with nobody ticked keeps the screen open.
        assertEquals("请选择人员！", lastToast());
        assertFalse(add.isFinishing());
    }

    /** A member who heads nothing sees the departments but cannot create, rename, dissolve or change people. */
    @Test
    public void membersCannotManageDepartments() {
        NewPersonnelManageActivity home = attendance(CHEN);
        Activity manage = departments(home, false);
        waitFor(() -> shows(manage, "质量监督科"));
        // The department list offers a member no manage menu.
        assertFalse(manage.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
        Activity detail = openDepartment(manage, "质量监督科");
        assertEquals("刘洋", text(detail, R.id.tv_department_manager));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_change_name).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_set_manager).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete_group).getVisibility());
        GridView grid = detail.findViewById(R.id.gview);
        waitFor(() -> grid.getChildCount() == grid.getCount());
        // The add and remove cells are present, but their pictures are hidden, so neither can be
        // tapped.
        assertEquals(View.GONE, grid.getChildAt(grid.getCount() - 1).findViewById(R.id.user_pic).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(grid.getCount() - 2).findViewById(R.id.user_pic).getVisibility());
    }

    /** No workday ticked, or a start time after the off-work time, is refused; the settings stay. */
    @Test
    public void settingsRefuseNoWorkdayOrStartAfterOffWork() {
        NewPersonnelManageActivity home = attendance(USER);
        click(home, R.id.iv_more);
        menu("考勤设置");
        Activity settings = open(nextScreen());
        String start = unit(1).get("start_work_time").getAsString();
        String days = unit(1).get("work_day").getAsString();

        click(settings, R.id.rl_set_day);
        Activity day = open(nextScreen());
        // The workday screen opens with no day ticked, so saving at once is refused.
        click(day, R.id.tv_save);
        assertEquals("请选择工作日", lastToast());
        assertFalse(day.isFinishing());

        click(settings, R.id.rl_start_work);
        Activity time = open(nextScreen());
        List<NumberPicker> w = new ArrayList<>();
        wheels(time.findViewById(R.id.tpv_start_work), w);
        // 23:30 is later than the unit's off-work time, and the refusal toast is waited for.
        turn(w.get(3), 23);
        turn(w.get(4), 30);
        click(time, R.id.tv_save);
        waitFor(() -> "上班时间须早于下班时间".equals(lastToast()));
        assertFalse(time.isFinishing());
        // Neither refusal changed the stored start time or workdays.
        assertEquals(start, unit(1).get("start_work_time").getAsString());
        assertEquals(days, unit(1).get("work_day").getAsString());
    }

    /** A query or a hand-over without a chosen person is refused before any request. */
    @Test
    public void queryAndHandOverNeedAPerson() {
        NewPersonnelManageActivity home = attendance(USER);
        click(home, R.id.iv_more);
        menu("权限移交");
        Activity transfer = open(nextScreen());
        click(transfer, R.id.bt_save);
        assertEquals("必须先选择人", lastToast());
        // The transfer screen refused without a request, so the unit's manager is unchanged.
        assertEquals(userId(USER), unit(1).get("unit_manager_id").getAsString());

        click(home, R.id.rl_check_on_work);
        NewCheckOnWorkActivity punch = open(nextScreen());
        page(punch, false);
        waitFor(() -> punch.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        click(punch, R.id.iv_add);
        menu("考勤查询");
        Activity query = open(nextScreen());
        click(query, R.id.iv_find);
        Activity byName = open(nextScreen());
        click(byName, R.id.bt_query);
        // The query screen refuses too when no person has been picked from the name popup.
        assertEquals("请先选中人员，才能查询", lastToast());
    }
}
