/*
 * Exposes two SQLite databases through Android's content Uri interface: a wifitrusted table in one
 * database and twelve app tables in the other. query, insert, delete and update each run the
 * incoming Uri through the static UriMatcher, map the resulting code to a table name and database,
 * and hand the work to a shared helper (queryTable, insertRow, deleteRows, updateRows) that runs
 * the SQL and then notifies observers. onCreate opens both databases once, and every later call
 * uses those two handles. Only wifitrusted has a per-row Uri form; the other tables are addressed
 * as whole tables filtered by a selection.
 */
package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import debug.log.DebugLog;

public class VyprDataProvider extends ContentProvider {

    /* URI indices - BASE represents all records, ID represents 1 record */
    private static final int URI_WIFITRUSTED_BASE = 1;
    private static final int URI_WIFITRUSTED_ID = 2;
    private static final int URI_SERVERS = 3;
    private static final int URI_FAVSERVERS = 4;
    private static final int URI_PROTOCOLS = 5;
    private static final int URI_CONNECTIONLOG = 6;
    private static final int URI_MIXPANELLOG = 7;
    private static final int URI_SYSTEMLOG = 8;
    private static final int URI_APIHOSTS = 9;
    private static final int URI_DLHOSTS = 10;
    private static final int URI_PERAPPSETTINGS = 11;
    private static final int URI_OPENVPNLOG = 12;
    private static final int URI_BLHOSTS = 13;
    /**
     * The codes only need to differ from each other and from UriMatcher.NO_MATCH (-1); they are
     * private and read only by the switch statements in this class.
     */
    private static final int URI_PROTREPORT = 14;

    public static final String authority = "com.rallerex.vyprvpn.app.providers.vyprdataprovider";

    public static final Uri wifiTrustedUri = Uri.parse("content://" + authority + "/wifitrusted");
    public static final Uri serversUri = Uri.parse("content://" + authority + "/servers");
    public static final Uri favServersUri = Uri.parse("content://" + authority + "/favservers");
    public static final Uri protocolsUri = Uri.parse("content://" + authority + "/protocols");
    public static final Uri connectionLogsUri = Uri.parse("content://" + authority + "/connectionlogs");
    public static final Uri mixPanelLogsUri = Uri.parse("content://" + authority + "/mixpanellogs");
    public static final Uri systemLogsUri = Uri.parse("content://" + authority + "/systemlogs");
    public static final Uri openVpnLogsUri = Uri.parse("content://" + authority + "/openvpnlogs");
    public static final Uri apiHostsUri = Uri.parse("content://" + authority + "/apihosts");
    public static final Uri dlHostsUri = Uri.parse("content://" + authority + "/dlhosts");
    public static final Uri perAppSettingsUri = Uri.parse("content://" + authority + "/perappsettings");
    public static final Uri blHostsUri = Uri.parse("content://" + authority + "/blhosts");
    public static final Uri protReportUri = Uri.parse("content://" + authority + "/protreport");

    // The names DatabaseWrapper and the log events read these Uris under.
    public static final Uri WIFINET_URI = wifiTrustedUri;
    public static final Uri SERVERS_URI = serversUri;
    public static final Uri FAV_SERVERS_URI = favServersUri;
    public static final Uri PROTOCOLS_URI = protocolsUri;
    public static final Uri CONNECTION_LOG_URI = connectionLogsUri;
    public static final Uri MIXPANEL_LOG_URI = mixPanelLogsUri;
    public static final Uri SYSTEM_LOG_URI = systemLogsUri;
    public static final Uri API_HOSTS_URI = apiHostsUri;
    public static final Uri DL_HOSTS_URI = dlHostsUri;
    public static final Uri PER_APP_SETTINGS_URI = perAppSettingsUri;


