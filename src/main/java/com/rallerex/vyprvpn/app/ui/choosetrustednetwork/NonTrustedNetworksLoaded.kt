/*
 * Callback that stores freshly loaded non-trusted networks on the view model, then recomputes its
 * published list without trusted ones.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork

import app.events.WifiNetwork

class NonTrustedNetworksLoaded(
        private val viewModel: ChooseTrustedNetworkViewModel) : Function1<List<WifiNetwork>, Unit> {
    override fun invoke(results: List<WifiNetwork>) {
        viewModel.nonTrustedNetworks = results

        ChooseTrustedNetworkViewModel.updateNonTrustedNetworks(viewModel)
    }
}
