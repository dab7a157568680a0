/*
 * Shows a list of licenses: onCreateView inflates the view and builds the binding by hand, then
 * onViewCreated passes two string arrays to the view model, wraps each returned entry as a
 * LicenseTvItem and hands them to LicenseTvAdapter. The binding is set in onCreateView, which runs
 * before onViewCreated reads it.
 */
package com.rallerex.vyprvpn.app.ui.license

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentLicenseTvBinding
import androidx.viewbinding.ViewBindings
import app.license.LicenseViewModel
import licenses.LicenseTvAdapter

@AndroidEntryPoint
class LicenseTvFragment : Hilt_LicenseTvFragment<FragmentLicenseTvBinding>() {

    private val viewModel: LicenseViewModel by viewModels()

    val isTvLayout: Boolean
        get() = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131624169, container, false)
        // The list is the only required child view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131428253)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(2131428253)
            )
        // The cast throws ClassCastException if the inflated root is not a NestedScrollView.
        val root = view as NestedScrollView
        binding = FragmentLicenseTvBinding(root, recyclerView)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireNotNull throws IllegalArgumentException for any entry whose title or items is
        // null, so one incomplete entry stops the whole screen.
        val items = viewModel.loadLicenses(
            resources.getStringArray(R.array.licenses),
            resources.getStringArray(R.array.license_urls),
        ).map { LicenseTvItem(requireNotNull(it.title), requireNotNull(it.items)) }

        // Kept in a local so the posted focus request can find the first row; on an empty list
        // findViewByPosition returns null and nothing is focused.
        val manager = LinearLayoutManager(view.context)
        binding.recyclerView.apply {
            layoutManager = manager
            adapter = LicenseTvAdapter(items)
            // Focus the first row once the list has been laid out
            post { manager.findViewByPosition(0)?.requestFocus() }
        }
    }
}
