/*
 * Supplies the insert statement and the ssid binding that WifiNetworkDaoImpl uses for insert and
 * insertAll.
 */
package app.wireguard

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.events.WifiNetwork

class WifiNetworkInsertionAdapter : EntityInsertAdapter<WifiNetwork>() {
    @Override
    override fun bind(statement: SQLiteStatement, entity: WifiNetwork) {
        statement.bindText(1, entity.ssid)
    }

    @Override
    override fun createQuery(): String {
        // OR REPLACE means that on a constraint conflict the stored row is replaced by the new
        // one.
        return "INSERT OR REPLACE INTO `WifiNetwork` (`ssid`) VALUES (?)"
    }
}
