package com.fendevel.css;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.fendevel.R;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.bean.NineInfo;
import com.fendevel.css.ui.Login;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server in-process and points the app at it through the JVM's proxy settings
 * (the app keeps its own server address); helpers drive screens the way a user does.
 */
public abstract class AppTestBase {

    public static final String USER = "13800000001";
    public static final String PASSWORD = "123456";

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // the map library's own https calls stay on this machine too (the stand-in refuses them)
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void deviceCalendar() {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.android.calendar");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its timers) until the condition holds, waiting for replies from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app opened, waiting for it. */
    protected static Intent nextScreen() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        assertReachable(activity.findViewById(id));
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        tap(v);
    }

    /** Taps the view as a finger would: only what a user can see and reach (see {@link #assertReachable}). */
    protected static void tap(View v) {
        assertReachable(v);
        // a check box toggles even when only its change is listened to
        assertTrue(v.performClick() || v instanceof CompoundButton);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless a user could tap the view: shown, with a width and a height, and inside its window once a
     * scrolling parent has brought it in. Gives the screen a moment to settle first (a page sliding in).
     */
    protected static void assertReachable(View v) {
        String why = unreachable(v);
        for (int i = 0; why != null && i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = v.getRootView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                // a frame: what scrolls by itself (a pager sliding to its page) moves on when it is drawn
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            why = unreachable(v);
        }
        if (why != null) {
            throw new AssertionError((v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId())) + why);
        }
    }

    /** Why a user could not tap the view, or null when they could. */
    private static String unreachable(View v) {
        if (!v.isShown()) return " is not shown";
        if (v.getWidth() == 0 || v.getHeight() == 0) return " has no size";
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return v.getGlobalVisibleRect(new Rect()) ? null : " is outside the window";
    }

    /** Whether a visible TextView under the root shows the text (list rows included once laid out). */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The visible TextView under the root that shows the text, or null. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps what shows the text, as a user would: the view itself or its nearest clickable parent, or the
     * list row it sits in.
     */
    protected static void clickText(Activity activity, String text) {
        waitFor(() -> shows(activity, text));
        View v = find(activity.getWindow().getDecorView(), text);
        assertReachable(v);
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing to tap for " + text, v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a wheel as a finger does: the new value and the picker's change callback. */
    protected static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        ((ShadowNumberPicker) Shadow.extract(wheel)).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /** Turns the wheels of the time picker that is showing (year, month[, day, hour, minute]), then taps the button, which closes it. */
    protected static void turnAndTap(int button, int... values) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(popup.getContentView(), wheels);
        for (int i = 0; i < values.length; i++) {
            turn(wheels.get(i), values[i]);
        }
        tap(popup.getContentView().findViewById(button));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    /** The wheels (NumberPickers) under the view, in layout order. */
    protected static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the RecyclerView row that shows the text with a finger (its screens listen for touches). */
    protected static void tapRow(View root, String text) {
        waitFor(() -> shows(root, text));
        View row = find(root, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        assertReachable(row);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the list's row as a finger does: a tap, or a press held past the long-press time.
     * A moment passes first, so two taps in a row are not taken for a double tap.
     */
    protected static void touch(RecyclerView list, View row, boolean hold) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertReachable(row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the view with a finger and lifts it after the long-press time. */
    protected static void hold(View v) {
        assertReachable(v);
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the hub's module tile with the id ManagementActivity gives it (1 巡检自检 ... 13). */
    protected static void clickTile(ManagementActivity hub, int tileId) {
        GridView grid = hub.findViewById(R.id.gv_management);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((NineInfo) grid.getItemAtPosition(i)).getId() == tileId) {
                assertReachable(grid.getChildAt(i));
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + tileId);
    }

    /** Logs in as the seeded user and opens the home screen. */
    protected static MainActivity home() {
        return open(logIn(USER, PASSWORD));
    }

    /** From the home screen's project list, opens a project's hub (ManagementActivity). */
    protected static ManagementActivity hub(String project) {
        return hubAs(USER, project);
    }

    /** Logs in as the user and opens the project's hub from the home screen's project list. */
    protected static ManagementActivity hubAs(String user, String project) {
        MainActivity main = open(logIn(user, PASSWORD));
        click(main, R.id.iv_list);
        clickText(main, project);
        return open(nextScreen());
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the Login screen and returns the intent of the screen it opens (MainActivity). */
    protected static Intent logIn(String user, String password) {
        // as after logging out: nothing stored, so Login's auto-login does not log the previous user in again
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).clear();
        Login login = open(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return nextScreen();
    }

    /** A callback of the chat SDK that runs the next step once the call succeeds. */
    protected static class Done implements EMCallBack {
        private final Runnable then;

        public Done(Runnable then) {
            this.then = then;
        }

        @Override
        public void onSuccess() {
            then.run();
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(message);
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }

    /** A device content provider that the app only reads: subclasses answer the queries, nothing is written. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
