package app.wireguard

import androidx.lifecycle.LiveData
import app.events.PerApp
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting

/**
 * Data access for the PerApp table. The LiveData members are tied to that table; the suspend
 * members return a single result.
 */
interface PerAppDao {
    suspend fun getAll(): List<PerApp>

    fun observeAll(): LiveData<List<PerApp>>

    suspend fun insertAll(list: List<PerApp>)

    /**
     * Package names of the apps set to AUTO_CONNECT.
     */
    suspend fun getAllSettings(): List<String>

    /**
     * Counts rows whose vpnSetting matches any of the given settings.
     */
    suspend fun countBySettings(vararg settings: PerAppSetting): Int

    fun observeByPackage(packageName: String): LiveData<PerApp?>

    suspend fun deleteByPackages(list: ArrayList<String>)

    suspend fun updateSetting(packageName: String, setting: PerAppSetting)

    suspend fun deleteSetting(setting: PerAppSetting)
}
