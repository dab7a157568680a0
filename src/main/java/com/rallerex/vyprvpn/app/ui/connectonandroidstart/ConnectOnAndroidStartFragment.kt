package com.rallerex.vyprvpn.app.ui.connectonandroidstart

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.SettingsToggleBinding
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import viewmodel.PreferencesViewModel

@AndroidEntryPoint
class ConnectOnAndroidStartFragment : SettingsToggleFragment() {
    private val viewModel: PreferencesViewModel by viewModels()

    override val titleRes: Int = R.string.connect_on_android_start_title
    override val descriptionRes: Int = R.string.connect_on_android_start_description
    override val toggleOnTextRes = R.string.on
    override val toggleOffTextRes = R.string.off

    /**
     * The base class wants a plain Boolean, so the suspending preference read runs to completion
     * here and blocks the calling thread until it returns.
     */
    override fun isToggleOn(): Boolean = runBlocking {
        viewModel.isConnectOnAndroidStartTurnedOn()
    }

    override fun onToggleChanged(enabled: Boolean) {
        // Launched in the view model's scope, not the view's, so the write is not cancelled if the
        // view is destroyed first.
        viewModel.viewModelScope.launch {
            viewModel.setConnectOnAndroidStart(enabled)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding.g as SettingsToggleBinding).toolbar.apply {
            setHideTitleLogo(false)
        }
        applyToggleStyle()
        (binding.g as SettingsToggleBinding).backButton.visibility = View.INVISIBLE
    }
}