    /**
     * Built once in the static block and only read afterwards; match returns NO_MATCH for any Uri
     * not registered, which every switch sends to its default branch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * wifiDbHelper backs only the wifinetworks table and mainDbHelper every other table; both are
     * kept as fields so they live as long as the provider.
     */
    private DBWifiHelper wifiDbHelper;
    private DBHelper mainDbHelper;
    /**
     * Opened once in onCreate and reused by every operation: all wifitrusted Uris go to
     * wifiDatabase, all other Uris to mainDatabase.
     */
    private SQLiteDatabase mainDatabase;
    private SQLiteDatabase wifiDatabase;

    /**
     * MIME types returned by getType, in the Android form vnd.android.cursor.dir/ for a set of
     * rows and vnd.android.cursor.item/ for one row; only wifitrusted has an item type because
     * only it has an id Uri.
     */
    public static final String wifiTrustedDirType
            = "vnd.android.cursor.dir/vnd." + authority + "wifitrusted";
    public static final String wifiTrustedItemType
            = "vnd.android.cursor.item/vnd." + authority + "wifitrusted";
    public static final String serversType
            = "vnd.android.cursor.dir/vnd." + authority + "servers";
    public static final String favServersType
            = "vnd.android.cursor.dir/vnd." + authority + "favservers";
    public static final String protocolsType
            = "vnd.android.cursor.dir/vnd." + authority + "protocols";
    public static final String connectionLogsType
            = "vnd.android.cursor.dir/vnd." + authority + "connectionlogs";
    public static final String mixPanelLogsType
            = "vnd.android.cursor.dir/vnd." + authority + "mixpanellogs";
    public static final String systemLogsType
            = "vnd.android.cursor.dir/vnd." + authority + "systemlogs";
    public static final String apiHostsType
            = "vnd.android.cursor.dir/vnd." + authority + "apihosts";
    public static final String dlHostsType
            = "vnd.android.cursor.dir/vnd." + authority + "dlhosts";
    public static final String perAppSettingsType
            = "vnd.android.cursor.dir/vnd." + authority + ".perappsettings";
    public static final String openVpnLogsType
            = "vnd.android.cursor.dir/vnd." + authority + "openvpnlogs";
    public static final String blHostsType
            = "vnd.android.cursor.dir/vnd." + authority + "blhosts";
    public static final String protReportType
            = "vnd.android.cursor.dir/vnd." + authority + "protreport";

    static {
        // The "#" wildcard matches only a numeric segment, so wifitrusted/42 maps to
        // URI_WIFITRUSTED_ID while wifitrusted/abc gets NO_MATCH. No other table registers an id
        // form, so a Uri such as servers/7 also gets NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "wifitrusted", URI_WIFITRUSTED_BASE);
        uriMatcher.addURI(authority, "wifitrusted/#", URI_WIFITRUSTED_ID);
        uriMatcher.addURI(authority, "servers", URI_SERVERS);
        uriMatcher.addURI(authority, "favservers", URI_FAVSERVERS);
        uriMatcher.addURI(authority, "protocols", URI_PROTOCOLS);
        uriMatcher.addURI(authority, "connectionlogs", URI_CONNECTIONLOG);
        uriMatcher.addURI(authority, "mixpanellogs", URI_MIXPANELLOG);
        uriMatcher.addURI(authority, "systemlogs", URI_SYSTEMLOG);
        uriMatcher.addURI(authority, "apihosts", URI_APIHOSTS);
        uriMatcher.addURI(authority, "dlhosts", URI_DLHOSTS);
        uriMatcher.addURI(authority, "perappsettings", URI_PERAPPSETTINGS);
        uriMatcher.addURI(authority, "openvpnlogs", URI_OPENVPNLOG);
        uriMatcher.addURI(authority, "blhosts", URI_BLHOSTS);
        uriMatcher.addURI(authority, "protreport", URI_PROTREPORT);
    }

