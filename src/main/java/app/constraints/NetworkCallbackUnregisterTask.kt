/*
 * Runs as a no-argument function that unregisters the given network callback from the connectivity
 * manager, but only when the shared boolean holder reads true at call time, so a flag set after
 * construction is still honoured.
 */
package app.constraints

import android.net.ConnectivityManager
import androidx.work.Logger
import kotlin.jvm.internal.Ref

/**
 * Unregisters the network callback if it has been registered.
 */
class NetworkCallbackUnregisterTask(
    val registered: Ref.BooleanRef,
    val connectivityManager: ConnectivityManager,
    val networkCallback: ConnectivityManager.NetworkCallback
) : () -> Unit {
    override fun invoke() {
        if (registered.element) {
            Logger.get()
                .debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "NetworkRequestConstraintController unregister callback")
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }
}
