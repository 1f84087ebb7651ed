/*
 * Exercises self-checks end to end against the test server. A contractor's worker or manager logs
 * in, opens a project's hub and its self-check list, creates weekly or unscheduled checks with
 * problems through a chain of child screens, and reads back the stored rows; the default hub user
 * browses another project's checks unit by unit. Child screens started for a result are opened and
 * filled in, then handed back by giveBack, which passes the child's result to its parent and runs
 * the main looper, because Robolectric does not pass results on by itself. createWeekCheck is the
 * shared path to a stored check, and the page and list helpers find the fragment and RecyclerView
 * a screen's pager currently shows.
 */
package com.fendevel.css.selfchecks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.ui.inspectioncheck.InspectionCheckActivity;
import com.fendevel.css.ui.inspectioncheck.LookInspectionCheckActivity;
import com.fendevel.css.ui.inspectioncheck.NewInspectionCheckActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-checks (巡检自检): lists, per-unit browsing, creating with scored problems, viewing. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest extends AppTestBase {

    /** 孙丽, site worker of the building contractor (unit 3, unit type 2): may create self-checks. */
    private static final String WORKER = "13800000801";
    /** 钱进, project manager of the same contractor. */
    private static final String MANAGER = "13800000701";
    /**
     * Same name as ProjectBase.BINHAI; this class extends AppTestBase, so it keeps its own copy.
     */
    private static final String PROJECT = "滨海大道综合管廊工程";

    @Test
    public void listShowsTheUnitsSelfChecksAndMine() {
        // The manager creates a check first and then signs out, so the worker's list holds someone
        // else's check to show or hide.
        JsonObject managers = createWeekCheck(checks(MANAGER, PROJECT), 8, "项目部自查：配电箱门未上锁", null, null);
        signOut();
        // hubAs logs in as the worker, and tile 1 opens the self-check list, built through a
        // controller for the rebuild below.
        clickTile(hubAs(WORKER, PROJECT), 1);
        ActivityController<InspectionCheckActivity> c = Robolectric.buildActivity(InspectionCheckActivity.class, nextScreen()).setup();
        InspectionCheckActivity list = c.get();
        // all: the unit's self-checks in this project, newest first
        waitFor(() -> pageShows(list, str(managers, "patrol_number")));
        assertTrue(pageShows(list, "责任人：钱进"));
        assertTrue(pageShows(list, "责任人：孙丽"));
        // ZJ-20261130-001 belongs to 海景花园, as supervisionBrowsesSelfChecksUnitByUnit shows, so its
        // absence shows the list keeps to this project.
        assertFalse(pageShows(list, "ZJ-20261130-001"));

        // mine: only those I made
        click(list, R.id.btn_launch);
        // Waits for the worker's own row, then checks that the manager's has gone from the same
        // page.
        waitFor(() -> pageShows(list, "责任人：孙丽"));
        assertFalse(pageShows(list, "责任人：钱进"));

        // rebuilt after a rotation, the page keeps its project and condition
        c.recreate();
        waitFor(() -> pageShows(c.get(), "责任人：孙丽"));
        assertFalse(pageShows(c.get(), "责任人：钱进"));
    }

    @Test
    public void supervisionBrowsesSelfChecksUnitByUnit() {
        ManagementActivity hub = hub("海景花园住宅项目");
        clickTile(hub, 1);
        LookInspectionCheckActivity look = open(nextScreen());
        // The screen opens on one unit's list and names that unit in its title.
        waitFor(() -> shows(look, "ZJ-20261130-001"));
        assertEquals("滨海建工集团有限公司", text(look, R.id.tv_title));
        assertFalse(shows(look, "ZJ-20261125-001"));

        // the title drops down the project's self-checking units; choosing one reloads its list
        click(look, R.id.tv_title);
        // The unit list is the latest popup, and its adapter holds one unit.
        PopupWindow units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView unitList = units.getContentView().findViewById(R.id.list_view);
        assertEquals(1, unitList.getAdapter().getCount());
        // The adapter count is known at once, but the row view exists only after layout, so the
        // wait covers that.
        waitFor(() -> unitList.getChildCount() == 1);
        assertReachable(unitList.getChildAt(0));
        // performItemClick with the row's view at position 0 stands for a tap on it; the popup
        // must then close.
        unitList.performItemClick(unitList.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(units.isShowing());
        tapRow(look.findViewById(R.id.super_recycler_view), "ZJ-20261130-001");
        Intent detail = nextScreen();
        // The detail screen receives the check's id as a string extra.
        assertEquals("2", detail.getStringExtra("patrol_id"));
        Activity shown = open(detail);
        waitFor(() -> shows(shown, "月检-2026年11月"));
        assertTrue(shows(shown, "[安全]安全管理>【中】>安全技术交底"));
    }

    @Test
    public void weeklySelfCheckWithAScoredProblemIsStored() {
        // The worker keeps 7 of the 10 points on the problem.
        JsonObject row = createWeekCheck(checks(WORKER, PROJECT), 7, "2号开关箱一闸多机", null, null);
        // The stored row carries project 1 (滨海), week 48 from the picked period and create_user
        // 801.
        assertEquals("1", str(row, "project_group_id"));
        assertEquals("3", str(row, "type"));
        assertEquals("48", str(row, "week"));
        assertEquals("801", str(row, "create_user"));
        List<JsonObject> problems = server.store().findAll("patrol_problems", "patrol_id", str(row, "patrol_id"));
        assertEquals(1, problems.size());
        assertEquals("6", str(problems.get(0), "patrol_theme_id"));
        // deduct_score is the full mark minus the score kept: 10 − 7 = 3.
        assertEquals("3", str(problems.get(0), "deduct_score"));
        assertEquals("2号开关箱一闸多机", str(problems.get(0), "content"));
    }

    @Test
    public void selfCheckShowsItsPeriodProblemsAndPhotos() throws Exception {
        File photo = File.createTempFile("check", ".jpg");
        // The same four bytes must come back from the server's file for the problem's picture.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // createWeekCheck writes the chosen period text to period[0].
        String[] period = new String[1];
        ManagementActivity hub = hubAs(WORKER, PROJECT);
        JsonObject row = createWeekCheck(checks(hub), 6, "外架连墙件缺失两处", period, photo);
        // Walks from the check to its one problem, then to that problem's picture row.
        JsonObject mime = server.store().find("patrol_problem_mimes", "patrol_problem_id",
                str(server.store().find("patrol_problems", "patrol_id", str(row, "patrol_id")), "patrol_problem_id"));
        assertEquals("1", str(mime, "type"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(str(mime, "mime")));

        // back at the hub, the self-checks show the new one; it opens from its row
        InspectionCheckActivity again = checks(hub);
        tapRow(again, str(row, "patrol_number"));
        Activity detail = open(nextScreen());
        waitFor(() -> shows(detail, str(row, "patrol_number")));
        assertEquals("巡检员:孙丽", text(detail, R.id.tv_person_name));
        // The detail prefixes the period with 周检, as the form did.
        assertEquals("周检-" + period[0], text(detail, R.id.tv_type));
        clickText(detail, "[安全]施工用电>【低】>配电箱与开关箱");
        Activity problem = open(nextScreen());
        assertEquals("[安全]施工用电 > 配电箱与开关箱", text(problem, R.id.tv_question_one));
        // The editor shows the kept score 6, not the stored deduction.
        assertEquals("6", text(problem, R.id.edt_score));
        assertEquals("分(满分10分)", text(problem, R.id.tv_score));
        assertEquals("外架连墙件缺失两处", text(problem, R.id.edt_desc));
        assertTrue(text(problem, R.id.tv_question_two).startsWith("1、未做到一机、一闸、一漏、一箱\n2、"));
        assertEquals(1, ((LinearLayout) problem.findViewById(R.id.ll_photo_list)).getChildCount());
    }

    @Test
    public void unfinishedSelfChecksAreRefusedAndProblemsCanBeEditedOrRemoved() {
        InspectionCheckActivity list = checks(WORKER, PROJECT);
        // Stored checks are counted so the end can prove nothing was sent.
        int before = server.store().all("patrols").size();
        click(list, R.id.iv_add);
        NewInspectionCheckActivity add = open(nextScreen());
        // With nothing filled in, the first refusal asks for the check type.
        click(add, R.id.tv_send);
        assertEquals("请选择巡检类型！", lastToast());
        click(add, R.id.rl_inspection_type);
        Intent typeRequest = nextScreen();
        Activity type = open(typeRequest);
        // iv_inspection_no_time chooses the unscheduled type 不定期, which needs no period.
        click(type, R.id.iv_inspection_no_time);
        click(type, R.id.tv_finish);
        giveBack(add, typeRequest, type);
        assertEquals("不定期", text(add, R.id.tv_type));
        click(add, R.id.tv_send);
        // Even with a type chosen, sending still needs at least one problem.
        assertEquals("请至少添加一个问题！", lastToast());

        // the problem editor wants a score within the full mark and a description
        click(add, R.id.tv_add_question);
        Intent questionRequest = nextScreen();
        Activity question = open(questionRequest);
        type(question, R.id.edt_desc, "配电箱无门锁");
        pickType(question);
        // 11 exceeds the full mark of 10 that pickType set, so sending is refused.
        type(question, R.id.edt_score, "11");
        click(question, R.id.tv_send);
        assertEquals("分数不能超过满分！", lastToast());
        type(question, R.id.edt_score, "9");
        // A valid score with an empty description is refused next, and the editor stays open.
        type(question, R.id.edt_desc, "");
        click(question, R.id.tv_send);
        assertEquals("输入问题描述！", lastToast());
        assertFalse(question.isFinishing());
        type(question, R.id.edt_desc, "配电箱无门锁");
        click(question, R.id.tv_send);
        giveBack(add, questionRequest, question);

        // tapping the problem edits it in place
        LinearLayout problems = add.findViewById(R.id.ll_question);
        // 问题1 labels the first problem; tapping it reopens the editor filled with that problem's
        // values.
        clickText(add, "问题1");
        Intent editRequest = nextScreen();
        Activity edit = open(editRequest);
        assertEquals("9", text(edit, R.id.edt_score));
        assertEquals("配电箱无门锁", text(edit, R.id.edt_desc));
        type(edit, R.id.edt_score, "4");
        click(edit, R.id.tv_send);
        giveBack(add, editRequest, edit);
        // After editing, the form still holds one problem, so the edit replaced it rather than
        // adding one.
        assertEquals(1, problems.getChildCount());
        clickText(add, "问题1");
        assertEquals("4", text(open(nextScreen()), R.id.edt_score));

        // removing it, once confirmed, leaves nothing to send
        tap(problems.getChildAt(0).findViewById(R.id.iv_delete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, problems.getChildCount());
        click(add, R.id.tv_send);
        assertEquals("请至少添加一个问题！", lastToast());
        assertFalse(add.isFinishing());
        // Every refusal came before any check was stored, so the patrol count is unchanged.
        assertEquals(before, server.store().all("patrols").size());
    }

    @Test
    public void holdingAPhotoOffersItsRemovalWithoutOpeningIt() throws Exception {
        File photo = File.createTempFile("check", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        click(checks(WORKER, PROJECT), R.id.iv_add);
        NewInspectionCheckActivity add = open(nextScreen());
        click(add, R.id.tv_add_question);
        Activity question = open(nextScreen());
        // iv_take_photo starts a picker; its result is given as the file's path under
        // picker_result.
        click(question, R.id.iv_take_photo);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        shadowOf(question).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        LinearLayout photos = question.findViewById(R.id.ll_photo_list);
        assertEquals(1, photos.getChildCount());

        // A long press must start no activity to open the photo and must raise the confirm dialog.
        hold(photos.getChildAt(0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, photos.getChildCount());
    }

    // ---------------- steps ----------------

    /** Signs the user out as the app's logout does (no automatic login next time), so that another can log in. */
    private static void signOut() {
        // Clearing every saved preference, the token included, leaves hubAs to log in from
        // scratch.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    /** Logs in as the user and opens the project's self-checks from the hub's first tile. */
    private static InspectionCheckActivity checks(String user, String project) {
        return checks(hubAs(user, project));
    }

    private static InspectionCheckActivity checks(ManagementActivity hub) {
        // Tile 1 of the hub is the self-check list.
        clickTile(hub, 1);
        return open(nextScreen());
    }

    /**
     * Creates a weekly self-check for the year's 48th week with one problem under 施工用电 > 配电箱与开关箱
     * (full mark 10), keeping the given score; returns the stored row. The chosen period text goes to period[0].
     */
    private static JsonObject createWeekCheck(InspectionCheckActivity list, int keep, String content, String[] period, File photo) {
        // The count taken before creation lets the end confirm exactly one new row.
        int before = server.store().all("patrols").size();
        click(list, R.id.iv_add);
        NewInspectionCheckActivity add = open(nextScreen());

        click(add, R.id.rl_inspection_type);
        Intent typeRequest = nextScreen();
        Activity type = open(typeRequest);
        // iv_inspection_week chooses the weekly type and brings up the week wheel.
        click(type, R.id.iv_inspection_week);
        // Turning week_month to 47 gives the label 第48周, the week stored as 48.
        turn(type.findViewById(R.id.week_month), 47);
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = text(type, R.id.tv_time);
        // The pattern fixes only the week; the year and the dates in brackets are left free.
        assertTrue(chosen, chosen.matches("\\d{4}年第48周\\(\\d\\d月\\d\\d日-\\d\\d月\\d\\d日\\)"));
        click(type, R.id.tv_finish);
        giveBack(add, typeRequest, type);
        assertEquals("周检-" + chosen, text(add, R.id.tv_type));
        if (period != null) {
            period[0] = chosen;
        }

        click(add, R.id.tv_add_question);
        Intent questionRequest = nextScreen();
        Activity question = open(questionRequest);
        pickType(question);
        type(question, R.id.edt_score, String.valueOf(keep));
        type(question, R.id.edt_desc, content);
        if (photo != null) {
            click(question, R.id.iv_take_photo);
            ArrayList<String> picked = new ArrayList<String>();
            picked.add(photo.getAbsolutePath());
            shadowOf(question).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
            assertEquals(1, ((LinearLayout) question.findViewById(R.id.ll_photo_list)).getChildCount());
        }
        click(question, R.id.tv_send);
        giveBack(add, questionRequest, question);
        // Once the editor's result is back, the form lists the problem as [安全]施工用电>配电箱与开关箱.
        assertTrue(shows(add, "[安全]施工用电>配电箱与开关箱"));

        click(add, R.id.tv_send);
        // The form finishes only after the server answers, so the wait comes before the toast
        // check.
        waitFor(add::isFinishing);
        assertEquals("添加成功", lastToast());
        assertEquals(before + 1, server.store().all("patrols").size());
        List<JsonObject> rows = server.store().all("patrols");
        // The new row is taken as the last one in the store's list.
        JsonObject row = rows.get(rows.size() - 1);
        // patrol_period keeps the label text shown on the week screen.
        assertEquals(chosen, str(row, "patrol_period"));
        return row;
    }

    /** In the problem editor, picks 施工用电 > 配电箱与开关箱 as the problem's type. */
    private static void pickType(Activity question) {
        // Opens the problem types screen, which starts the themes screen when a type is tapped.
        click(question, R.id.rl_question_type);
        Intent typesRequest = nextScreen();
        Activity types = open(typesRequest);
        clickText(types, "施工用电");
        Intent themesRequest = nextScreen();
        Activity themes = open(themesRequest);
        clickText(themes, "配电箱与开关箱");
        // The themes screen finishes by itself on the tap.
        waitFor(themes::isFinishing);
        // Results go back innermost first: types finishes only after it has the theme, and
        // giveBack on types asserts that it is finishing.
        giveBack(types, themesRequest, themes);
        giveBack(question, typesRequest, types);
        // The chosen theme sets the full mark, 10 here.
        assertEquals("分(满分10分)", text(question, R.id.tv_score));
    }

    /** Hands the result of a finished child screen to the screen that started it for a result. */
    private static void giveBack(Activity parent, Intent request, Activity child) {
        // A child that did not finish, for example after a refused send, fails here instead of
        // passing on an old result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(FragmentActivity screen, String text) {
        // Waits until the page shows the row, scrolling as needed, then taps it on that page.
        waitFor(() -> pageShows(screen, text));
        tapRow(page(screen), text);
    }

    /** The page the screen's pager shows, or null before it is made. */
    private static View page(FragmentActivity screen) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        Fragment shown = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // Null both before the fragment is attached and while it has no view.
        return shown == null ? null : shown.getView();
    }

    /** Whether the page shows the text in one of its rows, scrolling its list as a user would. */
    private static boolean pageShows(FragmentActivity screen, String text) {
        View page = page(screen);
        if (page == null) {
            return false;
        }
        RecyclerView list = list(page);
        // Scrolls position by position, idling each time so the bound rows are drawn, and stops at
        // the first one that shows the text; an empty or absent adapter falls through to one plain
        // check.
        for (int at = 0; list.getAdapter() != null && at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
            if (shows(page, text)) {
                return true;
            }
        }
        return shows(page, text);
    }

    private static RecyclerView list(View view) {
        // Searches depth first and returns the first RecyclerView found under the view, or null if
        // there is none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(JsonObject row, String key) {
        // A key the row lacks makes get return null, so this throws NullPointerException; numbers
        // come back as their text, 1 as "1".
        return row.get(key).getAsString();
    }
}
