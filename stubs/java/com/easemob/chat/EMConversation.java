// Stand-in for EaseMob 2 EMConversation (not served by any registry): the messages with one user or group, with an unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String userName;
    private boolean isGroup;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** Adds the message once (a second add of the same message id is ignored). */
    public synchronized void addMessage(EMMessage message) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(message.getMsgId())) {
                return;
            }
        }
        messages.add(message);
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            isGroup = true;
        }
        if (message.unread) {
            unreadMsgCount++;
        }
    }

    public String getUserName() {
        return userName;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            m.unread = false;
        }
        unreadMsgCount = 0;
    }
}
