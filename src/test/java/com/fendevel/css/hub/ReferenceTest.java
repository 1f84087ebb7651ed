/*
 * Opens a project hub's reference material and checks its two tiles: regulation groups with their
 * documents, which open online or are downloaded and shown in the PDF viewer, and data standards
 * whose forms open by a view intent. material, regulations, row and openBy chain together to reach
 * a document row and choose an option from its dialog. url and the store lookups supply the
 * server-side addresses and bytes that the intents and files are compared with. A downloaded
 * regulation, opened again from a fresh screen, goes straight to its local file.
 */
package com.fendevel.css.hub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ReferenceDataActivity;
import com.fendevel.css.base.project.ReferenceDataDetailActivity;
import com.fendevel.css.ui.ReferenceMaterialActivity;
import com.fendevel.css.ui.StandardDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Regulations and data standards: the hub's 查阅资料. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceTest extends AppTestBase {

    /** 查阅资料 in the hub of a project, then one of its two tiles. */
    private static <T extends Activity> T material(String project, String tile) {
        // The caller's type parameter fixes which screen open returns, so the tile text must match
        // the screen type asked for.
        click(hub(project), R.id.rl_consult_data);
        ReferenceMaterialActivity material = open(nextScreen());
        clickText(material, tile);
        return open(nextScreen());
    }

    /** 规程规范 → a group of regulations. */
    private static ReferenceDataDetailActivity regulations(String group) {
        ReferenceDataActivity groups = material("海景花园住宅项目", "规程规范");
        // Waits for the group list and then for a document of the group, so rows exist before
        // callers search them.
        waitFor(() -> shows(groups, "施工安全技术规范"));
        clickText(groups, group);
        ReferenceDataDetailActivity detail = open(nextScreen());
        waitFor(() -> shows(detail, "混凝土结构工程施工质量验收规范"));
        return detail;
    }

    /** The row of the list that shows the text. */
    private static View row(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the view whose parent is the ListView, i.e. the row, so the
        // row's own icons can be found inside it.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a row's download icon and picks one way to open it from the dialog. */
    private static void openBy(ReferenceDataDetailActivity detail, String regulation, String way) {
        tap(row(detail, regulation).findViewById(R.id.iv_reference_download));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog choose = ShadowDialog.getLatestDialog();
        // The option's text view is taken to sit two levels under the dialog's ListView, so its
        // grandparent is the list of ways.
        ListView ways = (ListView) find(choose.getWindow().getDecorView(), way).getParent().getParent();
        clickInDialog(ways, way);
    }

    private static void clickInDialog(ListView list, String text) {
        // Only rows currently attached are scanned, so the option must be on screen. The click
        // passes the row's position and adapter id, and the looper is idled so the chosen way acts
        // at once. If no row shows the text, an AssertionError names it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                assertReachable(list.getChildAt(i));
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static String url(String regulation) {
        // The regulation record's "url" field in the server's store, whose served bytes the
        // download must match.
        return server.store().find("references", "name", regulation).get("url").getAsString();
    }

    /** A project reads the regulations of its own system: 滨海大道 is a municipal one (system 1). */
    @Test
    public void projectShowsTheRegulationsOfItsSystem() {
        ReferenceDataActivity groups = material("滨海大道综合管廊工程", "规程规范");
        waitFor(() -> shows(groups, "市政工程规范"));
        // A group listed for 海景花园住宅项目 must not appear for this project.
        assertFalse(shows(groups, "施工质量验收规范"));
    }

    @Test
    public void regulationIsDownloadedAndOpenedAsPdf() throws Exception {
        ReferenceDataDetailActivity detail = regulations("施工质量验收规范");
        assertTrue(shows(detail, "建筑工程施工质量验收统一标准"));

        openBy(detail, "混凝土结构工程施工质量验收规范", "下载并打开");
        Intent pdf = nextScreen();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        File file = new File(pdf.getStringExtra("path"));
        // The download is named after the regulation plus ".pdf" and holds exactly the bytes
        // served at its url. The viewer reports that size, so a 1024-byte file would show "1024
        // 字节".
        assertEquals("混凝土结构工程施工质量验收规范.pdf", file.getName());
        assertArrayEquals(server.file(url("混凝土结构工程施工质量验收规范")), Files.readAllBytes(file.toPath()));
        MuPDFActivity viewer = open(pdf);
        assertTrue(shows(viewer, file.length() + " 字节"));
        // the row now offers 打开
        assertTrue(row(detail, "混凝土结构工程施工质量验收规范").findViewById(R.id.tv_reference_download).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dataStandardOpensItsForm() {
        StandardDataActivity standards = material("海景花园住宅项目", "资料标准");
        waitFor(() -> shows(standards, "施工组织设计报审表"));
        assertTrue(shows(standards, "开工前资料") && shows(standards, "单位工程竣工验收记录"));
        clickText(standards, "施工组织设计报审表");
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.store().find("doc_guides", "name", "施工组织设计报审表").get("mime").getAsString(),
                view.getDataString());
        // The file served at the standard's "mime" field address must be non-empty.
        assertTrue(server.file(view.getDataString()).length > 0);
    }

    @Test
    public void formWithoutFileIsRefused() {
        StandardDataActivity standards = material("海景花园住宅项目", "资料标准");
        clickText(standards, "开工报告");
        assertEquals("暂无文件！", lastToast());
    }

    @Test
    public void regulationOpensOnlineOrFromTheDeviceOnceDownloaded() {
        ReferenceDataDetailActivity detail = regulations("施工质量验收规范");
        openBy(detail, "建筑工程施工质量验收统一标准", "在线浏览");
        Intent online = nextScreen();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(url("建筑工程施工质量验收统一标准"), online.getDataString());

        openBy(detail, "建筑工程施工质量验收统一标准", "下载并打开");
        // The path of the first download is kept to compare with the later opening.
        String path = nextScreen().getStringExtra("path");
        // opened again later, the downloaded file opens at once, without a request
        ReferenceDataDetailActivity again = regulations("施工质量验收规范");
        View open = row(again, "建筑工程施工质量验收统一标准").findViewById(R.id.tv_reference_download);
        assertEquals(View.VISIBLE, open.getVisibility());
        // Tapping the visible open text on a freshly opened detail screen must lead to that same
        // local path.
        tap(open);
        assertEquals(path, nextScreen().getStringExtra("path"));
    }
}
