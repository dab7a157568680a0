/*
 * Defines the schema of a Room database with seven entity tables plus room_master_table, and
 * supplies the hooks that RoomOpenDelegate exposes for opening the file. createAllTables() builds
 * the tables and writes the identity hash, and dropAllTables() removes the entity tables.
 * onValidateSchema() reads each live table back and compares it with a layout built by hand.
 * onOpen() passes each opened connection to the database's invalidation tracker, and
 * onPreMigrate() drops FTS sync triggers before migrations. The only state held is the database
 * reference given to the constructor.
 */
package app.wireguard;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.rallerex.vyprvpn.repository.database.VyprDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Creates, drops and checks the tables of VyprDatabase_Impl. Every table is defined twice: as SQL
 * in createAllTables() and as column lists in onValidateSchema(). A change to one must be copied to the other, or onValidateSchema() reports a
 * mismatch for that table.
 */
public final class DatabaseOpenDelegate extends RoomOpenDelegate {

    /**
     * Read only by onOpen(), which hands each connection to this database's invalidation tracker.
     */
    public final VyprDatabase_Impl database;

    /**
     * Hands RoomOpenDelegate the schema version 9 and two hash strings, then stores the database
     * that onOpen() later uses.
     */
    public DatabaseOpenDelegate(VyprDatabase_Impl vyprDatabase_Impl) {
        // The first hash string must stay identical to the one written into room_master_table at
        // the end of createAllTables().
        super(9, "1a736fa3e9fde93cbff9fed6b36a67b5", "f4cdf076c6ed2a0573132cf327938425");
        this.database = vyprDatabase_Impl;
    }

