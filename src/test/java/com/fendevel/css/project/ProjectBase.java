package com.fendevel.css.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the project tab's tests: menus, pages, lists, the month/date wheels, files on the server. */
abstract class ProjectBase extends AppTestBase {

    static final String BINHAI = "滨海大道综合管廊工程";
    static final String HAIJING = "海景花园住宅项目";

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the map page's menu (top right) and taps an entry; returns the screen it opens. */
    static <T extends Activity> T menu(MainActivity main, String entry) {
        click(main, R.id.rl_manage);
        popupEntry(entry);
        return open(nextScreen());
    }

    /** Taps the entry of the latest popup window that shows the text. */
    static void popupEntry(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View v = find(popup.getContentView(), text);
        assertNotNull("no entry " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the wheels of the latest time picker (year, month[, day, hour, minute]) and confirms. */
    static void pick(int... values) {
        turnAndTap(R.id.tv_submit, values);
    }

    /** Turns the wheels of the latest time picker, then cancels it. */
    static void turnAndCancel(int... values) {
        turnAndTap(R.id.tv_cancle, values);
    }

    /** The page of a pager that is on screen. */
    static View page(ViewPager pager) {
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return f.getView();
    }

    static RecyclerView list(View root) {
        return ((SuperRecyclerView) root.findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    /** The row of the list that shows the text, scrolling the list to it and waiting for it. */
    static View row(RecyclerView list, String text) {
        View[] row = new View[1];
        waitFor(() -> scrollTo(list, text) != null && (row[0] = list.findContainingItemView(find(list, text))) != null);
        return row[0];
    }

    /** Whether a row of the list, scrolled through, shows the text. */
    static boolean listed(RecyclerView list, String text) {
        return scrollTo(list, text) != null;
    }

    private static View scrollTo(RecyclerView list, String text) {
        for (int i = 0; find(list, text) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(20);
        }
        return find(list, text);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of a file the server keeps, by the address the app was given. */
    static String served(Intent view) {
        byte[] data = server.file(view.getDataString());
        assertNotNull("no file at " + view.getDataString(), data);
        return new String(data, StandardCharsets.UTF_8);
    }
}
