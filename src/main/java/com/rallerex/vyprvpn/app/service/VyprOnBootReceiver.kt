package com.rallerex.vyprvpn.app.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

/**
 * Starts [VyprOnBootJobService] when the device has finished booting (connect on Android start,
 * public Wi-Fi protection and the local VPN features).
 */
class VyprOnBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            JobIntentService.enqueueWork(context, VyprOnBootJobService::class.java, JOB_ID, intent)
        }
    }

    companion object {
        const val JOB_ID = 1001
    }
}
