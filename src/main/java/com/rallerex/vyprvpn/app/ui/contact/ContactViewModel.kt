package com.rallerex.vyprvpn.app.ui.contact

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import base.shared.common.app.LogFileUtils
import base.shared.common.app.data.Resource
import base.shared.common.app.data.live.ResultLiveData
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.service.businesslogic.collectTroubleshootLogsAsync
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class ContactViewModel(
    application: Application,
    val preferences: VyprPreferences,
    val connectionLogger: ConnectionLogger,
    val accountManager: AccountManager,
    val serversRepository: ServersRepository,
    val apiService: NetworkRepository,
    val tumblerHostsRepository: TumblerHostsRepository
) :
    AndroidViewModel(application) {

    //region Members

    val result = ResultLiveData<Resource<String>>()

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
        // Locking on the view model makes the null check and the assignment of submitJob one step,
        // so two concurrent calls cannot both start an upload.
        synchronized(this) {
            // Throws IllegalStateException while an earlier submission is still running; submitJob
            // is cleared only by OnSubmitJobCompleted.
            check(submitJob == null) { "Submitting a bug twice in a row" }

            // The job runs in GlobalScope, so clearing this view model does not cancel it; its
            // outcome arrives through result.
            submitJob = GlobalScope.launch(exceptionHandler) {
                SubmitReportCoroutine(this@ContactViewModel,
                    userEmail, isError, ticketNumber, message,
                    includeConnectionLogs, includeTroubleshootLog).run()
            }

            // If the job has already finished, invokeOnCompletion runs the handler at once, so
            // submitJob is still reset.
            submitJob?.invokeOnCompletion(OnSubmitJobCompleted(this))
        }
    }

    /**
     * Adds the troubleshoot log only when a server is selected and collection reports success;
     * otherwise h is left unchanged.
     */
    suspend fun addTroubleshootLog(h: MutableMap<String, RequestBody>) {
        serversRepository.getSelectedServer()?.let { server ->
            val troubleshootLogsCollected = (getApplication<Application>() as Context)
                .collectTroubleshootLogsAsync(server, tumblerHostsRepository)
            if (troubleshootLogsCollected.await()) {
                LogFileUtils.getTroubleshootLogFile(VpnApplication.getInstanceLegacy().applicationContext).let { file ->
                    h["attachment\"; filename=\"TroubleshootTesting.log"] =
                        RequestBody.create(MediaType.parse("text/plain"), file)
                }
            }
        }
    }

    fun isLoggedIn(): Boolean {
        return accountManager.isLoggedIn()
    }

    //endregion Submitting report

    //region Exception logging

    private class ExceptionLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * A submit coroutine that fails this way is only logged here, and no result is posted for
         * it.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            g0.a.a_2.c(exception)
        }
    }

    //endregion Exception logging

    companion object {
        /**
         * Wraps a string as a text/plain body, used for every text form field of the report.
         */
        internal fun String.toTextRequestBody(): RequestBody = RequestBody.create(MediaType.parse("text/plain"), this)
    }
}
