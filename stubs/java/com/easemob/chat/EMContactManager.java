// Stand-in for EaseMob 2 EMContactManager (not served by any registry): friend requests kept in memory in this process; each request or answer waits for its receiver to be signed in with a contact listener set.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    static final String INVITED = "invited";
    static final String AGREED = "agreed";
    static final String REFUSED = "refused";

    private static final EMContactManager instance = new EMContactManager();

    /** receiver -> pending {kind, from user, reason} */
    private final Map<String, List<String[]>> pending = new HashMap<String, List<String[]>>();
    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addContact(String username, String reason) throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) {
            throw new EaseMobException("not logged in");
        }
        if (username == null || username.isEmpty() || username.equals(me)) {
            throw new EaseMobException("invalid user: " + username);
        }
        queue(username, new String[]{INVITED, me, reason});
    }

    /** Delivers what waits for the signed-in user right away. */
    public void setContactListener(EMContactListener listener) {
        synchronized (this) {
            contactListener = listener;
        }
        deliverPending();
    }

    void answer(String inviter, String kind) throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) {
            throw new EaseMobException("not logged in");
        }
        queue(inviter, new String[]{kind, me, null});
    }

    private void queue(String receiver, String[] event) {
        synchronized (this) {
            List<String[]> list = pending.get(receiver);
            if (list == null) {
                list = new ArrayList<String[]>();
                pending.put(receiver, list);
            }
            list.add(event);
        }
        deliverPending();
    }

    void deliverPending() {
        final EMContactListener listener;
        final List<String[]> events;
        synchronized (this) {
            String me = EMChatManager.getInstance().getCurrentUser();
            if (me == null || contactListener == null || !pending.containsKey(me)) {
                return;
            }
            listener = contactListener;
            events = pending.remove(me);
        }
        // like a server's delivery, they arrive after the screen that signed in is up
        new Handler(Looper.getMainLooper()).post(() -> EMChatManager.post(() -> {
            for (String[] e : events) {
                if (INVITED.equals(e[0])) {
                    listener.onContactInvited(e[1], e[2]);
                } else if (AGREED.equals(e[0])) {
                    listener.onContactAgreed(e[1]);
                } else {
                    listener.onContactRefused(e[1]);
                }
            }
        }));
    }
}
