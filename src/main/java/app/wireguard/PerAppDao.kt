package app.wireguard

import app.events.PerApp
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import y2.f_2

/**
 * Data access for the PerApp table. The f_2 members are tied to that table; the suspend members
 * return a single result.
 */
interface PerAppDao {
    suspend fun getAll(): List<PerApp>

    fun observeAll(): f_2

    suspend fun insertAll(list: List<PerApp>)

    suspend fun getAllSettings(): List<PerAppSetting>

    /**
     * Counts rows whose vpnSetting matches any of the given settings.
     */
    suspend fun countBySettings(vararg settings: PerAppSetting): Int

    fun observeByPackage(packageName: String): f_2

    suspend fun deleteByPackages(list: ArrayList<String>)

    suspend fun updateSetting(packageName: String, setting: PerAppSetting)

    suspend fun deleteSetting(setting: PerAppSetting)
}
