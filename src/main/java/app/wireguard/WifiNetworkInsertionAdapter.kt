package app.wireguard

import app.database.SQLiteStatement
import app.events.WifiNetwork
import com.google.crypto.tink.shaded.protobuf.g_2

class WifiNetworkInsertionAdapter : g_2<WifiNetwork>() {
    @Override
    override fun a(statement: SQLiteStatement, entity: WifiNetwork) {
        // Only ssid is written; index 1 is the single placeholder.
        statement.bindText(1, entity.ssid)
    }

    @Override
    override fun b(): String {
        // OR REPLACE, unlike PerApp's OR IGNORE, replaces a conflicting row instead of skipping
        // it.
        return "INSERT OR REPLACE INTO `WifiNetwork` (`ssid`) VALUES (?)"
    }
}
