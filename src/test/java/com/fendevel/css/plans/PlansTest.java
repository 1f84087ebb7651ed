/*
 * Drives the app's patrol-plan screens under Robolectric and checks both the views and what the
 * test server's store holds afterwards. Most tests start from a hub or home screen, follow each
 * started intent with nextScreen and open, and hand child results back by hand through
 * returnResult. newPlan chains the form, the group picker and the date popup in the order the form
 * expects, and leaves waiting for the outcome toast to the caller. Where a test must see the board
 * reload after sending plans, board keeps the board in an ActivityController so comeBack can pause
 * and resume it.
 */
package com.fendevel.css.plans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.inspectionplan.InspectionPlanActivity;
import com.fendevel.css.ui.inspectionplan.NewAddPatrolPlanActivity;
import com.fendevel.css.ui.inspectionplan.NewSelectMemberActivity;
import com.fendevel.css.view.newcalendar.NewCalendarView;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patrol plans, inspection groups, plan calendar, statistics and grading. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest extends AppTestBase {

    /**
     * The store holds PROJECT as project group 1 (createsPlan expects "[1]") and PROJECT2 as group
     * 2 (the grading tests look up project_group_id "2").
     */
    private static final String PROJECT = "滨海大道综合管廊工程";
    private static final String PROJECT2 = "海景花园住宅项目";
    /** 韩雪 (咨询单位, level 2) and 杨磊 (监管单位 监督员, level 3, in 住宅巡检组) */
    private static final String HAN = "13800000703";
    private static final String YANG = "13800000006";

    /** The plan board of the project (hub tile 2). */
    private static InspectionPlanActivity plans(String user, String project) {
        // The board opened this way cannot be paused and resumed by the test; use board() where a
        // return to it must reload.
        ManagementActivity hub = hubAs(user, project);
        clickTile(hub, 2);
        return open(nextScreen());
    }

    /** The list of the plan board's current tab. */
    private static RecyclerView shownList(InspectionPlanActivity board) {
        // Each status tab has its own page and list, so callers fetch the list again after every
        // tab switch rather than reusing an earlier one.
        ViewPager pager = board.findViewById(R.id.view_pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((SuperRecyclerView) page.getView().findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    private static RecyclerView list(Activity screen) {
        return ((SuperRecyclerView) screen.findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    /** The row of the list that shows the text, waiting for it. */
    private static View row(RecyclerView list, String text) {
        // Waiting on shown rather than a plain find lets rows below the visible area be reached by
        // scrolling.
        waitFor(() -> shown(list, text));
        return list.findContainingItemView(find(list, text));
    }

    /** Whether the list shows the text, scrolling through the list as a user does to look for it. */
    private static boolean shown(RecyclerView list, String text) {
        // Scrolls one position at a time and idles so the RecyclerView binds that row, stopping
        // once the text is bound, the adapter is missing or every position has been visited; for
        // example with 10 items and the text at position 7, it scrolls to about position 7 and
        // then stops. With an empty adapter nothing scrolls and only the rows already bound are
        // searched.
        for (int i = 0; find(list, text) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return find(list, text) != null;
    }

    /** In the open date popup, turns year, month (and day) to the date and confirms. */
    private static void pickDate(LocalDate date, boolean withDay) {
        // Differs from turnAndCancel only in the button tapped, so the wheels are turned the same
        // way in both.
        turnDate(date, withDay, R.id.tv_submit);
    }

    /** In the open date popup, turns year, month (and day) to the date, then cancels. */
    private static void turnAndCancel(LocalDate date, boolean withDay) {
        // The id is spelled tv_cancle, as the layout names it.
        turnDate(date, withDay, R.id.tv_cancle);
    }

    /** In the open date popup, turns year, month (and day) to the date, then taps the button. */
    private static void turnDate(LocalDate date, boolean withDay, int button) {
        // For a month-only popup the day is cut off: 2027-01-01 with withDay false becomes {2027,
        // 1}, so only two wheels are turned.
        int[] ymd = {date.getYear(), date.getMonthValue(), date.getDayOfMonth()};
        turnAndTap(button, withDay ? ymd : Arrays.copyOf(ymd, 2));
    }

    /** Picks one picture with the form's photo picker. */
    private static void pickPhoto(Activity form, String path) {
        // Skips the real picker by answering its request with the "picker_result" string-list
        // extra the form reads.
        click(form, R.id.iv_take_photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(path);
        shadowOf(form).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        // Idling after each result lets the thumbnail be added before the next pick, so repeated
        // calls keep their order in ll_photo_list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small picture file, as the photo picker returns. */
    private static String photo() {
        try {
            // Each call makes a new temp file, so two calls give two different paths;
            // longPressDeletesOnePhoto relies on this.
            File f = File.createTempFile("plan", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            return f.getPath();
        } catch (IOException e) {
            // Turns the checked IOException into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Delivers the child screen's result to the screen that started it. */
    private static void returnResult(Activity parent, Intent request, Activity child) {
        // Robolectric does not pass a finished child's result back to the parent, so the code and
        // intent set in the child are handed over here. Call it only after the child has set its
        // result, or the parent gets a result with no data.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject plan(String title) {
        // A plan is found by title, so each title a test creates must differ from every other plan
        // in the store; deletesOwnPlans expects null once the plan is gone.
        return server.store().find("patrol_plans", "title", title);
    }

    /** The plan board of the project, kept in a controller so that coming back to it resumes it. */
    private static ActivityController<InspectionPlanActivity> board(String user, String project) {
        clickTile(hubAs(user, project), 2);
        // setup() runs the board through create, start and resume with the hub's intent, keeping
        // the controller so the later pause and resume reach the same instance.
        ActivityController<InspectionPlanActivity> board = Robolectric.buildActivity(InspectionPlanActivity.class, nextScreen()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return board;
    }

    /** Coming back to the board from a screen it opened. */
    private static void comeBack(ActivityController<?> screen) {
        // A pause then resume stands in for returning from the form; the tests expect plans sent
        // in between to be listed after this.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On the board, fills the new-plan form: title, content, the group 管廊巡检一组 and a start date; the extra step
     * runs before sending. Returns the form once the app has sent it.
     */
    private static NewAddPatrolPlanActivity newPlan(InspectionPlanActivity board, String title, LocalDate start,
                                                    Consumer<NewAddPatrolPlanActivity> extra) {
        click(board, R.id.iv_add);
        NewAddPatrolPlanActivity form = open(nextScreen());
        type(form, R.id.edt_desc, title);
        type(form, R.id.edt_content, "检查排水泵站与挡水设施");
        // The group screen reports its choice only through its activity result, so the form shows
        // the group only after returnResult.
        click(form, R.id.tv_add_group);
        Intent groupsIntent = nextScreen();
        Activity groups = open(groupsIntent);
        RecyclerView groupList = list(groups);
        touch(groupList, row(groupList, "管廊巡检一组"), false);
        click(groups, R.id.tv_finish);
        returnResult(form, groupsIntent, groups);
        // The start date is picked after the group because the test fills the form from top to
        // bottom; the date popup must be open before pickDate turns its wheels.
        click(form, R.id.tv_start_time);
        pickDate(start, true);
        // The extra step runs after every field is set and before sending, so it can check the
        // filled form, add photos or reopen the date popup.
        extra.accept(form);
        // Returns straight after the send tap; callers wait for the "新建成功" toast themselves
        // because the request finishes later.
        click(form, R.id.tv_send);
        return form;
    }

    /** Answers the latest confirmation dialog with its first (positive) button. */
    private static void confirm(String message) {
        // Takes only the most recent dialog, so an earlier dialog still in Robolectric's record
        // would be the one checked if no new one opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The project's plans, by status tab. */
    @Test
    public void browsesPlansByStatus() {
        InspectionPlanActivity board = plans(USER, PROJECT2);
        RecyclerView all = shownList(board);
        row(all, "汛期基坑专项巡检");
        row(all, "施工用电综合巡检");

        // The pending tab must hold the open plan only and the approved tab the finished one; each
        // tab's list is fetched again after its click.
        click(board, R.id.btn_wait_handle);
        RecyclerView waiting = shownList(board);
        row(waiting, "汛期基坑专项巡检");
        assertNull(find(waiting, "施工用电综合巡检"));

        click(board, R.id.btn_approve);
        RecyclerView done = shownList(board);
        row(done, "施工用电综合巡检");
        assertNull(find(done, "汛期基坑专项巡检"));
    }

    /** The creator deletes unfinished plans with a long press, in the plan list and in the calendar. */
    @Test
    public void deletesOwnPlans() {
        ActivityController<InspectionPlanActivity> board = board(USER, PROJECT);
        // A start 12 days ahead keeps both plans not yet finished, which is what lets their
        // creator delete them.
        LocalDate start = LocalDate.now().plusDays(12);
        newPlan(board.get(), "待删除计划D2", start, form -> { });
        waitFor(() -> "新建成功".equals(lastToast()));
        // Clearing the toasts makes the next wait see the second plan's "新建成功" rather than the
        // first one still recorded.
        ShadowToast.reset();
        newPlan(board.get(), "日历里删除的计划D2", start, form -> { });
        waitFor(() -> "新建成功".equals(lastToast()));
        // Without this resume the list would not be expected to hold the two plans just sent.
        comeBack(board);

        RecyclerView all = shownList(board.get());
        touch(all, row(all, "待删除计划D2"), true);
        confirm("是否删除?");
        waitFor(() -> "删除成功".equals(lastToast()));
        assertNull(find(all, "待删除计划D2"));
        assertNull(plan("待删除计划D2"));

        // Cleared so the second deletion waits for its own "删除成功" and not the first.
        ShadowToast.reset();
        click(board.get(), R.id.iv_journal);
        Activity journal = open(nextScreen());
        RecyclerView rows = list(journal);
        waitFor(() -> find(rows, "相关计划") != null);
        // The calendar sits inside the journal's list as a row, so it is found through the list
        // and not the screen.
        showDay(journal, (NewCalendarView) rows.findViewById(R.id.calendar_view), start);
        View mine = row(rows, "日历里删除的计划D2");
        // The count is taken before deletion to check the "相关计划" label drops by exactly one plan.
        int before = rows.getAdapter().getItemCount();
        assertReachable(mine.findViewById(R.id.ll_all));
        mine.findViewById(R.id.ll_all).performLongClick();
        confirm("是否删除?");
        waitFor(() -> "删除成功".equals(lastToast()));
        assertNull(find(rows, "日历里删除的计划D2"));
        // The label counts plan rows only, which is the item count minus two other rows; with
        // before = 5 there were 3 plans, so after deleting one the label reads 2个, that is before
        // - 3.
        assertTrue(shows(rows, "相关计划：" + (before - 3) + "个"));
        assertNull(plan("日历里删除的计划D2"));
    }

    /** In the plan calendar, turns to the day's month and taps the day. */
    private static void showDay(Activity journal, NewCalendarView calendar, LocalDate day) {
        // Pages by month until the header shows the month unpadded, such as "2027年1月"; the
        // direction is forward for days after today and backward otherwise.
        while (!shows(calendar, day.getYear() + "年" + day.getMonthValue() + "月")) {
            clickText(journal, day.isAfter(LocalDate.now()) ? ">" : "<");
        }
        // cell returns the first exact match in child order, so the tapped cell is the first one
        // whose text is that day number.
        tap(cell(calendar, String.valueOf(day.getDayOfMonth())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new plan with its group, start date, type and a photo. */
    @Test
    public void createsPlan() {
        InspectionPlanActivity board = plans(USER, PROJECT);
        // Twenty days ahead keeps the plan in the future, so the form accepts the start date.
        LocalDate start = LocalDate.now().plusDays(20);
        NewAddPatrolPlanActivity form = newPlan(board, "防汛专项计划D3", start, f -> {
            assertTrue(shows(f, "关联项目：" + PROJECT));
            assertTrue(shows(f, "管廊巡检一组"));
            // Tapping iv_special makes the form send type "3", as the stored plan shows further
            // down.
            click(f, R.id.iv_special);
            click(f, R.id.iv_take_photo);
            ArrayList<String> picked = new ArrayList<>();
            picked.add(photo());
            // The photo is picked before the send tap, so the single entry in "mimes" comes from
            // this pick.
            shadowOf(f).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        });
        waitFor(() -> "新建成功".equals(lastToast()));
        assertTrue(form.isFinishing());
        JsonObject saved = plan("防汛专项计划D3");
        assertEquals("检查排水泵站与挡水设施", saved.get("content").getAsString());
        assertEquals("3", saved.get("type").getAsString());
        // Both id lists hold 1: project group 1 for PROJECT and group id 1 for the group chosen in
        // newPlan.
        assertEquals("[1]", saved.get("project_group_ids").toString());
        assertEquals("[1]", saved.get("patrol_plan_group_ids").toString());
        // start_time is stored in epoch seconds; turning it back into a local date in the system
        // zone must give the picked day.
        assertEquals(start, Instant.ofEpochSecond(saved.get("start_time").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate());
        assertEquals(1, saved.getAsJsonArray("mimes").size());
    }

    /** A new inspection group of third-party inspectors, then listed for choosing. */
    @Test
    public void createsInspectionGroup() {
        InspectionPlanActivity board = plans(USER, PROJECT);
        click(board, R.id.iv_add);
        NewAddPatrolPlanActivity form = open(nextScreen());
        click(form, R.id.tv_add_group);
        Activity groups = open(nextScreen());
        RecyclerView groupList = list(groups);
        // The "+ 新建小组" row, not a button, opens the member picker that creates a group.
        touch(groupList, row(groupList, "+ 新建小组"), false);
        Intent pickIntent = nextScreen();
        Activity members = open(pickIntent);
        clickText(members, "韩雪");
        clickText(members, "蒋鹏");
        click(members, R.id.tv_finish);
        // Tapping tv_finish with members ticked opens a dialog asking for the group's name.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_name)).setText("咨询巡检组D4");
        tap(nameDialog.findViewById(R.id.tv_new));
        waitFor(() -> "新建成功!".equals(lastToast()));
        // The member picker's result is handed back only after the group exists on the server, so
        // the refreshed group list can show it.
        returnResult(groups, pickIntent, members);

        View created = row(groupList, "咨询巡检组D4");
        assertTrue(shows(created, "韩雪,蒋鹏"));
        JsonObject group = server.store().find("patrol_plan_groups", "group_name", "咨询巡检组D4");
        // persons keeps the ids of the two ticked members in order, and create_user is 1, the id
        // of USER.
        assertEquals("[703,704]", group.get("persons").toString());
        assertEquals(1, group.get("create_user").getAsInt());
    }

    /** The creator edits a plan before it starts; a group member closes it. */
    @Test
    public void editsAndClosesPlan() {
        ActivityController<InspectionPlanActivity> board = board(USER, PROJECT);
        newPlan(board.get(), "桥梁检测计划D5", LocalDate.now().plusDays(15), form -> { });
        waitFor(() -> "新建成功".equals(lastToast()));
        comeBack(board);
        RecyclerView all = shownList(board.get());
        touch(all, row(all, "桥梁检测计划D5"), false);
        Activity detail = open(nextScreen());
        waitFor(() -> shows(detail, "管廊巡检一组"));
        assertTrue(shows(detail, PROJECT));

        type(detail, R.id.edt_content, "检查桥梁支座与伸缩缝");
        click(detail, R.id.iv_take_photo);
        // The photo button here opens a camera-or-album popup instead of the picker used by the
        // new-plan form.
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View album = find(choice.getContentView(), "相册");
        // The "相册" text itself may have no click listener, so the walk climbs to the nearest
        // ancestor that has one.
        while (!album.hasOnClickListeners()) {
            album = (View) album.getParent();
        }
        tap(album);
        shadowOf(detail).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo()))));
        // tv_revise sends the changed content and the new photo together; the store check below
        // expects both.
        click(detail, R.id.tv_revise);
        waitFor(() -> "修改成功".equals(lastToast()));
        JsonObject saved = plan("桥梁检测计划D5");
        assertEquals("检查桥梁支座与伸缩缝", saved.get("content").getAsString());
        assertEquals(1, saved.getAsJsonArray("mimes").size());
        // The list shows the photo only after the screen reloads the saved plan, so this waits
        // instead of checking at once.
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_photo_list)).getChildCount() == 1);

        // Closing asks for confirmation; once it succeeds the plan's status is "2" and the detail
        // screen finishes.
        click(detail, R.id.btn_through);
        confirm("确认关闭?");
        waitFor(() -> "关闭成功".equals(lastToast()));
        assertTrue(detail.isFinishing());
        assertEquals("2", plan("桥梁检测计划D5").get("status").getAsString());
    }

    /** The calendar lists the plans under way on a chosen day. */
    @Test
    public void calendarShowsPlansOfDay() {
        InspectionPlanActivity board = plans(USER, PROJECT);
        click(board, R.id.iv_journal);
        Activity journal = open(nextScreen());
        RecyclerView rows = list(journal);
        waitFor(() -> find(rows, "相关计划") != null);
        // 管廊主体结构月度巡检 runs 2027-01-01 .. 01-08; 汛期基坑专项巡检 starts 01-15
        showDay(journal, (NewCalendarView) rows.findViewById(R.id.calendar_view), LocalDate.of(2027, 1, 4));
        waitFor(() -> find(rows, "管廊主体结构月度巡检") != null);
        assertNull(find(rows, "汛期基坑专项巡检"));
        // With three rows in the adapter the label must read 相关计划：1个, since two rows are not
        // plans.
        assertTrue(shows(rows, "相关计划：" + (rows.getAdapter().getItemCount() - 2) + "个"));
    }

    /** The calendar's day cell that shows exactly the text. */
    private static TextView cell(ViewGroup calendar, String day) {
        // Depth-first search that compares only TextViews that are not ViewGroups; exact equality
        // keeps "1" from matching "11".
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View v = calendar.getChildAt(i);
            if (v instanceof ViewGroup) {
                TextView found = cell((ViewGroup) v, day);
                if (found != null) {
                    return found;
                }
            } else if (v instanceof TextView && ((TextView) v).getText().toString().equals(day)) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** The statistics of the all-projects plan board, from the map page's management popup. */
    private static Activity planStatistics() {
        // The all-projects board is reached from the home screen's management popup, not from a
        // project hub.
        MainActivity main = home();
        click(main, R.id.rl_manage);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.rl_inspection_plan));
        InspectionPlanActivity board = open(nextScreen());
        click(board, R.id.iv_chart);
        return open(nextScreen());
    }

    /** The month's statistics document opens in another app. */
    @Test
    public void opensMonthlyStatistics() {
        Activity chart = planStatistics();
        click(chart, R.id.tv_time);
        // Month-only pick; the chart then shows the month zero-padded, such as "2027年01月".
        pickDate(LocalDate.of(2027, 1, 1), false);
        assertTrue(shows(chart, "2027年01月"));
        click(chart, R.id.tv_search);
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW intent carries the document's address; the test server returns its
        // bytes, read here as UTF-8 HTML.
        String html = new String(server.file(view.getData().toString()), StandardCharsets.UTF_8);
        assertTrue(html.contains("2027年01月巡检计划统计"));
        assertTrue(html.contains("管廊主体结构月度巡检"));
        assertTrue(html.contains("汛期基坑专项巡检"));
    }

    /** The supervision unit grades each project for a month. */
    @Test
    public void gradesProjectsOfMonth() {
        Activity chart = planStatistics();
        click(chart, R.id.iv_setting);
        Activity grade = open(nextScreen());
        // Saving before any month is chosen must be refused with "请输入时间".
        click(grade, R.id.tv_setting);
        assertEquals("请输入时间", lastToast());
        click(grade, R.id.tv_time);
        pickDate(LocalDate.of(2027, 3, 1), false);
        RecyclerView projects = list(grade);
        View row = row(projects, PROJECT2);
        // Choosing the second grade option stores level "2" for that project.
        tap(row.findViewById(R.id.ll_grade_two));
        click(grade, R.id.tv_setting);
        waitFor(() -> "操作成功".equals(lastToast()));
        JsonObject level = null;
        // Levels are keyed by month as yyyyMM, "202703" for March 2027; the loop keeps the last
        // row for project group 2.
        for (JsonObject l : server.store().findAll("patrol_plan_project_levels", "time", "202703")) {
            level = "2".equals(l.get("project_group_id").getAsString()) ? l : level;
        }
        assertEquals("2", level.get("level").getAsString());
    }

    /** A plan's projects lead to the patrols made under it, and to one patrol's record. */
    @Test
    public void showsPatrolsOfPlan() {
        InspectionPlanActivity board = plans(USER, PROJECT);
        RecyclerView all = shownList(board);
        touch(all, row(all, "管廊主体结构月度巡检"), false);
        Activity detail = open(nextScreen());
        // The button that leads to the plan's projects becomes visible only after the detail has
        // loaded, so the click waits for it.
        waitFor(() -> detail.findViewById(R.id.iv_about_task).getVisibility() == View.VISIBLE);
        click(detail, R.id.iv_about_task);
        Activity projects = open(nextScreen());
        clickText(projects, PROJECT);
        Activity patrols = open(nextScreen());
        RecyclerView rows = list(patrols);
        // Rows are matched by their full label text, including the "巡检编号：" prefix.
        touch(rows, row(rows, "巡检编号：XJ-2026-001"), false);
        Activity record = open(nextScreen());
        waitFor(() -> shows(record, "XJ-2026-001"));
        assertTrue(shows(record, "管廊主体结构月度巡检"));
        assertTrue(shows(record, "巡检员:张伟"));
    }

    /** A consultancy (unit type 19) builds a group from its own staff; the forms refuse what is missing. */
    @Test
    public void consultancyGroupsOwnStaffAndFormsRefuseGaps() {
        InspectionPlanActivity board = plans(HAN, PROJECT);
        click(board, R.id.iv_add);
        NewAddPatrolPlanActivity form = open(nextScreen());
        // Each send checks one field at a time in order: title, content, group, then start time.
        click(form, R.id.tv_send);
        assertEquals("标题不能为空！", lastToast());
        type(form, R.id.edt_desc, "咨询复查计划");
        click(form, R.id.tv_send);
        assertEquals("内容不能为空！", lastToast());
        type(form, R.id.edt_content, "复查上月问题整改");
        click(form, R.id.tv_send);
        assertEquals("发送小组不能为空！", lastToast());

        click(form, R.id.tv_add_group);
        Intent groupsIntent = nextScreen();
        Activity groups = open(groupsIntent);
        RecyclerView groupList = list(groups);
        row(groupList, "+ 新建小组");
        // The user's unit sees only its own groups, so the group created for another unit must be
        // absent.
        assertNull("another unit's group", find(groupList, "管廊巡检一组"));
        click(groups, R.id.tv_finish);
        assertEquals("请选择小组！", lastToast());
        touch(groupList, row(groupList, "+ 新建小组"), false);
        Intent staffIntent = nextScreen();
        // For this unit, creating a group must open NewSelectMemberActivity, checked on the intent
        // before opening it.
        assertEquals(NewSelectMemberActivity.class.getName(), staffIntent.getComponent().getClassName());
        Activity staff = open(staffIntent);
        waitFor(() -> shows(staff, "蒋鹏"));
        assertFalse("only the unit's own staff", shows(staff, "张伟"));
        click(staff, R.id.tv_finish);
        assertEquals("请选择小组成员", lastToast());
        clickText(staff, "蒋鹏");
        click(staff, R.id.tv_finish);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name is refused and the dialog stays open, so the same dialog takes the name
        // next.
        tap(nameDialog.findViewById(R.id.tv_new));
        assertEquals("请输入小组名称", lastToast());
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.edt_name)).setText("咨询复查组");
        tap(nameDialog.findViewById(R.id.tv_new));
        waitFor(() -> "新建成功!".equals(lastToast()));
        // The stored group lists only the one member ticked, id 704.
        assertEquals("[704]", server.store().find("patrol_plan_groups", "group_name", "咨询复查组").get("persons").toString());
        returnResult(groups, staffIntent, staff);

        touch(groupList, row(groupList, "咨询复查组"), false);
        click(groups, R.id.tv_finish);
        returnResult(form, groupsIntent, groups);
        click(form, R.id.tv_send);
        // Without a start date the send is refused and no plan with that title reaches the store.
        assertEquals("开始时间不能为空！", lastToast());
        assertNull(plan("咨询复查计划"));
    }

    /** Others' or finished plans offer no deletion; only the creator edits; only members close open plans. */
    @Test
    public void othersPlansAreReadOnlyButMembersMayClose() {
        InspectionPlanActivity board = plans(YANG, PROJECT2);
        // The third argument of each assertion is the value and the first its message.
        assertEquals("a level-3 supervisor adds no plans", View.GONE, board.findViewById(R.id.iv_add).getVisibility());
        RecyclerView all = shownList(board);
        // Long presses on another user's plans, open or finished, must open no dialog at all.
        touch(all, row(all, "施工用电综合巡检"), true);
        touch(all, row(all, "汛期基坑专项巡检"), true);
        assertNull("no deletion offered", ShadowAlertDialog.getLatestAlertDialog());

        touch(all, row(all, "汛期基坑专项巡检"), false);
        Activity open = open(nextScreen());
        waitFor(() -> shows(open, "汛期基坑专项巡检"));
        // As a member of the plan's group this user may close the open plan but not revise or edit
        // it.
        assertEquals(View.VISIBLE, open.findViewById(R.id.btn_through).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.tv_revise).getVisibility());
        assertFalse(open.findViewById(R.id.edt_content).isEnabled());

        touch(all, row(all, "施工用电综合巡检"), false);
        Activity finished = open(nextScreen());
        waitFor(() -> shows(finished, "施工用电综合巡检"));
        // A finished plan offers neither closing nor revising.
        assertEquals(View.GONE, finished.findViewById(R.id.btn_through).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.tv_revise).getVisibility());
    }

    /** Statistics need a month; a month without plans has no document. */
    @Test
    public void statisticsNeedAMonth() {
        Activity chart = planStatistics();
        click(chart, R.id.tv_search);
        assertEquals("请输入时间", lastToast());
        click(chart, R.id.tv_time);
        // June 2030 has no plans, so the search must end in "暂无数据！" and start no viewer.
        pickDate(LocalDate.of(2030, 6, 1), false);
        click(chart, R.id.tv_search);
        waitFor(() -> "暂无数据！".equals(lastToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A month or date turned on the wheels and then cancelled is not what is sent. */
    @Test
    public void cancelledPickerKeepsConfirmedDate() {
        Activity chart = planStatistics();
        click(chart, R.id.tv_time);
        pickDate(LocalDate.of(2027, 1, 1), false);
        click(chart, R.id.tv_time);
        // The wheels are turned to June 2030 but cancelled, so the label and the search must still
        // use January 2027.
        turnAndCancel(LocalDate.of(2030, 6, 1), false);
        assertTrue(shows(chart, "2027年01月"));
        click(chart, R.id.tv_search);
        Intent view = nextScreen();
        assertTrue(new String(server.file(view.getData().toString()), StandardCharsets.UTF_8).contains("2027年01月巡检计划统计"));

        click(chart, R.id.iv_setting);
        Activity grade = open(nextScreen());
        click(grade, R.id.tv_time);
        pickDate(LocalDate.of(2027, 4, 1), false);
        click(grade, R.id.tv_time);
        // Likewise here: the grade must be saved under April ("202704") and nothing under June
        // ("202706").
        turnAndCancel(LocalDate.of(2027, 6, 1), false);
        assertTrue(shows(grade, "2027年04月"));
        tap(row(list(grade), PROJECT2).findViewById(R.id.ll_grade_one));
        click(grade, R.id.tv_setting);
        waitFor(() -> "操作成功".equals(lastToast()));
        assertTrue(server.store().findAll("patrol_plan_project_levels", "time", "202706").isEmpty());
        JsonObject level = null;
        for (JsonObject l : server.store().findAll("patrol_plan_project_levels", "time", "202704")) {
            level = "2".equals(l.get("project_group_id").getAsString()) ? l : level;
        }
        assertEquals("1", level.get("level").getAsString());

        ActivityController<InspectionPlanActivity> plans = board(USER, PROJECT);
        LocalDate start = LocalDate.now().plusDays(25);
        newPlan(plans.get(), "取消改期的计划", start, form -> {
            click(form, R.id.tv_start_time);
            // Reopening the date popup and cancelling with three days more must leave the first
            // picked start date in the sent plan.
            turnAndCancel(start.plusDays(3), true);
        });
        waitFor(() -> "新建成功".equals(lastToast()));
        long saved = plan("取消改期的计划").get("start_time").getAsLong();
        assertEquals(start, Instant.ofEpochSecond(saved).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /** A group ticked before creating another one stays ticked when the list comes back. */
    @Test
    public void tickedGroupSurvivesCreatingAnother() {
        InspectionPlanActivity board = plans(USER, PROJECT);
        click(board, R.id.iv_add);
        NewAddPatrolPlanActivity form = open(nextScreen());
        click(form, R.id.tv_add_group);
        Intent groupsIntent = nextScreen();
        Activity groups = open(groupsIntent);
        RecyclerView groupList = list(groups);
        // A group is ticked first, then a new one is created, so the list reloads while a tick is
        // held.
        touch(groupList, row(groupList, "管廊巡检一组"), false);
        touch(groupList, row(groupList, "+ 新建小组"), false);
        Intent pickIntent = nextScreen();
        Activity members = open(pickIntent);
        clickText(members, "蒋鹏");
        click(members, R.id.tv_finish);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.edt_name)).setText("另建小组D3");
        tap(nameDialog.findViewById(R.id.tv_new));
        waitFor(() -> "新建成功!".equals(lastToast()));
        returnResult(groups, pickIntent, members);
        row(groupList, "另建小组D3");

        // Finishing succeeds only if the earlier tick survived the reload; the form then shows
        // that group.
        click(groups, R.id.tv_finish);
        assertTrue(groups.isFinishing());
        returnResult(form, groupsIntent, groups);
        assertTrue(shows(form, "管廊巡检一组"));
    }

    /** A long press on a photo only asks to delete it, and deletes that one copy of a photo picked twice. */
    @Test
    public void longPressDeletesOnePhoto() {
        InspectionPlanActivity board = plans(USER, PROJECT);
        NewAddPatrolPlanActivity form = newPlan(board, "两张照片的计划", LocalDate.now().plusDays(30), f -> {
            // The same path is picked first and third, giving three thumbnails where positions 0
            // and 2 share one file.
            String same = photo();
            pickPhoto(f, same);
            pickPhoto(f, photo());
            pickPhoto(f, same);
            ViewGroup photos = f.findViewById(R.id.ll_photo_list);
            // Holding the third thumbnail must only ask to delete it, without opening the
            // full-size viewer first.
            hold(photos.getChildAt(2));
            assertNull("no full image over the question", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            confirm("是否删除?");
            // Deleting removes just the held copy; two thumbnails stay and two entries reach
            // "mimes".
            assertEquals(2, photos.getChildCount());
        });
        waitFor(() -> "新建成功".equals(lastToast()));
        assertTrue(form.isFinishing());
        assertEquals(2, plan("两张照片的计划").getAsJsonArray("mimes").size());
    }
}
