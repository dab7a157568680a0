package com.rallerex.vyprvpn.app.ui.reporting

import app.reporting.ReportingViewModelFactory

/**
 * Helper function to reinitialize/reconfigure the Sentry logging service.
 *
 * [viewModel] The view model whose dependencies are used.
 */
suspend fun reInitSentry(viewModel: ReportingViewModelFactory) {
    // Callers in this package run this on the main dispatcher after storing a new toggle value.
    viewModel.sentryManager.init()
}
