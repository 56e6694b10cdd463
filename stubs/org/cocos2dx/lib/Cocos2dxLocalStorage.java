/*
 * Stand-in for the Cocos2dx engine's local storage: key/value pairs kept in an SQLite table of
 * the app, as the engine keeps them.
 */
package org.cocos2dx.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps key/value strings in an SQLite table, opened on first use and reopened when the
 * application context changes; setItem replaces a stored key and a missing key reads as null.
 */
public class Cocos2dxLocalStorage {
    private static Context sOpenedFor;
    private static SQLiteDatabase sDb;

    private static synchronized SQLiteDatabase db() {
        Context app = Cocos2dxActivity.getContext().getApplicationContext();
        if (sDb == null || sOpenedFor != app) {
            if (sDb != null) sDb.close();
            sOpenedFor = app;
            sDb = app.openOrCreateDatabase("jsb.sqlite", Context.MODE_PRIVATE, null);
            sDb.execSQL("CREATE TABLE IF NOT EXISTS data(key TEXT PRIMARY KEY, value TEXT)");
        }
        return sDb;
    }

    public static void setItem(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        db().insertWithOnConflict("data", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getItem(String key) {
        try (Cursor c = db().rawQuery("SELECT value FROM data WHERE key=?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static boolean hasKey(String key) {
        return getItem(key) != null;
    }

    public static int getLength() {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM data", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    public static String getKey(int index) {
        try (Cursor c = db().rawQuery("SELECT key FROM data ORDER BY rowid LIMIT 1 OFFSET ?",
                new String[]{String.valueOf(index)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
