package com.rallerex.vyprvpn.app.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.workers.SettingsStatusWorker
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject
import com.rallerex.vyprvpn.mixpanel.MixpanelEvent
import kotlinx.coroutines.launch

/**
 * The older classes' Mixpanel front (written from its callers: MixPanelLogger, LogHelper,
 * UserSettingsWrapper, VpnApplicationService). Each event is queued on the current
 * MixpanelManager, which sends it through the API like the current program's events.
 */
class MixPanelManager(private val context: Context) {

    private fun queue(name: String, vararg properties: Pair<String, String?>) {
        val builder = MixpanelEvent.Builder(name)
        for ((key, value) in properties) {
            builder.addProperty(key, value)
        }
        VpnApplication.instance.mixpanelManagerLazy.get().queueEvent(MixpanelEvent(builder))
    }

    fun postActionToMixpanel(activity: String?, cause: String?) =
        queue("Action", "activity" to activity, "cause" to cause)

    fun genericEvent(eventName: String, key: String, value: String?) = queue(eventName, key to value)

    fun registerOnVpnEventError(eventName: String, error: String?, server: ServerObject?, protocol: String?,
                                daemonMessage: String?, port: String?) =
        queue(eventName, "error" to error, "server" to server?.name, "protocol" to protocol,
            "daemon message" to daemonMessage, "port" to port)

    fun registerConnectionFailure(eventName: String, stage: String?, description: String?, server: ServerObject?,
                                  protocol: String?, port: String?) =
        queue(eventName, "stage" to stage, "error" to description, "server" to server?.name,
            "protocol" to protocol, "port" to port)

    /** The stage and the error are sent only when the caller asks for them. */
    fun registerConnectionEvent(eventName: String, includeStage: Boolean, includeError: Boolean, error: String?,
                                server: ServerObject?, protocol: String?, port: String?) {
        val properties = mutableListOf("server" to server?.name, "protocol" to protocol, "port" to port)
        if (includeStage) properties.add("stage" to eventName)
        if (includeError) properties.add("error" to error)
        queue(eventName, *properties.toTypedArray())
    }

    /**
     * VpnApplicationService sends this when it starts: the settings status event is scheduled as the
     * current program does it, only with Improve VyprVPN on.
     */
    class SettingsEventReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val app = VpnApplication.instance
            app.appCoroutineScope.launch {
                if (app.vyprPreferences.isImproveVyprVpnEnabled()) {
                    SettingsStatusWorker.scheduleSettingsStatusEvent(app)
                }
            }
        }
    }
}
