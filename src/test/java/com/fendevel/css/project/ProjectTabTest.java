/*
 * Drives the project tab of the main screen under Robolectric against the test server. Map markers
 * open a card whose buttons start navigation, company, related-party and project screens, and the
 * list view and the search screen find projects by name. A replaced token sends the user back to
 * login, and the announcement form picks a project through AddProjectActivity. Helpers read the
 * map's markers, tap a marker's screen point and press views inside the card, idling the main
 * looper so the app's posted work runs before the next assertion. The one test that edits seeded
 * server rows puts them back in a finally block.
 */
package com.fendevel.css.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.fendevel.R;
import com.fendevel.css.MainActivity;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.Login;
import com.fendevel.css.ui.projectfragment.AddAnnounceActivity;
import com.fendevel.css.ui.projectfragment.AddProjectActivity;
import com.fendevel.css.ui.projectfragment.AnnouncementActivity;
import com.fendevel.css.ui.projectfragment.SearchProjectActivity;
import com.fendevel.css.utils.SpUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a project on the map, in the list and by search, and opening it; picking projects for another screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTabTest extends ProjectBase {

    private static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.map_view)).getMap();
    }

    /** The project markers on the map once the projects have loaded, by position. */
    private static List<LatLng> markers(MainActivity main, int count) {
        // Waits for exactly count markers, not at least count, so an extra marker for a project
        // that should have none keeps the wait from ending.
        waitFor(() -> map(main).getMapScreenMarkers().size() == count);
        List<LatLng> at = new ArrayList<>();
        for (Marker m : map(main).getMapScreenMarkers()) {
            at.add(m.getPosition());
        }
        return at;
    }

    /** Taps the map just above the marker's point (its icon stands on the point), then returns the project card. */
    private static AlertDialog tapMarker(MainActivity main, double lat, double lon) {
        MapView view = main.findViewById(R.id.map_view);
        // Converts the project's coordinates to pixels on the map view through the map's current
        // projection, so the tap lands wherever the camera has put the point.
        Point p = map(main).getProjection().toScreenLocation(new LatLng(lat, lon));
        // Lets the double-tap timeout pass first, so this tap cannot be paired with an earlier one
        // as a double tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        long down = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point make a plain tap; the 5-pixel shift up and
        // left keeps it on the icon.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x - 5, p.y - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p.x - 5, p.y - 5, 0));
        // A second of looper time lets the map handle the tap and show the card before it is read.
        idle(1000);
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(card != null && card.isShowing());
        return card;
    }

    private static void tapInCard(AlertDialog card, int id) {
        // The id is looked up in the dialog's own window, because the card's views are not part of
        // the activity's hierarchy.
        tap(card.getWindow().findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(SearchProjectActivity screen, String text) {
        EditText query = screen.findViewById(R.id.edt_query);
        query.setText(text);
        // Fires the keyboard's search action, the path a search key on the soft keyboard takes,
        // instead of pressing a button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapMarkerOpensTheProjectCard() {
        MainActivity main = home();
        // Both seeded projects have coordinates, so two markers are expected at the seeded points.
        List<LatLng> at = markers(main, 2);
        assertTrue(at.contains(new LatLng(22.514856, 113.889511)));
        assertTrue(at.contains(new LatLng(22.523012, 113.899034)));

        AlertDialog card = tapMarker(main, 22.523012, 113.899034);
        View v = card.getWindow().getDecorView();
        assertTrue(shows(v, HAIJING + "(XM-2024-002)"));
        assertTrue(shows(v, "负  责  人：杨磊    13800000006"));
        assertTrue(shows(v, "广东省深圳市南山区"));
        assertTrue(shows(v, "建筑设计研究院"));
        assertTrue(shows(v, "住宅 6 栋，地上 32 层，地下 2 层。"));

        // navigation: no map app here, so the store page; with the map app, the project's point
        tapInCard(card, R.id.iv_map);
        // Without the navigation package installed, the tap only toasts and opens the market page
        // for that package.
        assertEquals("您尚未安装高德地图", lastToast());
        assertEquals("market://details?id=com.autonavi.minimap", nextScreen().getDataString());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing the package into the shadow package manager switches the same button to the
        // navigation link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        tapInCard(card, R.id.iv_map);
        Uri nav = nextScreen().getData();
        assertEquals("androidamap", nav.getScheme());
        assertEquals(HAIJING, nav.getQueryParameter("poiname"));
        // The coordinates come back with the seed's exact six decimals, as text query parameters.
        assertEquals("22.523012", nav.getQueryParameter("lat"));
        assertEquals("113.899034", nav.getQueryParameter("lon"));

        tapInCard(card, R.id.tv_company);
        Intent company = nextScreen();
        assertEquals("com.fendevel.css.base.details.CompanyDeatils", company.getComponent().getClassName());
        // The card's company link passes the unit id as a string extra.
        assertEquals("1", company.getStringExtra("unitId"));

        tapInCard(tapMarker(main, 22.514856, 113.889511), R.id.tv_other);
        assertEquals("com.fendevel.css.ui.Relatedparty", nextScreen().getComponent().getClassName());
        // Opening the related parties stores the tapped project's id (1, 滨海) in shared
        // preferences; opening 海景 afterwards overwrites it with 2, so the stored id follows the
        // card used last.
        assertEquals("1", SpUtils.getInstance(main).get("project_group_id", null));

        tapInCard(tapMarker(main, 22.523012, 113.899034), R.id.tv_project);
        Intent project = nextScreen();
        assertEquals("2", project.getStringExtra("projectId"));
        // The project hub opened from the card names the project.
        ManagementActivity hub = open(project);
        assertTrue(shows(hub, HAIJING));
        assertEquals("2", SpUtils.getInstance(main).get("project_group_id", null));
    }

    /**
     * A project without coordinates gets no marker and the others still open from theirs; a project
     * without a picture shows its card with the default icon.
     */
    @Test
    public void projectsWithoutCoordinatesOrPictureStillShow() {
        JsonObject binhai = server.store().find("project_groups", "project_group_id", 1);
        JsonObject haijing = server.store().find("project_groups", "project_group_id", 2);
        // Removes 滨海's latitude and 海景's picture from the rows find returned; the finally block
        // adds both back even when an assertion fails.
        JsonElement lat = binhai.remove("loc_lat");
        JsonElement picture = haijing.remove("img1");
        try {
            MainActivity main = home();
            // With 滨海 lacking a latitude, only 海景's marker is expected.
            assertEquals(1, markers(main, 1).size());
            AlertDialog card = tapMarker(main, 22.523012, 113.899034);
            assertTrue(shows(card.getWindow().getDecorView(), HAIJING + "(XM-2024-002)"));
            tapInCard(card, R.id.tv_project);
            assertEquals("2", nextScreen().getStringExtra("projectId"));
        } finally {
            binhai.add("loc_lat", lat);
            haijing.add("img1", picture);
        }
    }

    @Test
    public void listAndSearchOpenAProject() {
        MainActivity main = home();
        click(main, R.id.iv_list);
        // The list loads asynchronously, so both names are waited for before any other text is
        // read.
        waitFor(() -> shows(main, BINHAI) && shows(main, HAIJING));
        assertTrue(shows(main, "来自：示范区建设工程安全监督站"));
        // 海景花园 was entered at 2024-06-15 00:00 UTC, shown as the device's date
        assertTrue(shows(main, "开始时间：" + Instant.ofEpochSecond(1718409600L).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"))));

        click(main, R.id.ll_search);
        SearchProjectActivity search = open(nextScreen());
        // The query 海景 matches only one of the two names, so the result must leave out 滨海.
        search(search, "海景");
        assertTrue(shows(search, HAIJING));
        assertFalse(shows(search, BINHAI));
        // Tapping a search result starts the project hub with its id, as the map card does.
        clickText(search, HAIJING);
        Intent project = nextScreen();
        assertEquals("2", project.getStringExtra("projectId"));
        assertTrue(shows(open(project), HAIJING));
    }

    @Test
    public void searchNeedsTextAndEachSearchReplacesTheLast() {
        MainActivity main = home();
        click(main, R.id.iv_list);
        waitFor(() -> shows(main, HAIJING));
        click(main, R.id.ll_search);
        SearchProjectActivity search = open(nextScreen());
        // Two spaces count as empty input, so the screen refuses the search with a toast.
        search(search, "  ");
        assertEquals("输入不能为空！", lastToast());
        search(search, "住宅");
        // ListView.getCount reads the adapter, so it counts rows not yet laid out; exactly one
        // project matches 住宅.
        assertEquals(1, ((ListView) search.findViewById(R.id.list_view)).getCount());
        // A second search must replace the list rather than add to it: 管廊 leaves only 滨海.
        search(search, "管廊");
        assertTrue(shows(search, BINHAI));
        assertFalse(shows(search, HAIJING));
    }

    /** A token the server no longer knows: the list page sends the user back to log in. */
    @Test
    public void endedSessionGoesBackToLogin() {
        Intent start = logIn(USER, PASSWORD);
        // The token is overwritten after logging in but before the main screen opens, so its first
        // request carries a token the server does not know.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("token", "ended");
        MainActivity main = open(start);
        Intent next = nextScreen();
        // The main screen must start login, finish itself and remove the saved token.
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(null, SpUtils.getInstance(main).get("token", null));
    }

    /** The announcement form's project picker (AddProjectActivity); the grade chart's picker is in ScoresTest. */
    @Test
    public void projectsPickedForAnAnnouncement() {
        AnnouncementActivity list = menu(home(), "公告");
        click(list, R.id.iv_add);
        AddAnnounceActivity form = open(nextScreen());
        click(form, R.id.iv_add_project);
        Intent request = nextScreen();
        AddProjectActivity picker = open(request);
        waitFor(() -> shows(picker, HAIJING));
        // Finishing with nothing chosen is refused with a toast, and the picker stays open.
        click(picker, R.id.tv_finish);
        assertEquals("请选择项目", lastToast());
        assertFalse(picker.isFinishing());
        clickText(picker, HAIJING);
        click(picker, R.id.tv_finish);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass one activity's result to another, so the picker's code and
        // intent are handed to the form here before the looper runs its handling.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(form.findViewById(R.id.tv_project), HAIJING));

        type(form, R.id.edt_title, "海景花园塔吊专项检查");
        type(form, R.id.edt_content, "本周五上午检查塔吊基础");
        click(form, R.id.tv_send);
        waitFor(() -> "新建成功".equals(lastToast()));
        JsonObject stored = server.store().find("announcements", "title", "海景花园塔吊专项检查");
        // The stored announcement lists the chosen project as a JSON array of ids, [2] for 海景.
        assertEquals("[2]", stored.get("project_group_ids").toString());
    }
}
