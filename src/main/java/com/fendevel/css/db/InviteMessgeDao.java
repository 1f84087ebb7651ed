/*
 * Stores friend invites through DHYTDBHelper. saveMessage inserts one invite, updateMessage
 * changes one row by ID, and getMessagesList returns all rows newest first. Each call opens the
 * database and closes it before it returns. Status is written as its enum ordinal and read back by
 * indexing InviteMesageStatus.values().
 */
package com.fendevel.css.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendevel.css.bean.InviteMessage;
import com.fendevel.css.bean.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请消息的本地存储。状态按 InviteMesageStatus 的 ordinal() 存成整数。
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "invite_message";
    public static final String COLUMN_NAME_ID = "id";
    /**
     * The from field of a message is stored in a column named username.
     */
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_STATUS = "status";
    private DHYTDBHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = new DHYTDBHelper(context);
    }

    /**
     * 保存一条邀请消息，并把新行的 ID 写回 message。
     */
    public void saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_FROM, message.getFrom());
        values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
        // insert returns -1 on failure, and that value is then written back as the message ID.
        long id = db.insert(TABLE_NAME, null, values);
        message.setId((int) id);
        db.close();
    }

    /**
     * 更新一条消息，values 里的列（如 "status"）写入 ID 为 msgId 的行。
     */
    public void updateMessage(int msgId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the row whose id equals msgId changes; an ID that does not exist updates nothing.
        db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
        db.close();
    }

    /**
     * 所有邀请消息，新的在前。
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Descending id gives newest first, because AUTOINCREMENT assigns ids in increasing order.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_ID + " desc", null);
        InviteMesageStatus[] statuses = InviteMesageStatus.values();
        while (cursor.moveToNext()) {
            InviteMessage msg = new InviteMessage();
            msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
            msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
            // The stored int indexes values(); for example, 4 gives AGREED, so the enum order must
            // match what was written.
            msg.setStatus(statuses[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
            msgs.add(msg);
        }
        cursor.close();
        db.close();
        return msgs;
    }
}
