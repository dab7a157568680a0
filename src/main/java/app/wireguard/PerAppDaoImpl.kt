package app.wireguard

import androidx.room.RoomDatabase
import androidx.room.util.a_2
import app.constraints.RoomQueryFunction
import app.database.workspec.ExecuteCallable
import app.ui.server.MultiActionFunction
import app.database.workspec.PerAppFlowCallable
import app.database.workspec.StringQueryFunction
import app.events.PerApp
import app.cynero.CallbackDispatcher
import app.support.CursorKeyHelper
import app.ui.server.SettingQueryFunction
import app.util.StringUtil
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import y2.f_2

class PerAppDaoImpl(val __db: RoomDatabase) : PerAppDao {
    val __insertionAdapterOfPerApp: PerAppInsertionAdapter

    init {
        __insertionAdapterOfPerApp = PerAppInsertionAdapter()
    }

    /**
     * Reads pass (true, false) to a_2.e and writes pass (false, true); keep that pairing when
     * adding members.
     */
    override suspend fun getAll(): List<PerApp> =
        a_2.e(__db, RoomQueryFunction(this, 12), true, false)

    /**
     * The table name here must match the PerApp table, or changes to it are not followed.
     */
    override fun observeAll(): f_2 =
        __db.g().b(arrayOf<String>("PerApp"),
                RoomQueryFunction(this, 13))

    override suspend fun insertAll(list: List<PerApp>) {
        a_2.e(__db, CallbackDispatcher(5, this,
            list), false, true)
    }

    override suspend fun getAllSettings(): List<PerAppSetting> =
        a_2.e(__db, PerAppFlowCallable(this), true, false)

    /**
     * The IN list is built for each call because its length follows the vararg. For example,
     * passing two settings appends two placeholders, and both settings are bound in order.
     */
    override suspend fun countBySettings(vararg settings: PerAppSetting): Int {
        val str = "SELECT COUNT(*) FROM PerApp WHERE vpnSetting IN ("
        val builder = CursorKeyHelper.newBuilderWith(str)
        val i = settings.size
        // One placeholder per setting in the IN list
        StringUtil.appendPlaceholders(i, builder)
        val query = builder.append(")").toString()
        return a_2.e(__db, MultiActionFunction(query, settings, this), true, false)
    }

    override fun observeByPackage(packageName: String): f_2 =
        __db.g().b(arrayOf<String>("PerApp"),
                StringQueryFunction(packageName, this))

    /**
     * Builds the same kind of IN list as countBySettings. The placeholder count must equal
     * list.size, or the bound names and the query will disagree.
     */
    override suspend fun deleteByPackages(list: ArrayList<String>) {
        val str = "DELETE FROM PerApp WHERE packageName IN ("
        val builder = CursorKeyHelper.newBuilderWith(str)
        val i = list.size
        // One placeholder per package name in the IN list
        StringUtil.appendPlaceholders(i, builder)
        val query = builder.append(")").toString()
        a_2.e(__db, ExecuteCallable(7, query, list), false, true)
    }

    override suspend fun updateSetting(packageName: String, setting: PerAppSetting) {
        a_2.e(__db, MultiActionFunction(this,
            setting, packageName), false, true)
    }

    override suspend fun deleteSetting(setting: PerAppSetting) {
        a_2.e(__db, SettingQueryFunction(this, setting), false, true)
    }
}
