/*
 * Robolectric tests that walk from the project screens into documents: drawing folders opened from
 * a hub tile, and month reports opened from the home menu and filtered by a picked month. Each
 * document ends as an ACTION_VIEW intent whose served HTML is checked for content. Every step
 * opens the next screen from the intent the previous click started, so the calls must run in the
 * order shown.
 */
package com.fendevel.css.project;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.projectfragment.ConstructionPlanActivity;
import com.fendevel.css.ui.projectfragment.PopMonthReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Construction drawings and a month's reports. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends ProjectBase {

    @Test
    public void drawingFoldersOpenDownToAFile() {
        ManagementActivity hub = hub(BINHAI);
        clickTile(hub, 13);
        // The tile click only queues an intent, and open builds the folder screen from it.
        ConstructionPlanActivity top = open(nextScreen());
        RecyclerView folders = list(top.getWindow().getDecorView());
        // The unused lookup checks that the top level also lists the other drawing folder, not
        // only the one touched.
        row(folders, "结构施工图");
        touch(folders, row(folders, "施工组织设计"), false);

        ConstructionPlanActivity folder = open(nextScreen());
        // The header of a folder screen shows the name of the folder that was opened.
        assertTrue(shows(folder.findViewById(R.id.tv_next), "施工组织设计"));
        RecyclerView files = list(folder.getWindow().getDecorView());
        touch(files, row(files, "管廊施工组织设计.html"), false);
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(served(view).contains("滨海大道综合管廊工程施工组织设计"));
        // Files are scoped to their folder, so a drawing index from elsewhere must not appear
        // here.
        assertFalse(listed(files, "管廊标准段结构图目录.html"));
    }

    @Test
    public void monthReportsOfAPickedMonth() {
        PopMonthReportActivity reports = monthReports();
        click(reports, R.id.tv_start_time);
        pick(2026, 11);
        // Picking 2026 and 11 must write the label as "2026年11月", year then month.
        assertEquals("2026年11月", ((TextView) reports.findViewById(R.id.tv_start_time)).getText().toString());
        RecyclerView rows = list(reports.getWindow().getDecorView());
        // One month's list holds reports from both projects, so the 海景 row is looked up before the
        // 滨海 one is opened.
        row(rows, HAIJING + "2026年11月月报.html");
        touch(rows, row(rows, BINHAI + "2026年11月月报.html"), false);
        String report = served(nextScreen());
        assertTrue(report.contains("项目编号: XM-2024-001"));
        // two safety patrols and one quality patrol, one self-check that month
        assertTrue(report.contains("<td>安全巡查</td><td>2</td><td>95.5</td><td>优秀</td>"));
        assertTrue(report.contains("<td>质量巡查</td><td>1</td>"));
        assertTrue(report.contains("<td>自检</td><td>1</td><td>92</td>"));
    }

    /** Opens the month reports from the map page's menu, once the current month's list has come. */
    private static PopMonthReportActivity monthReports() {
        PopMonthReportActivity reports = menu(home(), "月报");
        // Either a shown list or the empty placeholder ends the wait, so later month picks start
        // only after the first load has settled.
        waitFor(() -> reports.findViewById(R.id.super_recycler_view).getVisibility() == View.VISIBLE
                || shows(reports, "暂无数据"));
        return reports;
    }

    /** A month without patrols or self-checks has no reports. */
    @Test
    public void monthWithoutRecordsHasNoReports() {
        PopMonthReportActivity reports = monthReports();
        click(reports, R.id.tv_start_time);
        pick(2026, 11);
        // Confirming November first means the empty state checked below comes from the January
        // pick, not from the initial load.
        row(list(reports.getWindow().getDecorView()), BINHAI + "2026年11月月报.html");
        click(reports, R.id.tv_start_time);
        pick(2026, 1);
        waitFor(() -> shows(reports, "暂无数据"));
        assertFalse(shows(reports, "月报.html"));
    }
}
