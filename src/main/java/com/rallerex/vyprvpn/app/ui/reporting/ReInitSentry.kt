package com.rallerex.vyprvpn.app.ui.reporting

/**
 * Helper function to reinitialize/reconfigure the Sentry logging service.
 *
 * [viewModel] The view model whose dependencies are used.
 */
suspend fun reInitSentry(viewModel: ReportingViewModel) {
    // Callers in this package run this on the main dispatcher after storing a new toggle value.
    viewModel.sentryManager.reInit()
}