    @Override
    public boolean onCreate() {

        // getContext() is non-null here because the framework attaches the provider to its Context
        // before calling onCreate.
        wifiDbHelper = new DBWifiHelper(getContext());
        mainDbHelper = new DBHelper(getContext());

        // Both databases are opened eagerly, on the thread that creates the provider, so later
        // calls never open them; if opening throws, the exception leaves onCreate instead of a
        // later call.
        mainDatabase = mainDbHelper.getWritableDatabase();
        wifiDatabase = wifiDbHelper.getWritableDatabase();

        // Returning true tells the framework the provider loaded.
        return true;
    }

    /**
     * Bulk insert operation using a transaction; replaces the whole content of the
     * server or protocol table with the given rows.
     *
     * @param uri           The Uri provided by client
     * @param contentValues Data in ContentValues
     * @return the number of rows passed in.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        // Only servers and protocols are handled as a replace-all: for example, three values sent
        // to serversUri empty ServerTable and leave it holding exactly those three rows.
        int match = uriMatcher.match(uri);
        switch (match) {
            case URI_SERVERS:

                // The delete and all inserts share one transaction, so they commit together or not
                // at all. A null array, for instance, throws NullPointerException at
                // contentValues.length after the delete; finally then ends the transaction without
                // it being marked successful, and the old rows remain.
                mainDatabase.beginTransaction();
                try {
                    mainDatabase.delete("ServerTable", null, null);
                    for (int i = 0; i < contentValues.length; i++) {
                        // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                        // throwing, so such a row is left out while the others still commit.
                        mainDatabase.insert(
                                "ServerTable", null, contentValues[i]);
                    }
                    // Without this call endTransaction rolls back, so it must stay the last step
                    // inside try.
                    mainDatabase.setTransactionSuccessful();
                } finally {
                    mainDatabase.endTransaction();
                }
                // The count returned is the array length; the individual insert results are not
                // consulted.
                return contentValues.length;
            case URI_PROTOCOLS:

                mainDatabase.beginTransaction();
                try {
                    mainDatabase.delete("ProtocolAssociationTable", null, null);
                    for (int i = 0; i < contentValues.length; i++) {
                        mainDatabase.insert("ProtocolAssociationTable",
                                null, contentValues[i]);
                    }
                    mainDatabase.setTransactionSuccessful();
                } finally {
                    mainDatabase.endTransaction();
                }
                return contentValues.length;
            default:
                // The ContentProvider default calls insert once per value and returns how many
                // were passed, so other table Uris add rows one at a time and an unmatched Uri
                // throws from insert.
                return super.bulkInsert(uri, contentValues);
        }
    }

    /**
     * Queries the table that belongs to the given Uri.
     *
     * @param uri           The Uri provided by client
     * @param projection    Columns to return in the Cursor
     * @param selection     Selection clause for WHERE
     * @param selectionArgs Values for Selection clause
     * @param sortOrder     Desired order of returned data
     * @return Cursor containing the results of the query.
     */

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Every matched code resolves to exactly one table and database; an unmatched Uri reaches
        // default and throws IllegalArgumentException rather than returning null.
        int match = uriMatcher.match(uri);
        String defaultSort;

        Cursor returnCursor;

        switch (match) {
            case URI_WIFITRUSTED_BASE:

                // Only the whole-table wifitrusted query gets a default order; the other cases
                // pass sortOrder unchanged, and a null order leaves row order to SQLite.
                defaultSort = "_id ASC";

                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = defaultSort;
                }

                returnCursor = queryTable(wifiTrustedUri, "wifinetworks",
                        projection, selection, selectionArgs, sortOrder, wifiDatabase);

                return returnCursor;

            case URI_WIFITRUSTED_ID:

                // For wifitrusted/42 this yields "42", the digits the # pattern matched, which are
                // spliced into the WHERE text.
                String categoryId = uri.getLastPathSegment();

                DebugLog.debug("URI_CATEGORY_ID, " + categoryId);

                // A caller's selection S is kept and narrowed to the row: S = "a = ?" with id 42
                // gives "(a = ?) AND _id = 42". The parentheses keep an OR inside S from escaping
                // the id test, and selectionArgs still bind only the ? marks in S.
                String where = "_id = " + categoryId;

