/*
 * Creates the local SQLite database with a user table and an invite table the first time it is
 * opened. The invite table's column names come from InviteMessgeDao's constants.
 */
package com.fendevel.css.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：联系人表（UserDao）和好友邀请表（InviteMessgeDao）。
 */
public class DHYTDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dhyt.db";
    /**
     * onUpgrade runs only when this number is raised above the version already stored on the
     * device.
     */
    private static final int DATABASE_VERSION = 1;

    // UserDao 按位置读取 1、2、3 列，所以列的顺序不能改；username 唯一，replace 时替换旧行
    private static final String CREATE_USER_TABLE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "username TEXT UNIQUE, "
            + "headurl TEXT, "
            + "nickname TEXT)";

    private static final String CREATE_INVITE_MESSAGE_TABLE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
            + InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
            + InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER)";

    public DHYTDBHelper(Context context) {
        // Passing null uses the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_INVITE_MESSAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
