/*
 * Room database for six tables: Server, WifiNetwork, PerApp, ConnectionEvent, OpenVpnEvent and
 * TumblerHost. Each DAO getter builds its implementation the first time it is called, using
 * double-checked locking on a volatile field, and later calls reuse that instance.
 * createOpenHelper wires a RoomOpenHelper delegate to the SQLite open-helper factory. That
 * delegate creates the tables on a fresh database, drops them on a destructive migration, and
 * stores the database and starts change tracking on open. It also checks the live schema against
 * the expected columns one table at a time. The table names listed in the invalidation tracker,
 * clearAllTables, the CREATE statements and the validation must stay in step.
 */
package com.rallerex.vyprvpn.app.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.wireguard.ConnectionEventDao;
import app.wireguard.ConnectionEventDaoImpl;
import app.wireguard.OpenVpnEventDao;
import app.wireguard.OpenVpnEventDaoImpl;
import app.wireguard.PerAppDao;
import app.wireguard.PerAppDaoImpl;
import com.rallerex.vyprvpn.repository.database.ServerDao;
import com.rallerex.vyprvpn.repository.database.ServerDao_Impl;
import dao.TumblerHostDao;
import dao.TumblerHostDaoImpl;
import app.wireguard.WifiNetworkDao;
import app.wireguard.WifiNetworkDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class VyprDatabase_Impl extends VyprDatabase {

    /**
     * Each DAO field starts null and is set once by its getter. volatile makes sure a thread that
     * sees the field as non-null also sees a fully built instance.
     */
    public volatile ServerDao serverDao;

    public volatile WifiNetworkDao wifiNetworkDao;

    public volatile PerAppDao perAppDao;

    public volatile ConnectionEventDao connectionEventDao;

    public volatile OpenVpnEventDao openVpnEventDao;

    public volatile TumblerHostDao tumblerHostDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so the tracker watches the six listed base tables only, with no shadow
    // or view tables behind them.
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[]{"Server", "WifiNetwork", "PerApp", "ConnectionEvent", "OpenVpnEvent", "TumblerHost"});
    }

    @Override
    public void clearAllTables() {
        // Empties every listed table. The false flag matches the empty foreign-key sets that
        // onValidateSchema expects for every table.
        super.performClear(false, "Server", "WifiNetwork", "PerApp", "ConnectionEvent", "OpenVpnEvent", "TumblerHost");
    }

    @Override
    public ConnectionEventDao getConnectionEventDao() {
    // This first check runs without a lock, so later calls cost no locking. The check repeats
    // inside synchronized(this) so two threads that both saw null still create only one
    // ConnectionEventDaoImpl.
    if(this.connectionEventDao != null) {
    return this.connectionEventDao;
    } else {
    synchronized(this) {
        if(this.connectionEventDao == null) {
    this.connectionEventDao = new ConnectionEventDaoImpl(this);
    }
    } return this.connectionEventDao;
    }
    }

    @Override
    public OpenVpnEventDao getOpenVpnEventDao() {
    // Same double-checked pattern as getConnectionEventDao, and it shares the same lock on this,
    // so DAOs are never created in parallel.
    if(this.openVpnEventDao != null) {
    return this.openVpnEventDao;
    } else {
    synchronized(this) {
        if(this.openVpnEventDao == null) {
    this.openVpnEventDao = new OpenVpnEventDaoImpl(this);
    }
    } return this.openVpnEventDao;
    }
    }

    @Override
    public WifiNetworkDao getWifiNetworkDao() {
    if(this.wifiNetworkDao != null) {
    return this.wifiNetworkDao;
    } else {
    synchronized(this) {
        if(this.wifiNetworkDao == null) {
    this.wifiNetworkDao = new WifiNetworkDaoImpl(this);
    }
    } return this.wifiNetworkDao;
    }
    }

    @Override
    public ServerDao getServerDao() {
    if(this.serverDao != null) {
    return this.serverDao;
    } else {
    synchronized(this) {
        if(this.serverDao == null) {
    this.serverDao = new ServerDao_Impl(this);
    }
    } return this.serverDao;
    }
    }

    /**
     * The getter name differs from its type: getHostDao returns the TumblerHostDao held in
     * tumblerHostDao.
     */
    @Override
    public TumblerHostDao getHostDao() {
    if(this.tumblerHostDao != null) {
    return this.tumblerHostDao;
    } else {
    synchronized(this) {
        if(this.tumblerHostDao == null) {
    this.tumblerHostDao = new TumblerHostDaoImpl(this);
    }
    } return this.tumblerHostDao;
    }
    }

    @Override
    public PerAppDao getPerAppDao() {
    if(this.perAppDao != null) {
    return this.perAppDao;
    } else {
    synchronized(this) {
        if(this.perAppDao == null) {
    this.perAppDao = new PerAppDaoImpl(this);
    }
    } return this.perAppDao;
    }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed to the Delegate is the schema version. If the file on disk has another version,
    // Room migrates it or, when allowed, falls back to dropAllTables and createAllTables.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
    // hostname is the only key. Of the fifteen columns, only ports may hold null, and
    // onValidateSchema expects exactly that.
    db.execSQL("CREATE TABLE IF NOT EXISTS `Server` (`hostname` TEXT NOT NULL, `rank` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `serverType` TEXT NOT NULL, `ip` TEXT NOT NULL, `ipChameleon` TEXT NOT NULL, `ipOpenVpn256` TEXT NOT NULL, `ipOpenVpn160` TEXT NOT NULL, `basename` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pingLatency` INTEGER NOT NULL, `chameleonVersion` INTEGER NOT NULL, `ports` TEXT, PRIMARY KEY(`hostname`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS `WifiNetwork` (`ssid` TEXT NOT NULL, PRIMARY KEY(`ssid`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS `PerApp` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `vpnSetting` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
    // time is the primary key, so two events with the same time value cannot both be stored. All
    // columns except time and name are nullable.
    db.execSQL("CREATE TABLE IF NOT EXISTS `ConnectionEvent` (`time` INTEGER NOT NULL, `name` TEXT NOT NULL, `server` TEXT, `protocol` TEXT, `vyprIp` TEXT, `userIp` TEXT, `user` TEXT, `cause` TEXT, `state` TEXT, `fireWall` TEXT, `dns` TEXT, `duration` INTEGER, `backoff` TEXT, `attempt` TEXT, `reason` TEXT, `message` TEXT, `port` TEXT, PRIMARY KEY(`time`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS `OpenVpnEvent` (`time` INTEGER NOT NULL, `outputType` TEXT NOT NULL, `message` TEXT NOT NULL, `errorCode` INTEGER NOT NULL, PRIMARY KEY(`time`))");
    // INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite assign ids. Because the column carries no NOT
    // NULL, onValidateSchema records id with notNull false.
    db.execSQL("CREATE TABLE IF NOT EXISTS `TumblerHost` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `type` INTEGER NOT NULL)");
    // The row with id 42 stores the identity hash. On open, RoomOpenHelper compares it with the
    // identity hash passed to its constructor, so both strings must match.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \'9d355a6ad7c938076138a661e27179a7\')");
    }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
    // room_master_table is left in place. createAllTables rewrites its hash row with INSERT OR
    // REPLACE.
    db.execSQL("DROP TABLE IF EXISTS `Server`");
    db.execSQL("DROP TABLE IF EXISTS `WifiNetwork`");
    db.execSQL("DROP TABLE IF EXISTS `PerApp`");
    db.execSQL("DROP TABLE IF EXISTS `ConnectionEvent`");
    db.execSQL("DROP TABLE IF EXISTS `OpenVpnEvent`");
    db.execSQL("DROP TABLE IF EXISTS `TumblerHost`");
    }

                @Override
                public void onCreate(SupportSQLiteDatabase _db) {
    // mCallbacks may be null when no callbacks were registered. Each callback runs once, after the
    // tables exist.
    if(VyprDatabase_Impl.this.mCallbacks != null) {
    int size = VyprDatabase_Impl.this.mCallbacks.size();

                        for(int i = 0; i < size; ++i) {
    VyprDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
    }
    }

    }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
    // mDatabase must be set before the invalidation tracker is set up on this connection and
    // before the callbacks run, so anything they trigger sees an open database.
    VyprDatabase_Impl.this.mDatabase = _db;
    VyprDatabase_Impl.this.internalInitInvalidationTracker(_db);
    if(VyprDatabase_Impl.this.mCallbacks != null) {
    int size = VyprDatabase_Impl.this.mCallbacks.size();

                        for(int i = 0; i < size; ++i) {
    VyprDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
    }
    }

    }

                // Left empty: nothing needs to run after a migration.
                @Override
                public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
    // Room removes full-text-search sync triggers before migrating. None of the tables created
    // here are FTS tables.
    DBUtil.dropFtsSyncTriggers(db);
    }

            // Builds the expected TableInfo for each table and compares it with TableInfo.read of
            // the live table, in the same order the tables are created. The first mismatch returns
            // an invalid result whose message shows the expected and found layouts. Only when all
            // six match does it return true with a null message.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
    HashMap<String, TableInfo.Column> _columnsServer = new HashMap<>(15);
    // The Column arguments are: name, SQL type, not-null, position in the primary key (1 for the
    // key, 0 otherwise), default value, and how the column was created. hostname is the only
    // column here at position 1.
    _columnsServer.put("hostname", new TableInfo.Column("hostname", "TEXT", true, 1, null, 1));
    _columnsServer.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
    _columnsServer.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
    _columnsServer.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
    _columnsServer.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
    _columnsServer.put("serverType", new TableInfo.Column("serverType", "TEXT", true, 0, null, 1));
    _columnsServer.put("ip", new TableInfo.Column("ip", "TEXT", true, 0, null, 1));
    _columnsServer.put("ipChameleon", new TableInfo.Column("ipChameleon", "TEXT", true, 0, null, 1));
    _columnsServer.put("ipOpenVpn256", new TableInfo.Column("ipOpenVpn256", "TEXT", true, 0, null, 1));
    _columnsServer.put("ipOpenVpn160", new TableInfo.Column("ipOpenVpn160", "TEXT", true, 0, null, 1));
    _columnsServer.put("basename", new TableInfo.Column("basename", "TEXT", true, 0, null, 1));
    _columnsServer.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, 1));
    _columnsServer.put("pingLatency", new TableInfo.Column("pingLatency", "INTEGER", true, 0, null, 1));
    _columnsServer.put("chameleonVersion", new TableInfo.Column("chameleonVersion", "INTEGER", true, 0, null, 1));
    // ports is the only Server column built with notNull false, matching the nullable ports column
    // in the CREATE statement.
    _columnsServer.put("ports", new TableInfo.Column("ports", "TEXT", false, 0, null, 1));
    HashSet<TableInfo.ForeignKey> _foreignKeysServer = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesServer = new HashSet<>(0);
    TableInfo _infoServer = new TableInfo("Server", _columnsServer, _foreignKeysServer, _indicesServer);
    // TableInfo.read reads the columns, foreign keys and indices from SQLite. A missing or altered
    // table makes the equals check fail.
    TableInfo _existingServer = TableInfo.read(db, "Server");
    if(!_infoServer.equals(_existingServer)) {
    return new RoomOpenHelper.ValidationResult(false, "Server(com.rallerex.vyprvpn.app.databasemodel.Server).\n Expected:\n" + _infoServer + "\n Found:\n" + _existingServer);
    } else {
    HashMap<String, TableInfo.Column> _columnsWifiNetwork = new HashMap<>(1);
    _columnsWifiNetwork.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 1, null, 1));
    HashSet<TableInfo.ForeignKey> _foreignKeysWifiNetwork = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesWifiNetwork = new HashSet<>(0);
    TableInfo _infoWifiNetwork = new TableInfo("WifiNetwork", _columnsWifiNetwork, _foreignKeysWifiNetwork, _indicesWifiNetwork);
    TableInfo _existingWifiNetwork = TableInfo.read(db, "WifiNetwork");
    if(!_infoWifiNetwork.equals(_existingWifiNetwork)) {
    return new RoomOpenHelper.ValidationResult(false, "WifiNetwork(com.rallerex.vyprvpn.app.databasemodel.WifiNetwork).\n Expected:\n" + _infoWifiNetwork + "\n Found:\n" + _existingWifiNetwork);
    } else {
    HashMap<String, TableInfo.Column> _columnsPerApp = new HashMap<>(3);
    _columnsPerApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
    _columnsPerApp.put("appName", new TableInfo.Column("appName", "TEXT", true, 0, null, 1));
    _columnsPerApp.put("vpnSetting", new TableInfo.Column("vpnSetting", "INTEGER", true, 0, null, 1));
    HashSet<TableInfo.ForeignKey> _foreignKeysPerApp = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesPerApp = new HashSet<>(0);
    TableInfo _infoPerApp = new TableInfo("PerApp", _columnsPerApp, _foreignKeysPerApp, _indicesPerApp);
    TableInfo _existingPerApp = TableInfo.read(db, "PerApp");
    if(!_infoPerApp.equals(_existingPerApp)) {
    return new RoomOpenHelper.ValidationResult(false, "PerApp(com.rallerex.vyprvpn.app.databasemodel.PerApp).\n Expected:\n" + _infoPerApp + "\n Found:\n" + _existingPerApp);
    } else {
    HashMap<String, TableInfo.Column> _columnsConnectionEvent = new HashMap<>(17);
    _columnsConnectionEvent.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
    _columnsConnectionEvent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
    _columnsConnectionEvent.put("server", new TableInfo.Column("server", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("protocol", new TableInfo.Column("protocol", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("vyprIp", new TableInfo.Column("vyprIp", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("userIp", new TableInfo.Column("userIp", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("user", new TableInfo.Column("user", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("cause", new TableInfo.Column("cause", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("fireWall", new TableInfo.Column("fireWall", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("dns", new TableInfo.Column("dns", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0, null, 1));
    _columnsConnectionEvent.put("backoff", new TableInfo.Column("backoff", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("attempt", new TableInfo.Column("attempt", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
    _columnsConnectionEvent.put("port", new TableInfo.Column("port", "TEXT", false, 0, null, 1));
    HashSet<TableInfo.ForeignKey> _foreignKeysConnectionEvent = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesConnectionEvent = new HashSet<>(0);
    TableInfo _infoConnectionEvent = new TableInfo("ConnectionEvent", _columnsConnectionEvent, _foreignKeysConnectionEvent, _indicesConnectionEvent);
    TableInfo _existingConnectionEvent = TableInfo.read(db, "ConnectionEvent");
    if(!_infoConnectionEvent.equals(_existingConnectionEvent)) {
    return new RoomOpenHelper.ValidationResult(false, "ConnectionEvent(com.rallerex.vyprvpn.app.databasemodel.ConnectionEvent).\n Expected:\n" + _infoConnectionEvent + "\n Found:\n" + _existingConnectionEvent);
    } else {
    HashMap<String, TableInfo.Column> _columnsOpenVpnEvent = new HashMap<>(4);
    _columnsOpenVpnEvent.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, 1));
    _columnsOpenVpnEvent.put("outputType", new TableInfo.Column("outputType", "TEXT", true, 0, null, 1));
    _columnsOpenVpnEvent.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
    _columnsOpenVpnEvent.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0, null, 1));
    HashSet<TableInfo.ForeignKey> _foreignKeysOpenVpnEvent = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesOpenVpnEvent = new HashSet<>(0);
    TableInfo _infoOpenVpnEvent = new TableInfo("OpenVpnEvent", _columnsOpenVpnEvent, _foreignKeysOpenVpnEvent, _indicesOpenVpnEvent);
    TableInfo _existingOpenVpnEvent = TableInfo.read(db, "OpenVpnEvent");
    if(!_infoOpenVpnEvent.equals(_existingOpenVpnEvent)) {
    return new RoomOpenHelper.ValidationResult(false, "OpenVpnEvent(com.rallerex.vyprvpn.app.databasemodel.OpenVpnEvent).\n Expected:\n" + _infoOpenVpnEvent + "\n Found:\n" + _existingOpenVpnEvent);
    } else {
    HashMap<String, TableInfo.Column> _columnsTumblerHost = new HashMap<>(3);
    // notNull is false for id, as the CREATE statement leaves it nullable, and its primary-key
    // position is 1.
    _columnsTumblerHost.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
    _columnsTumblerHost.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
    _columnsTumblerHost.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
    HashSet<TableInfo.ForeignKey> _foreignKeysTumblerHost = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesTumblerHost = new HashSet<>(0);
    TableInfo _infoTumblerHost = new TableInfo("TumblerHost", _columnsTumblerHost, _foreignKeysTumblerHost, _indicesTumblerHost);
    TableInfo _existingTumblerHost = TableInfo.read(db, "TumblerHost");
    // This is the last table, so a match here means the whole schema is valid, and a true result
    // is returned.
    return !_infoTumblerHost.equals(_existingTumblerHost)?new RoomOpenHelper.ValidationResult(false, "TumblerHost(com.rallerex.vyprvpn.app.databasemodel.TumblerHost).\n Expected:\n" + _infoTumblerHost + "\n Found:\n" + _existingTumblerHost):new RoomOpenHelper.ValidationResult(true, (String)null);
    }
    }
    }
    }
    }
    }
    }, "9d355a6ad7c938076138a661e27179a7", "6dd058647d584214c47a923cd767cbaa");
    // The context must be non-null, or the builder call below cannot be made. Failing early gives
    // a clear message.
    Context context = configuration.context;
    String name = configuration.name;
    if (context == null) {
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The open-helper configuration carries the database name and uses the RoomOpenHelper as its
    // callback, so SQLite's create, upgrade and open events reach the delegate above. A null name
    // gives an in-memory database.
    SupportSQLiteOpenHelper.Configuration config1 = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build();
    // The factory from the Room configuration builds the actual helper that Room opens the
    // database through.
    return configuration.sqliteOpenHelperFactory.create(config1);
    }
}
