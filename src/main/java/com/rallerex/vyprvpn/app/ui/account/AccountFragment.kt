/*
 * Builds the account screen. onCreateView inflates the layout, checks that the three rows and the
 * title bar exist, and stores the binding. onViewCreated then reads that binding, so it must run
 * after onCreateView. It fills the username and account type rows and wires the manage-account
 * row. It also observes the web control panel address and opens it in a browser once it arrives.
 */
package com.rallerex.vyprvpn.app.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.viewModels
import app.cynero.SwitchClickListener
import app.util2.BrowserLauncher
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.RowView
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint
import account.ui.AccountViewModel
import kotlinx.coroutines.runBlocking
import y6.FragmentAccountBinding

@AndroidEntryPoint
class AccountFragment : Hilt_AccountFragment<FragmentAccountBinding>() {

    val viewModel: AccountViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        val view = inflater.inflate(R.layout.fragment_account, container, false)

        // Tracks the id of the view being looked up, for the error message if it is missing
        var missingId = R.id.accountAccountType
        val rowViewAccountType: RowView? = view.findViewById(R.id.accountAccountType)
        if (rowViewAccountType != null) {
            missingId = R.id.accountManageAccount
            val rowViewManageAccount: RowView? = view.findViewById(R.id.accountManageAccount)
            if (rowViewManageAccount != null) {
                missingId = R.id.accountUsername
                val rowViewUsername: RowView? = view.findViewById(R.id.accountUsername)
                if (rowViewUsername != null) {
                    missingId = R.id.titleBar
                    // The title bar is only checked for presence; the binding does not keep a
                    // reference to it.
                    if (view.findViewById<TitleBar?>(R.id.titleBar) != null) {
                        // The cast assumes the layout root is a RelativeLayout and throws
                        // ClassCastException otherwise.
                        val root = view as RelativeLayout
                        binding = FragmentAccountBinding(
                            root,
                            rowViewAccountType,
                            rowViewManageAccount,
                            rowViewUsername
                        )
                        return root
                    }
                }
            }
        }
        // For example, if the username row is missing, missingId was last set to
        // R.id.accountUsername, so the message names that resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binding is set in onCreateView; the !! throws if that step did not store it.
        val b = binding!!

        // runBlocking holds the main thread until the preference read finishes.
        b.accountUsername.setText(runBlocking { viewModel.getEmail() })
        // If settings, vpn or the display value is null, the row shows an empty string.
        b.accountAccountType.setText(viewModel.settingsRepository.settings?.vpn?.accountLevelDisplay ?: "")

        b.accountManageAccount.setOnClickListener(
            SwitchClickListener(
                this,
                4
            )
        )
        // The account's web control panel, once refreshWebControlUri has worked it out.
        viewModel.accountManager.webControlUriLiveData().observe(viewLifecycleOwner) {
            // Only SUCCESS opens the browser; a success with null data returns from the lambda
            // without opening anything.
            if (it.status == Status.SUCCESS) BrowserLauncher.openUrl(requireContext(), it.data ?: return@observe)
        }
    }
}
