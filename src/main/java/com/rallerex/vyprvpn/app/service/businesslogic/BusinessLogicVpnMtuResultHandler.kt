/*
 * Finishes an MTU test by marking it as no longer running and notifying the state machine. It then
 * parses the first parameter and posts either an error or the parsed value to the region updates
 * live data, saving the value to preferences only on success.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

internal class BusinessLogicVpnMtuResultHandler(
    private val owner: BusinessLogicVpn,
    private val message: DebugMessage,
    private val params: Array<Any>?
) {

    suspend fun execute() {
        val globalState = owner.globalStateManager
        val preferences = owner.preferences
        preferences.setMtuRunning(false)
        owner.stateMachine?.handleMessage(StateMachine.StateEvent.MTU_TEST_ENDED, message)
        val result = params
        if (result == null) {
            globalState.regionUpdates.postValue(Resource.error(null))
        } else {
            val res = result[0] as? String
            // The length check keeps substring(70, 74) in bounds. A shorter string, a non-string
            // first element, or four characters that are not an optionally signed integer (for
            // example "12a4") all yield null, which posts an error.
            val mtu = if (res != null && res.length >= 74) {
                res.substring(70, 74).takeIf { it.matches("^-?\\d+\$".toRegex()) }
            } else {
                null
            }
            if (mtu == null) {
                globalState.regionUpdates.postValue(Resource.error(null))
            } else {
                preferences.setDataStoreValue(VyprPreferences.PreferenceKey.Mtu, mtu)
                preferences.setMtuResults(mtu)
                globalState.regionUpdates.postValue(Resource(Status.SUCCESS, mtu, null, null))
            }
        }
    }
}
