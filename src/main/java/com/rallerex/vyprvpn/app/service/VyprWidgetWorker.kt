/*
 * A WorkManager coroutine worker reads a widget event name from its input data, turns it into a
 * WidgetEvent constant and hands it to BusinessLogicUi, returning success only when both steps
 * complete.
 */
package com.rallerex.vyprvpn.app.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.rallerex.vyprvpn.app.common.AppConstants.WidgetEvent
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
import com.rallerex.vyprvpn.app.common.logging.Logger

class VyprWidgetWorker(
        context: Context,
        params: WorkerParameters,
        private val businessLogicUi: BusinessLogicUi
): CoroutineWorker (context, params) {
    override suspend fun doWork(): Result {
        // Non-string values are treated like a missing event
        (inputData.keyValueMap["widget_event"] as? String)?.let { serializedEvent ->
            Logger.log.info("VyprWidgetService. Executing work: $serializedEvent")
            return try {
                // valueOf needs the exact constant name, so a name with different case or an
                // unknown value throws IllegalArgumentException and ends in failure.
                val msg = WidgetEvent.valueOf(serializedEvent)
                businessLogicUi.handleExternalWidgetEvent(msg)
                Result.success()
            } catch (ex: IllegalArgumentException) {
                Logger.log.info("VyprWidgetService. Unexpected enum value: $serializedEvent")
                Result.failure()
            }
        }
        // This line runs only when the key is missing or its value is not a String, because both
        // branches of the let block return.
        Logger.log.info("VyprWidgetService. Null event received")
        return Result.failure()
    }

}