                if (!TextUtils.isEmpty(selection)) {
                    where = "(" + selection + ") AND _id = " + categoryId;
                }

                // The cursor is tied to the table Uri, not the item Uri, so it is notified of
                // changes to any wifitrusted row.
                returnCursor = queryTable(wifiTrustedUri, "wifinetworks",
                        projection, where, selectionArgs, sortOrder, wifiDatabase);

                return returnCursor;

            case URI_SERVERS:

                // The remaining cases differ only in table name and Uri; all of them use
                // mainDatabase and pass the caller's arguments through unchanged.
                returnCursor = queryTable(serversUri, "ServerTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_FAVSERVERS:

                returnCursor = queryTable(favServersUri, "FavoritesTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_PROTOCOLS:

                returnCursor = queryTable(protocolsUri, "ProtocolAssociationTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_CONNECTIONLOG:

                returnCursor = queryTable(connectionLogsUri, "ConnectionLogEventsTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_MIXPANELLOG:

                returnCursor = queryTable(mixPanelLogsUri, "MixPanelLogEventsTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_SYSTEMLOG:

                returnCursor = queryTable(systemLogsUri, "SystemLogEventsTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_APIHOSTS:

                returnCursor = queryTable(apiHostsUri, "ApiHosts",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_DLHOSTS:

                returnCursor = queryTable(dlHostsUri, "DlHosts",
                projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_PERAPPSETTINGS:

                returnCursor = queryTable(perAppSettingsUri, "PerAppSettingsTable",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_OPENVPNLOG:

                // The openvpnlogs Uri reads the table OpenVpnLogEvent; the table strings here and
                // in insert, delete and update must stay identical for each Uri.
                returnCursor = queryTable(openVpnLogsUri, "OpenVpnLogEvent",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_BLHOSTS:

                returnCursor = queryTable(blHostsUri, "blhosts",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            case URI_PROTREPORT:

                // blhosts and protreport are lower-case table names in mainDatabase, read the same
                // way as the tables above.
                returnCursor = queryTable(protReportUri, "protreport",
                        projection, selection, selectionArgs, sortOrder, mainDatabase);

                return returnCursor;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Runs a plain SELECT with no GROUP BY or HAVING, where a null projection returns all columns
     * and a null selection returns all rows, then registers the cursor for change notifications
     * before handing it back.
     */
    private Cursor queryTable(Uri uri, String tableName, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, SQLiteDatabase db) {

        // Errors from the query, such as an unknown column in projection, are not caught here and
        // reach the caller.
        Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        // setNotificationUri registers the cursor for this Uri and its descendants, so
        // notifyChange on the table Uri or on an item Uri such as servers/7 from insertRow marks
        // it for requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the MIME type for the matched code, or null for an unmatched Uri since default
        // only breaks; unlike query, insert, delete and update it never throws.
        int match = uriMatcher.match(uri);
        String returnType = null;

        switch (match) {
            case URI_WIFITRUSTED_BASE:
                returnType = wifiTrustedDirType;
                break;
            case URI_WIFITRUSTED_ID:
                // Only the id form maps to an item type.
                returnType = wifiTrustedItemType;
                break;
            case URI_SERVERS:
                returnType = serversType;
                break;
            case URI_FAVSERVERS:
                returnType = favServersType;
                break;
            case URI_PROTOCOLS:
                returnType = protocolsType;
                break;
            case URI_CONNECTIONLOG:
                returnType = connectionLogsType;
                break;
            case URI_MIXPANELLOG:
                returnType = mixPanelLogsType;
                break;
            case URI_SYSTEMLOG:
                returnType = systemLogsType;
                break;
            case URI_APIHOSTS:
                returnType = apiHostsType;
                break;
            case URI_DLHOSTS:
                returnType = dlHostsType;
                break;
            case URI_PERAPPSETTINGS:
                returnType = perAppSettingsType;
                break;
            case URI_OPENVPNLOG:
                returnType = openVpnLogsType;
                break;
            case URI_BLHOSTS:
                returnType = blHostsType;
                break;
            case URI_PROTREPORT:
                returnType = protReportType;
                break;
            default:
                break;
        }
        return returnType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // wifitrusted is accepted only in its table form; an id Uri such as wifitrusted/42 has no
        // case here and throws, as does any unmatched Uri.
        int match = uriMatcher.match(uri);

        Uri retUri;

        switch (match) {
            case URI_WIFITRUSTED_BASE:
                // Each case names the database, the table and the Uri that insertRow appends the
                // new row id to.
                retUri = insertRow(wifiDatabase, "wifinetworks", contentValues, wifiTrustedUri);
                break;
            case URI_SERVERS:
                retUri = insertRow(mainDatabase, "ServerTable", contentValues, serversUri);
                break;
            case URI_FAVSERVERS:
                retUri = insertRow(mainDatabase, "FavoritesTable", contentValues, favServersUri);
                break;
            case URI_PROTOCOLS:
                retUri = insertRow(mainDatabase, "ProtocolAssociationTable", contentValues, protocolsUri);
                break;
            case URI_CONNECTIONLOG:
                retUri = insertRow(mainDatabase, "ConnectionLogEventsTable", contentValues, connectionLogsUri);
                break;
            case URI_MIXPANELLOG:
                retUri = insertRow(mainDatabase, "MixPanelLogEventsTable", contentValues, mixPanelLogsUri);
                break;
            case URI_SYSTEMLOG:
                retUri = insertRow(mainDatabase, "SystemLogEventsTable", contentValues, systemLogsUri);
                break;
            case URI_APIHOSTS:
                retUri = insertRow(mainDatabase, "ApiHosts", contentValues, apiHostsUri);
                break;
            case URI_DLHOSTS:
                retUri = insertRow(mainDatabase, "DlHosts", contentValues, dlHostsUri);
                break;
            case URI_PERAPPSETTINGS:
                retUri = insertRow(mainDatabase, "PerAppSettingsTable", contentValues, perAppSettingsUri);
                break;
            case URI_OPENVPNLOG:
                retUri = insertRow(mainDatabase, "OpenVpnLogEvent", contentValues, openVpnLogsUri);
                break;
            case URI_BLHOSTS:
                retUri = insertRow(mainDatabase, "blhosts", contentValues, blHostsUri);
                break;
            case URI_PROTREPORT:
                retUri = insertRow(mainDatabase, "protreport", contentValues, protReportUri);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return retUri;
    }

    /**
     * General insert row method - attempts to insert data into the provided database and
     * table. If successful, notifies the ContentResolver and returns the newly inserted
     * row's Uri.
     *
     * @param db            database to perform insert operation to.
     * @param table         name of the table to perform insert operation to.
     * @param contentValues ContentValues which hold column names, and values to
     *                      be inserted.
     * @param uri           Uri representing the table, Cursor will be notified on changes at
     *                      this point.
     * @return the inserted row's Uri. Null if the operation failed.
     */
    private Uri insertRow(SQLiteDatabase db, String table, ContentValues contentValues, Uri uri) {

        Uri retUri;

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row was not written,
            // for example on a constraint violation; -1 returns null without notifying anyone.
            long id = db.insert(table, null, contentValues);
            if (id == -1) {
                return null;
            }
            retUri = ContentUris.withAppendedId(uri, id);

            // Cursors from queryTable registered on the table Uri hear this item Uri, because it
            // is a descendant of the Uri they observe.
            getContext().getContentResolver().notifyChange(retUri, null);
        } catch (Exception e) {
            // Any exception, including one from notifyChange, makes the result null; nothing is
            // rethrown to the caller.
            retUri = null;
        }

        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for the id case when its delete throws.
        int returnCount = 0;

        switch (uriMatcher.match(uri)) {
            case URI_WIFITRUSTED_BASE:
                // With a null selection every row of wifinetworks is deleted.
                returnCount = deleteRows(wifiDatabase, "wifinetworks", selection, selectionArgs, uri);
                break;
            case URI_WIFITRUSTED_ID:
                // Same id narrowing as in query: id 42 with selection S becomes "(S) AND _id =
                // 42".
                String categoryId = uri.getLastPathSegment();

                DebugLog.debug("URI_CATEGORY_ID, " + categoryId);

                String where = "_id = " + categoryId;

                if (!TextUtils.isEmpty(selection)) {
                    where = "(" + selection + ") AND _id = " + categoryId;
                }

                // Only SQLiteException is caught: the count stays 0 and the break skips
                // notifyChange, so observers are told only about deletes that ran.
                try {
                    returnCount = wifiDatabase.delete("wifinetworks", where, selectionArgs);
                } catch (SQLiteException e) {
                    break;
                }

                // Notifies the item Uri that was passed in; cursors registered on wifiTrustedUri
                // hear it because that Uri is its ancestor.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case URI_SERVERS:
                // For the table Uris deleteRows does the work, and the notification goes to the
                // table Uri passed in.
                returnCount = deleteRows(mainDatabase, "ServerTable", selection, selectionArgs, uri);
                break;
            case URI_FAVSERVERS:
                returnCount = deleteRows(mainDatabase, "FavoritesTable", selection, selectionArgs, uri);
                break;
            case URI_PROTOCOLS:
                returnCount = deleteRows(mainDatabase, "ProtocolAssociationTable", selection, selectionArgs, uri);
                break;
            case URI_CONNECTIONLOG:
                returnCount = deleteRows(mainDatabase, "ConnectionLogEventsTable", selection, selectionArgs, uri);
                break;
            case URI_MIXPANELLOG:
                returnCount = deleteRows(mainDatabase, "MixPanelLogEventsTable", selection, selectionArgs, uri);
                break;
            case URI_SYSTEMLOG:
                returnCount = deleteRows(mainDatabase, "SystemLogEventsTable", selection, selectionArgs, uri);
                break;
            case URI_APIHOSTS:
                returnCount = deleteRows(mainDatabase, "ApiHosts", selection, selectionArgs, uri);
                break;
            case URI_DLHOSTS:
                returnCount = deleteRows(mainDatabase, "DlHosts", selection, selectionArgs, uri);
                break;
            case URI_PERAPPSETTINGS:
                returnCount = deleteRows(mainDatabase, "PerAppSettingsTable", selection, selectionArgs, uri);
                break;
            case URI_OPENVPNLOG:
                returnCount = deleteRows(mainDatabase, "OpenVpnLogEvent", selection, selectionArgs, uri);
                break;
            case URI_BLHOSTS:
                returnCount = deleteRows(mainDatabase, "blhosts", selection, selectionArgs, uri);
                break;
            case URI_PROTREPORT:
                // The delete switch covers the same Uris as query, including blhosts and
                // protreport.
                returnCount = deleteRows(mainDatabase, "protreport", selection, selectionArgs, uri);
                break;

            default:
                // Any other code, including NO_MATCH, throws.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return returnCount;
    }

    /**
     * This is a general delete method. Attempts to delete from given database and table given
     * the selection and selectionArgs. If successful, notifies the ContentResolver at the
     * given uri.
     *
     * @param db            Database to delete from.
     * @param table         Table to delete from.
     * @param selection     Selection filter to specify desired resulting rows to delete.
     * @param selectionArgs Selection args to fill out selection filter.
     * @param uri           Uri representing the database table.
     * @return number of rows deleted, 0 if the operation failed.
     */
    private int deleteRows(SQLiteDatabase db, String table, String selection,
                           String[] selectionArgs, Uri uri) {

        int returnCount = 0;

        try {
            // SQLiteDatabase.delete returns the number of rows removed; with a null selection it
            // removes every row of the table.
            returnCount = db.delete(table, selection, selectionArgs);
        } catch (SQLiteException e) {
            // On SQLiteException the method returns 0 and skips the notification; other exceptions
            // are not caught and propagate.
            return returnCount;
        }

        // notifyChange runs even when zero rows matched, so observers may requery after a delete
        // that removed nothing.
        getContext().getContentResolver().notifyChange(uri, null);

        return returnCount;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        // update accepts the wifitrusted id form but not its whole-table form, and has no case for
        // blhosts or protreport; those Uris and unmatched ones throw at default.
        int returnCount = 0;

        switch (uriMatcher.match(uri)) {
            case URI_WIFITRUSTED_ID:
                // For wifitrusted/42 this yields "42".
                String ingID = uri.getLastPathSegment();

                DebugLog.debug("URI_CATEGORY_ID, " + ingID);

                String where = "_id = " + ingID;

                // The caller's selection is joined directly, giving "S AND _id = 42" for selection
                // S and id 42.
                if (!TextUtils.isEmpty(selection)) {
                    where = selection + " AND _id = " + ingID;
                }

                try {
                    returnCount = wifiDatabase.update("wifinetworks", contentValues, where, selectionArgs);
                } catch (Exception e) {
                    // Any exception leaves the count at 0 and the break skips notifyChange.
                    break;
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case URI_SERVERS:
                // The remaining cases delegate to updateRows on mainDatabase with the caller's
                // arguments unchanged.
                returnCount = updateRows(mainDatabase, "ServerTable",
                        contentValues, selection, selectionArgs, uri);

                break;
            case URI_FAVSERVERS:
                returnCount = updateRows(mainDatabase, "FavoritesTable",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_PROTOCOLS:
                returnCount = updateRows(mainDatabase, "ProtocolAssociationTable",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_CONNECTIONLOG:
                returnCount = updateRows(mainDatabase, "ConnectionLogEventsTable",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_MIXPANELLOG:
                returnCount = updateRows(mainDatabase, "MixPanelLogEventsTable",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_SYSTEMLOG:
                returnCount = updateRows(mainDatabase, "SystemLogEventsTable",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_APIHOSTS:
                returnCount = updateRows(mainDatabase, "ApiHosts",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_DLHOSTS:
                returnCount = updateRows(mainDatabase, "DlHosts",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_PERAPPSETTINGS:
                returnCount = updateRows(mainDatabase, "PerAppSettingsTable",
                        contentValues, selection, selectionArgs, uri);
                break;
            case URI_OPENVPNLOG:
                returnCount = updateRows(mainDatabase, "OpenVpnLogEvent",
                        contentValues, selection, selectionArgs, uri);
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return returnCount;
    }

    /**
     * General update rows method - attempts to update data in the provided database and
     * table using the provided content values, selection, and selection arguments. If
     * successful, notifies the ContentResolver and returns the number of rows updated.
     *
     * @param db            database to perform update operation on.
     * @param table         name of the table to perform update operation on.
     * @param contentValues ContentValues which hold column names, and values to
     *                      be written.
     * @param selection     selection filter, will determine rows to update.
     * @param selectionArgs selection arguments to fill out the selection
     *                      filter.
     * @param uri           Uri representing the table, Cursor will be notified on changes at
     *                      this point.
     * @return number of rows updated. If the operation failed, returns 0.
     */
    private int updateRows(SQLiteDatabase db, String table, ContentValues contentValues,
                           String selection, String[] selectionArgs, Uri uri) {
        int returnCount = 0;

        try {
            // SQLiteDatabase.update returns the number of rows changed; a null selection updates
            // every row of the table.
            returnCount = db.update(table, contentValues, selection, selectionArgs);
        } catch (Exception e) {
            // Every exception is caught here, returning 0 without notifying.
            return returnCount;
        }

        // The table Uri is notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return returnCount;
    }
}
