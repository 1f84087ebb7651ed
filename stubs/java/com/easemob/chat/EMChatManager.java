// Stand-in for EaseMob 2 EMChatManager (not served by any registry): a chat service kept in memory in this process (a plain sign-in stand-in: any non-empty user signs in); messages, conversations and listeners; callbacks off the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    /** One worker thread runs every callback and event, in the order they were raised. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EMChatManager");
        t.setDaemon(true);
        return t;
    });

    /** owner user -> (peer user or group id -> conversation) */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        worker.execute(r);
    }

    synchronized String getCurrentUser() {
        return currentUser;
    }

    public void login(String user, String password, final EMCallBack callback) {
        if (user == null || user.isEmpty()) {
            post(() -> callback.onError(-1005, "user name is empty"));
            return;
        }
        final List<EMMessage> offline = new ArrayList<EMMessage>();
        final List<EMConnectionListener> listeners;
        synchronized (this) {
            currentUser = user;
            for (EMConversation c : conversations(user).values()) {
                for (EMMessage m : c.getAllMessages()) {
                    if (m.unread) {
                        offline.add(m);
                    }
                }
            }
            listeners = new ArrayList<EMConnectionListener>(connectionListeners);
        }
        post(() -> {
            callback.onSuccess();
            for (EMConnectionListener l : listeners) {
                l.onConnected();
            }
        });
        EMContactManager.getInstance().deliverPending();
        if (!offline.isEmpty()) {
            // like a server's delivery, offline messages arrive after the screen that logged in is up
            new Handler(Looper.getMainLooper()).post(
                    () -> notifyEvent(EMNotifierEvent.Event.EventOfflineMessage, offline));
        }
    }

    /** unbindDeviceToken has no effect: this stand-in binds no push token. callback may be null. */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    /** Conversations are kept in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** This stand-in has no voice calls, so there is no call to end. */
    public void endCall() {
    }

    public synchronized EMConversation getConversation(String username) {
        Map<String, EMConversation> map = conversations(currentUser == null ? "" : currentUser);
        EMConversation conversation = map.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            map.put(username, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<String, EMConversation>(conversations(currentUser == null ? "" : currentUser));
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : conversations(currentUser == null ? "" : currentUser).values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Adds the message to the sender's conversation with its receipt and, for a single chat, an unread
     * copy to the receiver's conversation with the sender. A group chat stays in the sender's conversation.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        String receiver = message.getTo();
        synchronized (this) {
            if (currentUser == null || receiver == null || receiver.isEmpty()) {
                final String error = currentUser == null ? "not logged in" : "no receiver";
                if (callback != null) {
                    post(() -> callback.onError(-1001, error));
                }
                return;
            }
            message.setFrom(currentUser);
            getConversation(receiver).addMessage(message);
            if (message.getChatType() == EMMessage.ChatType.Chat && !receiver.equals(currentUser)) {
                EMConversation theirs = conversations(receiver).get(currentUser);
                if (theirs == null) {
                    theirs = new EMConversation(currentUser);
                    conversations(receiver).put(currentUser, theirs);
                }
                theirs.addMessage(message.copyForReceiver());
            }
        }
        if (callback != null) {
            post(callback::onSuccess);
        }
        notifyEvent(EMNotifierEvent.Event.EventConversationListChanged, message);
    }

    /** Accepts the friend request of username: the inviter is told on its next sign-in. */
    public void acceptInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().answer(username, EMContactManager.AGREED);
    }

    public void refuseInvitation(String username) throws EaseMobException {
        EMContactManager.getInstance().answer(username, EMContactManager.REFUSED);
    }

    /** Registering the same listener again replaces the events it listens to. */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private void notifyEvent(EMNotifierEvent.Event event, Object data) {
        final EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
        List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : eventListeners.entrySet()) {
                if (e.getValue().contains(event)) {
                    targets.add(e.getKey());
                }
            }
        }
        for (final EMEventListener l : targets) {
            post(() -> l.onEvent(notifierEvent));
        }
    }

    private Map<String, EMConversation> conversations(String owner) {
        Map<String, EMConversation> map = store.get(owner);
        if (map == null) {
            map = new HashMap<String, EMConversation>();
            store.put(owner, map);
        }
        return map;
    }
}
