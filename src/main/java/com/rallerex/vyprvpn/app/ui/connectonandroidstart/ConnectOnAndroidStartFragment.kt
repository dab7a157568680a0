/*
 * Backs a settings screen holding one on/off toggle for connecting on Android start, by overriding
 * hooks of its superclass for text resources, toggle state and toggle changes. The toggle's state
 * is read from and written to preferences through PreferencesViewModel extension functions.
 * onViewCreated then restyles the header after the superclass has set up the binding.
 */
package com.rallerex.vyprvpn.app.ui.connectonandroidstart

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.rallerex.vyprvpn.app.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.viewmodel.PreferencesViewModel

@AndroidEntryPoint
class ConnectOnAndroidStartFragment : Hilt_ConnectOnAndroidStartFragment() {
    private val viewModel: PreferencesViewModel by viewModels()

    override fun getTitleRes(): Int = R.string.connect_on_android_start_title
    override fun getDescriptionRes(): Int = R.string.connect_on_android_start_description
    override fun getToggleOnTextRes(): Int = R.string.on
    override fun getToggleOffTextRes(): Int = R.string.off

    /**
     * The hook must return a plain Boolean, so runBlocking holds the calling thread until the
     * suspend preference read finishes.
     */
    override fun isToggleOn(): Boolean = runBlocking {
        viewModel.isConnectOnAndroidStartTurnedOn()
    }

    override fun onToggleChanged(enabled: Boolean) {
        // The write runs in the view model's scope, so it is not cancelled with the fragment's
        // view.
        viewModel.viewModelScope.launch {
            viewModel.setConnectOnAndroidStart(enabled)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.featureHeader.titleBar.apply {
            hideTitleLogo = false
        }
        applyToggleStyle()
        // INVISIBLE hides the overflow button but keeps its space, so the title bar's layout does
        // not shift.
        binding!!.featureHeader.titleBar.findViewById<View>(R.id.overFlowButton)!!.visibility = View.INVISIBLE
    }
}
