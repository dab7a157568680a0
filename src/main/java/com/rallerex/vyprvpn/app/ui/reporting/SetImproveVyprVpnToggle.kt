package com.rallerex.vyprvpn.app.ui.reporting

import app.reporting.ReportingViewModelFactory

import android.app.Application
import androidx.work.WorkManager
import com.rallerex.vyprvpn.app.common.workers.SettingsStatusWorker
import com.rallerex.vyprvpn.mixpanel.MixpanelEvent
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper function to set the datastore value for the Improve VyprVPN toggle.
 *
 * [viewModel] The view model whose dependencies are used.
 * [enabled] Set Improve VyprVPN toggle to this status.
 */
suspend fun setImproveVyprVpnToggle(viewModel: ReportingViewModelFactory, enabled: Boolean) {
    viewModel.vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.ImproveVyprVpn, enabled)
    // As with crash reporting, Sentry is reinitialized on the main dispatcher only after the new
    // value is stored.
    withContext(Dispatchers.Main) {
        reInitSentry(viewModel)
    }
    // The event is sent for both states of the toggle.
    val builder = MixpanelEvent.Builder("Analytics")
    builder.addProperty("toggle button", if (enabled) "on" else "off")
    val event = MixpanelEvent(builder)
    // The event goes out even when analytics is being turned off, and before the worker is
    // changed.
    viewModel.mixpanelManager.sendEvent(event)

    // Both branches use the SettingsStatusWorker class.
    if (!enabled) {
        // Toggle is set to the off position, cancel scheduled work.
        WorkManager.getInstance(viewModel.getApplication<Application>()).cancelUniqueWork(SettingsStatusWorker::class.java.name)
    } else {
        // Toggle is set to the on position.
        SettingsStatusWorker.scheduleSettingsStatusEvent(viewModel.getApplication<Application>())
    }
}
