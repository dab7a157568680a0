/*
 * Creates and migrates the app's main SQLite database, which holds the VPN server list, per-server
 * protocol links, favorites, three kinds of event logs, API and download host lists and per-app
 * connection settings. A new install gets the latest schema from onCreate, which also seeds the
 * host tables from Settings and the per-app table from the launcher apps on the device. An
 * existing install instead goes through onUpgrade, which runs the ordered DB_UPDATES steps
 * starting from its stored version. The database version is computed from the number of steps, so
 * the two stay in step. Seeding per-app rows reads the static context, which the constructor must
 * have set first.
 */
package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.Settings;

import java.util.List;

// OpenHelper for data storage/retrieval
public class DBHelper extends SQLiteOpenHelper {
    // Own package names, skipped when listing installed apps
    public static final String VYPR_PACKAGE_NAME = "com.rallerex.vyprvpn.app";
    public static final String VYPR_BETA_PACKAGE_NAME = "com.rallerex.vyprvpn.beta";
    // Server table fields
    public static final String SERVER_TABLE_NAME = "ServerTable";
    public static final String SERVER_NAME_COLUMN = "Name"; // text
    public static final String SERVER_REGION_COLUMN = "Region"; // text
    public static final String SERVER_COUNTRY_CODE_COLUMN = "CountryCode"; // text
    public static final String SERVER_RANK_COLUMN = "Rank"; // integer
    /**
     * Primary key of the server table, and the column name that the protocol association and
     * favorites tables reuse to refer to a server; no foreign key ties them together.
     */
    public static final String SERVER_HOSTNAME_COLUMN = "HostName"; // text
    public static final String SERVER_IPADDRESS_COLUMN = "IpAddress"; // text
    public static final String SERVER_FLAG_URL_COLUMN = "FlagUrl"; // text
    public static final String SERVER_BASENAME_COLUMN = "BaseName"; // text
    // Protocol association table fields
    public static final String PROTOCOL_ASSOC_TABLE_NAME = "ProtocolAssociationTable";
    /**
     * Declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and assigns it on
     * insert when it is left out; a server can have several rows here, one per protocol value.
     */
    public static final String PROTOCOL_PK = "id"; // primary key integer
    public static final String PROTOCOL_INT_COLUMN = "ProtocolIntValue"; // integer
    // Favorites table fields
    public static final String FAVORITES_TABLE_NAME = "FavoritesTable";
    // Log Event table fields
    public static final String LOG_EVENT_TABLE_NAME = "LogEventsTable";
    /**
     * The "_id" name, reused by the other log and settings tables, is the key column that Android
     * cursor adapters look for.
     */
    public static final String LOG_EVENT_ID_COLUMN = "_id"; // integer key
    public static final String LOG_EVENT_NAME_COLUMN = "Name"; // text not null
    public static final String LOG_EVENT_TIME_COLUMN = "Time"; // long not null
    public static final String LOG_EVENT_CATEGORY_COLUMN = "Category"; // long not null
    public static final String LOG_EVENT_SERVER_COLUMN = "Server"; // text
    public static final String LOG_EVENT_PROTOCOL_COLUMN = "Protocol"; // text
    public static final String LOG_EVENT_VYPR_IP_COLUMN = "VyprIp"; // text
    public static final String LOG_EVENT_USER_IP_COLUMN = "UserIp"; // text
    public static final String LOG_EVENT_USER_COLUMN = "User"; // text
    public static final String LOG_EVENT_STATE_COLUMN = "State"; // text
    public static final String LOG_EVENT_CAUSE_COLUMN = "Cause"; // text
    public static final String LOG_EVENT_ACTIVITY_COLUMN = "Activity"; // text
    // Connection log event table fields
    public static final String CONNECTION_LOG_EVENT_TABLE_NAME = "ConnectionLogEventsTable";
    public static final String CONNECTION_LOG_EVENT_ID_COLUMN = "_id"; // integer key
    public static final String CONNECTION_LOG_EVENT_NAME_COLUMN = "Name"; // text not null
    public static final String CONNECTION_LOG_EVENT_TIME_COLUMN = "Time"; // long not null
    public static final String CONNECTION_LOG_EVENT_SERVER_COLUMN = "Server"; // text
    public static final String CONNECTION_LOG_EVENT_PROTOCOL_COLUMN = "Protocol"; // text
    public static final String CONNECTION_LOG_EVENT_VYPR_IP_COLUMN = "VyprIp"; // text
    public static final String CONNECTION_LOG_EVENT_USER_IP_COLUMN = "UserIp"; // text
    public static final String CONNECTION_LOG_EVENT_USER_COLUMN = "User"; // text
    public static final String CONNECTION_LOG_EVENT_STATE_COLUMN = "State"; // text
    public static final String CONNECTION_LOG_EVENT_CAUSE_COLUMN = "Cause"; // text
    public static final String CONNECTION_LOG_EVENT_FIREWALL_COLUMN = "Firewall"; // text
    public static final String CONNECTION_LOG_EVENT_DNS_COLUMN = "Dns"; // text
    public static final String CONNECTION_LOG_EVENT_DURATION_COLUMN = "Duration"; // long
    public static final String CONNECTION_LOG_BACKOFF_INTERVAL_COLUMN = "Backoff"; // text
    public static final String CONNECTION_LOG_RECONNECTION_ATTEMPT_COLUMN = "Attempt"; // text
    public static final String CONNECTION_LOG_DISCONNECT_REASON = "dreason"; // text
    public static final String CONNECTION_LOG_DAEMON_MESSAGE = "dMessage"; // text
    // MixPanel Log Event table fields
    public static final String MIXPANEL_LOG_EVENT_TABLE_NAME = "MixPanelLogEventsTable";
    public static final String MIXPANEL_LOG_EVENT_ID_COLUMN = "_id"; // integer key
    public static final String MIXPANEL_LOG_EVENT_TIME_COLUMN = "Time"; // long not null
    public static final String MIXPANEL_LOG_EVENT_ACTIVITY_COLUMN = "Activity"; // text
    public static final String MIXPANEL_LOG_EVENT_CAUSE_COLUMN = "Cause"; // text
    // system Log Event table fields
    public static final String SYSTEM_LOG_EVENT_TABLE_NAME = "SystemLogEventsTable";
    public static final String SYSTEM_LOG_EVENT_ID_COLUMN = "_id"; // integer key
    public static final String SYSTEM_LOG_EVENT_TIME_COLUMN = "Time"; // long not null
    public static final String SYSTEM_LOG_EVENT_TAG_COLUMN = "Tag"; // text
    public static final String SYSTEM_LOG_EVENT_MESSAGE_COLUMN = "Message"; // text
    // API hosts table fields
    public static final String API_HOSTS_TABLE_NAME = "ApiHosts";
    public static final String API_HOSTS_ID_COLUMN = "_id"; // integer key
    public static final String API_HOSTS_NAME_COLUMN = "Name"; // text not null
    // API download hosts table fields
    public static final String DL_HOSTS_TABLE_NAME = "DlHosts";
    public static final String DL_HOSTS_ID_COLUMN = "_id";
    public static final String DL_HOSTS_NAME_COLUMN = "Name";
    //Per app settings table
    public static final String PER_APP_SETTING_TABLE_NAME = "PerAppSettingsTable";
    public static final String PER_APP_SETTING_ID_COLUMN = "_id";
    public static final String PER_APP_SETTING_APP_NAME = "appName";
    public static final String PER_APP_SETTING_APP_CONNECTION_STATE = "connectionState";
    public static final String PER_APP_SETTING_APP_PACKAGE_NAME = "packageName";    // package name for matching apps
    private static Context context;    // context from the last constructor call, used to reach the package manager
    // The name of the database.
    private static final String DB_NAME = "newVpnDB";
    // Create and update statements to upgrade the DB over time.
    private static final String createVpnServersTable = "CREATE TABLE " + SERVER_TABLE_NAME + "(" +
            SERVER_NAME_COLUMN + " TEXT," +
            SERVER_REGION_COLUMN + " TEXT," +
            SERVER_COUNTRY_CODE_COLUMN + " TEXT," +
            SERVER_RANK_COLUMN + " INTEGER," +
            SERVER_HOSTNAME_COLUMN + " TEXT PRIMARY KEY," +
            SERVER_IPADDRESS_COLUMN + " TEXT," +
            SERVER_FLAG_URL_COLUMN + " TEXT," +
            SERVER_BASENAME_COLUMN + " TEXT);";
    /**
     * Used only by the 3-to-4 step; databases built by onCreate already get BaseName from
     * createVpnServersTable.
     */
    private static final String updateVpnServersTableFrom3To4 = "ALTER TABLE " + SERVER_TABLE_NAME + " ADD COLUMN " +
            SERVER_BASENAME_COLUMN + " TEXT";
    private static final String createProtocolAssociationTable = "CREATE TABLE " + PROTOCOL_ASSOC_TABLE_NAME + "(" +
            PROTOCOL_PK + " INTEGER PRIMARY KEY, " +
            SERVER_HOSTNAME_COLUMN + " TEXT," +
            PROTOCOL_INT_COLUMN + " INTEGER);";
    /**
     * HostName is the whole primary key, so a server can be stored as a favorite at most once and
     * a second insert of the same host fails the constraint.
     */
    private static final String createFavoritesTable = "CREATE TABLE " + FAVORITES_TABLE_NAME + "(" +
            SERVER_HOSTNAME_COLUMN + " TEXT PRIMARY KEY);";
    /**
     * Only the 1-to-2 step creates this table and the 4-to-5 step drops it, so onCreate never
     * builds it; its last column has no declared type, so SQLite applies no type affinity to it.
     */
    private static final String createLogEventsTable = "CREATE TABLE " + LOG_EVENT_TABLE_NAME + "(" +
            LOG_EVENT_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            LOG_EVENT_NAME_COLUMN + " TEXT NOT NULL," +
            LOG_EVENT_TIME_COLUMN + " TIMESTAMP NOT NULL," +
            LOG_EVENT_CATEGORY_COLUMN + " INT NOT NULL," +
            LOG_EVENT_SERVER_COLUMN + " TEXT," +
            LOG_EVENT_PROTOCOL_COLUMN + " TEXT," +
            LOG_EVENT_VYPR_IP_COLUMN + " TEXT," +
            LOG_EVENT_USER_IP_COLUMN + " TEXT," +
            LOG_EVENT_USER_COLUMN + " TEXT," +
            LOG_EVENT_ACTIVITY_COLUMN + " TEXT," +
            LOG_EVENT_CAUSE_COLUMN + " TEXT," +
            LOG_EVENT_STATE_COLUMN + ");";
    /**
     * Has no IF EXISTS, so the 4-to-5 step depends on the table being present, as the 1-to-2 step
     * leaves it.
     */
    private static final String deleteOldLogEventsTable = "DROP TABLE " + LOG_EVENT_TABLE_NAME + ";";
    /**
     * Holds the full current column list, so both onCreate and the 4-to-5 step produce a table
     * that already has every column the 6-to-7 step would add.
     */
    private static final String createConnectionLogEventsTable = "CREATE TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + "(" +
            CONNECTION_LOG_EVENT_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            CONNECTION_LOG_EVENT_NAME_COLUMN + " TEXT NOT NULL," +
            CONNECTION_LOG_EVENT_TIME_COLUMN + " TIMESTAMP NOT NULL," +
            CONNECTION_LOG_EVENT_SERVER_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_PROTOCOL_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_VYPR_IP_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_USER_IP_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_USER_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_CAUSE_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_STATE_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_FIREWALL_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_DNS_COLUMN + " TEXT," +
            CONNECTION_LOG_EVENT_DURATION_COLUMN + " INTEGER," +
            CONNECTION_LOG_BACKOFF_INTERVAL_COLUMN + " TEXT," +
            CONNECTION_LOG_RECONNECTION_ATTEMPT_COLUMN + " TEXT," +
            CONNECTION_LOG_DISCONNECT_REASON + " TEXT," +
            CONNECTION_LOG_DAEMON_MESSAGE + " TEXT);";
    /**
     * These seven ALTER statements run only from the 6-to-7 step; SQLite rejects adding a column
     * that already exists, which is why that step checks first.
     */
    private static final String updateConnectionLogTableAddFirewall = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_EVENT_FIREWALL_COLUMN + " TEXT";
    private static final String updateConnectionLogTableAddDNS = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_EVENT_DNS_COLUMN + " TEXT";
    private static final String updateConnectionLogTableAddDuration = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_EVENT_DURATION_COLUMN + " INTEGER";
    private static final String updateConnectionLogTableAddInterval = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_BACKOFF_INTERVAL_COLUMN + " TEXT";
    private static final String updateConnectionLogTableAddAttempts = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_RECONNECTION_ATTEMPT_COLUMN + " TEXT";
    private static final String updateConnectionLogTableAddReason = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_DISCONNECT_REASON + " TEXT";
    private static final String updateConnectionLogTableAddMessage = "ALTER TABLE " + CONNECTION_LOG_EVENT_TABLE_NAME + " ADD COLUMN " +
            CONNECTION_LOG_DAEMON_MESSAGE + " TEXT";
    private static final String createMixPanelLogEventsTable = "CREATE TABLE " + MIXPANEL_LOG_EVENT_TABLE_NAME + "(" +
            MIXPANEL_LOG_EVENT_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MIXPANEL_LOG_EVENT_TIME_COLUMN + " TIMESTAMP NOT NULL," +
            MIXPANEL_LOG_EVENT_ACTIVITY_COLUMN + " TEXT," +
            MIXPANEL_LOG_EVENT_CAUSE_COLUMN + " TEXT);";
    private static final String createSystemLogEventsTable = "CREATE TABLE " + SYSTEM_LOG_EVENT_TABLE_NAME + "(" +
            SYSTEM_LOG_EVENT_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            SYSTEM_LOG_EVENT_TIME_COLUMN + " TIMESTAMP NOT NULL," +
            SYSTEM_LOG_EVENT_TAG_COLUMN + " TEXT," +
            SYSTEM_LOG_EVENT_MESSAGE_COLUMN + " TEXT);";
    /**
     * Name has no UNIQUE constraint here or in the download host table, so seeding the same host
     * twice stores two rows.
     */
    private static final String createApiHostsTable = "CREATE TABLE " + API_HOSTS_TABLE_NAME + "(" +
            API_HOSTS_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            API_HOSTS_NAME_COLUMN + " TEXT NOT NULL " +
            ");";
    private static final String createDlHostsTable = "CREATE TABLE " + DL_HOSTS_TABLE_NAME + "(" +
            DL_HOSTS_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            DL_HOSTS_NAME_COLUMN + " TEXT NOT NULL " +
            ");";
    /**
     * connectionState holds the ordinal of an AppConstants.PerAppSetting value, so reordering that
     * enum changes what stored rows mean; packageName is not unique.
     */
    private static final String createPerAppSettingsTable = "CREATE TABLE " + PER_APP_SETTING_TABLE_NAME + "(" +
            PER_APP_SETTING_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PER_APP_SETTING_APP_PACKAGE_NAME + " TEXT NOT NULL," +
            PER_APP_SETTING_APP_NAME + " TEXT," +
            PER_APP_SETTING_APP_CONNECTION_STATE + " INTEGER NOT NULL" +
            ");";

    /**
     * Index 0 of DB_UPDATES: takes a version 1 database to version 2 by adding the old log event
     * table.
     */
    private static UpdateRunnable sDbUpgradeFrom1to2 = new UpdateRunnable() {
        @Override
        public void run(SQLiteDatabase db) {
            db.execSQL(createLogEventsTable);
        }
    };

    private static UpdateRunnable sDbUpgradeFrom2to3 = new UpdateRunnable() {
        @Override
        public void run(SQLiteDatabase db) {
            // Both host tables must exist before the fill calls, since SQLiteDatabase.insert on a
            // missing table stores nothing and returns -1.
            db.execSQL(createApiHostsTable);
            db.execSQL(createDlHostsTable);
            fillApiHostsTable(db, Settings.GOLDEN_FROG_API_HOSTS);
            fillDlHostsTable(db, Settings.GOLDEN_FROG_DL_HOSTS);
        }
    };

    private static UpdateRunnable sDbUpgradeFrom3to4 = new UpdateRunnable() {
        @Override
        public void run(SQLiteDatabase db) {
            db.execSQL(updateVpnServersTableFrom3To4);
        }
    };

    private static UpdateRunnable sDbUpgradeFrom4to5 = new UpdateRunnable() {
        @Override
        public void run(SQLiteDatabase db) {
            // Drops the old log table with all its rows, then creates the three tables that
            // replace it.
            db.execSQL(deleteOldLogEventsTable);
            db.execSQL(createConnectionLogEventsTable);
            db.execSQL(createMixPanelLogEventsTable);
            db.execSQL(createSystemLogEventsTable);
        }
    };

    private static UpdateRunnable sDbUpgradeFrom5to6 = new UpdateRunnable() {
        @Override
        public void run(SQLiteDatabase db) {
            // Seeds from the device's launcher apps during the upgrade, which needs the static
            // context already set by the constructor.
            db.execSQL(createPerAppSettingsTable);
            fillPerAppSettingsTable(db);
        }
    };

    private static UpdateRunnable sDbUpgradeFrom6to7 = new UpdateRunnable() {
        @Override
        public void run(SQLiteDatabase db) {
            // Tests only the Firewall column and treats the seven columns as all present or all
            // absent. Example: upgrading from version 4 runs 4-to-5 first, whose create statement
            // already includes Firewall, so the ALTERs are skipped; without the check they would
            // fail with a duplicate column error.
            if (!hasConnectionLogColumn(db, CONNECTION_LOG_EVENT_FIREWALL_COLUMN)) {
                db.execSQL(updateConnectionLogTableAddFirewall);
                db.execSQL(updateConnectionLogTableAddDNS);
                db.execSQL(updateConnectionLogTableAddDuration);
                db.execSQL(updateConnectionLogTableAddInterval);
                db.execSQL(updateConnectionLogTableAddAttempts);
                db.execSQL(updateConnectionLogTableAddReason);
                db.execSQL(updateConnectionLogTableAddMessage);
            }
        }
    };

    // The list of all the Runnables to call to update the database.
    private static final UpdateRunnable[] DB_UPDATES = new UpdateRunnable[]{
            sDbUpgradeFrom1to2,
            sDbUpgradeFrom2to3,
            sDbUpgradeFrom3to4,
            sDbUpgradeFrom4to5,
            sDbUpgradeFrom5to6,
            sDbUpgradeFrom6to7,
    };

    public DBHelper(Context context) {
        // The version is the step count plus one, currently 7, so appending a step to DB_UPDATES
        // raises the version and makes SQLiteOpenHelper call onUpgrade on existing databases. Each
        // construction overwrites the shared static context.
        super(context, DB_NAME, null, DB_UPDATES.length + 1);
        DBHelper.context = context;
    }

    /**
     * Builds the latest schema directly rather than replaying the upgrade steps, so any table or
     * column a new step adds must also be added here. The fill calls come after all the creates
     * because they insert into those tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createVpnServersTable);
        db.execSQL(createProtocolAssociationTable);
        db.execSQL(createFavoritesTable);
        // connection log event table
        db.execSQL(createConnectionLogEventsTable);
        // MixPanel log event table
        db.execSQL(createMixPanelLogEventsTable);
        // system log event table
        db.execSQL(createSystemLogEventsTable);
        // all the API host names
        db.execSQL(createApiHostsTable);
        // download api hosts
        db.execSQL(createDlHostsTable);

        //per app settings
        db.execSQL(createPerAppSettingsTable);

        fillApiHostsTable(db, Settings.GOLDEN_FROG_API_HOSTS);
        fillDlHostsTable(db, Settings.GOLDEN_FROG_DL_HOSTS);
        fillPerAppSettingsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DB UPGRADE - Version " + oldVersion + " -> " + newVersion);
        // Index i is the step from version i+1 to i+2, so the loop starts at oldVersion - 1 and
        // runs to the end of the array rather than up to newVersion. Example: oldVersion 3 gives i
        // = 2, 3, 4, 5, running 3-to-4, 4-to-5, 5-to-6 and 6-to-7.
        for (int i = oldVersion - 1; i < DB_UPDATES.length; i++) {
            Logger.d("DB UPGRADE - running " + DB_UPDATES[i].toString());
            DB_UPDATES[i].run(db);
        }
    }

    private static boolean hasConnectionLogColumn(SQLiteDatabase db, String column) {
        // LIMIT 0 returns no rows, but the cursor still reports the table's column names, so
        // getColumnIndex can test for a column without reading data; -1 means absent. The finally
        // closes the cursor on both paths.
        Cursor cursor = db.rawQuery("SELECT * FROM " + CONNECTION_LOG_EVENT_TABLE_NAME + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts one row per host in array order; an empty array inserts nothing, a null array throws
     * from the for-each, and repeated hosts are stored as separate rows. The ContentValues is
     * reused and cleared after each insert so no value carries over.
     */
    public static void fillApiHostsTable(SQLiteDatabase db, String[] hosts) {
        ContentValues initialValues = new ContentValues();

        for (String host : hosts) {
            initialValues.put(API_HOSTS_NAME_COLUMN, host);
            db.insert(API_HOSTS_TABLE_NAME, null, initialValues);
            initialValues.clear();
        }
    }

    /**
     * Works like fillApiHostsTable but writes to the download host table.
     */
    public static void fillDlHostsTable(SQLiteDatabase db, String[] hosts) {
        ContentValues initialValues = new ContentValues();

        for (String host : hosts) {
            initialValues.put(DL_HOSTS_NAME_COLUMN, host);
            db.insert(DL_HOSTS_TABLE_NAME, null, initialValues);
            initialValues.clear();
        }
    }

    /**
     * Reads the static context, so a DBHelper must have been constructed first; every row gets the
     * DEFAULT connection state.
     */
    public static void fillPerAppSettingsTable(SQLiteDatabase db) {
        // obtain installed applications
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Matches launcher activities rather than packages, so an app with two launcher activities
        // gives two entries and two rows, and apps without a launcher activity are not listed.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        ContentValues initialValues = new ContentValues();

        //for each installed application add entry to database
        for (int i = 0; i < list.size(); i++) {
            ApplicationInfo packageInfo = list.get(i).activityInfo.applicationInfo;

            // skip this app itself
            if (packageInfo.packageName.equals(DBHelper.VYPR_PACKAGE_NAME) || packageInfo.packageName.equals(DBHelper.VYPR_BETA_PACKAGE_NAME)) {
                initialValues.clear();
                continue;
            }

            initialValues.put(PER_APP_SETTING_APP_PACKAGE_NAME, packageInfo.packageName);
            // The stored name is the label that ResolveInfo loads for the matched activity through
            // the package manager.
            initialValues.put(PER_APP_SETTING_APP_NAME, list.get(i).loadLabel(context.getPackageManager()).toString());
            initialValues.put(PER_APP_SETTING_APP_CONNECTION_STATE, AppConstants.PerAppSetting.DEFAULT.ordinal());
            db.insert(PER_APP_SETTING_TABLE_NAME, null, initialValues);
            initialValues.clear();
        }
    }

    // used when updating the database each step required is a runnable.
    interface UpdateRunnable {
        /**
         * Each step receives the database that onUpgrade was given and runs its statements on it.
         */
        void run(SQLiteDatabase db);
    }

    // enum to standardize what protocol integer corresponds to which protocol name
    public enum VpnType {
        mock("Mock", false),
        pptp("PPTP", false),
        l2tp("L2TP", false),
        l2tp_ipsec_psk("L2TP IPsec PSK", false),
        openvpn_160("OpenVpn 160", false),
        openvpn_256("OpenVPN", false),
        ipsec("IPSec", false),
        android("Android", true);

        /**
         * Display string returned by toString and matched by getTypeForNameString; it is separate
         * from Enum.name(), which still returns the constant identifier such as openvpn_256. Only
         * android is marked available.
         */
        private String name;
        private boolean available;

        VpnType(String name, boolean available) {
            this.name = name;
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }

        /**
         * Matches the display string case-sensitively and returns null when nothing matches,
         * including for a null argument. Example: "OpenVPN" gives openvpn_256, while "OpenVpn 160"
         * gives openvpn_160.
         */
        public static VpnType getTypeForNameString(String n) {
            for (VpnType type : VpnType.values()) {
                if (type.name.equals(n))
                    return type;
            }
            return null;
        }

        public String toString() {
            return this.name;
        }
    }
}