    /**
     * Runs seven CREATE statements and one INSERT in a fixed order on the given connection. No
     * table declares a foreign key, so the order among the entity tables carries no dependency.
     * Each entity table has a single-column primary key, which the matching Column entry in
     * onValidateSchema() marks with position 1.
     */
    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // IF NOT EXISTS lets createAllTables() run against a file that already holds some of these tables
        // without failing on them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Server` (`hostname` TEXT NOT NULL, `rank` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `serverType` TEXT NOT NULL, `ip` TEXT NOT NULL, `ipChameleon` TEXT NOT NULL, `ipOpenVpn256` TEXT NOT NULL, `ipOpenVpn160` TEXT NOT NULL, `basename` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pingLatency` INTEGER NOT NULL, `chameleonVersion` INTEGER NOT NULL, `ports` TEXT, `hasOpenVpn` INTEGER NOT NULL, `hasWireGuard` INTEGER NOT NULL, `hasChameleon` INTEGER NOT NULL, `hasChameleon2` INTEGER NOT NULL, `hasChameleon3` INTEGER NOT NULL, `serverId` TEXT, `hub` TEXT, `status` TEXT, `spokeId` TEXT, `wireGuardUrl` TEXT, PRIMARY KEY(`hostname`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `WifiNetwork` (`ssid` TEXT NOT NULL, PRIMARY KEY(`ssid`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `PerApp` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `vpnSetting` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ConnectionEvent` (`time` INTEGER NOT NULL, `name` TEXT NOT NULL, `server` TEXT, `protocol` TEXT, `vyprIp` TEXT, `userIp` TEXT, `user` TEXT, `cause` TEXT, `state` TEXT, `fireWall` TEXT, `dns` TEXT, `duration` INTEGER, `backoff` TEXT, `attempt` TEXT, `reason` TEXT, `message` TEXT, `port` TEXT, PRIMARY KEY(`time`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `OpenVpnEvent` (`time` INTEGER NOT NULL, `outputType` TEXT NOT NULL, `message` TEXT NOT NULL, `errorCode` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `WireGuardVpnEvent` (`server` TEXT NOT NULL, `action` TEXT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ReadAlert` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table gets IF NOT EXISTS like the others and holds only the identity hash
        // row written next.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row: running createAllTables()
        // twice overwrites the hash instead of adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1a736fa3e9fde93cbff9fed6b36a67b5')");
    }

    /**
     * No table references another, so the drops carry no order dependency, and IF EXISTS lets the
     * method run on a file where some of these tables are already gone.
     */
    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        // Drops every table that createAllTables() creates except room_master_table. A table added to createAllTables() needs
        // its own drop here, or it survives.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `Server`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `WifiNetwork`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `PerApp`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `ConnectionEvent`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `OpenVpnEvent`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `WireGuardVpnEvent`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `ReadAlert`");
    }

    /**
     * Empty, so nothing runs after first creation beyond what createAllTables() already did.
     */
    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    /**
     * Runs for each opened connection. Its only work is passing that connection to
     * initInvalidationTracker(), through the database field set in the constructor.
     */
    @Override
    public final void onOpen(SQLiteConnection connection) {
        this.database.initInvalidationTracker(connection);
    }

    /**
     * Empty: no work runs after migrations finish.
     */
    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
    }

    /**
     * Drops any FTS sync triggers on the connection before migrations run; createAllTables()
     * declares none of the seven tables as an FTS table.
     */
    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
    }

    /**
     * Reads each table from the connection and compares it with the expected layout, in the same
     * order createAllTables() creates them. It returns at the first mismatch, so a failing result names only
     * that one table and carries both layouts in its message. A true result with a null message
     * means all seven tables matched.
     */
    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // The map is filled in the same column order as the CREATE statement for Server.
        LinkedHashMap<String, TableInfo.Column> serverColumns = new LinkedHashMap<>();
        // For each column this gives its name, its type, whether NOT NULL applies, and 1 only for
        // the PRIMARY KEY column (0 elsewhere). These values must agree with the CREATE statement
        // in createAllTables().
        serverColumns.put("hostname", new TableInfo.Column("hostname", "TEXT", true, 1, null, 1));
        // The null fifth argument means no DEFAULT value is expected, which matches the CREATE
        // statement, as it gives no column a default.
        serverColumns.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
        serverColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        serverColumns.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
        serverColumns.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
        serverColumns.put("serverType", new TableInfo.Column("serverType", "TEXT", true, 0, null, 1));
        serverColumns.put("ip", new TableInfo.Column("ip", "TEXT", true, 0, null, 1));
        serverColumns.put("ipChameleon", new TableInfo.Column("ipChameleon", "TEXT", true, 0, null, 1));
        serverColumns.put("ipOpenVpn256", new TableInfo.Column("ipOpenVpn256", "TEXT", true, 0, null, 1));
        serverColumns.put("ipOpenVpn160", new TableInfo.Column("ipOpenVpn160", "TEXT", true, 0, null, 1));
        serverColumns.put("basename", new TableInfo.Column("basename", "TEXT", true, 0, null, 1));
        serverColumns.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, 1));
        serverColumns.put("pingLatency", new TableInfo.Column("pingLatency", "INTEGER", true, 0, null, 1));
        serverColumns.put("chameleonVersion", new TableInfo.Column("chameleonVersion", "INTEGER", true, 0, null, 1));
        // ports is the first nullable column of Server: it is TEXT without NOT NULL in the SQL,
        // hence false here.
        serverColumns.put("ports", new TableInfo.Column("ports", "TEXT", false, 0, null, 1));
        serverColumns.put("hasOpenVpn", new TableInfo.Column("hasOpenVpn", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasWireGuard", new TableInfo.Column("hasWireGuard", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasChameleon", new TableInfo.Column("hasChameleon", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasChameleon2", new TableInfo.Column("hasChameleon2", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasChameleon3", new TableInfo.Column("hasChameleon3", "INTEGER", true, 0, null, 1));
        // serverId through wireGuardUrl are the last five columns and are all nullable, matching
        // the five trailing TEXT columns of the CREATE statement that lack NOT NULL.
        serverColumns.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, 1));
        serverColumns.put("hub", new TableInfo.Column("hub", "TEXT", false, 0, null, 1));
        serverColumns.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        serverColumns.put("spokeId", new TableInfo.Column("spokeId", "TEXT", false, 0, null, 1));
        serverColumns.put("wireGuardUrl", new TableInfo.Column("wireGuardUrl", "TEXT", false, 0, null, 1));
        // The two empty sets say Server is expected to have no foreign keys and no indices, as its
        // CREATE statement declares neither.
        TableInfo expectedServer = new TableInfo("Server", serverColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        // Reads the live layout of Server from the connection so it can be compared with the
        // expected one by equals().
        TableInfo foundServer = TableInfo.read(connection, "Server");
        if (!expectedServer.equals(foundServer)) {
            // The message gives the table name, then the entity class it maps to in parentheses,
            // then both layouts on their own lines.
            return new RoomOpenDelegate.ValidationResult(false, "Server(com.rallerex.vyprvpn.repository.databasemodel.Server).\n Expected:\n" + expectedServer + "\n Found:\n" + foundServer);
        }
        // The same build, read and compare steps repeat for each remaining table; WifiNetwork has
        // only its ssid key column.
        LinkedHashMap<String, TableInfo.Column> wifiNetworkColumns = new LinkedHashMap<>();
        wifiNetworkColumns.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 1, null, 1));
        TableInfo expectedWifiNetwork = new TableInfo("WifiNetwork", wifiNetworkColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        TableInfo foundWifiNetwork = TableInfo.read(connection, "WifiNetwork");
        if (!expectedWifiNetwork.equals(foundWifiNetwork)) {
            return new RoomOpenDelegate.ValidationResult(false, "WifiNetwork(com.rallerex.vyprvpn.repository.databasemodel.WifiNetwork).\n Expected:\n" + expectedWifiNetwork + "\n Found:\n" + foundWifiNetwork);
        }
        // PerApp is keyed by packageName, and all three of its columns are NOT NULL.
        LinkedHashMap<String, TableInfo.Column> perAppColumns = new LinkedHashMap<>();
        perAppColumns.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
        perAppColumns.put("appName", new TableInfo.Column("appName", "TEXT", true, 0, null, 1));
        perAppColumns.put("vpnSetting", new TableInfo.Column("vpnSetting", "INTEGER", true, 0, null, 1));
        TableInfo expectedPerApp = new TableInfo("PerApp", perAppColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        TableInfo foundPerApp = TableInfo.read(connection, "PerApp");
        if (!expectedPerApp.equals(foundPerApp)) {
            return new RoomOpenDelegate.ValidationResult(false, "PerApp(com.rallerex.vyprvpn.repository.databasemodel.PerApp).\n Expected:\n" + expectedPerApp + "\n Found:\n" + foundPerApp);
        }
        // ConnectionEvent is keyed by time alone, so two events with the same time value cannot
        // both be stored.
        LinkedHashMap<String, TableInfo.Column> connectionEventColumns = new LinkedHashMap<>();
        connectionEventColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
        connectionEventColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        connectionEventColumns.put("server", new TableInfo.Column("server", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("vyprIp", new TableInfo.Column("vyprIp", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("userIp", new TableInfo.Column("userIp", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("cause", new TableInfo.Column("cause", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("fireWall", new TableInfo.Column("fireWall", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("dns", new TableInfo.Column("dns", "TEXT", false, 0, null, 1));
        // duration is the only INTEGER column in the seven tables that allows NULL, so its notNull
        // flag is false, unlike every other INTEGER entry.
        connectionEventColumns.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
        connectionEventColumns.put("backoff", new TableInfo.Column("backoff", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("attempt", new TableInfo.Column("attempt", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("port", new TableInfo.Column("port", "TEXT", false, 0, null, 1));
        TableInfo expectedConnectionEvent = new TableInfo("ConnectionEvent", connectionEventColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        TableInfo foundConnectionEvent = TableInfo.read(connection, "ConnectionEvent");
        if (!expectedConnectionEvent.equals(foundConnectionEvent)) {
            return new RoomOpenDelegate.ValidationResult(false, "ConnectionEvent(com.rallerex.vyprvpn.repository.databasemodel.ConnectionEvent).\n Expected:\n" + expectedConnectionEvent + "\n Found:\n" + foundConnectionEvent);
        }
        // OpenVpnEvent has no nullable columns: all four carry notNull true, as all four are NOT
        // NULL in its CREATE statement.
        LinkedHashMap<String, TableInfo.Column> openVpnEventColumns = new LinkedHashMap<>();
        openVpnEventColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
        openVpnEventColumns.put("outputType", new TableInfo.Column("outputType", "TEXT", true, 0, null, 1));
        openVpnEventColumns.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        openVpnEventColumns.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0, null, 1));
        TableInfo expectedOpenVpnEvent = new TableInfo("OpenVpnEvent", openVpnEventColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        TableInfo foundOpenVpnEvent = TableInfo.read(connection, "OpenVpnEvent");
        if (!expectedOpenVpnEvent.equals(foundOpenVpnEvent)) {
            return new RoomOpenDelegate.ValidationResult(false, "OpenVpnEvent(com.rallerex.vyprvpn.repository.databasemodel.OpenVpnEvent).\n Expected:\n" + expectedOpenVpnEvent + "\n Found:\n" + foundOpenVpnEvent);
        }
        // time comes last here, as in the CREATE statement, yet carries primary key position 1:
        // the position counts order within the key, not where the column sits in the table.
        LinkedHashMap<String, TableInfo.Column> wireGuardVpnEventColumns = new LinkedHashMap<>();
        wireGuardVpnEventColumns.put("server", new TableInfo.Column("server", "TEXT", true, 0, null, 1));
        wireGuardVpnEventColumns.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, 1));
        // message is the only nullable column of WireGuardVpnEvent, which is why InsertAdapter
        // binds NULL for it when an event's message is null.
        wireGuardVpnEventColumns.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        wireGuardVpnEventColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
        TableInfo expectedWireGuardVpnEvent = new TableInfo("WireGuardVpnEvent", wireGuardVpnEventColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        TableInfo foundWireGuardVpnEvent = TableInfo.read(connection, "WireGuardVpnEvent");
        if (!expectedWireGuardVpnEvent.equals(foundWireGuardVpnEvent)) {
            return new RoomOpenDelegate.ValidationResult(false, "WireGuardVpnEvent(com.rallerex.vyprvpn.repository.databasemodel.WireGuardVpnEvent).\n Expected:\n" + expectedWireGuardVpnEvent + "\n Found:\n" + foundWireGuardVpnEvent);
        }
        LinkedHashMap<String, TableInfo.Column> readAlertColumns = new LinkedHashMap<>();
        // ReadAlert holds a single INTEGER key column, id.
        readAlertColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        TableInfo expectedReadAlert = new TableInfo("ReadAlert", readAlertColumns, new LinkedHashSet<>(), new LinkedHashSet<>());
        TableInfo foundReadAlert = TableInfo.read(connection, "ReadAlert");
        if (!expectedReadAlert.equals(foundReadAlert)) {
            return new RoomOpenDelegate.ValidationResult(false, "ReadAlert(com.rallerex.vyprvpn.repository.databasemodel.ReadAlert).\n Expected:\n" + expectedReadAlert + "\n Found:\n" + foundReadAlert);
        }
        // Reached only when all seven comparisons matched; a passing result carries a null
        // message.
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}
