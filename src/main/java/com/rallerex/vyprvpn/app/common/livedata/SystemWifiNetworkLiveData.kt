/*
 * Acts as a LiveData that gathers WiFi SSIDs on a coroutine whenever it gains an active observer,
 * then posts them as a list. On Android Q and later it reads the current SSID and, only with fine
 * location permission, the scan results; on older versions it reads configured networks. All paths
 * feed one shared set through addSsid, which onInactive empties.
 */
package com.rallerex.vyprvpn.app.common.livedata

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.events.WifiNetwork
import timber.log.Timber
import util.WifiUtils

/**
 * Provides a list of WiFi networks known to or visible from the device.
 */
// Context needed for accessing system WiFi
class SystemWifiNetworkLiveData(
    private val application: Application,
    private val appCoroutineScope: CoroutineScope
) : LiveData<List<WifiNetwork>>() {

    /**
     * Shared by every collection path, so an SSID seen both as current and in scan results lands
     * in one collection.
     */
    private val networks = mutableSetOf<WifiNetwork>()

    companion object {
        private fun collectWifiNetworks(liveData: SystemWifiNetworkLiveData) {
            val application = liveData.application
            val wifiManager =
                application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            // current SSID
            val currentSsid = WifiUtils.getCurrentSsid(wifiManager)
            liveData.addSsid(currentSsid)

            // scan results are only read with ACCESS_FINE_LOCATION granted
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                wifiManager.scanResults?.forEach {
                    liveData.addSsid(it.SSID)
                }
            }
        }
    }

    override fun onActive() {
        appCoroutineScope.launch {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collectWifiNetworks(this@SystemWifiNetworkLiveData)
                } else {
                    val wifiManager =
                        application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    wifiManager.configuredNetworks?.forEach {
                        addSsid(it.SSID)
                    }
                }
            } catch (e: SecurityException) {
                Timber.e(e)
            }

            // postValue is used because this runs inside a launched coroutine, not necessarily the
            // main thread.
            postValue(networks.toList())
        }
    }

    override fun onInactive() {
        // Clearing means the next activation starts from an empty set instead of keeping stale
        // networks.
        networks.clear()
    }

    private fun addSsid(ssid: String?) {
        // Null or empty SSIDs are dropped, so a missing current SSID adds nothing.
        if (!TextUtils.isEmpty(ssid)) {
            val normalizedSsid = WifiUtils.normalizeSsid(ssid)
            val network = WifiNetwork(normalizedSsid)
            networks.add(network)
        }
    }
}
