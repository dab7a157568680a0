/*
 * Fills a shared toggle screen for auto-reconnect. It supplies the title, description and toggle
 * texts, reads the current state from preferences, and writes changes back through the view model.
 * The on and off texts both use the title string.
 */
package com.rallerex.vyprvpn.app.ui.autoreconnect

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint
class AutoReconnectFragment : Hilt_AutoReconnectFragment() {

    private val viewModel: AutoReconnectViewModel by viewModels()

    override fun getTitleRes(): Int =
        R.string.auto_reconnect_title

    override fun getDescriptionRes(): Int =
        R.string.auto_reconnect_description

    override fun getToggleOnTextRes(): Int =
        R.string.auto_reconnect_title

    override fun getToggleOffTextRes(): Int =
        R.string.auto_reconnect_title

    /**
     * runBlocking holds the calling thread until the stored flag is read.
     */
    override fun isToggleOn(): Boolean = runBlocking {
        viewModel.isAutoReconnectTurnedOn()
    }

    override fun onToggleChanged(toggleNewState: Boolean) {
        // The write runs in viewModelScope, so the toggle handler returns at once and the write is
        // tied to the view model rather than the view.
        viewModel.viewModelScope.launch {
            viewModel.setAutoReconnect(toggleNewState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, which sets up the binding that this line reads.
        binding!!.featureHeader.titleBar.hideTitleLogo = false
    }
}
