/*
 * Runs a protocol troubleshooting pass as a dialog overlay. onCreate subscribes the overlay to the
 * global troubleshoot state. onCreateDialog sets the testing title and a visible, enabled cancel
 * button. onStart decides whether Chameleon and WireGuard may be tried, from the account and,
 * unless the fastest server is selected, from the current server. It then has the troubleshoot
 * manager create a runner, copies the runner's task queue, starts the first task and connects. It
 * skips this when a runner already exists and the state is not START, so a second run is not
 * created.
 */
package com.rallerex.vyprvpn.app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.callbacks.TaggedObserver
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.service.troubleshoot.TroubleshootManager
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.app.common.logging.Logger

@AndroidEntryPoint
class ProtocolTestOverlay : Hilt_ProtocolTestOverlay() {
    @Inject
    lateinit var serverRepo: ServersRepository

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var vyprPreferences: VyprPreferences

    @Inject
    lateinit var businessLogicUi: BusinessLogicUi

    @Inject
    lateinit var troubleshootManager: TroubleshootManager

    @Inject
    lateinit var globalStateManager: GlobalStateManager

    /**
     * Snapshot of the runner's task queue, taken after the runner is created. It is null until the
     * onStart coroutine reaches that point, and it is assigned from an IO thread.
     */
    var protocolList: ArrayList<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.i("Troubleshooting -- Outside null " + troubleshootManager.troubleshootRunner)
        globalStateManager.troubleshootState.observe(this, TaggedObserver(this, 0))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val result = super.onCreateDialog(savedInstanceState)
        titleResId = R.string.testing_protocols
        buttonTextResId = R.string.btn_cancel
        buttonEnabled = true
        buttonVisible = true
        return result
    }

    override fun onStart() {
        super.onStart()

        val troubleshootState = globalStateManager.troubleshootState.value
        // Proceeds only when no runner exists yet, or the state is START. Example: a runner exists
        // and the state is anything but START, so it returns.
        if (troubleshootManager.troubleshootRunner != null && troubleshootState != TroubleshootState.START)
        {
            return
        }
        // The repository and preference reads run off the main thread. The launch is bound to
        // lifecycleScope, so it is cancelled when the overlay is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            var userHasPremium = accountManager.hasChameleonProtocol()

            // WireGuard is tried only if the account settings list it and the selected server supports it
            var wgProtocolEnabled = accountManager.settingsRepository.settings?.vpn?.protocols?.contains("WireGuard") ?: false
            val fastestServer = vyprPreferences.isFastestServerSelected()

            // With the fastest server selected there is no specific server, so the account-level
            // flags below stay unchanged.
            val connectingServer = if (!fastestServer) {
                serverRepo.getCurrentServer()
            } else {
                null
            }

            if(!fastestServer && wgProtocolEnabled && connectingServer != null) {
                wgProtocolEnabled = connectingServer.hasWireGuard
            }

            if (!fastestServer && userHasPremium && connectingServer != null) {
                // Chameleon stays enabled only if the account has it and the server supports any
                // of the three variants. Example: the account allows it and only hasChameleon2 is
                // true, so it stays true.
                userHasPremium = (connectingServer.hasChameleon || connectingServer.hasChameleon2 || connectingServer.hasChameleon3)
            }

            troubleshootManager.createTroubleShooter(
                chameleonEnabled = userHasPremium,
                wgEnabled = wgProtocolEnabled
            )
            // The runner must be created before this copy and before startTask. If creation leaves
            // it null, both safe calls do nothing and protocolList becomes null.
            protocolList = troubleshootManager.troubleshootRunner?.taskQueue?.toCollection(arrayListOf())
            troubleshootManager.troubleshootRunner?.startTask()
            businessLogicUi.connect(ConnectType.UI_IN_APP)
            Logger.i("Troubleshooting -- Inside null troubleshootRunner")
        }
    }
}
