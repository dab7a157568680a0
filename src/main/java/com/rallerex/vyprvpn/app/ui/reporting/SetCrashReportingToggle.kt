package com.rallerex.vyprvpn.app.ui.reporting

import app.reporting.ReportingViewModelFactory

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper function to set the datastore value for the crash reporting toggle.
 *
 * [viewModel] The view model whose dependencies are used.
 * [enabled] Set crash reporting toggle to this status.
 */
suspend fun setCrashReportingToggle(viewModel: ReportingViewModelFactory, enabled: Boolean) {
    viewModel.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.CrashReporting, enabled)
    // This runs only after the write returns, so the stored value is already updated before Sentry
    // is reinitialized on the main dispatcher.
    withContext(Dispatchers.Main) {
        reInitSentry(viewModel)
    }
}
