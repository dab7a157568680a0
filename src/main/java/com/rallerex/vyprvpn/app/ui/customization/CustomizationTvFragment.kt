/*
 * Lets a TV user pick the connection type and the location, and keeps a label showing the location
 * in effect. The type dialog's callback saves the picked key and refreshes the label.
 * ServerTvDialogFragment, shown as a child, reaches back through connectionTypeViewModel() and
 * refreshSelectedLocation(). Both view models are created lazily on first read, so they are read
 * only once the fragment is attached.
 */
package com.rallerex.vyprvpn.app.ui.customization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeViewModel
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel
import databinding.FragmentCustomizationTvBinding
import kotlinx.coroutines.launch

/**
 * The TV connection settings: the connection type (TV dialog) and the location, quick-connect
 * region or server (server dialog), with the location now selected.
 */
class CustomizationTvFragment : Hilt_CustomizationTvFragment<FragmentCustomizationTvBinding>() {

    /**
     * Kept as a Lazy rather than a delegate; callers read it through connectionTypeViewModel().
     */
    private val connectionTypeViewModel: Lazy<ConnectionTypeViewModel>
    private val serverViewModel: ServerViewModel by viewModels()

    init {
        // The fragment is the owner of the connection type view model.
        val owner: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) {
            // LazyThreadSafetyMode.NONE does no locking; the owner is first resolved from the
            // fragment's main-thread callbacks.
            CustomizationTvFragment_ViewModelStoreOwnerLambda(ViewModelOwnerLambda(this)).invoke() as ViewModelStoreOwner
        }
        val storeProducer = CustomizationTvFragment_ViewModelStoreLambda(owner)
        val extrasProducer = CustomizationTvFragment_CreationExtrasLambda(owner)
        // A null factory producer makes the lazy use the fragment's default view model factory.
        connectionTypeViewModel = createViewModelLazy(
            ConnectionTypeViewModel::class,
            { storeProducer.invoke() as ViewModelStore },
            { extrasProducer.invoke() as CreationExtras },
            null
        )
    }

    fun connectionTypeViewModel(): ConnectionTypeViewModel = connectionTypeViewModel.value

    fun serverViewModel(): ServerViewModel = serverViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is stored before the root is returned, since onViewCreated reads it with !!.
        return FragmentCustomizationTvBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.connectionTypeButton.setOnClickListener {
            val dialog = ConnectionTypeTvDialogFragment(0)
            // The stored type is passed as an argument so the dialog can open on the current
            // choice.
            dialog.arguments = bundleOf("arg_init_connection_type" to connectionTypeViewModel().getConnectionType())
            dialog.callback = ConnectionTypeCallback { item ->
                connectionTypeViewModel().changeConnectionType(item.key)
                // The refresh is posted to the label's queue and launched on the view lifecycle
                // scope, so it runs only after the save call has returned.
                binding?.selectedLocation?.post { viewLifecycleOwner.lifecycleScope.launch { refreshSelectedLocation() } }
            }
            dialog.show(childFragmentManager, "ConnectionType")
        }
        binding!!.locationButton.setOnClickListener {
            ServerTvDialogFragment().show(childFragmentManager, "Server")
        }
        viewLifecycleOwner.lifecycleScope.launch { refreshSelectedLocation() }
    }

    /**
     * Shows the location now selected: the quick-connect region ("any" for any region) or the
     * chosen server.
     */
    suspend fun refreshSelectedLocation() {
        val viewModel = connectionTypeViewModel()
        // Type 2 is quick connect. With any region set, the label reads the any string; otherwise
        // it shows the region name. Type 1, or any other value, shows the current server name.
        val text = if (viewModel.getConnectionType() == 2) {
            if (viewModel.isQuickConnectAnyRegion()) getString(R.string.any) else viewModel.getQuickConnectRegion()
        } else {
            viewModel.getCurrentServerName()
        }
        binding?.selectedLocation?.text = text
    }
}
