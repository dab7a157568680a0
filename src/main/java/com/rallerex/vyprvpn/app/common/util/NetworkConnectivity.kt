package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import util.WifiUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the device has a network, and the listeners told when that changes.
 */
object NetworkConnectivity {

    fun interface ConnectivityListener {
        fun onConnectivityChange(connected: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<ConnectivityListener>()

    /** The state last passed to [notifyListeners]. */
    @JvmStatic
    var isOnline = true
        private set

    @JvmStatic
    fun addConnectivityListener(listener: ConnectivityListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeConnectivityListener(listener: ConnectivityListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun notifyListeners(connected: Boolean) {
        isOnline = connected
        listeners.forEach { it.onConnectivityChange(connected) }
    }

    /** True when the active network has internet access. */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    /** The network name of an SSID as Android reports it, without its quotes. */
    @JvmStatic
    fun ssidToName(ssid: String?): String? = WifiUtils.normalizeSsid(ssid)
}
