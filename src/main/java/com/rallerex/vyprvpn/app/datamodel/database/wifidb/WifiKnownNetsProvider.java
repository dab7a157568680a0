/*
 * Content provider that stores Wi-Fi network SSIDs in one SQLite table. A static UriMatcher tells
 * the table URI apart from single-row URIs. query and delete accept both, insert accepts only the
 * table URI and update accepts only row URIs. Each call fetches the database from the helper into
 * the shared db field. Successful writes notify the content resolver so that cursors registered by
 * getSelectCursor reload. Unknown URIs throw IllegalArgumentException, except in getType, which
 * returns null.
 */
package com.rallerex.vyprvpn.app.datamodel.database.wifidb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

/**
 * This is a content provider storing information about wi-fi networks in a
 * database
 *
 */
public class WifiKnownNetsProvider extends ContentProvider {

  private static final String TAG = "WifiKnownNetsProvider";

  // // private class for creation and maintain db
  DBHelper dbHelper;
  // // // and connection to db
  SQLiteDatabase db;

  // // UriMatcher for URI analisys
  private static final UriMatcher uriMatcher;

  static {
    // With NO_MATCH as the root code, any URI not registered below matches -1 and falls to the
    // default branches.
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(WifiKnownNetsMetaData.AUTHORITY, WifiKnownNetsMetaData.WIFINET_PATH, WifiKnownNetsMetaData.URI_WIFI);
    // "#" matches digits only, so the last path segment later pasted into selections is always
    // numeric.
    uriMatcher.addURI(WifiKnownNetsMetaData.AUTHORITY, WifiKnownNetsMetaData.WIFINET_PATH + "/#",
        WifiKnownNetsMetaData.URI_WIFI_ID);
  }

  @Override
  public boolean onCreate() {
    // Only builds the helper; the database file is opened or created on the first
    // getWritableDatabase call.
    dbHelper = new DBHelper(getContext());
    return true;
  }

  private class DBHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "moneyloggerdb";
    /**
     * onUpgrade only logs, so raising this version would not change the existing schema.
     */
    static final int DB_VERSION = 1;

    private static final String TAG = "DBHelper ML";

