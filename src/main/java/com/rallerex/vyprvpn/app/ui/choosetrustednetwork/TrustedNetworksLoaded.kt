/*
 * Callback that stores loaded trusted networks on the view model and re-filters the published
 * non-trusted list against them.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork

import app.events.WifiNetwork

class TrustedNetworksLoaded(
        private val viewModel: ChooseTrustedNetworkViewModel) : Function1<List<WifiNetwork>, Unit> {
    override fun invoke(items: List<WifiNetwork>) {
        viewModel.trustedNetworks = items
        ChooseTrustedNetworkViewModel.updateNonTrustedNetworks(viewModel)
    }
}
