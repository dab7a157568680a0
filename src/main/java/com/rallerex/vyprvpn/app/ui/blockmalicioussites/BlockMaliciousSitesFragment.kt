/*
 * Settings screen for blocking malicious sites. It puts its own layout and texts into a shared
 * feature screen and reads the toggle's starting state from stored preferences. When a logged-in
 * user changes the toggle, it saves the new value and may send an activate or deactivate event to
 * the state machine. A logged-out user who switches it on has the toggle reset and is sent to the
 * launch screen. A "turn_on" argument can switch the toggle on when the view is created.
 */
package com.rallerex.vyprvpn.app.ui.blockmalicioussites

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.gallenia.ActionBlockMaliciousSitesToLaunch
import app.gallenia.BlockMaliciousSitesArgs
import app.gallenia.BlockMaliciousSitesViewModel
import app.ui.clicks.NavigationClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import dagger.hilt.android.AndroidEntryPoint
import app.ext.FragmentExtensionsKt
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import snackbar.SnackbarBuilder
import app.util.AppHelpers

@AndroidEntryPoint
class BlockMaliciousSitesFragment : Hilt_BlockMaliciousSitesFragment() {
    @Inject
    lateinit var notificationHandler: SnackbarBuilder

    private val viewModel: BlockMaliciousSitesViewModel by viewModels()

    @SuppressLint("InflateParams")
    override fun onContentReady(contentContainer: LinearLayout) {
        layoutInflater.inflate(R.layout.fragment_block_malicious_sites, contentContainer)
    }

    override fun getTitleRes() = R.string.customize_block_malicious
    override fun getDescriptionRes() = R.string.block_malicious_sites_description
    override fun getToggleOnTextRes() = R.string.on
    override fun getToggleOffTextRes() = R.string.off

    /**
     * Blocks the calling thread until the stored preference is read, because this override must
     * return a plain Boolean.
     */
    override fun isToggleOn(): Boolean = runBlocking {
        viewModel.vyprPreferences.isBlockMaliciousSitesEnabled()
    }

    override fun onToggleChanged(isChecked: Boolean) {
        if (viewModel.accountManager.isLoggedIn()) {
            // In any state other than disconnected, a long snackbar is anchored to the header
            // title; the preference is still saved below.
            if (!AppHelpers.isDisconnectedState(viewModel.globalStateManager)) {
                notificationHandler.show(
                    binding!!.featureHeader.textViewFeatureTitle,
                    getString(R.string.settings_contentfilter_notification),
                    NotificationDuration.LENGTH_LONG
                )
            }
            // Runs in the view model's scope, so the save and dispatch are tied to the view
            // model's lifetime rather than the fragment view's.
            viewModel.viewModelScope.launch {
                with(viewModel.businessLogicUi) {
                    // Stored before any event is dispatched, for both values and on every SDK
                    // level.
                    viewModel.vyprPreferences.setDataStoreValue(
                        VyprPreferences.PreferenceKey.BlockMaliciousSitesTurnedOn,
                        isChecked
                    )
                    if (isChecked) {
                        // On Android O and above the activation is not posted to the state machine
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            // On API 26 and above, turning on only stores the preference, while
                            // turning off always dispatches CB_DEACTIVATE.
                            stateMachine.dispatchStateEvent(StateMachine.StateEvent.CB_ACTIVATE, false, null)
                        }
                    } else {
                        stateMachine.dispatchStateEvent(StateMachine.StateEvent.CB_DEACTIVATE, false, null)
                    }
                }
            }
        } else {
            if (isChecked) {
                // Reverts the switch before navigating away; switching off while logged out
                // changes nothing.
                setToggleChecked(false)
                FragmentExtensionsKt.navigate(this@BlockMaliciousSitesFragment, ActionBlockMaliciousSitesToLaunch(0), null, 2)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireArguments().run {
            // Lets the bundle unmarshal values belonging to the args class.
            classLoader = BlockMaliciousSitesArgs::class.java.classLoader
            // A missing key or a false value leaves the toggle as isToggleOn reported.
            if (containsKey("turn_on") && getBoolean("turn_on")) {
                setToggleChecked(true)
            }
        }
        val descriptionText = binding!!.featureHeader.linearLayoutContainer.findViewById<TextView>(R.id.blockMalSitesURL)!!
        descriptionText.setOnClickListener(NavigationClickListener(this, 6))
    }
}
