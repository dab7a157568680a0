/*
 * Keeps a separate SQLite database with one table of Wi-Fi SSIDs, created at version 1.
 */
package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallerex.vyprvpn.app.common.log.Logger;

public class DBWifiHelper extends SQLiteOpenHelper {
    // DB Info
    static final int DB_VERSION = 1;
    static final String DB_NAME = "moneyloggerdb";


    public static final String WIFI_TRUSTED_TABLE_NAME = "wifinetworks";
    public static final String WIFI_TRUSTED_ID = "_id"; // long primary key
    /**
     * Declared not null and unique, so inserting an SSID that is already stored fails the
     * constraint.
     */
    public static final String WIFI_TRUSTED_NAME = "ssid"; // text

    public static final String WIFI_TABLE_CREATE =
            "create table " + WIFI_TRUSTED_TABLE_NAME + "( " +
                    WIFI_TRUSTED_ID + " integer primary key autoincrement, " +
                    WIFI_TRUSTED_NAME + " text not null unique );";


    public DBWifiHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(WIFI_TABLE_CREATE);
        db.execSQL(WIFI_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs an error and changes nothing, so raising DB_VERSION would leave the existing
        // schema as it is.
        Logger.e("OnUpgrade not implemented yet");

    }
}
