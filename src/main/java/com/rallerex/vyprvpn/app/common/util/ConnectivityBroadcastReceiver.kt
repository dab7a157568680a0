package com.rallerex.vyprvpn.app.common.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.EntryPoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.rallerex.vyprvpn.app.common.logging.Logger

/**
 * Passes network changes on to ConnectivityBroadcastHandler, keeping the broadcast alive with goAsync()
 * until the handler is done.
 */
class ConnectivityBroadcastReceiver(private val scope: CoroutineScope) : BroadcastReceiver() {

    // Entry point providing the handler
    interface HandlerProvider {
        fun getHandler(): ConnectivityBroadcastHandler
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.log.print("UntrustedWifi: Received a change in network")
        // goAsync lets the broadcast outlive onReceive; the returned result must be finished
        // exactly once.
        val pending = goAsync()
        scope.launch {
            val handler = EntryPoints.get(context.applicationContext, HandlerProvider::class.java).getHandler()
            handler.onReceive(context, intent)
        }.invokeOnCompletion {
            // Runs on normal completion, failure or cancellation, so the broadcast is released in
            // every case.
            pending.finish()
        }
    }
}
