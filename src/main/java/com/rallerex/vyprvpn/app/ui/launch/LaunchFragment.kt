package com.rallerex.vyprvpn.app.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.rallerex.vyprvpn.app.R
import dagger.hilt.android.AndroidEntryPoint

/*
    Initial fragment (blank screen until launch is ready).
 */
@AndroidEntryPoint
class LaunchFragment : VpnFragment() {
    /**
     * Scoped to this fragment, so a new view gets the same view model and its last state.
     */
    private val viewModel: LaunchViewModel by viewModels()

    /**
     * A null state is ignored, so nothing navigates until the view model has chosen a screen.
     */
    private val stateObserver = Observer<LaunchState?> { newState ->
        val navController = findNavController()

        newState?.let {
            when (it) {
                // Each transition names R.id.splashScreen as the screen it must start from.
                LaunchState.Plans -> navController.navigateIfCurrentScreen(
                    R.id.splashScreen, NavGraphLaunchDirections.actionSplashScreenToBuySubscription()
                )

                LaunchState.SignIn -> navController.navigateIfCurrentScreen(
                    R.id.splashScreen,
                    NavGraphLaunchDirections.actionSplashScreenToSignInFragment()
                )

                LaunchState.ForceUpdate -> navController.navigateIfCurrentScreen(
                    R.id.splashScreen,
                    NavGraphLaunchDirections.actionSplashScreenToForceUpdateScreen("update")
                )

                LaunchState.Main -> {
                    // The in-app review screen takes precedence over main only when all three
                    // checks pass; the return skips startMain.
                    if (viewModel.accountManager.firstLoginNps
                        && isCurrentDestination(R.id.splashScreen)
                        && viewModel.accountManager.npsEligible
                    ) {
                        navigateToAppUpgradeInAppReview()
                        return@Observer
                    }
                    // When the option is on, the saved fragment id is reopened; otherwise the VPN
                    // screen opens.
                    val openLastSelectedScreen =
                        viewModel.prefs.get(ConfigPreference.Key.OPEN_LAST_SELECTED_SCREEN)
                    startMain(
                        if (openLastSelectedScreen) viewModel.prefs
                            .get(ConfigPreference.Key.LAST_SELECTED_FRAGMENT) else R.id.vpnFragment
                    )
                }

                // Intercepted leaves the blank splash on screen.
                LaunchState.Intercepted -> Unit
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, stateObserver)

        // This runs on every view creation, so a recreated view repeats the checks and logs
        // another launch event.
        viewModel.resolveNextScreen()
    }

    override fun registerListeners() {
        activity?.finish()
    }
}
