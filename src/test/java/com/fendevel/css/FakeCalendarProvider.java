/*
 * Backs the calendar content provider with an in-memory SQLite database, picking the table from
 * the first path segment of each URI. onCreate must run before any other call, since it creates
 * the database and the calendars, events and reminders tables. insert first adds any column named
 * by a ContentValues key that the table lacks, then inserts and returns the URI with the new row
 * id appended. query, update and delete pass the selection and its arguments straight to that
 * table.
 */
package com.fendevel.css;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The device's calendar provider (content://com.android.calendar/{calendars,events,reminders}) for tests. */
public class FakeCalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so rows live only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        // the columns that the app and the tests select, sort or read are there before any insert, as on a device
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name, account_name, account_type)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, dtstart, description)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        for (String key : values.keySet()) {
            Cursor c = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ?", new String[] {table, key});
            // Columns are added untyped, so SQLite stores each value with the type it arrives in.
            if (c.getCount() == 0) db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
            c.close();
        }
        // SQLiteDatabase.insert returns -1 when the insert fails, and that -1 is then the id
        // appended to the URI.
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
