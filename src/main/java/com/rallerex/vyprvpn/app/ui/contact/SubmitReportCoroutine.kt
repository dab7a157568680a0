package com.rallerex.vyprvpn.app.ui.contact

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import base.shared.common.app.data.Resource
import com.rallerex.vyprvpn.app.VpnApplication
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
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Builds the multipart form for one support request, adds the optional log files, sends it and
 * posts SUCCESS or ERROR to the view model's result.
 */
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

        // Lazy, so preferences are read only if an email or user id is actually needed.
        val settings: Settings? by lazy { viewModel.preferences.getSettings() }

        // An explicit email wins over the stored one. With neither, an empty field is sent.
        h["user_email"] = (userEmail ?: settings?.userEmail ?: "").toTextRequestBody()
        // Logged-out users send the literal "NotLoggedIn" instead of any stored id.
        h["uid"] = (if (viewModel.isLoggedIn()) settings?.userId ?: "" else "NotLoggedIn").toTextRequestBody()
        h["type"] = (if (isError) "error" else "support").toTextRequestBody()

        // An empty ticket number leaves the message as is. Otherwise it is prefixed, e.g.
        // "Existing Ticket Number: 123\n\n" followed by the message.
        if (!TextUtils.isEmpty(ticketNumber)) {
            h["message"] = ("Existing Ticket Number: " + ticketNumber + "\n\n" + message)
                .toTextRequestBody()
        } else {
            h["message"] = message.toTextRequestBody()
        }

        h["product"] = "vyprvpn".toTextRequestBody()
        h["platform"] = "android".toTextRequestBody()

        (if (Build.VERSION.RELEASE != null) Build.VERSION.RELEASE else "UNKNOWN").apply {
            h["os_version"] = this.toTextRequestBody()
        }

        (if (Build.MODEL != null) Build.MODEL else "UNKNOWN").apply {
            h["device_name"] = this.toTextRequestBody()
        }

        val context: Context = VpnApplication.getInstanceLegacy().applicationContext

        var packageInfo: PackageInfo? = null
        var versionCode = 0
        // A missing package is ignored, leaving versionCode 0 and packageInfo null.
        try {
            val packageManager: PackageManager = context.packageManager
            packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) { }
        var result = ""
        if (packageInfo != null) {
            result = (packageInfo.versionName + "." + versionCode)
        }
        // Always ends with a dot. Version name "2.5.1" with code 42 gives "2.5.1.42.", and a
        // failed lookup sends just ".".
        h["app_version"] = (result + ".").toTextRequestBody()

        h["ticket_number"] = ticketNumber.toTextRequestBody()

        if (includeConnectionLogs) {
            //region VPN logs
            val appContext: Context = viewModel.getApplication<Application>()
            val sb = StringBuilder()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // Each entry becomes one line with the timestamp, the event and only its non-null
            // fields, ending in "\n\r".
            for (entry in viewModel.connectionLogger.connectionLogs.getAll()) {
                sb.append(dateFormat.format(Date(entry.timestamp)) + " - [" + entry.event + "]")
                if (entry.duration != null) {
                    sb.append(", duration: " + entry.duration)
                }
                if (entry.cause != null) {
                    sb.append(", cause: " + entry.cause)
                }
                if (entry.server != null) {
                    sb.append(", server: " + entry.server)
                }
                if (entry.port != null) {
                    sb.append(", port: " + entry.port)
                }
                if (entry.protocol != null) {
                    sb.append(", protocol: " + entry.protocol)
                }
                if (entry.ip != null) {
                    sb.append(", ip: " + entry.ip)
                }
                if (entry.vyprIp != null) {
                    sb.append(", vyprIp: " + entry.vyprIp)
                }
                if (entry.user != null) {
                    sb.append(", user: " + entry.user)
                }
                if (entry.state != null) {
                    sb.append(", state: " + entry.state)
                }
                if (entry.duration != null) {
                    sb.append(", duration: " + entry.duration)
                }
                if (entry.firewall != null) {
                    sb.append(", firewall: " + entry.firewall)
                }
                if (entry.dns != null) {
                    sb.append(", dns: " + entry.dns)
                }
                if (entry.backoff != null) {
                    sb.append(", backoff: " + entry.backoff)
                }
                if (entry.attempt != null) {
                    sb.append(", attempt: " + entry.attempt)
                }
                if (entry.message != null) {
                    sb.append(", message: " + entry.message)
                }
                if (entry.reason != null) {
                    sb.append(", reason: " + entry.reason)
                }
                sb.append("\n\r")
            }
            var vpnLogFile: File? = null
            // With no entries, no file is written or attached.
            if (sb.isNotBlank()) {
                // Fixed cache file name. Each report overwrites the previous one because append is
                // false.
                val vpnlogFilePath: String = appContext.cacheDir.toString() + File.separator + "Vyprlog.txt"
                vpnLogFile = File(vpnlogFilePath)
                try {
                    val outputStream = FileOutputStream(vpnLogFile, false)
                    val outWriter = OutputStreamWriter(outputStream, "UTF8")
                    outWriter.write(sb.toString())
                    outWriter.flush()
                    outWriter.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The key carries its own quotes, so the part name is followed by a filename, here
            // Vyprlog.txt.
            vpnLogFile?.let { file ->
                h["attachment\"; filename=\"Vyprlog.txt"] = RequestBody.create(MediaType.parse("text/plain"), file)
            }
            //endregion VPN logs

            //region Application logs
            var applicationFile: File? = null
            val applicationLogFilePath: String = appContext.cacheDir.toString() + File.separator + "Application.log"
            applicationFile = File(applicationLogFilePath)
            try {
                // -d dumps the current logcat buffer and exits instead of following it. Lines are
                // timestamped, at debug level and above.
                val process = java.lang.Runtime.getRuntime().exec("logcat -d -v time *:D")
                val inputStream = process.inputStream
                val outputStream = FileOutputStream(applicationLogFilePath)
                val reader = BufferedReader(InputStreamReader(inputStream))
                val writer = BufferedWriter(OutputStreamWriter(outputStream))
                val hasLines = reader.use {
                    // all lines are read first, so they can be both counted and written
                    val lines = it.lineSequence().toList()
                    // An empty dump means no application log attachment.
                    if (lines.isEmpty()) {
                        false
                    } else {
                        lines.forEach { line ->
                            writer.write(line)
                            writer.newLine()
                        }
                        true
                    }
                }
                if (hasLines) {
                    // Waiting comes after all output has been read, so the process is not left
                    // blocked on a full pipe.
                    val exitValue: Int = process.waitFor()
                    g0.a.a_2.c.a("createApplicationLogFile exitCode is $exitValue")
                    writer.close()
                    reader.close()
                    inputStream.close()
                } else {
                    applicationFile = null
                }
            } catch (e: java.io.IOException) {
                e.printStackTrace()
                // Any failure drops only this attachment. The report is still sent.
                applicationFile = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
                applicationFile = null
            } catch (e: IllegalStateException) {
                g0.a.a_2.c(e)
                applicationFile = null
            }

            applicationFile?.let { file ->
                h["attachment\"; filename=\"Application.txt"] = RequestBody.create(MediaType.parse("text/plain"), file)
            }
            //endregion Application logs

            //region OpenVPN logs
            val sb_OVPN = StringBuilder()

            var openVpnLogFile: File? = null
            // OpenVPN entries get a file only when there is at least one.
            if (viewModel.connectionLogger.openVpnLogs.getAll().isNotEmpty()) {
                val openVpnDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                for (entry in viewModel.connectionLogger.openVpnLogs.getAll()) {
                    sb_OVPN.append(openVpnDateFormat.format(Date(entry.timestamp)) + " - [" + entry.type + "] " + entry.message)
                    // Only positive error codes are appended.
                    if (entry.errorCode > 0) {
                        sb_OVPN.append(", ErrCode: " + entry.errorCode)
                    }
                    sb_OVPN.append("\n\r")
                }
                val logFilePath: String = appContext.cacheDir.toString() + File.separator + "OpenVpnLog.txt"
                openVpnLogFile = File(logFilePath)
                try {
                    val outputStream = FileOutputStream(openVpnLogFile, false)
                    val outWriter = OutputStreamWriter(outputStream, "UTF8")
                    outWriter.write(sb_OVPN.toString())
                    outWriter.flush()
                    outWriter.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            openVpnLogFile?.let { file ->
                h["attachment\"; filename=\"OpenVpnLog.txt"] = RequestBody.create(MediaType.parse("text/plain"), file)
            }
            //endregion OpenVPN logs

            //region WireGuard logs
            val sb_WG = StringBuilder()
            val wireGuardEntries = viewModel.connectionLogger.wireGuardLogs.getAll()

            var wireGuardLogFile: File? = null
            if (wireGuardEntries.isNotEmpty()) {
                val wireGuardDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                for (entry in wireGuardEntries) {
                    sb_WG.append(wireGuardDateFormat.format(Date(entry.timestamp)))
                    sb_WG.append(" - [" + entry.event + "]")
                    // Target and message are appended only when they are non-empty.
                    if (entry.target.isNotEmpty()) {
                        sb_WG.append(" to " + entry.target)
                    }
                    if (!entry.message.isNullOrEmpty()) {
                        sb_WG.append(" - " + entry.message)
                    }
                    sb_WG.append("\n\r")
                }
                val logFilePath: String = appContext.cacheDir.toString() + File.separator + "WireGuardLog.txt"
                wireGuardLogFile = File(logFilePath)
                try {
                    val outputStream = FileOutputStream(wireGuardLogFile, false)
                    val outWriter = OutputStreamWriter(outputStream, "UTF8")
                    outWriter.write(sb_WG.toString())
                    outWriter.flush()
                    outWriter.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            wireGuardLogFile?.let { file ->
                h["attachment\"; filename=\"WireGuardLog.txt"] = RequestBody.create(MediaType.parse("text/plain"), file)
            }
            //endregion WireGuard logs
        }
        // Runs after the connection logs so its attachment joins the same form. It suspends until
        // collection finishes.
        if (includeTroubleshootLog) {
            viewModel.addTroubleshootLog(h)
        }
        try { // Call VPN Service API
            // execute() blocks the current thread. Because launch got no dispatcher, it runs on a
            // Dispatchers.Default thread.
            val response: Response<ResponseBody> =
                viewModel.apiService.getNetworkClient(timeout = 15000).contactSupport(h).execute()
            // A non-2xx response or any thrown exception posts ERROR. postValue hands the value to
            // the main thread later.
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
