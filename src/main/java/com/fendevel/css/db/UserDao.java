/*
 * Reads and writes EaseUser records in the SQLite table user through DHYTDBHelper. add rewrites
 * the whole table from a list, addUser inserts or replaces a single row, and getUser looks up one
 * username and returns null when there is no match.
 */
package com.fendevel.css.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.easeui.domain.EaseUser;

import java.util.List;

public class UserDao {
	public static final String TABLE_NAME = "user";
	private DHYTDBHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DHYTDBHelper(context);
	}

	public void add(List<EaseUser> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Clears every row first, so after the loop the table holds only the given list; an
			// empty list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (EaseUser user : contactList) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("headurl", user.getAvatar());
				// nickname is put only when non-null, so that column is left out of the insert for
				// users without one.
				if (user.getNick() != null) {
					values.put("nickname", user.getNick());
				}
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	public EaseUser getUser(String username) {
		EaseUser easeuser = new EaseUser(username);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.query(TABLE_NAME, null, null, null, null, null,
				"_id desc").close();
		String sql = "select * from user where username = ?";
		Cursor cursor1 = db.rawQuery(sql, new String[] { username });
		if (cursor1.getCount() == 0) {
			cursor1.close();
			db.close();
		} else {
			while (cursor1.moveToNext()) {
				// Columns are read by position 1 to 3, so the table must keep username, headurl
				// and nickname in that order after its first column; if several rows match, the
				// last row's values win.
				String userid = cursor1.getString(1);
				String headurl = cursor1.getString(2);
				String nickname = cursor1.getString(3);
				easeuser.setAvatar(headurl);
				easeuser.setUsername(userid);
				easeuser.setNick(nickname);
			}
			cursor1.close();
			db.close();
			return easeuser;
		}
		return null;
	}

	/**
	 * 添加用户
	 */
	public void addUser(String username, String headurl, String nickname) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues content = new ContentValues();
		content.put("username", username);
		content.put("headurl", headurl);
		content.put("nickname", nickname);
		db.replace(TABLE_NAME, null, content);
		db.close();
	}

}
