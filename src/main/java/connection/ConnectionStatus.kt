package connection

import com.rallerex.vyprvpn.app.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState

/**
 * The VPN connection status that GlobalStateManager publishes: the state, its sub-state, whether
 * the VPN service is running, the step of a connection in progress, and whether this status
 * changed the state of the one before it. Compared by value, so an identical status notifies no
 * one.
 */
data class ConnectionStatus(
    val state: ConnectionState,
    val subState: ConnectionSubState?,
    val serviceRunning: Boolean,
    val step: ConnectionProcessStep = ConnectionProcessStep.NONE,
    val stateChanged: Boolean = false
) {
    /** The state machine reads the state and step under these names. */
    val connectionState: ConnectionState get() = state
    val processStep: ConnectionProcessStep get() = step
}
