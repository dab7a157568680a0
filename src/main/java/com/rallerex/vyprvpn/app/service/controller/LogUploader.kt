package com.rallerex.vyprvpn.app.service.controller

import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.workers.SettingsStatusWorker
import kotlinx.coroutines.launch

/**
 * Reports a changed logging setting (accountController.feedbackService.logUploader): the
 * current program's settings status report is scheduled, as it is at start, with Improve VyprVPN on.
 */
class LogUploader {
    fun upload() {
        val app = VpnApplication.instance
        app.appCoroutineScope.launch {
            if (app.vyprPreferences.isImproveVyprVpnEnabled()) {
                SettingsStatusWorker.scheduleSettingsStatusEvent(app)
            }
        }
    }
}
