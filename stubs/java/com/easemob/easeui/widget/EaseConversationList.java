// Stand-in for EaseMob 2 EaseUI EaseConversationList (not served by any registry): a ListView of conversations, each row showing the peer, the unread count and the last message.
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationList extends ListView {

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            String name = conversation.getUserName();
            if (last != null && last.direct() == EMMessage.Direct.RECEIVE) {
                name = last.getStringAttribute("from_name", name);
            }
            int unread = conversation.getUnreadMsgCount();
            row.setText(name + (unread > 0 ? " (" + unread + ")" : "") + "\n" + digest(last));
            return row;
        }
    };

    public EaseConversationList(Context context) {
        super(context);
        setAdapter(adapter);
    }

    /** Shows these conversations in this order. */
    public void init(List<EMConversation> list) {
        conversations.clear();
        conversations.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    static String digest(EMMessage message) {
        if (message == null) {
            return "";
        }
        if (message.getBody() instanceof TextMessageBody) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return "[图片]";
    }
}
