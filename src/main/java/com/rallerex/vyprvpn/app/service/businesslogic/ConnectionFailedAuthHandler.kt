/*
 * Logs in again with the stored email and password, then uses the current connection state to
 * choose what happens next. Depending on that state and the customer-action setting, it either
 * marks the connection as disconnected or schedules a backoff auto-reconnect through the state
 * machine.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

import kotlinx.coroutines.CoroutineScope

class ConnectionFailedAuthHandler (
    private val accountManager: AccountManager,
    private val preferences: VyprPreferences,
    private val globalStateManager: GlobalStateManager,
    private val stateMachine: StateMachine
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A missing email falls back to an empty string, so the login call is still made.
        val email = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.Email) ?: ""
        val password = stateMachine.businessLogicVpn.credentialsRepository.getPassword()
        // Login runs before any state change, and its boolean flags are passed as they stand.
        accountManager.login(email, password, false, true, false, false)

        val settings = stateMachine.settingsRepository.settings

        val currentConnectionState = globalStateManager.connectionStatus.value
        // The branch depends on the ordinal position of the state, not its name, so reordering the
        // ConnectionState entries changes which branch runs.
        when (currentConnectionState.state.ordinal) {
            1 -> {
                globalStateManager.setState(
                    ConnectionState.DISCONNECTED,
                    true,
                    ConnectionSubState.NONE
                )
            }
            2 -> {
                // Null settings count as having no customer action, so that case takes the
                // auto-reconnect path with BACKOFF_RECONNECT_EVENT.
                if (settings != null && settings.hasCustomerAction) {
                    // a customer action also turns auto reconnect off
                    globalStateManager.setState(
                        ConnectionState.DISCONNECTED,
                        true,
                        ConnectionSubState.NONE
                    )
                    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.AutoReconnectTurnedOn, false)
                } else {
                    stateMachine.scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
                }
            }
            3 -> {
                // Ordinal 3 always schedules BACKOFF_TRIGGER_EVENT, whatever the settings hold.
                stateMachine.scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_TRIGGER_EVENT)
            }
            else -> {
                // Every other ordinal, including 0, ends up disconnected, with no sub-state and
                // the same boolean flag as the other disconnect branches.
                globalStateManager.setState(
                    ConnectionState.DISCONNECTED,
                    true,
                    ConnectionSubState.NONE
                )
            }
        }
    }
}
