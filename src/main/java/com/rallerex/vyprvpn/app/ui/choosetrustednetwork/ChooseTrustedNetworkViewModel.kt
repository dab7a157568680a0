/*
 * Holds two lists of Wi-Fi networks, trusted and not trusted, and publishes through a LiveData the
 * not-trusted ones that are not already trusted. The two loaded callbacks each set one list field
 * and then call the companion's update, so the published list is recomputed whenever either side
 * changes. Adds run on the injected scope and deletes run on the global scope, and both write
 * through the DAO.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import app.wireguard.WifiNetworkDao
import app.events.WifiNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.app.common.logging.AppLogger

class ChooseTrustedNetworkViewModel(application: Application, val wifiNetworkDao: WifiNetworkDao, val coroutineScope: CoroutineScope) :
    AndroidViewModel(application) {

    var trustedNetworks: List<WifiNetwork>? = null
    var nonTrustedNetworks: List<WifiNetwork>? = null

    val networks = MediatorLiveData<Resource<List<WifiNetwork>>>()

    fun addTrustedWifiNetwork(network: WifiNetwork) {
        coroutineScope.launch {
            AddTrustedWifiNetworkJob(this@ChooseTrustedNetworkViewModel, network).run()
        }
    }

    fun deleteNetwork(ssid: String) {
        // Runs on GlobalScope rather than the injected scope, so cancelling that scope does not
        // cancel a pending delete.
        GlobalScope.launch {
            wifiNetworkDao.deleteBySsid(ssid)
        }
    }

    companion object {
        /**
         * Publishes nothing while nonTrustedNetworks is null, and a null trustedNetworks filters
         * nothing out. Matching is by SSID only: non-trusted A, B, C with trusted B yields A, C.
         */
        fun updateNonTrustedNetworks(model: ChooseTrustedNetworkViewModel) {
            // Drop networks that are already trusted
            val items: List<WifiNetwork>? = model.nonTrustedNetworks?.filter { item ->
                model.trustedNetworks?.any { it.ssid == item.ssid } != true
            }

            items?.let {
                AppLogger.debug("Returning items: %d", it.size)
                model.networks.value = Resource(Status.SUCCESS, it, null, null)
            }
        }
    }
}
