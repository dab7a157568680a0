/*
 * Tracks network availability for the app; the shown method waits in suspending 500 ms steps until
 * the active network offers internet access and is not a VPN. The class also holds a Timer, an
 * optional TimerTask, a transport-type LiveData starting at NO_CONNECTIVITY and an optional
 * network listener.
 */
package com.rallerex.vyprvpn.app.common.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.listeners.NetworkListener
import com.rallerex.vyprvpn.app.common.states.TransportType
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.delay
import com.rallerex.vyprvpn.app.common.logging.Logger

class NetworkMonitor(
    val application: Application
) {
    val timer = Timer()
    var timerTask: TimerTask? = null
    val transportType = MutableLiveData(TransportType.NO_CONNECTIVITY)
    var networkChangeCallback: NetworkListener? = null

    /**
     * Returns the same way on success and on timeout. The counter adds only the 500 ms delays, so
     * with timeoutInMs 1200 the checks happen at 0, 500 and 1000, and the loop exits when the
     * counter reaches 1500.
     */
    suspend fun waitUntilNetworkIsAvailable(timeoutInMs: Long) {
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var currentTimeInMs = 0L
        try {
            // Get the actual network connected to
            while (currentTimeInMs <= timeoutInMs &&
                    // getActiveNetwork() returns null if none are active
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.let { capabilities ->
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                    } != true) {
                delay(500L)
                currentTimeInMs += 500
            }
        } catch (rte: RuntimeException) {
            // on Android 11 the exception is only logged
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                // On Android 11 the exception ends the wait early and the method returns normally.
                Logger.log.error(rte)
            } else {
                throw rte
            }
        }
    }
}
