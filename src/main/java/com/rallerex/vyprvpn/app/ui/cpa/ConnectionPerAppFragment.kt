package com.rallerex.vyprvpn.app.ui.cpa

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import appviews.WarningCallback
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import ext.hideKeyboard
import ext.navigateToMain
import javax.inject.Inject
import listeners.FragmentCallback
import perapp.AppListDivider
import app.perapp.ui.ConnectionPerAppAdapter
import prefs.NetworkPrefs
import app.util2.AppDialogs
import ui.callbacks.TextChangeWatcher

/**
 * Lists apps that the device has installed for the user to
 * choose which should have their connections secured by the VPN.
 */
class ConnectionPerAppFragment : Hilt_ConnectionPerAppFragment(), ConnectionPerAppAdapter.PerAppCallbacks {
    @Inject lateinit var preferences: NetworkPrefs
    private val viewModel by viewModels<ConnectionPerAppViewModel>()

    @Inject lateinit var adapter: ConnectionPerAppAdapter

    private val observer = AppsObserver(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.fragment = this
        adapter.searchWatcher = TextChangeWatcher(FragmentCallback(this, 6))
        // Only the search action is consumed, after the keyboard is hidden. Other actions return
        // false and get default handling.
        adapter.listener = TextView.OnEditorActionListener { _, actionId, _ ->
            return@OnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else {
                false
            }
        }

        with(binding!!.holder) {
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@ConnectionPerAppFragment.adapter
            // With no item animator, the range changes notified in applyEnabledState are redrawn
            // without change animations.
            itemAnimator = null
            addItemDecoration(AppListDivider(view.context))
            applyEnabledState(viewModel.isCpaTurnedOn())
        }
        viewModel.filteredApps.observe(viewLifecycleOwner, observer)
    }

    override fun onIconClicked() {
        navigateToMain()
    }

    override fun onToggled(enabled: Boolean) {
        // Toggling to the current state returns before the warning check and before setCpa.
        if (enabled == viewModel.isCpaTurnedOn()) return // no change

        // The warning check runs before the new state is stored.
        viewModel.invokeIfNeedWarning(WarningCallback(this, 3))

        // set turn on/off
        viewModel.setCpa(enabled)
        applyEnabledState(enabled)
    }

    fun applyEnabledState(enabled: Boolean) {
        with(binding!!.holder) {
            val adapter = this@ConnectionPerAppFragment.adapter
            // Rows at or beyond the count of attached children get a range-change notice, while
            // attached children are restyled in the loop below. For example, with 5 children and
            // 20 items, this notifies start 5, count 14.
            val original = childCount
            adapter.enabled = enabled
            if (adapter.itemCount > original) {
                adapter.notifyItemRangeChanged(original, adapter.itemCount - 1 - original)
            }
            if (!enabled) {
                val view = this@ConnectionPerAppFragment.view
                if (view != null) {
                    AppDialogs.dismissKeyboard(view.context, view)
                }
            }
            // Disabled app rows are dimmed to 30% opacity.
            val alpha = if (enabled) 1.0f else 0.3f
            (0 until childCount).forEach {
                val view = getChildAt(it) ?: return@forEach
                when (view.tag) {
                    "search_view" -> {
                        val search = view as? BorderedTextInput
                        if(search != null) {
                            // Disabling clears the search text. Enabling again does not bring it
                            // back.
                            if (!enabled) {
                                search.editText.setText("")
                            }
                            search.isEnabled = enabled
                            search.editText.isEnabled = enabled
                        }
                    }
                    "app_view" -> {
                        view.isFocusable = enabled
                        view.isClickable = enabled
                        view.alpha = alpha
                    }
                    "header_view" -> {}
                }
            }
        }
    }
}
