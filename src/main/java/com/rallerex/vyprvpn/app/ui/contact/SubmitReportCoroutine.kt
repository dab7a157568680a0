/*
 * Builds and sends one support report. run fills a map of multipart form fields with account,
 * device and app details, optionally attaches connection, logcat, protocol and troubleshoot log
 * files, then submits the map through the view model's network repository. It takes all its inputs
 * from the ContactViewModel it is given and reports back only through that view model's result:
 * SUCCESS on a successful response, ERROR otherwise. Each attachment is added only when its file
 * exists, so empty logs add no part.
 */
package com.rallerex.vyprvpn.app.ui.contact

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.ui.contact.ContactViewModel.Companion.toTextRequestBody
import com.rallerex.vyprvpn.repository.apimodel.Settings
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import timber.log.Timber

class SubmitReportCoroutine(
    private val viewModel: ContactViewModel,
    private val userEmail: String?,
    private val isError: Boolean,
    private val ticketNumber: String,
    private val message: String,
    private val includeConnectionLogs: Boolean,
    private val includeTroubleshootLog: Boolean,
) {

    suspend fun run()  {
        // form fields of the support request
        val h = mutableMapOf<String, RequestBody>()

        // Lazy, so settings are read only if a field needs them; they are not read at all when an
        // email was passed and the user is logged out.
        val settings: Settings? by lazy { viewModel.settingsRepository.settings }

        h["user_email"] = (userEmail ?: settings?.userEmail ?: "").toTextRequestBody()
        // A logged-in user with no stored id sends an empty uid; a logged-out user always sends
        // the literal NotLoggedIn.
        h["uid"] = (if (viewModel.isLoggedIn()) settings?.userId ?: "" else "NotLoggedIn").toTextRequestBody()
        h["type"] = (if (isError) "error" else "support").toTextRequestBody()

        // TextUtils.isEmpty treats both null and empty as empty; with ticket 123 and message hi,
        // the body becomes the prefix line with 123, a blank line, then hi.
        if (!TextUtils.isEmpty(ticketNumber)) {
            h["message"] = ("Existing Ticket Number: " + ticketNumber + "\n\n" + message)
                .toTextRequestBody()
        } else {
            h["message"] = message.toTextRequestBody()
        }

        h["product"] = "vyprvpn".toTextRequestBody()
        h["platform"] = "android".toTextRequestBody()

        (if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else "UNKNOWN").apply {
            // A null release string is sent as UNKNOWN; the model below follows the same rule.
            h["os_version"] = this.toTextRequestBody()
        }

        (if (Build.MODEL != null) Build.MODEL else "UNKNOWN").apply {
            h["device_name"] = this.toTextRequestBody()
        }

        val context: Context = viewModel.getApplication<Application>()

        var packageInfo: PackageInfo? = null
        var versionCode = 0
        // If the package lookup fails, packageInfo stays null and versionCode stays 0.
        try {
            val packageManager: PackageManager = context.packageManager
            packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) { }
        var result = ""
        if (packageInfo != null) {
            result = (packageInfo.versionName + "." + versionCode)
        }
        // Always ends with a dot: versionName 3.1 and code 42 give 3.1.42., and a failed lookup
        // gives just a dot.
        h["app_version"] = (result + ".").toTextRequestBody()

        h["ticket_number"] = ticketNumber.toTextRequestBody()

        if (includeConnectionLogs) {
            //region VPN logs
            val appContext: Application = viewModel.getApplication()
            // The connection log (Vyprlog.txt); with no entries, no file is written or attached.
            val vpnLogFile: File? = viewModel.connectionLogger.makeLogFile(appContext)
            vpnLogFile?.let { file ->
                h["attachment\"; filename=\"Vyprlog.txt"] = file.asRequestBody("text/plain".toMediaTypeOrNull())
            }
            //endregion VPN logs

            //region Application logs
            var applicationFile: File? = null
            val applicationLogFilePath: String = appContext.cacheDir.toString() + File.separator + "Application.log"
            applicationFile = File(applicationLogFilePath)
            try {
                // Dumps the current log buffer at debug level and above with timestamps, then
                // exits, so the read below reaches an end.
                val process = java.lang.Runtime.getRuntime().exec("logcat -d -v time *:D")
                val inputStream = process.inputStream
                val outputStream = FileOutputStream(applicationLogFilePath)
                val reader = BufferedReader(InputStreamReader(inputStream))
                val writer = BufferedWriter(OutputStreamWriter(outputStream))
                // Output is read to the end before waitFor, since a process whose output pipe
                // fills up may never finish.
                val hasLines = writer.use { _ -> reader.use {
                    // all lines are read first, so they can be both counted and written
                    val lines = it.lineSequence().toList()
                    if (lines.isEmpty()) {
                        false
                    } else {
                        lines.forEach { line ->
                            writer.write(line)
                            writer.newLine()
                        }
                        true
                    }
                } }
                val exitValue: Int = process.waitFor()
                Timber.d("createApplicationLogFile exitCode is $exitValue")
                // Zero lines drops the attachment; the empty file is still left in the cache
                // directory.
                if (hasLines) {
                    writer.close()
                    reader.close()
                    inputStream.close()
                } else {
                    applicationFile = null
                }
            } catch (e: java.io.IOException) {
                e.printStackTrace()
                applicationFile = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
                applicationFile = null
            } catch (e: IllegalStateException) {
                Timber.e(e)
                applicationFile = null
            }

            // Stored as Application.log in the cache directory but sent under the name
            // Application.txt.
            applicationFile?.let { file ->
                h["attachment\"; filename=\"Application.txt"] = file.asRequestBody("text/plain".toMediaTypeOrNull())
            }
            //endregion Application logs

            //region OpenVPN logs
            // OpenVPN entries get a file only when there is at least one.
            val openVpnLogFile: File? = viewModel.connectionLogger.makeOpenVpnLogFile(appContext)
            openVpnLogFile?.let { file ->
                h["attachment\"; filename=\"OpenVpnLog.txt"] = file.asRequestBody("text/plain".toMediaTypeOrNull())
            }
            //endregion OpenVPN logs

            //region WireGuard logs
            val wireGuardLogFile: File? = viewModel.connectionLogger.makeWireGuardLogFile(appContext)
            wireGuardLogFile?.let { file ->
                h["attachment\"; filename=\"WireGuardLog.txt"] = file.asRequestBody("text/plain".toMediaTypeOrNull())
            }
            //endregion WireGuard logs
        }
        // Runs after the other attachments and adds its part to the same map in place.
        if (includeTroubleshootLog) {
            viewModel.addTroubleshootLog(h)
        }
        try { // Call VPN Service API
            // Every outcome posts to result: SUCCESS with empty data for a successful response,
            // and ERROR with an empty message for a failed response or any thrown exception.
            val response: Response<Unit> = viewModel.apiService.submitContactForm(h)
            if (response.isSuccessful) {
                try {
                    viewModel.result.postValue(Resource<String>(Status.SUCCESS, "", null, null))
                } catch (e: Exception) {
                    viewModel.result.postValue(Resource<String>(Status.ERROR, null, "", null))
                }
            } else { // Failure - API call error
                viewModel.result.postValue(Resource<String>(Status.ERROR, null, "", null))
            }
        } catch (e: Exception) { // Failure - uploading error
            viewModel.result.postValue(Resource<String>(Status.ERROR, null, "", null))
        }
    }
}
