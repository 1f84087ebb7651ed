/*
 * Checks the score and count screens against the patrols and self-checks seeded on the test
 * server, whose figures the class comment lists. Each test reaches a screen from the map page's
 * menu or from a project hub's tile and sets months or ranges by turning picker wheels. It then
 * reads the rows of the screen's list, the bars of its chart or its toasts. Helpers find the page
 * shown inside nested pagers, switch tabs and tap with the main looper idled, so asynchronous
 * loads land before assertions. Screens that must be rebuilt or destroyed are built through an
 * ActivityController instead of open, and the test that deletes seeded rows puts them back in
 * finally.
 */
package com.fendevel.css.project;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.checkcountscore.CheckCountActivity;
import com.fendevel.css.ui.checkcountscore.CheckScoreActivity;
import com.fendevel.css.ui.inspectioncount.InspectionCountListActivity;
import com.fendevel.css.ui.projectfragment.MainInspectionCountActivity;
import com.fendevel.css.ui.projectfragment.MainScoreCountActivity;
import com.fendevel.css.ui.projectfragment.ProjectListActivity;
import com.fendevel.css.ui.projectfragment.QualitySafeScoreActivity;
import com.fendevel.css.ui.projectscore.ProjectScoreActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Projects' monthly scores and grade distribution, cross-project patrol counts, a project's monthly
 * scores, a project's self-check counts and scores; the single project picker. Seeded patrols: 滨海 November
 * 2026 quality 99, safety 96 and 95, December quality 97.5, safety 97; 海景 November safety 98. Self-checks of 滨海:
 * November 92, December 95.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest extends ProjectBase {

    /**
     * Score pages nest a second pager inside the outer page; this returns the inner page now
     * shown, so it must be called again after a tab switch.
     */
    private static View inner(View page) {
        return page((ViewPager) page.findViewById(R.id.view_pager));
    }

    private static void selectTab(View page, int index) {
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickIn(View root, int id) {
        tap(root.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bars of a chart: "label=count" each. */
    private static List<String> bars(View page) {
        ColumnChartData data = ((ColumnChartView) page.findViewById(R.id.column_chart_view)).getColumnChartData();
        List<String> bars = new ArrayList<>();
        // Pairs the i-th column with the i-th bottom-axis label and takes the column's first value
        // cast to int; a column of 2.0 under 优秀 gives 优秀=2.
        for (int i = 0; i < data.getColumns().size(); i++) {
            Column c = data.getColumns().get(i);
            bars.add(new String(data.getAxisXBottom().getValues().get(i).getLabelAsChars()) + "="
                    + (int) c.getValues().get(0).getValue());
        }
        return bars;
    }

    /** 评分统计 from the map page's menu, kept as a controller so that it can be rebuilt or closed. */
    private static ActivityController<MainScoreCountActivity> scoreStatistics() {
        click(home(), R.id.rl_manage);
        popupEntry("评分统计");
        // Built from the started intent instead of open, so the test holds the controller and can
        // recreate or destroy the screen.
        return Robolectric.buildActivity(MainScoreCountActivity.class, nextScreen()).setup();
    }

    private static MainInspectionCountActivity patrolCounts() {
        // The menu's 巡查统计 entry opens a list whose item 质量安全统计 opens the counts screen.
        InspectionCountListActivity statistics = menu(home(), "巡查统计");
        clickText(statistics, "质量安全统计");
        return open(nextScreen());
    }

    private static CheckCountActivity selfCheckCounts() {
        ManagementActivity hub = hub(BINHAI);
        // Tile 4 of 滨海's hub opens its self-check counts.
        clickTile(hub, 4);
        return open(nextScreen());
    }

    private static String count(RecyclerView rows, String name) {
        // Scrolls to the row that shows the name and reads that row's count.
        return text(row(rows, name), R.id.tv_count);
    }

    @Test
    public void projectScoresGradesAndTrend() {
        ActivityController<MainScoreCountActivity> c = scoreStatistics();
        MainScoreCountActivity scores = c.get();
        View projectScores = page(scores.findViewById(R.id.view_pager));
        View quality = inner(projectScores);
        clickIn(quality, R.id.tv_time);
        // In November 2026 滨海 has a quality score of 99 and 海景 has none, so 海景 must be absent from
        // the list.
        pick(2026, 11);
        View binhai = row(list(quality), "99分");
        assertEquals("XM-2024-001", text(binhai, R.id.tv_num));
        assertEquals(BINHAI, text(binhai, R.id.tv_name));
        assertEquals("优秀", text(binhai, R.id.tv_grade));
        assertFalse(listed(list(quality), HAIJING));

        // Tab 1 is safety; inner is called again to reach the page it brings up.
        selectTab(projectScores, 1);
        View safety = inner(projectScores);
        clickIn(safety, R.id.tv_time);
        pick(2026, 11);
        // 滨海's two November safety patrols, 96 and 95, average to 95.5; 海景's single patrol shows
        // 98.
        assertEquals(BINHAI, text(row(list(safety), "95.5分"), R.id.tv_name));
        assertEquals(HAIJING, text(row(list(safety), "98分"), R.id.tv_name));

        // grade distribution of one project's safety patrols (the single project picker)
        click(scores, R.id.btn_grade);
        // btn_grade swaps the outer pager to the grade distribution, so the page is read again.
        View grades = page(scores.findViewById(R.id.view_pager));
        selectTab(grades, 1);
        View safetyGrades = inner(grades);
        // rl_change_time on this page starts the single project picker for a result.
        clickIn(safetyGrades, R.id.rl_change_time);
        Intent request = nextScreen();
        ProjectListActivity picker = open(request);
        // The picker lists 全部项目 besides the projects; the wait covers its asynchronous load.
        waitFor(() -> shows(picker, "全部项目") && shows(picker, HAIJING));
        // Tapping a project ends the picker, and its result is handed back to the score screen by
        // hand.
        clickText(picker, BINHAI);
        shadowOf(scores).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(safetyGrades.findViewById(R.id.tv_name), BINHAI));
        clickIn(safetyGrades, R.id.tv_start_time);
        pick(2026, 11);
        clickIn(safetyGrades, R.id.tv_search);
        // The chart area becomes visible and the bar fills only after the answer arrives, so both
        // are waited for. 滨海's November safety scores 96 and 95 both fall under 优秀, giving 优秀=2
        // and 0 for the other grades.
        waitFor(() -> safetyGrades.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE
                && bars(safetyGrades).contains("优秀=2"));
        assertEquals("[优秀=2, 良好=0, 中等=0, 较差=0]", bars(safetyGrades).toString());

        // monthly quality and safety averages of all projects
        click(scores, R.id.rl_right);
        // The trend is an entry of the popup menu under rl_right.
        popupEntry("质量/安全评分走势");
        QualitySafeScoreActivity trend = open(nextScreen());
        RecyclerView months = list(trend.getWindow().getDecorView());
        // Trend rows are found by their yyyyMM month text.
        View november = row(months, "202611");
        assertEquals("99.00", text(november, R.id.tv_quality));
        // November safety averages all three patrols, (96 + 95 + 98) / 3 = 96.33, shown with two
        // decimals; quality has only 滨海's 99.
        assertEquals("96.33", text(november, R.id.tv_safe));
        View december = row(months, "202612");
        assertEquals("97.50", text(december, R.id.tv_quality));
        assertEquals("97.00", text(december, R.id.tv_safe));

        // rebuilt after a rotation, the grade pages keep their kind
        c.recreate();
        // The rebuilt screen must still show the grade pages' title 等级分布 rather than starting
        // again on the scores.
        assertTrue(shows(c.get(), "等级分布"));
    }

    /** Leaving the scores while a month's scores are on their way: they arrive to a closed page, quietly. */
    @Test
    public void scoresArrivingAfterLeavingAreDropped() {
        ActivityController<MainScoreCountActivity> c = scoreStatistics();
        // Opens the month picker without going through pick, so the test controls when the looper
        // runs.
        clickIn(inner(page(c.get().findViewById(R.id.view_pager))), R.id.tv_time);
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<NumberPicker> wheels = new ArrayList<>();
        // The picker's NumberPickers are collected in layout order, year first and then month.
        wheels(picker, wheels);
        turn(wheels.get(0), 2026);
        turn(wheels.get(1), 11);
        // Logs are cleared so that an earlier response cannot end the wait below.
        ShadowLog.clear();
        // submit without a tap's idling, so that the scores are still on their way when the screen closes
        picker.findViewById(R.id.tv_submit).performClick();
        // The screen is paused, stopped and destroyed before the looper has run the request's
        // answer.
        c.pause().stop().destroy();
        // The wait ends once the app logs an answer containing grade_number under the tag tag,
        // which shows the answer was still handled after the screen was destroyed.
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.contains("grade_number")));
    }

    /** Months with quality patrols only: the trend's safety column shows 0, not the quality score. */
    @Test
    public void trendWithoutSafetyPatrolsShowsNoSafetyScore() {
        // Rows with patrol_kind 2 are the safety patrols, as the expectations below show; they are
        // removed here and restored in finally.
        List<JsonObject> safety = server.store().findAll("patrol_thirds", "patrol_kind", "2");
        for (JsonObject p : safety) {
            server.store().remove("patrol_thirds", p);
        }
        try {
            MainScoreCountActivity scores = menu(home(), "评分统计");
            click(scores, R.id.rl_right);
            popupEntry("质量/安全评分走势");
            QualitySafeScoreActivity trend = open(nextScreen());
            View november = row(list(trend.getWindow().getDecorView()), "202611");
            assertEquals("99.00", text(november, R.id.tv_quality));
            // With no safety patrols, November's safety column reads 0 while quality keeps 99.00.
            assertEquals("0", text(november, R.id.tv_safe));
        } finally {
            for (JsonObject p : safety) {
                server.store().table("patrol_thirds").add(p);
            }
        }
    }

    @Test
    public void patrolCountsOfAMonthByGradeAndTheme() {
        MainInspectionCountActivity counts = patrolCounts();
        // tv_safe switches the counts to safety patrols before the month is chosen.
        click(counts, R.id.tv_safe);
        click(counts, R.id.tv_month_time);
        pick(2026, 11);
        // tv_search_one searches the single month, while tv_search_two searches the start/end
        // range.
        click(counts, R.id.tv_search_one);
        RecyclerView rows = list(counts.getWindow().getDecorView());
        // Rows are grouped under headers, 按重量级 for severities and 按类型 for themes; scrolling to the
        // header first brings its group into view.
        row(rows, "按重量级");
        // November's three safety problems each differ in severity and in theme, so every count is
        // 1.
        assertEquals("1", count(rows, "高"));
        assertEquals("1", count(rows, "中"));
        assertEquals("1", count(rows, "低"));
        row(rows, "按类型");
        assertEquals("1", count(rows, "基坑支护"));
        assertEquals("1", count(rows, "配电箱与开关箱"));
        assertEquals("1", count(rows, "外电防护"));
    }

    /** No month picked: refused; quality counts show the problem grades; a date range spans months. */
    @Test
    public void patrolCountsNeedATimeAndFollowKindAndRange() {
        MainInspectionCountActivity counts = patrolCounts();
        // Searching before any month is chosen is refused with 请选择时间.
        click(counts, R.id.tv_search_one);
        assertEquals("请选择时间", lastToast());

        click(counts, R.id.tv_month_time);
        pick(2026, 11);
        // Quality is the default kind: without tv_safe, November shows the quality problem 地下室防水
        // and grade B.
        click(counts, R.id.tv_search_one);
        RecyclerView rows = list(counts.getWindow().getDecorView());
        assertEquals("1", count(rows, "地下室防水"));
        assertEquals("1", count(rows, "B"));

        click(counts, R.id.tv_safe);
        click(counts, R.id.tv_start_time);
        // Range wheels take year, month, day, hour and minute, so 1 November 00:00 to 31 December
        // 23:59 covers both months.
        pick(2026, 11, 1, 0, 0);
        click(counts, R.id.tv_end_time);
        pick(2026, 12, 31, 23, 59);
        click(counts, R.id.tv_search_two);
        // The list updates in place, so the wait checks the new count: 基坑支护 once in November and
        // once in December gives 2.
        waitFor(() -> find(rows, "基坑支护") != null && "2".equals(count(rows, "基坑支护")));
        assertEquals("2", count(rows, "高"));
        // 地下室防水 is a quality problem, so the safety range leaves it out.
        assertFalse(listed(rows, "地下室防水"));
    }

    /** Times turned on a wheel and then cancelled are not searched: the labels still ask for a time. */
    @Test
    public void cancelledPatrolCountTimesAreNotSearched() {
        MainInspectionCountActivity counts = patrolCounts();
        click(counts, R.id.tv_month_time);
        // turnAndCancel turns the wheels as pick would and then presses cancel, so the label must
        // stay 选择月.
        turnAndCancel(2026, 11);
        assertEquals("选择月", ((TextView) counts.findViewById(R.id.tv_month_time)).getText().toString());
        click(counts, R.id.tv_search_one);
        assertEquals("请选择时间", lastToast());

        click(counts, R.id.tv_start_time);
        turnAndCancel(2026, 11, 1, 0, 0);
        click(counts, R.id.tv_end_time);
        // The end time is confirmed, so only the cancelled start can cause the refusal below.
        pick(2026, 12, 31, 23, 59);
        assertEquals("选择开始时间", ((TextView) counts.findViewById(R.id.tv_start_time)).getText().toString());
        // Toasts are reset so that the earlier 请选择时间 cannot satisfy the next assertion.
        ShadowToast.reset();
        click(counts, R.id.tv_search_two);
        assertEquals("请选择时间", lastToast());
    }

    @Test
    public void projectMonthlyQualityAndSafetyScores() {
        ManagementActivity hub = hub(BINHAI);
        // Tile 7 of the hub opens the project's monthly scores, built through a controller for the
        // rebuild below.
        clickTile(hub, 7);
        ActivityController<ProjectScoreActivity> c = Robolectric.buildActivity(ProjectScoreActivity.class, nextScreen()).setup();
        ProjectScoreActivity scores = c.get();
        View quality = page(scores.findViewById(R.id.view_pager));
        // 滨海's November quality is its single 99 patrol, and December's is 97.5.
        View november = row(list(quality), "2026年11月");
        assertEquals("99分", text(november, R.id.tv_score));
        assertEquals("优秀", text(november, R.id.tv_grade));
        assertEquals("97.5分", text(row(list(quality), "2026年12月"), R.id.tv_score));

        click(scores, R.id.btn_safe);
        View safety = page(scores.findViewById(R.id.view_pager));
        // Safety rows average the month's patrols: (96 + 95) / 2 = 95.5 in November.
        assertEquals("95.5分", text(row(list(safety), "2026年11月"), R.id.tv_score));
        assertEquals("97分", text(row(list(safety), "2026年12月"), R.id.tv_score));

        // rebuilt after a rotation, the pages keep their project and kind
        c.recreate();
        // 95.5分 appears only on the safety page, and the wait reads it from the new activity.
        waitFor(() -> shows(c.get(), "95.5分"));
    }

    /** 海景花园 has safety patrols only: its quality page has no data. */
    @Test
    public void projectWithoutQualityPatrolsHasNoQualityScores() {
        ManagementActivity hub = hub(HAIJING);
        clickTile(hub, 7);
        ProjectScoreActivity scores = open(nextScreen());
        View quality = page(scores.findViewById(R.id.view_pager));
        // 暂无数据 is the empty-list text; the wait covers the asynchronous load that finds no rows.
        waitFor(() -> shows(quality, "暂无数据"));
        click(scores, R.id.btn_safe);
        View safety = page(scores.findViewById(R.id.view_pager));
        assertEquals("98分", text(row(list(safety), "2026年11月"), R.id.tv_score));
    }

    @Test
    public void selfCheckCountsByTypeAndMonthlyScores() {
        ManagementActivity hub = hub(BINHAI);
        clickTile(hub, 4);
        CheckCountActivity counts = open(nextScreen());
        // The counts screen opens already naming the hub's project.
        assertTrue(shows(counts.findViewById(R.id.tv_project_name), BINHAI));
        // With no period set, the search counts all of 滨海's self-checks: 2 for 扣件式钢管脚手架 and 1 for
        // 施工用电.
        click(counts, R.id.tv_search);
        RecyclerView types = list(counts.getWindow().getDecorView());
        row(types, "按类型");
        assertEquals("2", count(types, "扣件式钢管脚手架"));
        assertEquals("1", count(types, "施工用电"));

        // The same hub, still open, starts the monthly self-check scores from tile 5.
        clickTile(hub, 5);
        CheckScoreActivity scores = open(nextScreen());
        RecyclerView months = list(scores.getWindow().getDecorView());
        // Rows here are found by yyyy-MM text, unlike the trend's yyyyMM: November 92 and December
        // 95 from the seed.
        View november = row(months, "2026-11");
        assertEquals("92分", text(november, R.id.tv_score));
        assertEquals("优秀", text(november, R.id.tv_grade));
        assertEquals("95分", text(row(months, "2026-12"), R.id.tv_score));
    }

    /** A start after the end is refused before asking the server; a period counts only its self-checks. */
    @Test
    public void selfCheckCountsFollowThePeriod() {
        CheckCountActivity counts = selfCheckCounts();
        click(counts, R.id.tv_start_time);
        // A start of 1 December after an end of 30 November 23:59 is refused with a toast, and the
        // list stays empty.
        pick(2026, 12, 1, 0, 0);
        click(counts, R.id.tv_end_time);
        pick(2026, 11, 30, 23, 59);
        click(counts, R.id.tv_search);
        assertEquals("开始时间不能大于结束时间！", lastToast());
        assertTrue(shows(counts, "暂无数据"));

        click(counts, R.id.tv_start_time);
        // Moving the start to 1 November limits the range to November, so each type counts one
        // self-check instead of all of them.
        pick(2026, 11, 1, 0, 0);
        click(counts, R.id.tv_search);
        RecyclerView types = list(counts.getWindow().getDecorView());
        assertEquals("1", count(types, "扣件式钢管脚手架"));
        assertEquals("1", count(types, "施工用电"));
    }

    /** A start time turned on the wheel and then cancelled is not searched: all self-checks count. */
    @Test
    public void cancelledSelfCheckStartIsNotSearched() {
        CheckCountActivity counts = selfCheckCounts();
        click(counts, R.id.tv_start_time);
        // A start in 2030 would exclude every seeded self-check; the full counts show the
        // cancelled time was not used.
        turnAndCancel(2030, 1, 1, 0, 0);
        click(counts, R.id.tv_search);
        RecyclerView types = list(counts.getWindow().getDecorView());
        assertEquals("2", count(types, "扣件式钢管脚手架"));
        assertEquals("1", count(types, "施工用电"));
    }
}
