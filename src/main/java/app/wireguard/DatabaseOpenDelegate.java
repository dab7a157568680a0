package app.wireguard;

import com.rallerex.vyprvpn.repository.database.VyprDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Creates, drops and checks the tables of VyprDatabase_Impl. Every table is defined twice: as SQL
 * in a() and as column lists in g(). A change to one must be copied to the other, or g() reports a
 * mismatch for that table.
 */
public final class DatabaseOpenDelegate extends androidx.room.k {

    public final VyprDatabase_Impl database;

    public DatabaseOpenDelegate(VyprDatabase_Impl vyprDatabase_Impl) {
        // The first hash string must stay identical to the one written into room_master_table at
        // the end of a().
        super(9, "1a736fa3e9fde93cbff9fed6b36a67b5", "f4b3369b568acea85f19988f9233345d");
        this.database = vyprDatabase_Impl;
    }

    @Override  // androidx.room.k
    public final void a(i3.a_2 connection) {
        // IF NOT EXISTS lets a() run against a file that already holds some of these tables
        // without failing on them.
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `Server` (`hostname` TEXT NOT NULL, `rank` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `serverType` TEXT NOT NULL, `ip` TEXT NOT NULL, `ipChameleon` TEXT NOT NULL, `ipOpenVpn256` TEXT NOT NULL, `ipOpenVpn160` TEXT NOT NULL, `basename` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pingLatency` INTEGER NOT NULL, `chameleonVersion` INTEGER NOT NULL, `ports` TEXT, `hasOpenVpn` INTEGER NOT NULL, `hasWireGuard` INTEGER NOT NULL, `hasChameleon` INTEGER NOT NULL, `hasChameleon2` INTEGER NOT NULL, `hasChameleon3` INTEGER NOT NULL, `serverId` TEXT, `hub` TEXT, `status` TEXT, `spokeId` TEXT, `wireGuardUrl` TEXT, PRIMARY KEY(`hostname`))");
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `WifiNetwork` (`ssid` TEXT NOT NULL, PRIMARY KEY(`ssid`))");
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `PerApp` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `vpnSetting` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        // ConnectionEvent, OpenVpnEvent and WireGuardVpnEvent are keyed on time alone, so two rows
        // with the same time value cannot both be stored.
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `ConnectionEvent` (`time` INTEGER NOT NULL, `name` TEXT NOT NULL, `server` TEXT, `protocol` TEXT, `vyprIp` TEXT, `userIp` TEXT, `user` TEXT, `cause` TEXT, `state` TEXT, `fireWall` TEXT, `dns` TEXT, `duration` INTEGER, `backoff` TEXT, `attempt` TEXT, `reason` TEXT, `message` TEXT, `port` TEXT, PRIMARY KEY(`time`))");
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `OpenVpnEvent` (`time` INTEGER NOT NULL, `outputType` TEXT NOT NULL, `message` TEXT NOT NULL, `errorCode` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `WireGuardVpnEvent` (`server` TEXT NOT NULL, `action` TEXT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS `ReadAlert` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        a3.h_2.o(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42 however often this runs. The hash text
        // has to match the first hash given to the constructor.
        a3.h_2.o(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1a736fa3e9fde93cbff9fed6b36a67b5')");
    }

    @Override  // androidx.room.k
    public final void b(i3.a_2 connection) {
        // Drops every table that a() creates except room_master_table. A table added to a() needs
        // its own drop here, or it survives.
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `Server`");
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `WifiNetwork`");
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `PerApp`");
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `ConnectionEvent`");
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `OpenVpnEvent`");
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `WireGuardVpnEvent`");
        a3.h_2.o(connection, "DROP TABLE IF EXISTS `ReadAlert`");
    }

    @Override  // androidx.room.k
    public final void c(i3.a_2 connection) {
    }

    @Override  // androidx.room.k
    public final void d(i3.a_2 connection) {
        this.database.n(connection);
    }

    @Override  // androidx.room.k
    public final void e(i3.a_2 connection) {
    }

    @Override  // androidx.room.k
    public final void f(i3.a_2 connection) {
        androidx.room.util.a_2.a(connection);
    }

    /**
     * Reads each table from the connection and compares it with the expected layout, in the same
     * order a() creates them. It returns at the first mismatch, so a failing result names only
     * that one table and carries both layouts in its message. A true result with a null message
     * means all seven tables matched.
     */
    @Override  // androidx.room.k
    public final androidx.room.k.a_2 g(i3.a_2 connection) {
        LinkedHashMap serverColumns = new LinkedHashMap();
        // For each column this gives its name, its type, whether NOT NULL applies, and 1 only for
        // the PRIMARY KEY column (0 elsewhere). These values must agree with the CREATE statement
        // in a().
        serverColumns.put("hostname", new d3.e_2.a_2("hostname", "TEXT", true, 1, null, 1));
        serverColumns.put("rank", new d3.e_2.a_2("rank", "INTEGER", true, 0, null, 1));
        serverColumns.put("name", new d3.e_2.a_2("name", "TEXT", true, 0, null, 1));
        serverColumns.put("region", new d3.e_2.a_2("region", "TEXT", true, 0, null, 1));
        serverColumns.put("countryCode", new d3.e_2.a_2("countryCode", "TEXT", true, 0, null, 1));
        serverColumns.put("serverType", new d3.e_2.a_2("serverType", "TEXT", true, 0, null, 1));
        serverColumns.put("ip", new d3.e_2.a_2("ip", "TEXT", true, 0, null, 1));
        serverColumns.put("ipChameleon", new d3.e_2.a_2("ipChameleon", "TEXT", true, 0, null, 1));
        serverColumns.put("ipOpenVpn256", new d3.e_2.a_2("ipOpenVpn256", "TEXT", true, 0, null, 1));
        serverColumns.put("ipOpenVpn160", new d3.e_2.a_2("ipOpenVpn160", "TEXT", true, 0, null, 1));
        serverColumns.put("basename", new d3.e_2.a_2("basename", "TEXT", true, 0, null, 1));
        serverColumns.put("favorite", new d3.e_2.a_2("favorite", "INTEGER", true, 0, null, 1));
        serverColumns.put("pingLatency", new d3.e_2.a_2("pingLatency", "INTEGER", true, 0, null, 1));
        serverColumns.put("chameleonVersion", new d3.e_2.a_2("chameleonVersion", "INTEGER", true, 0, null, 1));
        // ports is the first nullable Server column. The false here mirrors its missing NOT NULL
        // in the SQL.
        serverColumns.put("ports", new d3.e_2.a_2("ports", "TEXT", false, 0, null, 1));
        serverColumns.put("hasOpenVpn", new d3.e_2.a_2("hasOpenVpn", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasWireGuard", new d3.e_2.a_2("hasWireGuard", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasChameleon", new d3.e_2.a_2("hasChameleon", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasChameleon2", new d3.e_2.a_2("hasChameleon2", "INTEGER", true, 0, null, 1));
        serverColumns.put("hasChameleon3", new d3.e_2.a_2("hasChameleon3", "INTEGER", true, 0, null, 1));
        // serverId, hub, status, spokeId and wireGuardUrl are nullable, like ports. Every other
        // Server column is NOT NULL.
        serverColumns.put("serverId", new d3.e_2.a_2("serverId", "TEXT", false, 0, null, 1));
        serverColumns.put("hub", new d3.e_2.a_2("hub", "TEXT", false, 0, null, 1));
        serverColumns.put("status", new d3.e_2.a_2("status", "TEXT", false, 0, null, 1));
        serverColumns.put("spokeId", new d3.e_2.a_2("spokeId", "TEXT", false, 0, null, 1));
        serverColumns.put("wireGuardUrl", new d3.e_2.a_2("wireGuardUrl", "TEXT", false, 0, null, 1));
        d3.e_2 expectedServer = new d3.e_2("Server", serverColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundServer = d3.e_2.b_2.a(connection, "Server");
        if (!expectedServer.equals(foundServer)) {
            // The message names the entity class so a mismatch can be traced to its model.
            // Expected is the layout declared here; Found is what the connection holds.
            return new androidx.room.k.a_2(false, "Server(com.rallerex.vyprvpn.repository.databasemodel.Server).\n Expected:\n" + expectedServer + "\n Found:\n" + foundServer);
        }
        LinkedHashMap wifiNetworkColumns = new LinkedHashMap();
        wifiNetworkColumns.put("ssid", new d3.e_2.a_2("ssid", "TEXT", true, 1, null, 1));
        d3.e_2 expectedWifiNetwork = new d3.e_2("WifiNetwork", wifiNetworkColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundWifiNetwork = d3.e_2.b_2.a(connection, "WifiNetwork");
        if (!expectedWifiNetwork.equals(foundWifiNetwork)) {
            return new androidx.room.k.a_2(false, "WifiNetwork(com.rallerex.vyprvpn.repository.databasemodel.WifiNetwork).\n Expected:\n" + expectedWifiNetwork + "\n Found:\n" + foundWifiNetwork);
        }
        LinkedHashMap perAppColumns = new LinkedHashMap();
        perAppColumns.put("packageName", new d3.e_2.a_2("packageName", "TEXT", true, 1, null, 1));
        perAppColumns.put("appName", new d3.e_2.a_2("appName", "TEXT", true, 0, null, 1));
        perAppColumns.put("vpnSetting", new d3.e_2.a_2("vpnSetting", "INTEGER", true, 0, null, 1));
        d3.e_2 expectedPerApp = new d3.e_2("PerApp", perAppColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundPerApp = d3.e_2.b_2.a(connection, "PerApp");
        if (!expectedPerApp.equals(foundPerApp)) {
            return new androidx.room.k.a_2(false, "PerApp(com.rallerex.vyprvpn.repository.databasemodel.PerApp).\n Expected:\n" + expectedPerApp + "\n Found:\n" + foundPerApp);
        }
        LinkedHashMap connectionEventColumns = new LinkedHashMap();
        // time is the primary key, so a second event with an equal time competes with the first
        // for the same row.
        connectionEventColumns.put("time", new d3.e_2.a_2("time", "INTEGER", true, 1, null, 1));
        connectionEventColumns.put("name", new d3.e_2.a_2("name", "TEXT", true, 0, null, 1));
        connectionEventColumns.put("server", new d3.e_2.a_2("server", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("protocol", new d3.e_2.a_2("protocol", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("vyprIp", new d3.e_2.a_2("vyprIp", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("userIp", new d3.e_2.a_2("userIp", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("user", new d3.e_2.a_2("user", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("cause", new d3.e_2.a_2("cause", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("state", new d3.e_2.a_2("state", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("fireWall", new d3.e_2.a_2("fireWall", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("dns", new d3.e_2.a_2("dns", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("duration", new d3.e_2.a_2("duration", "INTEGER", false, 0, null, 1));
        connectionEventColumns.put("backoff", new d3.e_2.a_2("backoff", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("attempt", new d3.e_2.a_2("attempt", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("reason", new d3.e_2.a_2("reason", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("message", new d3.e_2.a_2("message", "TEXT", false, 0, null, 1));
        connectionEventColumns.put("port", new d3.e_2.a_2("port", "TEXT", false, 0, null, 1));
        d3.e_2 expectedConnectionEvent = new d3.e_2("ConnectionEvent", connectionEventColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundConnectionEvent = d3.e_2.b_2.a(connection, "ConnectionEvent");
        if (!expectedConnectionEvent.equals(foundConnectionEvent)) {
            return new androidx.room.k.a_2(false, "ConnectionEvent(com.rallerex.vyprvpn.repository.databasemodel.ConnectionEvent).\n Expected:\n" + expectedConnectionEvent + "\n Found:\n" + foundConnectionEvent);
        }
        LinkedHashMap openVpnEventColumns = new LinkedHashMap();
        openVpnEventColumns.put("time", new d3.e_2.a_2("time", "INTEGER", true, 1, null, 1));
        openVpnEventColumns.put("outputType", new d3.e_2.a_2("outputType", "TEXT", true, 0, null, 1));
        openVpnEventColumns.put("message", new d3.e_2.a_2("message", "TEXT", true, 0, null, 1));
        openVpnEventColumns.put("errorCode", new d3.e_2.a_2("errorCode", "INTEGER", true, 0, null, 1));
        d3.e_2 expectedOpenVpnEvent = new d3.e_2("OpenVpnEvent", openVpnEventColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundOpenVpnEvent = d3.e_2.b_2.a(connection, "OpenVpnEvent");
        if (!expectedOpenVpnEvent.equals(foundOpenVpnEvent)) {
            return new androidx.room.k.a_2(false, "OpenVpnEvent(com.rallerex.vyprvpn.repository.databasemodel.OpenVpnEvent).\n Expected:\n" + expectedOpenVpnEvent + "\n Found:\n" + foundOpenVpnEvent);
        }
        LinkedHashMap wireGuardVpnEventColumns = new LinkedHashMap();
        // server and action are NOT NULL but message is not. InsertAdapter relies on this and
        // gives message its own null branch.
        wireGuardVpnEventColumns.put("server", new d3.e_2.a_2("server", "TEXT", true, 0, null, 1));
        wireGuardVpnEventColumns.put("action", new d3.e_2.a_2("action", "TEXT", true, 0, null, 1));
        wireGuardVpnEventColumns.put("message", new d3.e_2.a_2("message", "TEXT", false, 0, null, 1));
        wireGuardVpnEventColumns.put("time", new d3.e_2.a_2("time", "INTEGER", true, 1, null, 1));
        d3.e_2 expectedWireGuardVpnEvent = new d3.e_2("WireGuardVpnEvent", wireGuardVpnEventColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundWireGuardVpnEvent = d3.e_2.b_2.a(connection, "WireGuardVpnEvent");
        if (!expectedWireGuardVpnEvent.equals(foundWireGuardVpnEvent)) {
            return new androidx.room.k.a_2(false, "WireGuardVpnEvent(com.rallerex.vyprvpn.repository.databasemodel.WireGuardVpnEvent).\n Expected:\n" + expectedWireGuardVpnEvent + "\n Found:\n" + foundWireGuardVpnEvent);
        }
        LinkedHashMap readAlertColumns = new LinkedHashMap();
        readAlertColumns.put("id", new d3.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        d3.e_2 expectedReadAlert = new d3.e_2("ReadAlert", readAlertColumns, new LinkedHashSet(), new LinkedHashSet());
        d3.e_2 foundReadAlert = d3.e_2.b_2.a(connection, "ReadAlert");
        if (!expectedReadAlert.equals(foundReadAlert)) {
            return new androidx.room.k.a_2(false, "ReadAlert(com.rallerex.vyprvpn.repository.databasemodel.ReadAlert).\n Expected:\n" + expectedReadAlert + "\n Found:\n" + foundReadAlert);
        }
        return new androidx.room.k.a_2(true, null);
    }
}
