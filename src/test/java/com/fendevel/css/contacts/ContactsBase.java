package com.fendevel.css.contacts;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.EaseTitleBar;
import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the address book and chat tests: the chat stand-in's other side, the 消息 menu, title bars, ticks. */
abstract class ContactsBase extends AppTestBase {

    /** The chat stand-in lives as long as the JVM: leave nobody signed in for the next test. */
    @After
    public void signOutOfChat() {
        chatLogout();
    }

    /** Signs out of the chat, as logging out of the app does, so the next home screen signs in its own user. */
    static void chatLogout() {
        AtomicBoolean done = new AtomicBoolean();
        EMChatManager.getInstance().logout(true, new Done(() -> done.set(true)));
        waitFor(done::get);
    }

    /** Runs the step signed in to the chat as another user (on their own phone), then signs out. */
    static <T> T asUser(String chatUser, Supplier<T> step) {
        chatLogout();
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicBoolean done = new AtomicBoolean();
        EMChatManager.getInstance().login(chatUser, "x", new Done(() -> {
            result.set(step.get());
            EMChatManager.getInstance().logout(true, new Done(() -> done.set(true)));
        }));
        waitFor(done::get);
        return result.get();
    }

    /** Another user sends `to` a text, their app attaching their name as it does. */
    static void sendAs(String from, String fromName, String to, String text) {
        asUser(from, () -> {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody(text));
            message.setReceipt(to);
            message.setAttribute("from_name", fromName);
            EMChatManager.getInstance().sendMessage(message, null);
            return null;
        });
    }

    /** The last message the chat user got from `peer`. */
    static EMMessage lastMessage(String chatUser, String peer) {
        return asUser(chatUser, () -> {
            List<EMMessage> all = EMChatManager.getInstance().getConversation(peer).getAllMessages();
            return all.isEmpty() ? null : all.get(all.size() - 1);
        });
    }

    static String text(EMMessage message) {
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    /** Logs in (fresh chat sign-in) and opens the home screen. */
    static MainActivity homeOf(String user) {
        chatLogout();
        return open(logIn(user, PASSWORD));
    }

    /** 消息 tab, "+" in its title, then an entry of the menu; returns the screen it opens. */
    static <T extends Activity> T fromMenu(MainActivity main, int item) {
        click(main, R.id.rl_message);
        titleRight(titleBar(main, "消息"));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(menu.getContentView().findViewById(item));
        return open(nextScreen());
    }

    static EaseTitleBar titleBar(Activity activity, String title) {
        EaseTitleBar bar = findFirst(activity.getWindow().getDecorView(), EaseTitleBar.class, title);
        assertNotNull("no title bar " + title, bar);
        return bar;
    }

    /** Taps the right-hand icon of a chat title bar. */
    static void titleRight(EaseTitleBar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageView) {
                tap(bar.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under root (showing the text, when given). */
    @SuppressWarnings("unchecked")
    static <T extends View> T findFirst(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || shows(root, text))) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = findFirst(g.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ticks the check box in the list row that shows the name, scrolling the list down to it. */
    static void tick(Activity activity, String name) {
        AbsListView list = findFirst(activity.getWindow().getDecorView(), AbsListView.class, null);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        for (int i = 0; i < 10 && !shows(activity, name); i++) {
            list.setSelection(list.getLastVisiblePosition());
            waitFor(() -> true);
        }
        View v = find(activity.getWindow().getDecorView(), name);
        assertNotNull("no row " + name, v);
        while (v.findViewById(R.id.cb_isadd) == null) {
            v = (View) v.getParent();
        }
        CheckBox box = v.findViewById(R.id.cb_isadd);
        boolean was = box.isChecked();
        tap(box);
        assertTrue(box.isChecked() != was);
    }

    /** Taps the list row under root (one page of the home screen) that shows the text. */
    static void clickRow(View root, String text) {
        waitFor(() -> shows(root, text));
        View v = find(root, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        assertReachable(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with the text (later toasts of screens left open by earlier tests may follow it). */
    static void toasted(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
