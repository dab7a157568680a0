package app.constraints

import android.net.ConnectivityManager
import androidx.work.impl.constraints.b_2
import androidx.work.impl.constraints.e_2
import kotlin.jvm.internal.Ref
import logging.WorkLogger

/**
 * Unregisters the network callback if it has been registered.
 */
class NetworkCallbackUnregisterTask(
    val registered: Ref.BooleanRef,
    val connectivityManager: ConnectivityManager,
    val networkCallback: b_2
) : () -> Unit {
    override fun invoke() {
        // ConnectivityManager throws IllegalArgumentException for a callback that was never
        // registered, so the flag guards the call.
        if (registered.element) {
            WorkLogger.get()
                .debug(e_2.a, "NetworkRequestConstraintController unregister callback")
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }
}
