/*
 * Backs the main screen by exposing connection state, VPN status, alerts and region changes from
 * the injected managers, and by passing user actions on to them. Connect and disconnect, alert
 * refresh and mark-as-read each run as a coroutine in the injected app scope with the shared error
 * handler. startConnectionTimer starts a java.util.Timer that calls updateConnectionTime once a
 * second, and each call posts an hh:mm:ss string to connectionTimeText. The timer is cancelled
 * when it is restarted and when the ViewModel is cleared.
 */
package com.rallerex.vyprvpn.app.ui.main

import alert.model.Alert
import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.alert.AlertManager
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import connection.ConnectionStatus
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import app.livedata.NonNullLiveData
import app.ext.UpdateCheckKt
import app.servers.RegionChange
import vpnstate.isVpnOn

class MainViewModel(
    application: Application,
    val businessLogicUi: BusinessLogicUi,
    val stateMachine: StateMachine,
    val globalStateManager: GlobalStateManager,
    val accountManager: AccountManager,
    val vyprPreferences: VyprPreferences,
    val baseCoroutineErrorHandler: CoroutineExceptionHandler,
    val appCoroutineScope: CoroutineScope,
    val alertManager: AlertManager,
    val settingsRepository: SettingsRepository,
    vpnConnectionStateProducer: VpnConnectionStateProducer
) : AndroidViewModel(application) {

    val connectionTimeText: MutableLiveData<String> = MutableLiveData()
    /**
     * This is the same LiveData instance as connectionTimeText, so observers of either one see
     * every posted time.
     */
    val connectionTimeAlias: MutableLiveData<String> = connectionTimeText
    /**
     * At most one timer runs at a time: startConnectionTimer replaces it and stopConnectionTimer
     * clears it.
     */
    var connectionTimer: Timer? = null

    val connectionStateFlow: NonNullLiveData<ConnectionStatus> = globalStateManager.connectionState

    val vpnStatusFlow: Flow<VpnModelState> = vpnConnectionStateProducer.stateFlow

    val alertFlow = alertManager.alert

    // For every region change, emits the new region once the VPN is connected
    val regionAutoUpdateFlow: Flow<RegionChange> = globalStateManager.regionChangeFlow.flatMapLatest { region ->
        connectionStateFlow.asFlow().transformWhile {
            val connected = it.state == ConnectionState.CONNECTED
            if (connected) {
                emit(region)
            }
            // Returning true keeps collecting while the VPN is disconnected. After the first
            // CONNECTED emission it returns false and the inner flow completes. flatMapLatest also
            // drops a pending wait when a newer region arrives.
            !connected
        }
    }

    fun isConnected(): Boolean {
        // TRIGGER_CONNECTED counts as connected here, while regionAutoUpdateFlow waits for
        // CONNECTED only.
        return connectionStateFlow.value.state in arrayOf(
            ConnectionState.CONNECTED,
            ConnectionState.TRIGGER_CONNECTED
        )
    }

    suspend fun needForceUpdate(): Boolean {
        val versionsFile = vyprPreferences.getVersionsFile()
        return UpdateCheckKt.isUpdateRequired(versionsFile)
    }

    fun markAlertAsRead(alert: Alert) {
        appCoroutineScope.launch(baseCoroutineErrorHandler) {
            alertManager.markAsRead(alert)
        }
    }

    fun toggleVpnConnection() {
        appCoroutineScope.launch(baseCoroutineErrorHandler) {
            // The state is read when the coroutine runs, not when the method is called.
            if (isVpnOn(connectionStateFlow.value.state)) {
                businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP)
            } else {
                businessLogicUi.connect(AppConstants.ConnectType.UI_IN_APP)
            }
        }
    }

    fun updateAlert() {
        appCoroutineScope.launch(baseCoroutineErrorHandler) {
            alertManager.updateAlert()
            accountManager.isLoggedIn(true)
        }
    }

    fun startConnectionTimer() {
        // Cancelling first stops repeated calls from stacking timers that would each post every
        // second.
        stopConnectionTimer()
        connectionTimer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateConnectionTime()
                }
            }, 0L, 1000L)
        }
    }

    /** Posts the time since connecting as hh:mm:ss; one tick of the connection timer. */
    fun updateConnectionTime() {
        // The TimerTask runs on the Timer's own thread. Launching in viewModelScope moves the work
        // into that scope, which is cancelled once the ViewModel is cleared.
        viewModelScope.launch {
            val longInMillis = globalStateManager.lastConnectedTime ?: 0L
            // A null or zero start time posts nothing, so the previous text stays in place.
            if (longInMillis > 0L) {
                val elapsedSeconds = (SystemClock.elapsedRealtime() - longInMillis).toInt() / 1000

                // For example, 3725 s gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours do not
                // wrap at 24, so 90000 s shows 25:00:00.
                val hour = elapsedSeconds / 3600
                val min = (elapsedSeconds % 3600) / 60
                val sec = (elapsedSeconds % 3600) % 60

                connectionTimeText.postValue(String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec))
            }
        }
    }

    private fun stopConnectionTimer() {
        connectionTimer?.cancel()
        connectionTimer = null
    }

    override fun onCleared() {
        // Stops the ticks so the Timer thread no longer calls into a cleared ViewModel.
        stopConnectionTimer()
        super.onCleared()
    }
}
