/*
 * Lists installed apps in a RecyclerView driven by an injected adapter, together with an on/off
 * switch. onViewCreated gives the adapter this fragment, a search-text watcher that feeds the view
 * model and a search-key handler that hides the keyboard. It then applies the current switch state
 * and observes the filtered app list. onToggled stores a changed setting through the view model
 * and restyles the list with applyEnabledState. That method notifies rows past the attached
 * children and directly adjusts attached row views according to their tag.
 */
package com.rallerex.vyprvpn.app.ui.cpa

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallerex.vyprvpn.app.common.modals.ModalHelper
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import dagger.hilt.android.AndroidEntryPoint
import app.ext.FragmentExtensionsKt
import javax.inject.Inject
import app.perapp.ui.DividerItemDecoration
import app.perapp.ui.ConnectionPerAppAdapter
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import app.util2.AppDialogs
import ui.callbacks.TextChangeWatcher

/**
 * Lists apps that the device has installed for the user to
 * choose which should have their connections secured by the VPN.
 */
@AndroidEntryPoint
class ConnectionPerAppFragment : Hilt_ConnectionPerAppFragment(), ConnectionPerAppAdapter.PerAppCallbacks {
    @Inject lateinit var preferences: VyprPreferences
    val viewModel by viewModels<ConnectionPerAppViewModel>()

    @Inject lateinit var adapter: ConnectionPerAppAdapter

    private val observer = ConnectionPerAppObserver(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.fragment = this
        // Pushes text into searchInput only when it differs from viewModel.searchQuery, so an
        // unchanged value is not posted again.
        adapter.searchWatcher = TextChangeWatcher { if (it != viewModel.searchQuery) viewModel.searchInput.value = it }
        adapter.listener = TextView.OnEditorActionListener { _, actionId, _ ->
            return@OnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                FragmentExtensionsKt.hideKeyboard(this)
                true
            } else {
                false
            }
        }

        with(binding!!.recyclerView) {
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@ConnectionPerAppFragment.adapter
            // With no item animator, the range-change notifications rebind rows without change
            // animations.
            itemAnimator = null
            addItemDecoration(DividerItemDecoration(view.context))
            // Runs before the first layout, when the list usually has no attached children. With 0
            // children and 12 items, it notifies start 0, count 12.
            applyEnabledState(viewModel.isCpaTurnedOn())
        }
        viewModel.filteredApps.observe(viewLifecycleOwner, observer)
    }

    override fun onIconClicked() {
        FragmentExtensionsKt.navigateToMain(this)
    }

    override fun onToggled(enabled: Boolean) {
        // An unchanged value skips the warning, the stored setting and the restyling.
        if (enabled == viewModel.isCpaTurnedOn()) return // no change

        // Called while the view model still holds the previous setting, since setCpa follows it.
        viewModel.invokeIfNeedWarning { ModalHelper.showTextModal(requireContext(), ModalHelper.MODAL.RECONNECT) }

        // set turn on/off
        viewModel.setCpa(enabled)
        applyEnabledState(enabled)
    }

    fun applyEnabledState(enabled: Boolean) {
        with(binding!!.recyclerView) {
            val adapter = this@ConnectionPerAppFragment.adapter
            // Rows at or beyond the count of attached children get a range-change notice, while
            // attached children are restyled in the loop below. For example, with 5 children and
            // 20 items, this notifies start 5, count 15.
            val original = childCount
            // Set before notifying, so rows rebound by the range change read the new flag.
            adapter.enabled = enabled
            if (adapter.itemCount > original) {
                adapter.notifyItemRangeChanged(original, adapter.itemCount - original)
            }
            // Disabling also dismisses the keyboard, but only while the fragment's view exists.
            if (!enabled) {
                val view = this@ConnectionPerAppFragment.view
                if (view != null) {
                    AppDialogs.dismissKeyboard(view.context, view)
                }
            }
            val alpha = if (enabled) 1.0f else 0.3f
            (0 until childCount).forEach {
                // Skips a null child.
                val view = getChildAt(it) ?: return@forEach
                when (view.tag) {
                    "search_view" -> {
                        // A "search_view" child that is not a BorderedTextInput is left untouched.
                        val search = view as? BorderedTextInput
                        if(search != null) {
                            if (!enabled) {
                                // Disabling clears any search text; enabling keeps the field empty
                                // rather than restoring it.
                                search.editText.setText("")
                            }
                            // Both the wrapper and its inner edit text are toggled so the field
                            // cannot take input while disabled.
                            search.isEnabled = enabled
                            search.editText.isEnabled = enabled
                        }
                    }
                    "app_view" -> {
                        // App rows are dimmed to 0.3 alpha and made unfocusable and unclickable
                        // while disabled. The "header_view" rows and untagged rows are left as
                        // they are.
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
