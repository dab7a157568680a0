/*
 * Shows regions or servers, depending on whether the host's stored type is quick connect, and
 * hands a pick back to the host before closing.
 */
package com.rallerex.vyprvpn.app.ui.customization

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import bindings.BindingHolder
import com.rallerex.vyprvpn.app.R
import kotlinx.coroutines.launch

/**
 * The TV location dialog: the quick-connect regions in quick connect, otherwise the servers. A pick
 * is saved through CustomizationTvFragment, which opened the dialog, and the dialog closes.
 */
class ServerTvDialogFragment : Hilt_ServerTvDialogFragment() {

    private val viewModel: ServerTvViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = BindingHolder.bind(view)
        // Throws unless the dialog was shown through CustomizationTvFragment's child fragment
        // manager, as that fragment's location button does.
        val host = requireParentFragment() as CustomizationTvFragment
        val quickConnect = host.connectionTypeViewModel().getConnectionType() == 2
        binding.title.setText(if (quickConnect) R.string.available_regions else R.string.servers)
        val adapter = ServerTvAdapter { item ->
            host.viewLifecycleOwner.lifecycleScope.launch {
                // Headers never get here, since they have no listener; a FastestServer pick saves
                // nothing but still closes the dialog.
                when (item) {
                    is ServerTvViewModel.Region -> OnClickRegionSuspend(host, item.regionItem)()
                    is ServerTvViewModel.Server -> OnClickServerSuspend(item.serverItem, host)()
                    is ServerTvViewModel.AnyRegion -> {
                        host.connectionTypeViewModel().saveQuickConnectRegionAsAny()
                        host.refreshSelectedLocation()
                    }
                    else -> {}
                }
            }
            dismiss()
        }
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        // Only one list is observed, fixed by the type read when the view was created.
        val items = if (quickConnect) viewModel.regionsLiveData else viewModel.serversLiveData
        items.observe(viewLifecycleOwner) { adapter.submit(it) }
    }
}
