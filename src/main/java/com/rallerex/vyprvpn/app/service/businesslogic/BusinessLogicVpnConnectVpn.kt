/*
 * Chooses the server for a connection from the stored preferences: the quick-connect fastest
 * server, the current server, or a fallback fastest server. It stores the chosen server's name and
 * hostname, refreshes the connection info and starts the connection. If a fastest-server lookup
 * returns null, it dispatches CONNECTION_LOST and returns without connecting.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

internal suspend fun BusinessLogicVpn.connectVpn() {
    var fastestServer: Server? = null
    val useLastConnectedServer = vyprPreferences.isFastestServerSelected()
    val protocol = vyprPreferences.getCurrentProtocol()
    val useFastestServer = vyprPreferences.isQuickConnect()
    val useLastServer = vyprPreferences.getQuickConnectRegion()
    // True only when quick connect is on and the stored region is empty; in that case the first
    // lookup is skipped.
    val noLastServer = useLastServer == "" && useFastestServer
    if (useFastestServer && !noLastServer) {
        fastestServer = getFastestServer(protocol, true)
        if (fastestServer == null) {
            stateMachine?.dispatchStateEvent(
                StateMachine.StateEvent.CONNECTION_LOST,
                true,
                DebugMessage(
                    DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                    "Fastest server is null", "StateMachine", "", ""
                )
            )
            return
        }
        serverRepository.savePreferenceValue(fastestServer.hostname)
    }
    // When this preference is off, the current server replaces any quick-connect result found
    // above.
    if (!useLastConnectedServer) {
        fastestServer = serverRepository.getCurrentServer()
    }
    // A server found so far is kept only if it is non-null, noLastServer is false, and the
    // preference is off or quick connect is on. For example, with the preference on and quick
    // connect off, the server is still null here, so the second lookup always runs.
    if (!((!useLastConnectedServer || useFastestServer) && fastestServer != null && !noLastServer)) {
        fastestServer = getFastestServer(protocol, false)
        if (fastestServer == null) {
            stateMachine?.dispatchStateEvent(
                StateMachine.StateEvent.CONNECTION_LOST,
                true,
                DebugMessage(
                    DebugMessage.Message.INCORRECT_CONNECTION_START_STATE,
                    "Fastest server is null", "StateMachine", "", ""
                )
            )
            return
        }
        serverRepository.savePreferenceValue(fastestServer.hostname)
    }
    vyprPreferences.setDataStoreValue(
        VyprPreferences.PreferenceKey.CurrentVpnServerName,
        fastestServer.name
    )
    vyprPreferences.setDataStoreValue(
        VyprPreferences.PreferenceKey.CurrentVpnServer,
        fastestServer.hostname
    )
    updateConnectionInfo()
    connectToVpnAsync(fastestServer, protocol)
}
