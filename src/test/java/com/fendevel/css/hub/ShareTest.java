/*
 * Drives the app under Robolectric from a project hub to one notice, shares it with chosen
 * members, and checks what the chat service then holds. sharePicker walks hub → notice list →
 * notice detail → member picker. tapRow and tick find rows by their text and scroll them into view
 * before touching them. received signs in to chat as a user, copies that conversation's messages
 * and signs out again. The first test counts messages before sharing, so only the two new ones are
 * checked. The second test ticks the signed-in user's own row and checks that it is refused.
 */
package com.fendevel.css.hub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ShareDetail;
import com.fendevel.css.base.project.SharePeople;
import com.fendevel.css.ui.inform.InformDetailsActivity;
import com.fendevel.css.ui.inform.InformListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A notice is shared by chat with project members. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    /**
     * Used to find the notice's row, and again to check the share screen and the title attribute
     * of the sent card.
     */
    private static final String NOTICE = "基坑支护整改通知";

    /** The RecyclerView on screen. */
    private static RecyclerView shownList(View root) {
        // Depth-first search: the isShown and width checks pass over lists that are hidden or not
        // laid out, so the first visible list wins; null when there is none, which the wait in
        // tapRow relies on.
        if (root instanceof RecyclerView && root.isShown() && root.getWidth() > 0) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list on screen to the row that shows the text and taps it, as a finger does. */
    private static void tapRow(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // The search is re-run on every poll because the list may be made or refilled after its
        // data loads, and an empty adapter leaves nothing to tap.
        waitFor(() -> shownList(root) != null && shownList(root).getAdapter() != null && shownList(root).getAdapter().getItemCount() > 0);
        RecyclerView list = shownList(root);
        // Scrolls one position at a time and idles the main looper 100 ms so new rows are bound,
        // stopping as soon as the text shows; a row already in view needs no scrolling.
        for (int i = 0; i < list.getAdapter().getItemCount() && !shows(list, text); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View v = find(list, text);
        // find can return a nested text view; climbing to the list's direct child gives the whole
        // row, whose bounds are in the list's coordinates, as the touch events need.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        assertReachable(v);
        // Centre of the row, e.g. left 0, width 1080, top 200, height 120 gives (540, 260).
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same point make a tap, so the row's own click
        // handling runs; the idle afterwards lets the started screen be recorded.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hub → 通知 → the notice → its share button → the member picker, once loaded. */
    private static SharePeople sharePicker() {
        click(hub("滨海大道综合管廊工程"), R.id.rl_inform);
        InformListActivity notices = open(nextScreen());
        tapRow(notices, NOTICE);
        InformDetailsActivity details = open(nextScreen());
        waitFor(() -> shows(details, "冠梁出现裂缝"));
        // the share button slides out of the main floating button, as a finger opens it
        click(details, R.id.floatingActionButton);
        click(details, R.id.floatingActionButton_3);
        SharePeople people = open(nextScreen());
        // The picker fills its list after loading, so ticking before the adapter exists would find
        // no member.
        waitFor(() -> ((ListView) people.findViewById(R.id.lv_addresslist)).getAdapter() != null);
        return people;
    }

    /** Scrolls the picker to the member's row and ticks its box. */
    private static void tick(SharePeople people, String name) {
        ListView list = people.findViewById(R.id.lv_addresslist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built off-screen with no recycled view only to read its text; the real
            // row is then looked up after scrolling, since the throwaway view is not attached and
            // a tap on it would do nothing.
            if (shows(list.getAdapter().getView(i, null, list), name)) {
                // the row on screen: the list scrolled to it, as a finger does
                list.setSelection(i);
                waitFor(() -> shows(list, name));
                View row = find(list, name);
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                CheckBox box = row.findViewById(R.id.cb_isadd);
                tap(box);
                return;
            }
        }
        // No row matched: the error names the missing member.
        throw new AssertionError("no " + name);
    }

    /** The messages that a user finds from the seeded user when signing in to chat. */
    private static List<EMMessage> received(String userId) {
        EMChatManager chat = EMChatManager.getInstance();
        AtomicBoolean in = new AtomicBoolean();
        // Login finishes through a callback, so the flag plus waitFor turns it into a blocking
        // step; logout below is handled the same way.
        chat.login(userId, "x", new Done(() -> in.set(true)));
        waitFor(in::get);
        // The messages are copied into a new list before logout, so later changes to the
        // conversation cannot alter the returned list.
        List<EMMessage> messages = new ArrayList<EMMessage>(chat.getConversation("1").getAllMessages());
        AtomicBoolean out = new AtomicBoolean();
        chat.logout(true, new Done(() -> out.set(true)));
        waitFor(out::get);
        return messages;
    }

    @Test
    public void noticeIsSharedAsCardAndNote() throws Exception {
        // Counting first lets the test hold whatever messages the seed or earlier shares left
        // behind.
        int before = received("403").size();
        SharePeople people = sharePicker();
        tick(people, "周杰");
        click(people, R.id.tv_next);
        Intent next = nextScreen();
        // The picker passes the ticked members' ids as an integer list extra; a single id shows
        // that one tick gave one member.
        assertEquals("[403]", next.getIntegerArrayListExtra("list").toString());
        ShareDetail detail = open(next);
        assertTrue(shows(detail, NOTICE));
        type(detail, R.id.et_describe_share, "请按通知要求落实整改");
        click(detail, R.id.tv_share);
        assertEquals("分享成功", lastToast());
        // A successful share closes both the share screen and the picker.
        assertTrue(detail.isFinishing() && people.isFinishing());

        List<EMMessage> messages = received("403");
        // One share adds two messages, the card first and the note second, so they sit at
        // positions before and before + 1.
        assertEquals(before + 2, messages.size());
        EMMessage card = messages.get(before);
        assertEquals(EMMessage.Type.IMAGE, card.getType());
        JSONObject rtf = card.getJSONObjectAttribute("car_rtf");
        assertEquals(NOTICE, rtf.getString("car_title"));
        assertEquals("104", rtf.getString("car_type"));
        assertEquals("1", rtf.getString("car_group_id"));
        assertEquals("张伟", card.getStringAttribute("from_name", null));
        assertEquals("请按通知要求落实整改", ((TextMessageBody) messages.get(before + 1).getBody()).getMessage());
    }

    @Test
    public void sharingWithOneselfIsRefused() {
        SharePeople people = sharePicker();
        tick(people, "张伟");
        // Ticking the signed-in user's own row only raises a toast.
        assertEquals("不能分享给自己", lastToast());
        tick(people, "赵敏");
        click(people, R.id.tv_next);
        // Only the other member's id reaches the next screen, so the refused tick was not kept.
        assertEquals("[401]", nextScreen().getIntegerArrayListExtra("list").toString());
    }
}
