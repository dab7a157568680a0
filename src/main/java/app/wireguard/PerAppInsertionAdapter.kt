package app.wireguard

import app.database.SQLiteStatement
import app.events.PerApp
import com.google.crypto.tink.shaded.protobuf.g_2

class PerAppInsertionAdapter : g_2<PerApp>() {
    @Override
    override fun a(statement: SQLiteStatement, entity: PerApp) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.appName)
        val setting = entity.vpnSetting
        // The setting is stored as its integer value. Bind indexes 1 to 3 follow the column order
        // in the INSERT text.
        statement.bindLong(3, setting.value.toLong())
    }

    @Override
    override fun b(): String {
        // OR IGNORE skips a conflicting row, so insertAll never overwrites a stored vpnSetting.
        return "INSERT OR IGNORE INTO `PerApp` (`packageName`,`appName`,`vpnSetting`) VALUES (?,?,?)"
    }
}