    public DBHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      SystemLogEvent.d(TAG, WifiKnownNetsMetaData.WIFI_TABLE_CREATE);
      // Runs only when the database file does not exist yet.
      db.execSQL(WifiKnownNetsMetaData.WIFI_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      SystemLogEvent.e(TAG, "OnUpgrade not implemented yet");
      Log.wtf(TAG, "OnUpgrade not implemented yet");
    }
  }

  @Override
  // call for query() method from ContentResolver in the result the cursor
  // pointing to the DB will be returned
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    Cursor resultCursor;
    switch (uriMatcher.match(uri)) {

      // checking the 1 URI type: all networks
      case WifiKnownNetsMetaData.URI_WIFI:
        // if not - set primary_key field ASC
        if (TextUtils.isEmpty(sortOrder))
          sortOrder = WifiKnownNetsMetaData.WIFI_TABLE_ID + " ASC";

        // Unless the caller sets an order, rows come back by ascending _id; ids stored as 3, 1, 2
        // return as 1, 2, 3.
        resultCursor = getSelectCursor(WifiKnownNetsMetaData.WIFINET_URI, WifiKnownNetsMetaData.WIFI_TABLE,
            projection, selection, selectionArgs, sortOrder);
        break;

      // checking the 2 URI type: specific network by ID
      case WifiKnownNetsMetaData.URI_WIFI_ID:
        String id = uri.getLastPathSegment();
        SystemLogEvent.d(TAG, "URI_CATEGORY_ID, " + id);
        if (TextUtils.isEmpty(selection)) {
          // The row id is ANDed onto any caller selection. For example, .../wifitrusted/7 with
          // "ssid = ?" becomes "ssid = ? AND _id = 7", and selectionArgs still fill the caller's
          // placeholders.
          selection = WifiKnownNetsMetaData.WIFI_TABLE_ID + " = " + id;
        } else {
          selection = selection + " AND " + WifiKnownNetsMetaData.WIFI_TABLE_ID + " = " + id;
        }
        resultCursor = getSelectCursor(WifiKnownNetsMetaData.WIFINET_URI, WifiKnownNetsMetaData.WIFI_TABLE,
            projection, selection, selectionArgs, sortOrder);
        break;
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    SystemLogEvent.d("======================", "  cursor null " + (resultCursor == null));
    return resultCursor;
  }

  /**
   * Returns a cursor over the given table, registered for change
   * notifications on the given uri.
   */
  private Cursor getSelectCursor(Uri uri, String table, String[] projection, String selection,
                                 String[] selectionArgs,
                                 String sortOrder) {
    // The opened database is kept in the shared db field, which insert, delete and update also
    // overwrite.
    db = dbHelper.getWritableDatabase();
    Cursor c = db.query(table, projection, selection, selectionArgs, null,
        null, sortOrder);
    // Both match types register the table URI. Change notifications on row URIs below it therefore
    // also reach these cursors, since the registration covers descendants.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public String getType(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case WifiKnownNetsMetaData.URI_WIFI:
        return WifiKnownNetsMetaData.WIFINET_CONTENT_TYPE;
      case WifiKnownNetsMetaData.URI_WIFI_ID:
        return WifiKnownNetsMetaData.WIFINET_CONTENT_ITEM_TYPE;
      default:
        return null;
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri resultUri;
    switch (uriMatcher.match(uri)) {

      // Only the table URI supports insert
      case WifiKnownNetsMetaData.URI_WIFI: {
        db = dbHelper.getWritableDatabase();
        long rowID = 0;
        try {
          // A duplicate ssid makes insert return -1 rather than throw. Any thrown exception and
          // the -1 case both end in a null result without a notification.
          rowID = db.insert(WifiKnownNetsMetaData.WIFI_TABLE, null, values);
        }
        catch(Exception e)
        {
          resultUri = null;
          return resultUri;
        }
        if (rowID == -1) {
          return null;
        }
        // Builds the new row's URI, e.g. row 12 gives .../wifitrusted/12, and notifies observers
        // before returning it.
        resultUri = ContentUris.withAppendedId(WifiKnownNetsMetaData.WIFINET_URI, rowID);
          getContext().getContentResolver().notifyChange(resultUri, null);
        break;
      }
      default:
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    return resultUri;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int cnt = 0;
    String id;
    switch (uriMatcher.match(uri)) {

      // In case of URI without ID, delete will be performed with set
      // parameters
      case WifiKnownNetsMetaData.URI_WIFI:
        db = dbHelper.getWritableDatabase();
        try {
          // A null selection deletes every row; the count of deleted rows is returned.
          cnt = db.delete(WifiKnownNetsMetaData.WIFI_TABLE, selection, selectionArgs);
        } catch (SQLiteException e) {
          // in case of orror nothing happens...
          break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        break;
      // In case of URI with specified ID: the given selection is combined
      // with the ID
      case WifiKnownNetsMetaData.URI_WIFI_ID:
        // The id-and-selection combination as in query, with the selection parenthesized.
        id = uri.getLastPathSegment();
        SystemLogEvent.d(TAG, "URI_CATEGORY_ID, " + id);
        if (TextUtils.isEmpty(selection))
          selection = WifiKnownNetsMetaData.WIFI_TABLE_ID + " = " + id;
        else
          selection = "(" + selection + ") AND " + WifiKnownNetsMetaData.WIFI_TABLE_ID + " = " + id;
        db = dbHelper.getWritableDatabase();
        try {
          cnt = db.delete(WifiKnownNetsMetaData.WIFI_TABLE, selection, selectionArgs);
        } catch (SQLiteException e) {
          break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        break;
      default:
        throw new IllegalArgumentException("Wrong URI: " + uri);
    }
    return cnt;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int cnt = 0;
    String id;
    switch (uriMatcher.match(uri)) {
      // Only row URIs can be updated; the table URI falls to the default branch and throws.
      case WifiKnownNetsMetaData.URI_WIFI_ID:
        id = uri.getLastPathSegment();
        SystemLogEvent.d(TAG, "URI_CATEGORY_ID, " + id);
        if (TextUtils.isEmpty(selection))
          selection = WifiKnownNetsMetaData.WIFI_TABLE_ID + " = " + id;
        else
          selection = selection + " AND " + WifiKnownNetsMetaData.WIFI_TABLE_ID + " = " + id;
        db = dbHelper.getWritableDatabase();
        try {
          cnt = db.update(WifiKnownNetsMetaData.WIFI_TABLE, values, selection, selectionArgs);
        }
        catch (Exception e)
        {
          // A failed update returns 0 without notifying observers.
          return cnt;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        break;
      default:
        throw new IllegalArgumentException("Wrong URI: " + uri);
    }
    return cnt;
  }
}
