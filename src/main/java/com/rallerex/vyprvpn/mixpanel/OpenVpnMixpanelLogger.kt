package com.rallerex.vyprvpn.mixpanel

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 *  Keeps track of OpenVPN error states, in order to be able to send
 *  information to Mixpanel.
 */
class OpenVpnMixpanelLogger(private val vyprPreference: VyprPreferences) {
    /**
     * -1 is the initial state, before any state has been accepted.
     */
    @Volatile
    var state: Int = -1
        private set

    @get:Synchronized
    val stateMessage: String
        get() {
            // Codes -1, 12 and any unknown value all read as "Application Error".
            when (state) {
                1 -> return "Application Error"
                2 -> return "Host Not Found"
                3 -> return "Support Process Failed to Start"
                4 -> return "No Response from Host"
                5 -> return "Connection Refused"
                6 -> return "Handshake Failed"
                7 -> return "Auth Failure"
                8 -> return "Connection to API Server Failed After Tunnel Established"
                9 -> return "API Indicated Endpoint Different from Intended"
                10 -> return "Connection Success"
                11 -> return "User Terminated"
                -1 -> return "Application Error"
                12 -> return "Application Error"
                else -> return "Application Error"
            }
        }

    /**
     * States 1 and 2 are accepted at any time. Higher states only move upward, e.g. after 6 a 4 is
     * dropped but 7 or 2 is taken.
     */
    @Synchronized
    fun setState(newState: Int) {
        // Ignore requests to log states lower than the current one
        if (newState < state && newState > 2)
            return

        // From the initial state, only states up to 2 are accepted
        if (state == -1 && newState > 2) {
            return
        }

        Timber.tag("SERLOG").d("Setting openvpn state = %s", newState)
        state = newState
        // Blocks the caller, while still holding the lock, until the preference write finishes.
        runBlocking {
            vyprPreference.setDataStoreValue(VyprPreferences.PreferenceKey.OpenvpnLoggerState, newState)
        }
    }
}
