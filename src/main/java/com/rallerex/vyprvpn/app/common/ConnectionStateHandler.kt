/*
 * Records a status change from the VPN connection and spreads it to bookkeeping, notifications and
 * the UI, in that order. For a connected state it stores the connect time from
 * SystemClock.elapsedRealtime(), adds one to the stored successful-connection count, waits 500 ms
 * and then refreshes the connection info. For any other state it clears the connect time. It then
 * updates or closes the connection notifications according to login and service state. Last, it
 * reduces the state to CONNECTED, DISCONNECTED or CONNECTING for the UI logic.
 */
package com.rallerex.vyprvpn.app.common

import android.os.SystemClock
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import connection.ConnectionStatus
import kotlinx.coroutines.delay
import app.util2.VpnConnectionMonitor

class ConnectionStateHandler(
    private val globalStateManager: GlobalStateManager,
    private val vyprPreferences: VyprPreferences,
    private val businessLogicVpn: BusinessLogicVpn,
    private val accountManager: AccountManager,
    private val vyprNotificationManager: VyprNotificationManager,
    private val networkConnectivity: VpnConnectionMonitor,
    private val businessLogicUi: BusinessLogicUi
) {
    /**
     * Suspends only in the connected branch, so callers must run it in a coroutine; the
     * notification and UI steps run only after that 500 ms wait.
     */
    suspend fun updateConnectionState(state: ConnectionStatus) {
        if (state.state in arrayOf(ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED)) {
            globalStateManager.lastConnectedTime = SystemClock.elapsedRealtime()
            val currentCount = vyprPreferences.getSuccessfulConnectionCount()
            vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.SuccessfulConnectionCount,
                currentCount.plus(1))
            // The connection info refresh runs only after this wait, so the count above is already
            // stored when it happens.
            delay(500)
            businessLogicVpn.updateConnectionInfo()
        } else {
            // Every non-connected state, connecting ones included, sets 0L here rather than the
            // field's initial null.
            globalStateManager.lastConnectedTime = 0L
        }

        val loginState = accountManager.isLoggedIn(false)
        val serviceRunning = state.serviceRunning
        val connectionState = state.state
        // Logged in with the service running updates the notification, and logged out closes it
        // whatever the service state; logged in with the service stopped leaves notifications
        // untouched.
        if (serviceRunning && loginState) {
            val networkAvailable = networkConnectivity.isNetworkAvailable()
            val subState = state.subState
            // A null substate is passed as NONE, so the notification always gets a substate.
            vyprNotificationManager.updateNotificationState(
                connectionState, networkAvailable, connectionSubState = subState ?: ConnectionSubState.NONE
            )
        } else if (!loginState) {
            vyprNotificationManager.closeConnectionNotifications()
        }

        // TRIGGER_CONNECTED is reported as CONNECTED, and DISCONNECTING and PERMISSION_PENDING as
        // DISCONNECTED; states without a branch here do not reach the UI logic at all.
        when (connectionState) {
            ConnectionState.CONNECTED,
            ConnectionState.TRIGGER_CONNECTED -> {
                businessLogicUi.onConnectionStateChanged(ConnectionState.CONNECTED)
            }
            ConnectionState.DISCONNECTED,
            ConnectionState.DISCONNECTING,
            ConnectionState.PERMISSION_PENDING -> {
                businessLogicUi.onConnectionStateChanged(ConnectionState.DISCONNECTED)
            }
            ConnectionState.MANUAL_CONNECTING,
            ConnectionState.TRIGGER_CONNECTING,
            ConnectionState.CONNECTING,
            ConnectionState.RECONNECT_CONNECTING -> {
                businessLogicUi.onConnectionStateChanged(ConnectionState.CONNECTING)
            }
            else -> {}
        }
    }
}
