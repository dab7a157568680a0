/*
 * Shows the TV launch layout, waits one second, then picks the next screen. Logged-out users go to
 * the force-update screen if the stored versions file requires an update, and to login otherwise.
 * Logged-in users go to the main screen once waitForConnection on the injected producer returns.
 */
package com.rallerex.vyprvpn.app.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import app.component.ActionGlobalMainFragment
import app.ext.FragmentExtensionsKt
import app.ext.UpdateCheckKt
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.main.VpnConnectionStateProducer
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LaunchTvFragment : Hilt_LaunchTvFragment<Any>() {

    @Inject
    lateinit var vpnConnectionStateProducer: VpnConnectionStateProducer

    private val launchViewModel: LaunchViewModel by viewModels()

    override fun shouldHandleBackPress() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_launch_tv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The coroutine is tied to the view lifecycle, so it is cancelled if the view is destroyed
        // during the delay or the wait, and no navigation runs on a detached view.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1_000)
            if (!launchViewModel.accountManager.isLoggedIn()) {
                // The versions file is read only on the logged-out path, so a logged-in user never
                // reaches the force-update screen from here.
                val needForceUpdate =
                    !launchViewModel.accountManager.isLoggedIn() && UpdateCheckKt.isUpdateRequired(launchViewModel.vyprPreferences.getVersionsFile())
                if (needForceUpdate) {
                    FragmentExtensionsKt.navigateWithOptions(this@LaunchTvFragment, ActionOnlyNavDirections(R.id.action_launchFragment_to_forceUpdateFragment), null)
                } else {
                    FragmentExtensionsKt.navigateWithOptions(this@LaunchTvFragment, ActionOnlyNavDirections(R.id.action_launchFragment_to_loginFragment), null)
                }
                // Returning here keeps a logged-out user from also reaching the main-screen
                // navigation below.
                return@launch
            }
            vpnConnectionStateProducer.waitForConnection()
            FragmentExtensionsKt.navigateWithOptions(this@LaunchTvFragment, ActionGlobalMainFragment(false), null)
        }
    }
}
