/*
 * Stand-in for the Tray library's storage (net.grandcentrix:tray, not served by Maven). Tray keeps
 * its items in the SQLite database tray.db, table TrayPreferences, one row per module and key.
 * This reads and clears that table directly instead of through Tray's content provider.
 */
package net.grandcentrix.tray.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class TrayStorage {

    public enum Type { UNDEFINED, USER, DEVICE }

    private final Context mContext;
    private final String mModuleName;
    private final Type mType;

    public TrayStorage(Context context, String moduleName, Type type) {
        mContext = context.getApplicationContext();
        mModuleName = moduleName;
        mType = type;
    }

    private SQLiteDatabase open() {
        final File file = mContext.getDatabasePath("tray.db");
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS TrayPreferences (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " KEY TEXT NOT NULL, VALUE TEXT, MODULE TEXT, CREATED INT DEFAULT 0,"
                + " UPDATED INT DEFAULT 0, MIGRATED_KEY TEXT, UNIQUE (MODULE, KEY))");
        return db;
    }

    public TrayItem get(String key) {
        final SQLiteDatabase db = open();
        try (Cursor cursor = db.query("TrayPreferences", new String[]{"VALUE"},
                "MODULE = ? AND KEY = ?", new String[]{mModuleName, key}, null, null, null)) {
            return cursor.moveToFirst() ? new TrayItem(cursor.getString(0)) : null;
        } finally {
            db.close();
        }
    }

    public boolean clear() {
        try {
            final SQLiteDatabase db = open();
            try {
                db.delete("TrayPreferences", "MODULE = ?", new String[]{mModuleName});
            } finally {
                db.close();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "TrayStorage{module=" + mModuleName + ", type=" + mType + "}";
    }
}
