/*
 * Supplies the INSERT statement and the per-entity bindings that PerAppDaoImpl.insertAll uses to
 * write PerApp rows.
 */
package app.wireguard

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.events.PerApp

class PerAppInsertionAdapter : EntityInsertAdapter<PerApp>() {
    @Override
    override fun bind(statement: SQLiteStatement, entity: PerApp) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.appName)
        val setting = entity.vpnSetting
        statement.bindLong(3, setting.value.toLong())
    }

    @Override
    override fun createQuery(): String {
        // OR IGNORE skips a row that violates a table constraint, keeping the stored row instead
        // of overwriting it.
        return "INSERT OR IGNORE INTO `PerApp` (`packageName`,`appName`,`vpnSetting`) VALUES (?,?,?)"
    }
}
