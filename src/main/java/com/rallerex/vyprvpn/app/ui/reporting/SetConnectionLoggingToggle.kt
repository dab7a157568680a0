package com.rallerex.vyprvpn.app.ui.reporting

import app.reporting.ReportingViewModelFactory

import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * Helper function to set the datastore value for the connection logging toggle.
 *
 * [viewModel] The view model whose dependencies are used.
 * [enabled] Set connection logging toggle to this status.
 */
suspend fun setConnectionLoggingToggle(viewModel: ReportingViewModelFactory, enabled: Boolean) {
    // This only stores the value. Unlike the crash reporting toggle, Sentry is not reinitialized
    // here.
    viewModel.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.ConnectionLogging, enabled)
}
