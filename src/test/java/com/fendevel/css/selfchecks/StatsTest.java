/*
 * Drives the statistics screens under Robolectric, from login to the files and charts they
 * produce, and checks the results against the seeded server data. Each test reaches the statistics
 * menu in one of two ways: allProjects logs in and picks an entry from the home map's popup, while
 * oneProject goes through the project hub's tile. Later screens are opened by taking the next
 * started intent and launching it. Report files are read by resolving the viewer intent's URL
 * against the test server and decoding the bytes as UTF-8, then matched with row(). Pickers are
 * driven by pick and cancelPick, and asynchronous loads are awaited with waitFor on shown text,
 * toasts or visibility.
 */
package com.fendevel.css.selfchecks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inspection statistics and monthly reports, from the hub's 巡检统计 tile (one project) or the home
 * map's 统计 menu (all projects). The seeded patrols fall in November and December 2026.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest extends AppTestBase {

    /**
     * Must equal the seeded project name exactly: oneProject opens the hub by this name, and
     * report rows use it as their first cell.
     */
    private static final String PROJECT = "滨海大道综合管廊工程";

    /**
     * The reply-rate report opens in a viewer as soon as the month is confirmed, with no search
     * tap. The 合计 row is the sum of the two project rows: 3 plus 1 gives 4 in each count column.
     */
    @Test
    public void replyRateReportCoversAllMyProjects() {
        Activity menu = allProjects(USER);
        click(menu, R.id.rl_reply_count);
        pickMonth(2026, 11);
        String report = openedFile();
        assertTrue(report.contains("2026年11月巡查回复率统计"));
        assertTrue(report.contains(row(PROJECT, "3", "3", "3", "0", "100%")));
        assertTrue(report.contains(row("海景花园住宅项目", "1", "1", "1", "0", "100%")));
        assertTrue(report.contains(row("合计", "4", "4", "4", "0", "100%")));
    }

    /**
     * The menu opened from one project hides the four cross-project entries, and its change report
     * lists only that project.
     */
    @Test
    public void rectificationChangeReportForTheProject() {
        Activity menu = oneProject();
        // the all-projects entries are not offered for one project
        for (int id : new int[]{R.id.rl_reply_count, R.id.rl_alert_file, R.id.rl_safe_pdf, R.id.rl_inspection_task_search}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        click(menu, R.id.rl_month_change);
        pickMonth(2026, 11);
        String report = openedFile();
        assertTrue(report.contains("2026年11月整改月度变化"));
        // 3 patrols: 2 replied, 1 rejected, none closed; October had none
        assertTrue(report.contains(row(PROJECT, "3", "0", "0", "2", "1", "0", "-", "0%", "-")));
        // The second seeded project has patrols in the same month, yet it is absent here because
        // the report is scoped to one project.
        assertFalse(report.contains("海景花园住宅项目"));
    }

    /**
     * Three menu entries share one flow: each opens a report screen, where table() picks the
     * month, searches and reads back the generated file.
     */
    @Test
    public void monthlyProblemTablesOpenAsFiles() {
        Activity menu = allProjects(USER);
        click(menu, R.id.rl_safe_pdf);
        String findings = table(open(nextScreen()), 2026, 11);
        assertTrue(findings.contains("2026年11月安全巡检发现项统计"));
        assertTrue(findings.contains(row("基坑工程", "基坑支护", "高", "1", "0", "1")));
        assertTrue(findings.contains(row("施工用电", "外电防护", "低", "0", "1", "1")));

        // The menu activity is still the same instance after the first report, so the next entries
        // are clicked on it without reopening it.
        click(menu, R.id.rl_project_problem);
        String safety = table(open(nextScreen()), 2026, 11);
        assertTrue(safety.contains("2026年11月安全问题描述表"));
        // Comparing the two indexOf results checks the order of the problem descriptions in the
        // table, not only that they are present.
        assertTrue(safety.indexOf("基坑北侧临边无防护栏杆") < safety.indexOf("2号楼开关箱未做保护接零"));
        assertTrue(safety.contains("塔吊回转半径内外电线路未防护"));

        click(menu, R.id.rl_problem_chart);
        String quality = table(open(nextScreen()), 2026, 11);
        assertTrue(quality.contains("2026年11月质量问题描述表"));
        assertTrue(quality.contains("地下室底板防水卷材搭接宽度不足80mm"));
        // A safety problem's text must not appear in the quality table.
        assertFalse(quality.contains("基坑北侧临边无防护栏杆"));
    }

    @Test
    public void monthsPatrolsByTypeAsAPie() {
        click(oneProject(), R.id.rl_safe_count);
        Activity pie = open(nextScreen());
        // Confirming the picker only sets the month label; the search is a separate tap on
        // tv_search_one.
        click(pie, R.id.tv_month_time);
        pickMonth(2026, 12);
        assertEquals("2026年12月", text(pie, R.id.tv_month_time));
        click(pie, R.id.tv_search_one);
        // The chart loads asynchronously; waiting until the second type's legend is shown ensures
        // the data has arrived before the title and slices are read.
        waitFor(() -> shows(pie, "临时巡检"));
        assertEquals(PROJECT + "2026年12月巡查类型占比", text(pie, R.id.tv_title));
        assertEquals("占比50%", legend(pie, "日常巡检"));
        assertEquals("占比50%", legend(pie, "临时巡检"));
        // With two types at 50% each, both slices hold 50, so checking the first slice's value
        // pins the split.
        List<SliceValue> slices = ((PieChartView) pie.findViewById(R.id.chart)).getPieChartData().getValues();
        assertEquals(2, slices.size());
        assertEquals(50f, slices.get(0).getValue(), 0.01f);
    }

    @Test
    public void projectsSafetyProblemsByGradeAndTheme() {
        Activity counts = safetyCounts();
        click(counts, R.id.tv_month_time);
        pickMonth(2026, 11);
        click(counts, R.id.tv_search_one);
        // The 按重量级 section header is shown only once the counts have loaded, so it serves as the
        // readiness signal.
        waitFor(() -> shows(counts, "按重量级"));
        assertEquals("1", count(counts, "中"));
        assertEquals("1", count(counts, "高"));
        assertEquals("1", count(counts, "基坑支护"));
        assertEquals("1", count(counts, "配电箱与开关箱"));
        // rowOf locates the 按类型 header row; reading its tv_title confirms that the text sits in a
        // title row, not in a count row.
        assertEquals("按类型", text(rowOf(counts, "按类型"), R.id.tv_title));
        // Six adapter items are the headers 按重量级 and 按类型 plus the four count rows checked above.
        assertEquals(6, find(counts.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void problemCountsOverAChosenRangeOfDays() {
        Activity counts = safetyCounts();
        click(counts, R.id.tv_start_time);
        // Day pickers take three wheel values (year, month, day) where month pickers take two;
        // pick passes all of them through.
        pick(2026, 11, 20);
        click(counts, R.id.tv_end_time);
        pick(2026, 11, 25);
        assertEquals("2026年11月25日", text(counts, R.id.tv_end_time));
        click(counts, R.id.tv_search_two);
        waitFor(() -> shows(counts, "按重量级"));
        // only the patrol of 21 November falls in the range
        assertEquals("1", count(counts, "配电箱与开关箱"));
        // Four items instead of the six for the whole month, because only one patrol's problems
        // fall within the chosen days.
        assertEquals(4, find(counts.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void aCancelledPickerLeavesTheConfirmedTimesToSearch() {
        Activity counts = safetyCounts();
        click(counts, R.id.tv_month_time);
        pickMonth(2026, 11);
        click(counts, R.id.tv_month_time);
        // The wheels are turned to another month before cancelling, which shows that turning
        // without confirming leaves the confirmed month in place.
        cancelPick(2026, 12);
        assertEquals("2026年11月", text(counts, R.id.tv_month_time));
        click(counts, R.id.tv_search_one);
        waitFor(() -> shows(counts, "按重量级"));
        // 21 November's problem, which December has not
        assertEquals("1", count(counts, "配电箱与开关箱"));

        // the same for the start of a range of days
        click(counts, R.id.tv_start_time);
        pick(2026, 11, 20);
        click(counts, R.id.tv_end_time);
        pick(2026, 11, 25);
        click(counts, R.id.tv_start_time);
        // The start wheel is moved to a later day and then cancelled, so the range searched is
        // still the confirmed one.
        cancelPick(2026, 11, 24);
        assertEquals("2026年11月20日", text(counts, R.id.tv_start_time));
        click(counts, R.id.tv_search_two);
        waitFor(() -> shows(counts, "按重量级"));
        assertEquals("1", count(counts, "配电箱与开关箱"));
    }

    @Test
    public void warningFileIsMadeForTheMonthShownNotACancelledOne() {
        click(allProjects(USER), R.id.rl_alert_file);
        Activity files = open(nextScreen());
        click(files, R.id.tv_month_time);
        pickMonth(2026, 11);
        click(files, R.id.tv_month_time);
        cancelPick(2026, 12);
        assertEquals("2026年11月", text(files, R.id.tv_month_time));
        // bt_produce generates a warning file for the month shown on tv_month_time; the 生成成功 toast
        // signals that the server call has finished.
        click(files, R.id.bt_produce);
        waitFor(() -> "生成成功".equals(lastToast()));
        // The last stored warning is taken as the one just produced. Its period is the year and
        // the month run together as six digits.
        List<JsonObject> warnings = server.store().all("patrol_statistics_warnings");
        assertEquals("202611", warnings.get(warnings.size() - 1).get("period").getAsString());
    }

    @Test
    public void twoMonthsComparedPerTypeAsColumns() {
        click(oneProject(), R.id.rl_compare);
        Activity compare = open(nextScreen());
        click(compare, R.id.tv_start_time);
        pickMonth(2026, 11);
        click(compare, R.id.tv_end_time);
        pickMonth(2026, 12);
        click(compare, R.id.tv_search);
        ColumnChartView chart = compare.findViewById(R.id.column_chart_view);
        // The column chart stays hidden until the comparison data arrives, so its visibility is
        // the readiness signal.
        waitFor(() -> chart.getVisibility() == View.VISIBLE);
        List<Column> columns = chart.getColumnChartData().getColumns();
        List<String> labels = new ArrayList<String>();
        for (AxisValue v : chart.getColumnChartData().getAxisXBottom().getValues()) {
            labels.add(new String(v.getLabelAsChars()));
        }
        // The test does not assume a column order; each type's column is found through the index
        // of its x-axis label.
        int daily = labels.indexOf("日常巡检");
        int temporary = labels.indexOf("临时巡检");
        // Within a column, value 0 belongs to the start month and value 1 to the end month: daily
        // goes from 0 to 1, temporary from 3 to 1.
        assertEquals(0f, columns.get(daily).getValues().get(0).getValue(), 0f);
        assertEquals(1f, columns.get(daily).getValues().get(1).getValue(), 0f);
        assertEquals(3f, columns.get(temporary).getValues().get(0).getValue(), 0f);
        assertEquals(1f, columns.get(temporary).getValues().get(1).getValue(), 0f);
    }

    @Test
    public void warningFileIsGeneratedOpenedAndPublished() {
        click(allProjects(USER), R.id.rl_alert_file);
        Activity files = open(nextScreen());
        click(files, R.id.tv_month_time);
        pickMonth(2026, 11);
        click(files, R.id.bt_produce);
        waitFor(() -> "生成成功".equals(lastToast()));
        List<JsonObject> warnings = server.store().all("patrol_statistics_warnings");
        JsonObject warning = warnings.get(warnings.size() - 1);
        // Each file in the list is labelled by its start and end days as day() formats them, so
        // the label is rebuilt from the stored row in order to find it on screen.
        String label = day(warning, "start_time") + "-" + day(warning, "end_time");
        waitFor(() -> shows(files, label));

        clickText(files, label);
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // server.file maps the viewer intent's URL to the bytes the server stored for it.
        String file = new String(server.file(view.getDataString()), StandardCharsets.UTF_8);
        assertTrue(file.contains("2026年11月巡查整改预警"));
        assertTrue(file.contains("XJ-2026-005"));
        assertTrue(file.contains("整改被驳回"));

        // In this row, iv_photo acts as the publish control; it is visible only while the warning
        // is unpublished.
        View publish = rowOf(files, label).findViewById(R.id.iv_photo);
        assertEquals(View.VISIBLE, publish.getVisibility());
        tap(publish);
        // Publishing asks for confirmation, so the positive button of the latest alert dialog is
        // tapped.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "发布成功".equals(lastToast()));
        assertEquals(View.GONE, publish.getVisibility());
        // Status 1 marks the warning as published, and its announcement_id leads to the
        // announcement created from it.
        assertEquals("1", warning.get("status").getAsString());
        JsonObject announcement = server.store().find("announcements", "announcement_id", warning.get("announcement_id").getAsString());
        assertEquals("2026年11月巡查整改预警", announcement.get("title").getAsString());
    }

    @Test
    public void patrolsSearchedAcrossProjectsOpenTheirDetail() {
        click(allProjects(USER), R.id.rl_inspection_task_search);
        Activity search = open(nextScreen());
        click(search, R.id.tv_about_project);
        // The project picker is started for a result. receiveResult hands the picker's result code
        // and intent back to the search screen, which is how tv_project gets filled.
        Intent pickRequest = nextScreen();
        Activity projects = open(pickRequest);
        clickText(projects, PROJECT);
        click(projects, R.id.tv_finish);
        shadowOf(search).receiveResult(pickRequest, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
        assertEquals(PROJECT, text(search, R.id.tv_project));
        // Two filter toggles are set before the month is chosen. With them, the list holds
        // XJ-2026-005 and XJ-2026-003 but not XJ-2026-004.
        click(search, R.id.iv_occur);
        click(search, R.id.iv_safe);
        click(search, R.id.tv_month_time);
        pickMonth(2026, 11);
        click(search, R.id.tv_search);
        Intent found = nextScreen();
        // The project chosen in the picker reaches the list screen as the extra string [1].
        assertEquals("[1]", found.getStringExtra("project_groups"));
        Activity list = open(found);
        waitFor(() -> shows(list, "XJ-2026-005"));
        assertTrue(shows(list, "XJ-2026-003"));
        assertFalse(shows(list, "XJ-2026-004"));
        tapRow(list.getWindow().getDecorView(), "XJ-2026-005");
        Intent detail = nextScreen();
        // Tapping the XJ-2026-005 row passes patrol_third_id 5 to the detail screen.
        assertEquals("5", detail.getStringExtra("patrol_third_id"));
        Activity shown = open(detail);
        waitFor(() -> shows(shown, "XJ-2026-005"));
    }

    @Test
    public void monthlyScoreReportsOpenAsFiles() {
        MainActivity main = open(logIn(USER, PASSWORD));
        click(main, R.id.rl_manage);
        // The score statistics entry sits in the same home-map popup as the one allProjects uses.
        menuItem(R.id.rl_score_count);
        Activity scores = open(nextScreen());

        String overview = scoreReport(scores, R.id.tv_chart);
        assertTrue(overview.contains("2026年11月质量/安全表现一览表"));
        // Only the project cell and the first count are matched; further cells may follow in the
        // row.
        assertTrue(overview.contains("<td>" + PROJECT + "</td><td>1</td>"));

        String safety = scoreReport(scores, R.id.tv_project_safe);
        assertTrue(safety.contains("2026年11月项目安全评价"));
        // 2 safety patrols, 2 problems (中 1, 高 1), 9 points off, average 95.5; 1 self-check scoring 92
        assertTrue(safety.contains(row(PROJECT, "2", "2", "0", "1", "1", "0", "9", "95.5", "优秀", "1", "92")));

        String grades = scoreReport(scores, R.id.tv_score);
        assertTrue(grades.contains("2026年11月质量等级状态汇总表"));
        // Only the row's first eight cells are matched, since row() leaves the row open.
        assertTrue(grades.contains(row(PROJECT, "1", "1", "0", "1", "0", "0", "0")));
    }

    @Test
    public void allProjectsMenuFollowsTheRoleAndReportsOnlyMyProjects() {
        // a contractor sees the all-projects reports but not the cross-project patrol search
        Activity contractor = allProjects("13800000801");
        assertEquals(View.VISIBLE, contractor.findViewById(R.id.rl_reply_count).getVisibility());
        assertEquals(View.GONE, contractor.findViewById(R.id.rl_inspection_task_search).getVisibility());
        // reports cover only the user's own projects: 蒋鹏 is in the first project only
        signOut();
        Activity consultant = allProjects("13800000704");
        assertEquals(View.VISIBLE, consultant.findViewById(R.id.rl_inspection_task_search).getVisibility());
        click(consultant, R.id.rl_reply_count);
        pickMonth(2026, 11);
        String report = openedFile();
        // The total of 3 equals the first project's row alone, against 4 for USER, who belongs to
        // both projects.
        assertTrue(report.contains(row("合计", "3", "3", "3", "0", "100%")));
        assertFalse(report.contains("海景花园住宅项目"));
    }

    @Test
    public void reportsWantAMonthAndSayWhenItIsEmpty() {
        Activity menu = allProjects(USER);
        click(menu, R.id.rl_safe_pdf);
        Activity pdf = open(nextScreen());
        // Searching before any month is picked only toasts and does not query.
        click(pdf, R.id.tv_search_one);
        assertEquals("请选择月份", lastToast());
        click(pdf, R.id.tv_month_time);
        pickMonth(2026, 1);
        click(pdf, R.id.tv_search_one);
        waitFor(() -> "暂无数据！".equals(lastToast()));
        // A month with no patrols toasts 暂无数据！ and starts no viewer, so no next started activity
        // is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(menu, R.id.rl_alert_file);
        Activity files = open(nextScreen());
        // The stored count is taken before generating, so the assertion below shows that
        // generating without a month added no warning.
        int before = server.store().all("patrol_statistics_warnings").size();
        click(files, R.id.bt_produce);
        assertEquals("请选择月份!", lastToast());
        assertEquals(before, server.store().all("patrol_statistics_warnings").size());

        click(menu, R.id.rl_compare);
        Activity compare = open(nextScreen());
        click(compare, R.id.tv_search);
        // The start month is validated first; the end month is never checked while the start month
        // is empty.
        assertEquals("开始时间不能为空！", lastToast());
        click(compare, R.id.tv_start_time);
        pickMonth(2026, 11);
        click(compare, R.id.tv_end_time);
        pickMonth(2026, 11);
        // a start month turned on the wheel and then cancelled is not compared
        click(compare, R.id.tv_start_time);
        cancelPick(2026, 12);
        click(compare, R.id.tv_search);
        // After the cancel both months are still equal, so the search is refused and the chart
        // never becomes visible.
        assertEquals("对比时间不能相同!", lastToast());
        assertNotEquals(View.VISIBLE, compare.findViewById(R.id.column_chart_view).getVisibility());
    }

    // ---------------- steps ----------------

    /** Signs the user out as the app's logout does (no automatic login next time), so that another can log in. */
    private static void signOut() {
        // Clears everything SpUtils stores for the application, including the saved login, so the
        // next logIn starts fresh.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    /** Logs in and opens the statistics of all projects from the home map's menu. */
    private static Activity allProjects(String user) {
        // rl_manage opens the home map's popup; its statistics entry starts the all-projects menu,
        // whose intent nextScreen then returns.
        MainActivity main = open(logIn(user, PASSWORD));
        click(main, R.id.rl_manage);
        menuItem(R.id.rl_inspection_count);
        return open(nextScreen());
    }

    /** Taps an entry of the popup menu that is showing. */
    private static void menuItem(int id) {
        // Robolectric keeps the last popup created. isShowing guards against tapping an entry of a
        // popup that has already been dismissed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(menu.getContentView().findViewById(id));
        // Idling the main looper runs the work posted by the tap, so the started intent exists
        // before nextScreen is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seeded user's statistics of the first project, from the hub's 巡检统计 tile. */
    private static Activity oneProject() {
        ManagementActivity hub = hub(PROJECT);
        // Index 3 is the hub's 巡检统计 tile.
        clickTile(hub, 3);
        return open(nextScreen());
    }

    /** The first project's problem counts, on the safety tab. */
    private static Activity safetyCounts() {
        click(oneProject(), R.id.rl_quality_safe_count);
        Activity counts = open(nextScreen());
        // The counts screen is switched to the safety tab before it is returned, so every caller
        // searches safety problems.
        click(counts, R.id.tv_safe);
        return counts;
    }

    /** Picks year and month on the month picker that is showing and confirms. */
    private static void pickMonth(int year, int month) {
        // A month picker has two wheels, year and month, so this is simply pick with two values.
        pick(year, month);
    }

    /** Turns the wheels of the time picker that is showing (year, month, day ...) and confirms. */
    private static void pick(int... values) {
        // Confirms with tv_submit after turning the wheels to the given values, in order.
        turnAndTap(R.id.tv_submit, values);
    }

    /** Turns the wheels of the time picker that is showing, then cancels it. */
    private static void cancelPick(int... values) {
        // Turns the wheels just as pick does, so a cancel test really moves them, then taps
        // tv_cancle instead of confirming.
        turnAndTap(R.id.tv_cancle, values);
    }

    /** The file the app opened in a viewer: the intent views the URL the server gave, and the server serves it. */
    private static String openedFile() {
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL is used as the assertion message, so a failure names the URL the server could
        // not serve.
        byte[] file = server.file(view.getDataString());
        assertNotNull(view.getDataString(), file);
        return new String(file, StandardCharsets.UTF_8);
    }

    /** On a report screen: picks the month, searches and returns the file opened. */
    private static String table(Activity screen, int year, int month) {
        // For screens whose search button is tv_search_one and whose result opens straight in a
        // viewer.
        click(screen, R.id.tv_month_time);
        pickMonth(year, month);
        click(screen, R.id.tv_search_one);
        return openedFile();
    }

    /** From the score statistics, opens a report of the top-right menu for November 2026. */
    private static String scoreReport(Activity scores, int entry) {
        // rl_right opens the top-right popup, whose entry starts the report screen; the month is
        // always the seeded November.
        click(scores, R.id.rl_right);
        menuItem(entry);
        Activity report = open(nextScreen());
        return table(report, 2026, 11);
    }

    /** A report table row as the server writes it. */
    private static String row(String... cells) {
        // Opens with <tr> but never closes it, so contains() matches any row that starts with
        // these cells, whatever follows. For example, row("a", "1") gives
        // <tr><td>a</td><td>1</td>.
        StringBuilder row = new StringBuilder("<tr>");
        for (String c : cells) {
            row.append("<td>").append(c).append("</td>");
        }
        return row.toString();
    }

    /** The percentage beside a legend entry of the pie. */
    private static String legend(Activity pie, String type) {
        // Each child of ll_content is one legend row: the type name in tv_content_left and its
        // percentage in tv_content_right. An unknown type fails with an AssertionError.
        LinearLayout rows = pie.findViewById(R.id.ll_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (type.equals(((TextView) r.findViewById(R.id.tv_content_left)).getText().toString())) {
                return ((TextView) r.findViewById(R.id.tv_content_right)).getText().toString();
            }
        }
        throw new AssertionError("no legend " + type);
    }

    /** The count beside a label of the grade/theme list. */
    private static String count(Activity screen, String label) {
        // rowOf matches any exact text anywhere in a row, so tv_content is checked to be sure the
        // label is the row's own label and not, say, its count.
        View r = rowOf(screen, label);
        assertEquals(label, ((TextView) r.findViewById(R.id.tv_content)).getText().toString());
        return ((TextView) r.findViewById(R.id.tv_count)).getText().toString();
    }

    /** The list row that shows the text (exactly, for short labels), scrolling the list to it as a user would. */
    private static View rowOf(Activity screen, String text) {
        // Takes the first RecyclerView found depth-first in the window, so it assumes the screen
        // has a single list.
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        for (int at = 0; at < list.getAdapter().getItemCount(); at++) {
            // Only laid-out rows are children of the list, so each position is scrolled into view
            // and the looper idled before the visible children are searched. A text found nowhere
            // fails with an AssertionError.
            list.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (exact(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static TextView exact(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text. Partial
        // matches do not count, so 中 does not match a row reading 中心.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = exact(((ViewGroup) view).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Generic depth-first search that returns the first view of the given type, or null when
        // there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A stored time (seconds) as the device shows a day: yyyy年MM月dd日. */
    private static String day(JsonObject row, String key) {
        // The stored value is epoch seconds held as a string. It is formatted in the JVM's default
        // zone so that the result equals the day label the app shows on screen.
        return ZonedDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(row.get(key).getAsString())),
                ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
    }

    /**
     * Reads a TextView's text by id within an activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same read within a single view, used on rows returned by rowOf.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
