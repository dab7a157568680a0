/*
 * Backs a per-app connection screen: it merges a search string and a DAO-observed app list into
 * one filtered LiveData, reads and writes a preference flag, and decides whether to run a warning
 * callback. Both LiveData sources feed filterApps, so whichever one changes re-filters using the
 * latest value of the other. The warning callback runs only while connected and when a stored row
 * has either of two settings.
 */
package com.rallerex.vyprvpn.app.ui.cpa

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.events.PerApp as AppListItem
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import app.util.AppHelpers
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.wireguard.PerAppDao

class ConnectionPerAppViewModel(
    application: Application,
    private val vyprPreferences: VyprPreferences,
    private val perAppDao: PerAppDao,
    private val globalStateManager: GlobalStateManager,
    private val appCoroutineScope: CoroutineScope
) : AndroidViewModel(application) {

    /**
     * Stays null until the DAO source first emits, and filterApps does nothing until then, so
     * search input typed before that produces no result.
     */
    var allApps: List<AppListItem>? = null
    val searchInput = MutableLiveData<String>()
    val filteredApps = MediatorLiveData<List<AppListItem>>()
    var searchQuery = ""

    init {
        filteredApps.addSource(searchInput) {
            // A null search becomes "", and every name contains "", so the full list is shown.
            searchQuery = it.orEmpty()
            filterApps()
        }
        filteredApps.addSource(perAppDao.observeAll()) {
            allApps = it
            filterApps()
        }

        appCoroutineScope.launch(Dispatchers.IO) {
            VyprDatabase.getInstance(application)
        }
    }

    fun filterApps() {
        allApps?.let { allApps ->
            filteredApps.value =
                allApps.filter { it.appName.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault())) }
        }
    }

    /**
     * runBlocking blocks the calling thread until the preference read finishes.
     */
    fun isCpaTurnedOn(): Boolean = runBlocking {
        vyprPreferences.isCpaTurnedOn()
    }

    fun setCpa(isOn: Boolean) {
        // The write is launched in the app scope rather than viewModelScope, so it is not
        // cancelled when the view model is cleared.
        appCoroutineScope.launch {
            vyprPreferences.setDataStoreValue(
                VyprPreferences.PreferenceKey.ConnectionPerAppTurnedOn,
                isOn
            )
        }
    }

    suspend fun isAnyChangesInList(): Boolean = withContext(Dispatchers.Default) {
        val count =
            perAppDao.countBySettings(PerAppSetting.AUTO_CONNECT, PerAppSetting.BYPASS_VPN)
        count > 0
    }

    fun invokeIfNeedWarning(block: () -> Unit) {
        viewModelScope.launch {
            // When not connected, it returns before querying, so block never runs.
            if (!AppHelpers.isConnectedState(globalStateManager)) {
                return@launch
            }
            val hasAnyChanges = isAnyChangesInList()
            if (hasAnyChanges) {
                // Runs on the main thread, since viewModelScope resumes there after the
                // withContext call.
                block()
            }
        }
    }
}
