/*
 * Backs the contact screen: submitReport starts one report upload at a time in the
 * application-wide coroutine scope and hands the work to SubmitReportCoroutine. That coroutine
 * reads this view model's repositories and posts its outcome to result. The shared state is
 * submitJob: it is set under the lock when a job starts and cleared by OnSubmitJobCompleted when
 * the job ends, and only then can the next submission start. The companion's toTextRequestBody and
 * addTroubleshootLog build parts of the form map that is sent to the server.
 */
package com.rallerex.vyprvpn.app.ui.contact

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.livedata.SingleLiveEvent
import app.util2.VpnConnectionMonitor
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.service.troubleshoot.TroubleshootLogManager
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

class ContactViewModel(
    application: Application,
    val settingsRepository: SettingsRepository,
    val connectionLogger: ConnectionLogger,
    val accountManager: AccountManager,
    val serversRepository: ServersRepository,
    val apiService: NetworkRepository,
    val appCoroutineScope: CoroutineScope,
    val troubleshootLogManager: TroubleshootLogManager,
    val networkMonitor: VpnConnectionMonitor
) :
    AndroidViewModel(application) {

    //region Members

    val result = SingleLiveEvent<Resource<String>>()

    /**
     * Passed to launch as the report coroutine's exception handler; it only logs the throwable, so
     * a failure that escapes the report code posts nothing to result.
     */
    private val exceptionHandler = ExceptionLogger()

    /** A reference to the coroutine that uploads the report to the backend server */
    var submitJob: Job? = null

    //endregion Members

    //region Submitting report

    @Throws(IllegalStateException::class)
    @JvmOverloads
    fun submitReport(
        userEmail: String? = null,
        isError: Boolean,
        ticketNumber: String,
        message: String,
        includeConnectionLogs: Boolean = true,
        includeTroubleshootLog: Boolean = true
    ) {
        synchronized(this) {
            // A second call while a job is still referenced throws IllegalStateException; the
            // reference is cleared only by the completion handler registered below.
            check(submitJob == null) { "Submitting a bug twice in a row" }

            // The job runs in the app's scope, so clearing this view model does not cancel it; its
            // outcome arrives through result.
            submitJob = appCoroutineScope.launch(exceptionHandler) {
                SubmitReportCoroutine(this@ContactViewModel,
                    userEmail, isError, ticketNumber, message,
                    includeConnectionLogs, includeTroubleshootLog).run()
            }

            // If the job has already finished by this point, the handler runs at once, so
            // submitJob is still reset to null.
            submitJob?.invokeOnCompletion(OnSubmitJobCompleted(this))
        }
    }

    /**
     * Changes the caller's form map in place: when there is a current server, it collects
     * statistics for that server and attaches the resulting file; with no server or no file, the
     * map is left unchanged.
     */
    suspend fun addTroubleshootLog(h: MutableMap<String, RequestBody>) {
        serversRepository.getCurrentServer()?.let { server ->
            val troubleshootLog = troubleshootLogManager.createStatisticFile(
                troubleshootLogManager.collectStatisticsMultiThread(server)
            )
            troubleshootLog?.let { file ->
                h["attachment\"; filename=\"TroubleshootTesting.log"] = file.asRequestBody("text/plain".toMediaTypeOrNull())
            }
        }
    }

    fun isLoggedIn(): Boolean {
        return accountManager.isLoggedIn()
    }

    //endregion Submitting report

    //region Exception logging

    private class ExceptionLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception)
        }
    }

    //endregion Exception logging

    companion object {
        /**
         * Wraps a string as a text/plain request body; every plain form field of the report is
         * built this way.
         */
        internal fun String.toTextRequestBody(): RequestBody = toRequestBody("text/plain".toMediaTypeOrNull())
    }
}
