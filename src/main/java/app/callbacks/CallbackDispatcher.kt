/*
 * Dispatches a single callback chosen by an integer action code, casting the untyped target and
 * argument to whatever that action expects and returning the callback's result. Actions cover
 * navigation, UI observers, a server-region toggle, trusted-network list updates, credential and
 * cache error hooks, a completion log, lambda and sparse-array helpers, and a saved-state key
 * check. The fallback action turns a network event into a transport type for a NetworkMonitor. For
 * VPN it replaces the monitor's repeating TransportTypeBroadcaster task; for any other type it
 * cancels that task and posts the type directly.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.callbacks

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.collection.SparseArrayCompat
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import app.ext.FragmentExtensionsKt
import androidx.lifecycle.SavedStateHandle
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.states.TransportType
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor
import com.rallerex.vyprvpn.app.ui.FeatureFragment
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkFragment
import com.rallerex.vyprvpn.app.ui.main.RegionItem
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel
import com.rallerex.vyprvpn.app.common.logging.Logger
import network.NetworkEvent
import okhttp3.internal.cache.DiskLruCache
import app.util2.TransportTypeBroadcaster
import java.io.IOException

/** Runs one of several callbacks on [target], selected by [action]. */
class CallbackDispatcher(private val target: Any?, private val action: Int) : (Any?) -> Any? {
    @SuppressLint("MissingPermission")
    override fun invoke(value: Any?): Any? {
        // A cast that does not match the action's expected type throws ClassCastException. Most
        // branches end in Unit; actions 6, 7, 8 and 10 return their expression's value instead.
        return when(action) {
            0 -> {
                FragmentExtensionsKt.navigateToMain(target as FeatureFragment)
                Unit
            }
            1 -> {
                // MainActivity's observer of the VPN status event: true asks for the VPN
                // permission.
                if ((value as Boolean?) == true) (target as MainActivity).requestVpnPermission()
                Unit
            }
            2 -> {
                (target as ServerViewModel).apply {
                    // Tapping the region that is already selected (same instance, compared by
                    // identity) clears the selection; any other region replaces it. The list is
                    // then re-sorted either way.
                    val value1 = value as RegionItem?
                    selectedRegion = if (selectedRegion === value1) null else value1
                    sortServers()
                }
                Unit
            }
            3 -> {
                (target as ChooseTrustedNetworkFragment).apply {
                    @Suppress("UNCHECKED_CAST")
                    val resource = value as Resource<List<Nothing>>
                    // Only SUCCESS updates the list, so other statuses keep the current items.
                    // Null data on success empties the list.
                    if (resource.status == Status.SUCCESS) {
                        adapter.setNetworkItems(
                            resource.data ?: emptyList()
                        )
                    }
                }
                Unit
            }
            4 -> {
                // The credentials library's own error callback (its executor and callback are
                // private): the served library delivers the error to its caller itself.
                target as CredentialProviderCreatePasswordController
                value as CreateCredentialException
                Unit
            }
            5 -> {
                // As action 4, for the sign-in intent controller.
                target as CredentialProviderGetSignInIntentController
                value as GetCredentialException
                Unit
            }
            6 -> {
                Logger.log("submitReport Job completed")
            }
            // Returns whatever the wrapped zero-argument function returns.
            7 -> (target as Function0<*>).invoke()
            // The argument is an index into the array's storage order, not a key.
            8 -> (target as SparseArrayCompat<*>).valueAt(value as Int)
            9 -> {
                // okhttp's journal-write failure handler (its flag is private): the served
                // DiskLruCache records the failure itself.
                target as DiskLruCache
                value as IOException
                Unit
            }
            // True when the handle has no entry for the given key, false when it has one.
            10 -> !(target as SavedStateHandle).keys().contains(value as String)
            else -> {
                val monitor = target as NetworkMonitor
                val networkState = value as NetworkEvent
                val app = monitor.application
                // Every branch yields a transport type, except for an available network on API
                // levels other than 24 and 25.
                val type = when (networkState) {
                    is NetworkEvent.CapabilitiesChanged -> {
                        val networkCapabilities = networkState.capabilities
                        // The checks are ordered by priority, so a network with several transports
                        // reports the first match. For example, a network carrying both the Wi-Fi
                        // and VPN transports is reported as WIFI, and VPN is chosen only when none
                        // of the other three is present.
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        {
                            TransportType.ETHERNET
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            TransportType.WIFI
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            TransportType.CELLULAR
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            TransportType.VPN
                        } else {
                            TransportType.NO_CONNECTIVITY
                        }
                    }

                    is NetworkEvent.AvailabilityChanged -> {
                        val network2 = networkState.network
                        if (networkState.isAvailable) {
                            // On API 24 and 25 the type is read from the deprecated NetworkInfo.
                            // On other levels an availability event returns Unit early, which
                            // leaves the timer task and the posted transport type untouched; those
                            // levels rely on capability events instead.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                val connectivityManager = app.getSystemService(
                                    Context.CONNECTIVITY_SERVICE
                                ) as ConnectivityManager

                                @Suppress("DEPRECATION")
                                when (connectivityManager.getNetworkInfo(network2)?.type) {
                                    ConnectivityManager.TYPE_MOBILE -> TransportType.CELLULAR
                                    ConnectivityManager.TYPE_WIFI -> TransportType.WIFI
                                    ConnectivityManager.TYPE_VPN -> TransportType.VPN
                                    ConnectivityManager.TYPE_ETHERNET -> TransportType.ETHERNET
                                    else -> TransportType.NO_CONNECTIVITY
                                }
                            } else {
                                return Unit
                            }
                        } else {
                            Logger.log("Network [$network2] is lost and no other network satisfies the criteria")
                            TransportType.NO_CONNECTIVITY
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                if (type == TransportType.VPN) {
                    val timerTask = TransportTypeBroadcaster(
                        app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                        monitor
                    )

                    // Cancelling the previous task before storing the new one keeps a single
                    // broadcaster running. A fresh task is built each time, so a cancelled task is
                    // never scheduled again. The new task starts at once and repeats every 2000
                    // ms.
                    monitor.timerTask?.cancel()
                    monitor.timerTask = timerTask
                    monitor.timer.schedule(timerTask, 0L, 2000L)
                } else {
                    // Non-VPN types are posted immediately and stop any VPN polling, so a stale
                    // broadcaster cannot overwrite this value later.
                    monitor.timerTask?.cancel()
                    monitor.timerTask = null
                    monitor.transportType.postValue(type)
                }
            }
        }
    }
}
