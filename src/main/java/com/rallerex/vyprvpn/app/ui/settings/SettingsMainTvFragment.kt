/*
 * Builds the TV settings screen. onCreateView inflates settings_main_tv and checks that seven
 * child views exist, throwing if any is absent. It wraps five of them, with the root, in a
 * SettingsMainTvBinding. onViewCreated then works through that binding: it fills the settings list
 * with every SettingsMenuItem entry and sends item taps to navigateTo. It also shows the user's
 * e-mail from the view model and wires the account and change-password buttons. The binding has to
 * be set by onCreateView before onViewCreated runs, because every later access uses binding!!.
 */
package com.rallerex.vyprvpn.app.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import androidx.viewbinding.ViewBindings
import com.rallerex.vyprvpn.app.ui.account.AccountFragment
import databinding.SettingsMainTvBinding
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

class SettingsMainTvFragment : Hilt_SettingsMainTvFragment<SettingsMainTvBinding>() {
    /**
     * viewModels() creates this lazily and scopes it to the fragment, so the same instance
     * survives configuration changes.
     */
    private val viewModel: SettingsMainTvViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.settings_main_tv, container, false)
        // Required children are looked up in order; the first missing one is reported by its resource name.
        var missingId = R.id.accountDetails
        val accountDetails = ViewBindings.findChildViewById<View>(root, R.id.accountDetails) as Button?
        if (accountDetails != null) {
            missingId = R.id.changePassword
            val changePassword = ViewBindings.findChildViewById<View>(root, R.id.changePassword) as Button?
            if (changePassword != null) {
                missingId = R.id.settingsList
                val settingsList = ViewBindings.findChildViewById<View>(root, R.id.settingsList) as RecyclerView?
                if (settingsList != null) {
                    missingId = R.id.settingsDescriptionTv
                    // This view is only checked for presence and is not kept in the binding.
                    // settingsPictureTv below is handled the same way.
                    if ((ViewBindings.findChildViewById<View>(root, R.id.settingsDescriptionTv) as TextView?) != null) {
                        missingId = R.id.settingsDetailContainer
                        val settingsDetailContainer =
                            ViewBindings.findChildViewById<View>(root, R.id.settingsDetailContainer) as FragmentContainerView?
                        if (settingsDetailContainer != null) {
                            missingId = R.id.settingsProfileTv
                            val settingsProfileTv = ViewBindings.findChildViewById<View>(root, R.id.settingsProfileTv) as TextView?
                            if (settingsProfileTv != null) {
                                missingId = R.id.settingsPictureTv
                                if ((ViewBindings.findChildViewById<View>(root, R.id.settingsPictureTv) as ImageView?) != null) {
                                    // The cast assumes the layout's root is a ConstraintLayout;
                                    // any other root type throws ClassCastException here.
                                    val layout = root as ConstraintLayout
                                    binding = SettingsMainTvBinding(
                                        layout,
                                        accountDetails,
                                        changePassword,
                                        settingsList,
                                        settingsDetailContainer,
                                        settingsProfileTv,
                                    )
                                    return layout
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null, so missingId holds that view's ID. For
        // example, a missing changePassword puts its full resource name into the message.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(requireContext())
        // Entries are listed in enum declaration order, so each list position matches the item's
        // ordinal.
        val adapter = SettingsListAdapter(SettingsMenuItem.entries)
        adapter.listener = SettingsItemListener { navigateTo(it) }
        binding!!.settingsList.layoutManager = layoutManager
        // With change animations off, an item that is rebound updates in place instead of
        // cross-fading.
        binding!!.settingsList.itemAnimator = DefaultItemAnimator().apply {
            supportsChangeAnimations = false
        }
        binding!!.settingsList.adapter = adapter
        // Posting runs the scroll after the work already queued on the list's handler. Index 1 is
        // the second SettingsMenuItem entry.
        binding!!.settingsList.post { layoutManager.scrollToPosition(1) }

        // Blocks until the stored e-mail address has been read
        binding!!.settingsProfileTv.text = runBlocking(EmptyCoroutineContext) {
            viewModel.getUserEmail()
        }

        // Each click builds a new AccountFragment and hands it to showDetail.
        binding!!.accountDetails.setOnClickListener {
            val username = runBlocking { viewModel.getUserEmail() }

            showDetail(AccountFragment())
        }

        binding!!.changePassword.setOnClickListener {
            // Unlike list taps, this call passes an explicit navigation action ID together with
            // the menu item.
            navigateTo(SettingsMenuItem.CHANGE_PASSWORD, R.id.action_settings_main_tv_fragment_to_change_pw)
        }
    }
}
