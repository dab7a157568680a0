/*
 * Holds the app-wide connection state as LiveData and a shared flow that other parts observe and
 * write. Every write to connectionState happens on the main thread, either directly when the
 * caller is already there or through a launch on appCoroutineScope with Dispatchers.Main. There
 * are two write paths. setVpnConnectionState replaces the whole status and, off the main thread,
 * blocks until the write is done. updateVpnConnectionState only changes the step or substate, does
 * not wait, and is skipped during BusinessLogicUi.connectionStates unless forced. Several members
 * are aliases under the names the state machine uses.
 */
package com.rallerex.vyprvpn.app.common

import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.states.ConnectionProcessStep
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import connection.ConnectionEvent
import connection.ConnectionStatus
import connection.ConnectionTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.livedata.NonNullLiveData
import app.livedata.SingleLiveEvent
import com.rallerex.vyprvpn.app.common.logging.Logger
import metrics.Metrics
import app.servers.RegionChange

class GlobalStateManager(private val appCoroutineScope: CoroutineScope) : Metrics {

    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    @Volatile
    var isDisposed = false
    /**
     * Null until the first status passes through ConnectionStateHandler. After that it is 0L for
     * non-connected states, or the elapsedRealtime milliseconds of the last connect.
     */
    var lastConnectedTime: Long? = null
    var hasPendingUpdate = false
    var isRegionChanging = false
    /** Set while a connection is made only to test it (troubleshooter, MTU test). */
    var isConnectionTest = false
    /** True while an activity of the app is in the foreground (between onResume and onPause). */
    var isAppInForeground = false

    /* The current state of the connection */
    val connectionState = NonNullLiveData(Companion.defaultState)
    val vpnConnectionState = MutableLiveData<ConnectionEvent>()
    val regionUpdates = MutableLiveData<Resource<String>>()
    val vpnStatusEvent = SingleLiveEvent<Boolean>()
    val troubleshootState = MutableLiveData(TroubleshootState.NONE)
    /**
     * Starts as not connected, stamped with the elapsed realtime at which this manager was built.
     */
    val connectionTimeState = MutableLiveData(ConnectionTime(false, SystemClock.elapsedRealtime()))
    val retryCountState = MutableLiveData<Int>()
    /**
     * No replay and one extra buffer slot. A second emit suspends while a subscriber still has one
     * pending, and emits are dropped when there are no subscribers.
     */
    val regionChangeFlow: MutableSharedFlow<RegionChange> = MutableSharedFlow(0, 1, onBufferOverflow = BufferOverflow.SUSPEND)

    init {
        Logger.log.info("Initializing global state manager")
    }

    companion object {

        private val defaultState = ConnectionStatus(
            state = ConnectionState.DISCONNECTED,
            subState = ConnectionSubState.NONE,
            serviceRunning = false
        )

        /**
         * Changes only the step and substate and never the state itself, which is why the log
         * prints "null" for the state. The default NONE substate resets it, while a null substate
         * keeps the current one.
         */
        private fun updateVpnConnectionState(
            globalStateManager: GlobalStateManager,
            step: ConnectionProcessStep? = null,
            subState: ConnectionSubState? = ConnectionSubState.NONE,
            force: Boolean = false
        ) {
            Logger.log.info(
                "SUBSTATE: Setting substate in main thread: state=%s, step=%s, subState=%s",
                null.toString(), step.toString(), subState.toString()
            )
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                applyConnectionState(
                    globalStateManager,
                    null,
                    force,
                    step = step,
                    subState = subState,
                    serviceRunning = true
                )
            } else {
                // Off the main thread the change is only queued and not joined, so the caller
                // returns before the status is updated.
                globalStateManager.appCoroutineScope.launch(Dispatchers.Main) {
                    applyConnectionState(
                        globalStateManager,
                        null,
                        force,
                        step = step,
                        subState = subState,
                        serviceRunning = true
                    )
                }
            }
        }

