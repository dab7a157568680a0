/*
 * Handles a protocol choice. changeProtocol runs on the app-wide coroutine scope and compares the
 * choice with the stored protocol. It then either saves the new protocol or posts a modal event
 * for the UI to observe. A protocol the current server lacks yields a conflict modal. While
 * connected, a reconnect modal carries the requested protocol instead of saving it.
 */
package com.rallerex.vyprvpn.app.ui.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import app.util.AppHelpers
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProtocolViewModel(
    application: Application,
    val preferences: VyprPreferences,
    val accountManager: AccountManager,
    private val serversRepository: ServersRepository,
    private val baseErrorHandler: CoroutineExceptionHandler,
    private val appCoroutineScope: CoroutineScope,
    private val globalStateManager: GlobalStateManager
) : AndroidViewModel(application) {

    /**
     * Each event carries the current time in millis plus an optional payload; postValue lets the
     * coroutine emit from any thread.
     */
    val modalEvents = MutableLiveData<ModalHelper.ModalEvent>()

    fun changeProtocol(protocol: Int) {
        appCoroutineScope.launch(baseErrorHandler) {
            val currentProtocol = preferences.getCurrentProtocol()

            // Re-selecting the active protocol does nothing and posts no modal.
            if (protocol == currentProtocol) return@launch

            // Any state other than disconnected counts as connected.
            val connected = !AppHelpers.isDisconnectedState(globalStateManager)
            if (!isProtocolSupportedByCurrentServer(protocol)) {
                modalEvents.postValue(
                    ModalHelper.ModalEvent(
                        ModalHelper.MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED,
                        Calendar.getInstance().timeInMillis,
                        null
                    )
                )
                // The stored protocol stays unchanged on this path.
                return@launch
            }

            // While connected, a protocol change requires confirming a reconnect
            if (connected && isProtocolChanged(protocol)) {
                // The preference is not written here; the protocol travels as the event payload.
                modalEvents.postValue(
                    ModalHelper.ModalEvent(ModalHelper.MODAL.RECONNECT, Calendar.getInstance().timeInMillis, protocol)
                )
            } else
                preferences.setCurrentProtocol(protocol)
        }
    }

    suspend fun isProtocolChanged(protocol: Int): Boolean = protocol != preferences.getCurrentProtocol()


    /**
     * Fastest-server selection or no current server counts as supported. For example, protocol 5
     * on a server without WireGuard returns false.
     */
    suspend fun isProtocolSupportedByCurrentServer(protocol: Int): Boolean {
        if (preferences.isFastestServerSelected()) return true
        val server = serversRepository.getCurrentServer() ?: return true

        return when (protocol) {
            1 -> when {
                server.hasChameleon || server.hasChameleon2 ||
                    server.hasChameleon3 -> true
                else -> false
            }
            // Every value other than 1 and 5 is checked against the OpenVPN flag.
            5 -> server.hasWireGuard
            else -> server.hasOpenVpn
        }
    }

    /**
     * Automatic means the port for that protocol is not set manually.
     */
    suspend fun isProtocolAutomatic(protocol: Int): Boolean {
        return !preferences.isPortManual(protocol)
    }
}
