/*
 * Wraps the chat SDK for three jobs: logging out, storing contact invitations, and posting a
 * status-bar notice for new messages. One lazily created instance owns a single Notifier, and
 * logout cancels that notice before it logs out of the SDK. registerGroupAndContactListener is
 * meant to run after login; its three callbacks all go through saveInviteMessage, which writes to
 * InviteMessgeDao and sends the local broadcast action_contact_changed. Both saving and notifying
 * take their context from MainActivity.instance and drop the event while it is null.
 */
package com.fendevel.css;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.fendevel.R;
import com.fendevel.css.addresslist.ChatActivity2;
import com.fendevel.css.bean.InviteMessage;
import com.fendevel.css.db.InviteMessgeDao;

/**
 * 环信帮助类：退出聊天登录、好友邀请监听（邀请存入 InviteMessgeDao 并广播 action_contact_changed）、新消息通知栏提醒。
 * The context comes from MainActivity.instance, because the app has no Application class.
 */
public class DHYTHXSDKHelper {

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two instances.
     */
    private static DHYTHXSDKHelper instance;
    /**
     * One Notifier per helper, so onNewMsg and reset always work on the same notification id.
     */
    private final Notifier notifier = new Notifier();

    public static synchronized DHYTHXSDKHelper getInstance() {
        if (instance == null) {
            instance = new DHYTHXSDKHelper();
        }
        return instance;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * 退出聊天登录，并清除新消息通知。callback 可以为 null；不为 null 时在非主线程回调。
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        // The notice is cancelled first, so a message notice from the session being closed does
        // not stay in the status bar.
        notifier.reset();
        EMChatManager.getInstance().logout(unbindDeviceToken, callback);
    }

    /**
     * 登录成功后注册好友监听。The requests and answers that waited for this user arrive right away,
     * on a worker thread.
     */
    public void registerGroupAndContactListener() {
        // The three callbacks differ only in the status they pass to saveInviteMessage; none of
        // them touches views, which matters because they run on a worker thread.
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                // 别人请求加自己为好友
                saveInviteMessage(username, InviteMessage.InviteMesageStatus.BEINVITEED);
            }

            @Override
            public void onContactAgreed(String username) {
                // 对方同意了自己的好友请求
                saveInviteMessage(username, InviteMessage.InviteMesageStatus.BEAGREED);
            }

            @Override
            public void onContactRefused(String username) {
                // 对方拒绝了自己的好友请求
                saveInviteMessage(username, InviteMessage.InviteMesageStatus.BEREFUSED);
            }
        });
    }

    /**
     * A message from the same user with the same status is stored only once, so repeated requests
     * make one row.
     */
    private void saveInviteMessage(String from, InviteMessage.InviteMesageStatus status) {
        // Without MainActivity there is no context to open the store or to broadcast with, so the
        // event is dropped and not kept for later.
        if (MainActivity.instance == null) {
            return;
        }
        Context context = MainActivity.instance.getApplicationContext();
        InviteMessgeDao dao = new InviteMessgeDao(context);
        // Scans every stored message; a match on both sender and status returns with no save and
        // no broadcast, e.g. a second BEINVITEED from the same user. A BEAGREED from that user is
        // still saved because its status differs.
        for (InviteMessage message : dao.getMessagesList()) {
            if (from.equals(message.getFrom()) && message.getStatus() == status) {
                return;
            }
        }
        InviteMessage message = new InviteMessage();
        message.setFrom(from);
        message.setStatus(status);
        dao.saveMessage(message);
        // Sent only after a new row is written, so local receivers reload just when the stored
        // list has actually changed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));
    }

    /**
     * 新消息通知栏提醒。No notification is shown for the chat that is open on screen.
     */
    public static class Notifier {

        /**
         * A fixed id, so each new notice replaces the last one instead of stacking, and reset can
         * cancel it by the same id; it also serves as the PendingIntent request code.
         */
        private static final int NOTIFY_ID = 341;
        private static final String CHANNEL_ID = "chat_message";

        public void onNewMsg(EMMessage message) {
            if (MainActivity.instance == null) {
                return;
            }
            // 群聊的会话是群 id，单聊的会话是对方
            String chatId = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            ChatActivity2 chat = ChatActivity2.activityInstance;
            // In a group chat the message's recipient is the group, so a message to the group
            // shown in the open ChatActivity2 returns here without a notice; a null
            // activityInstance means no chat screen is open.
            if (chat != null && chatId.equals(chat.getToChatUsername())) {
                return;
            }
            Context context = MainActivity.instance.getApplicationContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8; asking again with an id that already exists does
            // not create a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Falls back to the raw sender id when the message carries no from_name attribute.
            String name = message.getStringAttribute("from_name", message.getFrom());
            // Any body that is not text gets the image placeholder as its text.
            String text = message.getBody() instanceof TextMessageBody
                    ? ((TextMessageBody) message.getBody()).getMessage() : "[图片]";
            Intent intent = new Intent(context, MainActivity.class);
            // SINGLE_TOP makes a tap bring back a MainActivity already on top instead of opening
            // another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // UPDATE_CURRENT refreshes a pending intent with the same request code; IMMUTABLE is
            // required on recent Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // setAutoCancel removes the notice once the user taps it.
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(name)
                    .setContentText(text)
                    .setTicker(name + ": " + text)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            manager.notify(NOTIFY_ID, notification);
        }

        /**
         * Called from logout; it uses MainActivity itself as the context and does nothing while
         * that is null.
         */
        void reset() {
            if (MainActivity.instance != null) {
                NotificationManager manager = (NotificationManager) MainActivity.instance
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(NOTIFY_ID);
            }
        }
    }
}
