package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine.StateEvent
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * 1. Updates shared preferences to indicate the test has ended.
 * 2. Updates the state machine
 * 3. Emits the MTU value as a success [Resource] in [GlobalStateManager.regionUpdates], or an error
 *    [Resource] when no value can be read
 */
private suspend fun BusinessLogicVpn.onMtuTestEnded(args: Array<Any?>?, mixpanelDebugMessage: DebugMessage) {
    // Done with MTU test
    vyprPreferences.setMtuTestRunning(false)
    // The test is marked ended and the event sent even when no MTU can be read.
    stateMachine?.sendStateEvent(StateEvent.MTU_TEST_ENDED, mixpanelDebugMessage)

    val regionResource = globalStateManager.regionUpdates
    // Null args emit an error and leave the stored MTU unchanged.
    if (args == null) {
        regionResource.i(Resource.error(null))
        return
    }

    // Characters 70 to 73 of the message hold the MTU value
    val result = (args[0] as? String)?.let { message ->
        if (message.length >= 74) {
            // For example, a 74-character message ending in "1400" yields "1400"; shorter or
            // non-numeric input emits an error.
            val mtuResult = message.substring(70, 74)
            if (mtuResult.matches(Regex("^-?\\d+$"))) {
                mtuResult
            } else null
        } else null
    }
    if (result == null) {
        regionResource.i(Resource.error(null))
    } else {
        // The value is saved both under the cached key and as the MTU setting before success is
        // emitted.
        vyprPreferences.putString(VyprPreferences.PreferenceKey.Mtu.key, result)
        vyprPreferences.setMtuValue(result)
        regionResource.i(Resource.success(result))
    }
}
