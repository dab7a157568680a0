/*
 * Stores the chosen VPN behaviour on viewModelScope, so the call returns at once and reports
 * nothing back. With applyToAll it calls deleteSetting with the setting instead of touching the
 * given package. Otherwise it updates that package.
 */
package com.rallerex.vyprvpn.app.ui.vpnbehavior

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository

@HiltViewModel
class VpnBehaviorViewModel @Inject constructor(val perAppDao: PerAppRepository) : ViewModel() {
    fun setVpnBehavior(
        applyToAll: Boolean,
        setting: PerAppSetting,
        packageName: String
    ) {
        viewModelScope.launch {
            val dao = perAppDao.perAppDao
            if (applyToAll) {
                dao.deleteSetting(setting)
            } else {
                dao.updateSetting(packageName, setting)
            }
        }
    }
}
