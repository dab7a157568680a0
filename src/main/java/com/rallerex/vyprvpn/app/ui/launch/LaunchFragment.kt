/*
 * Shows a splash layout while LaunchViewModel decides where the app should go. Once the view
 * exists, it attaches LaunchNavigationObserver to the view model's state and only then starts that
 * decision, so the observer is in place before the result is set.
 */
package com.rallerex.vyprvpn.app.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.rallerex.vyprvpn.app.R
import app.navigation.LaunchNavigationObserver
import dagger.hilt.android.AndroidEntryPoint

/*
    Initial fragment (blank screen until launch is ready).
 */
@AndroidEntryPoint
class LaunchFragment : Hilt_LaunchFragment<Any>() {
    private val viewModel: LaunchViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer routes each state to its screen.
        viewModel.state.observe(viewLifecycleOwner, LaunchNavigationObserver(this, 1))

        // Runs after the observer is attached; because onViewCreated runs again whenever the view
        // is recreated, the whole launch check runs again then.
        viewModel.resolveNextScreen()
    }

    /**
     * Finishes the hosting activity whenever this override is called.
     */
    override fun registerListeners() {
        activity?.finish()
    }
}
