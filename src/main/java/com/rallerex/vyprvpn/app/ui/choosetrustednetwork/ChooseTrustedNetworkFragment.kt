/*
 * Lists Wi-Fi networks that the user can mark as trusted. The list lives in the view model's
 * networks value, which accepts addSource and removeSource. onViewCreated feeds it from the stored
 * trusted networks and from a live system Wi-Fi source, and it sends only successful results to
 * the adapter. addNetwork saves a network and offers an undo. onDestroyView detaches both sources,
 * so a recreated view does not stack another pair onto the same view-model list.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.clicks.NavigationClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.adapter.UntrustedNetworkAdapter
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.livedata.SystemWifiNetworkLiveData
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentChooseTrustedNetworkBinding
import javax.inject.Inject
import app.events.WifiNetwork

@AndroidEntryPoint
class ChooseTrustedNetworkFragment :
    Hilt_ChooseTrustedNetworkFragment<FragmentChooseTrustedNetworkBinding>() {

    @Inject
    lateinit var adapter: UntrustedNetworkAdapter

    val viewModel by viewModels<ChooseTrustedNetworkViewModel>()

    /**
     * Holds the cleanup that detaches both sources. It is null before onViewCreated runs and again
     * after onDestroyView.
     */
    private var removeSources: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentChooseTrustedNetworkBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.titleBar.setIconClickListener(NavigationClickListener(this, 7))
        binding!!.recyclerView.setHasFixedSize(true)
        binding!!.recyclerView.layoutManager = LinearLayoutManager(view.context)
        binding!!.recyclerView.adapter = adapter
        adapter.fragment = this

        // Start in the loading state, then merge the trusted networks with the visible Wi-Fi networks
        val networkList = viewModel.networks
        networkList.value = Resource(Status.LOADING, null, null, null)
        val trustedNetworks = viewModel.wifiNetworkDao.observeAll()
        networkList.addSource(trustedNetworks) {
            TrustedNetworksLoaded(viewModel).invoke(it)
        }
        val application = viewModel.getApplication<Application>()
        val wifiNetworks = SystemWifiNetworkLiveData(application, viewModel.coroutineScope)
        networkList.addSource(wifiNetworks) {
            NonTrustedNetworksLoaded(viewModel).invoke(it)
        }
        // Captures these exact source instances so they can be removed later. The view model
        // outlives the view, so without this each view recreation would add one more pair of
        // sources.
        removeSources = {
            networkList.removeSource(trustedNetworks)
            networkList.removeSource(wifiNetworks)
        }

        // Observes with viewLifecycleOwner so updates stop when the view is destroyed. LOADING and
        // ERROR leave the shown list unchanged, and SUCCESS with null data shows an empty list.
        networkList.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    adapter.setNetworkItems(it.data.orEmpty())
                }
                Status.LOADING -> {
                }
                Status.ERROR -> {
                }
            }
        }
        binding!!.textViewAddTrustedNetworks.text = getText(R.string.add_trusted_networks)
    }

    override fun onDestroyView() {
        // Removes both sources from the view-model list. Clearing the field afterwards makes any
        // later call do nothing.
        removeSources?.invoke()
        removeSources = null
        super.onDestroyView()
    }

    fun addNetwork(network: WifiNetwork) {
        viewModel.addTrustedWifiNetwork(network)

        // binding!! throws if this is called after the view is gone. The undo callback captures
        // the same network instance that was just added.
        getNotificationHandler().make(binding!!.rootView, getString(R.string.network_added, network.ssid), NotificationDuration.LENGTH_LONG)
            .setAction(getString(R.string.undo)) { DeleteTrustedNetworkAction(this, network).invoke() }
            .show()
    }

}