        private fun applyConnectionState(
            globalStateManager: GlobalStateManager,
            connectionState: ConnectionState?,
            force: Boolean,
            step: ConnectionProcessStep?,
            subState: ConnectionSubState?,
            serviceRunning: Boolean
        ) {
            val newConnectionState = globalStateManager.connectionState
            val currentState = newConnectionState.value
            // Without a new state, only a forced update may change the substate while in one of these states
            if (connectionState == null && currentState.state in BusinessLogicUi.connectionStates && !force) {
                return
            }

            // A null argument keeps the current field. For example, with a state outside
            // connectionStates, setProcessStep(AUTHENTICATING) keeps the state and substate and
            // replaces only the step. The last argument records whether the requested state
            // differs from the current one; both calls here pass a null state.
            val newState = ConnectionStatus(
                connectionState ?: currentState.state,
                subState ?: currentState.subState,
                serviceRunning,
                step ?: currentState.step,
                connectionState != currentState.state
            )
            when {
                // Assigning only when the status differs by equals means observers are not
                // notified of an unchanged status.
                newState != newConnectionState.value -> {
                    Logger.log.info(
                        "SUBSTATE: Setting newState in main thread: state=%s, step=%s, subState=%s", newState.state.toString(), newState.step.toString(), newState.subState.toString()
                    )
                    // LiveData's value setter must run on the main thread, which is why both
                    // callers route here through the main looper.
                    newConnectionState.value = newState
                }
            }
        }
    }

    /**
     * Marks the connection process step as authenticating.
     */
    override fun startAuthenticating() {
        // A null substate keeps the current one, and with force left off the step is ignored while
        // in BusinessLogicUi.connectionStates.
        updateVpnConnectionState(this, ConnectionProcessStep.AUTHENTICATING, null)
    }

    /**
     * A null state counts as inactive.
     */
    fun isTroubleshootActive(): Boolean =
        troubleshootState.value == TroubleshootState.START || troubleshootState.value == TroubleshootState.IN_PROGRESS

    /** The state machine's name for [isTroubleshootActive]. */
    fun isTroubleshooting(): Boolean = isTroubleshootActive()

    /** The state machine reads the connection status under this name. */
    val connectionStatus get() = connectionState

    /** The MTU test's result, which the state machine clears with an ERROR resource. */
    val mtuTestResult get() = regionUpdates

    /** The state machine's name for [setVpnConnectionState]. */
    fun setState(connectionState: ConnectionState, serviceRunning: Boolean, subState: ConnectionSubState?) =
        setVpnConnectionState(connectionState, serviceRunning, subState)

    /**
     * Sets the step of the connection in progress, keeping the state. A null step keeps the
     * current one; clearSubState resets the sub-state to NONE, otherwise it is kept.
     */
    fun setProcessStep(step: ConnectionProcessStep?, force: Boolean = false, clearSubState: Boolean = false) =
        updateVpnConnectionState(this, step, if (clearSubState) ConnectionSubState.NONE else null, force)

    /**
     * postValue applies the state later on the main thread, and several posts made before it runs
     * keep only the last.
     */
    fun setTroubleshootState(state: TroubleshootState) {
        when {
            Looper.getMainLooper().thread == Thread.currentThread() -> troubleshootState.value = state
            else -> troubleshootState.postValue(state)
        }
    }

    /**
     * Unlike setProcessStep, this has no skip rule and no equality check: it always assigns a new
     * status, and the step is not passed.
     */
    fun setVpnConnectionState(
        connectionState: ConnectionState,
        serviceRunning: Boolean,
        subState: ConnectionSubState? = ConnectionSubState.NONE
    ) {
        Logger.log.info("CONSTATE: Setting new connection state: $connectionState")
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            this.connectionState.value = ConnectionStatus(
                state = connectionState,
                subState = subState,
                serviceRunning = serviceRunning
            )
        } else {
            // runBlocking with join holds the calling thread until the main thread has stored the
            // status, so the value is set when this returns.
            runBlocking {
                appCoroutineScope.launch(Dispatchers.Main) {
                    this@GlobalStateManager.connectionState.value = ConnectionStatus(
                        state = connectionState,
                        subState = subState,
                        serviceRunning = serviceRunning
                    )
                }.join()
            }
        }
    }

    fun updateRegion(originalRegion: String, updatedRegion: String) {
        // Launching keeps the caller from suspending when emit waits on the flow's full buffer.
        appCoroutineScope.launch {
            regionChangeFlow.emit(RegionChange(originalRegion, updatedRegion))
        }
    }
}
