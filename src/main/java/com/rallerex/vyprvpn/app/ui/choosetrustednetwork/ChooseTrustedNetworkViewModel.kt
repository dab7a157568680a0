package com.rallerex.vyprvpn.app.ui.choosetrustednetwork

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.Status
import dao.WifiNetworkDao
import entity.WifiNetwork
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLogger
import resource.Resource

class ChooseTrustedNetworkViewModel(application: Application, val wifiNetworkDao: WifiNetworkDao) :
    AndroidViewModel(application) {

    var trustedNetworks: List<WifiNetwork>? = null
    var nonTrustedNetworks: List<WifiNetwork>? = null

    val networks = MutableLiveData<Resource<List<WifiNetwork>>>()

    fun deleteNetwork(ssid: String) {
        GlobalScope.launch {
            wifiNetworkDao.delete(ssid)
        }
    }

    companion object {
        /**
         * Publishes nothing until the non-trusted list has loaded. A null trusted list filters
         * nothing, so every non-trusted network passes. Networks match by ssid only.
         */
        fun updateNonTrustedNetworks(model: ChooseTrustedNetworkViewModel) {
            // Drop networks that are already trusted
            val items: List<WifiNetwork>? = model.nonTrustedNetworks?.filter { item ->
                model.trustedNetworks?.any { it.ssid == item.ssid } != true
            }

            // LiveData.value must be set on the main thread, so both load callbacks must run
            // there.
            items?.let {
                AppLogger.debug("Returning items: %d", it.size)
                model.networks.value = Resource(Status.SUCCESS, it, null)
            }
        }
    }
}
