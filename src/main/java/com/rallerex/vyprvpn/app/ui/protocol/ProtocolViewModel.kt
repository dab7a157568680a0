package com.rallerex.vyprvpn.app.ui.protocol

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import connection.isDisconnectedState
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import qd.z_2

class ProtocolViewModel(
    application: Application,
    private val preferences: VyprPreferences,
    private val accountManager: AccountManager,
    private val serversRepository: ServersRepository,
    private val baseErrorHandler: z_2,
    private val appCoroutineScope: CoroutineScope,
    private val globalStateManager: GlobalStateManager
) : AndroidViewModel(application) {

    val modalEvents = MutableLiveData<ModalHelper.ModalEvent>()

    fun changeProtocol(protocol: Int) {
        appCoroutineScope.launch(baseErrorHandler) {
            val currentProtocol = preferences.getCurrentProtocol()

            // Re-selecting the current protocol shows no modal and writes nothing.
            if (protocol == currentProtocol) return@launch

            // Connection state is read before the support check, and only matters once the
            // protocol passes it.
            val connected = !globalStateManager.isDisconnectedState()
            if (!isProtocolSupportedByCurrentServer(protocol)) {
                modalEvents.value =
                    ModalHelper.ModalEvent(
                        ModalHelper.MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED,
                        Calendar.getInstance().timeInMillis,
                        null
                    )
                return@launch
            }

            // While connected, a protocol change requires confirming a reconnect
            if (connected && isProtocolChanged(protocol)) {
                // The requested protocol rides in the event rather than being saved here, so the
                // preference stays unchanged until the reconnect is confirmed.
                modalEvents.value =
                    ModalHelper.ModalEvent(ModalHelper.MODAL.RECONNECT, Calendar.getInstance().timeInMillis, protocol)
            } else
                preferences.setProtocolType(protocol)
        }
    }

    suspend fun isProtocolChanged(protocol: Int): Boolean = protocol != preferences.getCurrentProtocol()


    suspend fun isProtocolSupportedByCurrentServer(protocol: Int): Boolean {
        // With the fastest server selected, or with no current server, no single server limits the
        // choice, so every protocol is accepted.
        if (preferences.isFastestServerSelected()) return true
        val server = serversRepository.getCurrentServer() ?: return true

        return when (protocol) {
            // Protocol 1 counts as supported when any one of its three variants is supported.
            1 -> when {
                server.protocolOnePrimarySupported || server.protocolOneSecondarySupported ||
                    server.protocolOneTertiarySupported -> true
                else -> false
            }
            5 -> server.protocolFiveSupported
            else -> server.otherProtocolsSupported
        }
    }

    suspend fun isProtocolAutomatic(protocol: Int): Boolean {
        // A protocol is automatic exactly when its port is not set manually.
        return !preferences.isPortManual(protocol)
    }
}
