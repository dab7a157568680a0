/*
 * Runs a settings screen that turns the kill switch on or off. The overrides supply the title,
 * description and on/off labels, and they report the current state by blocking on the stored
 * preference. They also react to toggle changes. Each change is first checked against sign-in and
 * billing state. When it is allowed, the new value is written to the preference store, and only
 * then is the matching activate or deactivate event dispatched to the state machine.
 */
package com.rallerex.vyprvpn.app.ui.killswitch

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.rallerex.vyprvpn.app.common.logging.Logger
import snackbar.SnackbarBuilder
import app.killswitch.KillSwitchFragmentArgs
import app.killswitch.KillSwitchViewModelFactory
import app.util.AppHelpers

@AndroidEntryPoint
class KillSwitchFragment : Hilt_KillSwitchFragment() {
    /**
     * The viewModels() delegate creates the view model lazily and scopes it to this fragment, so
     * every getViewModel call returns the same instance.
     */
    private val viewModelDelegate: KillSwitchViewModelFactory by viewModels()

    @Inject
    lateinit var notificationHandler: SnackbarBuilder

    fun getViewModel(): KillSwitchViewModelFactory {
        return viewModelDelegate
    }

    @StringRes
    override fun getDescriptionRes(): Int {
        return R.string.kill_switch_description
    }

    @StringRes
    override fun getTitleRes(): Int {
        return R.string.kill_switch
    }

    @StringRes
    override fun getToggleOnTextRes(): Int {
        return R.string.on
    }

    @StringRes
    override fun getToggleOffTextRes(): Int {
        return R.string.off
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        args.classLoader = KillSwitchFragmentArgs::class.java.classLoader
        // A missing "turn_on" argument counts as false, so only an explicit true relabels the
        // toggle before the style is applied.
        if (if (args.containsKey("turn_on")) args.getBoolean("turn_on") else false) {
            updateToggleText(true)
        }
        applyToggleStyle()

        // This keeps the logo visible in this screen's title bar.
        binding!!.featureHeader.titleBar.hideTitleLogo = false
    }

    override fun isToggleOn(): Boolean {
        // runBlocking holds the calling thread until the stored kill switch flag has been read.
        return runBlocking {
            getViewModel().vyprPreferences.isKillSwitchEnabled()
        }
    }

    override fun onToggleChanged(isOn: Boolean) {
        // Null settings count as no billing error. For example, a signed-in user with no settings
        // loaded takes the normal path below.
        val hasBillingError = runBlocking { getViewModel().accountManager.settingsRepository.settings?.hasBillingError ?: false }
        Logger.debug("KS debug: isSignedIn  " + getViewModel().accountManager.isLoggedIn() + ", hasBillingError  " + hasBillingError)
        // This branch runs when the user is signed out or has a billing error. The normal
        // store-and-dispatch path is then limited.
        if (!getViewModel().accountManager.isLoggedIn() || hasBillingError) {
            if (hasBillingError) {
                // With a billing error, switching on is reverted in the UI and nothing is stored.
                // Switching off is still saved and dispatched.
                if (isOn) {
                    setToggleChecked(false)
                    updateToggleText(false)
                } else {
                    getViewModel().viewModelScope.launch {
                        getViewModel().vyprPreferences.setDataStoreValue(
                            VyprPreferences.PreferenceKey.KillSwitchTurnedOn,
                            isOn
                        )

                        // Store the setting first, then let the state machine react to it
                        if (isOn) {
                            getViewModel().businessLogicUi.stateMachine.dispatchStateEvent(
                                StateMachine.StateEvent.KILL_SWITCH_ACTIVATE,
                                false,
                                null
                            )
                        } else {
                            getViewModel().businessLogicUi.stateMachine.dispatchStateEvent(
                                StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE,
                                false,
                                null
                            )
                        }
                    }
                }
            } else {
                // When the user is signed out without a billing error, switching on is reverted
                // and the user is sent to the launch screen with destination_after_login 3 and
                // nextDestination -1. Switching off does nothing.
                if (isOn) {
                    setToggleChecked(false)
                    updateToggleText(false)
                    val args = Bundle()
                    args.putInt("destination_after_login", 3)
                    args.putInt("nextDestination", -1)
                    findNavController().navigate(R.id.action_killSwitchFragment_to_launchFragment, args, null)
                }
            }
        } else {
            // The notice appears only when the global state is not disconnected.
            if (!AppHelpers.isDisconnectedState(getViewModel().globalStateManager)) {
                notificationHandler.show(binding!!.root, getString(R.string.kill_switch_notification), NotificationDuration.LENGTH_LONG)
            }
            // Because the work is launched in viewModelScope, the preference write and the
            // dispatch keep running after the fragment's view is destroyed, until the view model
            // is cleared.
            getViewModel().viewModelScope.launch {
                getViewModel().vyprPreferences.setDataStoreValue(
                    VyprPreferences.PreferenceKey.KillSwitchTurnedOn,
                    isOn
                )

                // Store the setting first, then let the state machine react to it
                if (isOn) {
                    getViewModel().businessLogicUi.stateMachine.dispatchStateEvent(
                        StateMachine.StateEvent.KILL_SWITCH_ACTIVATE,
                        false,
                        null
                    )
                } else {
                    getViewModel().businessLogicUi.stateMachine.dispatchStateEvent(
                        StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE,
                        false,
                        null
                    )
                }

            }
        }
    }
}
