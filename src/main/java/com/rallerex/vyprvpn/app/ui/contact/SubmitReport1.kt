/*
 * Builds a multipart support request from the Contact Support form, sends it through
 * networkRepository, then passes a success or error Resource to submitResult. Text fields and
 * attachments all go into one insertion-ordered map of RequestBody parts keyed by part name. When
 * includeLogFile is set, four text files are written to the cache directory: connection events, a
 * logcat dump, OpenVPN events and WireGuard events. Each file that is written without an exception
 * becomes an attachment part, but the three event logs add no file when they have no entries. The
 * troubleshoot log is added last, and the network call runs only once the map is complete.
 */
package com.rallerex.vyprvpn.app.ui.contact

import util.AppInfoHelper
import android.os.Build
import android.text.TextUtils
import com.rallerex.vyprvpn.app.common.Resource
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Called when Contact Support form is submitted.
 */
@Suppress("LongParameterList")
internal suspend fun ContactViewModel.submitReport1(
    userEmail: String?,
    isError: Boolean,
    ticket: String?,
    message: String,
    product: ContactViewModel.SupportProduct,
    platform: ContactViewModel.SupportPlatform,
    includeLogFile: Boolean,
    includeTroubleshootLogFile: Boolean
) {
    // settings may be null, so every value read from it falls back to an empty string.
    val settings = preferences.settings
    // LinkedHashMap keeps insertion order, so anything iterating the map sees the parts in the
    // order they are added below.
    val args: MutableMap<String, RequestBody> = LinkedHashMap()
    // The form's email wins; with a null userEmail and null settings the part is an empty string.
    args["user_email"] = requestBody(userEmail ?: (settings?.userEmail ?: ""))

    // uid reflects the session rather than whether settings exist, so a logged-in user with null
    // settings sends an empty uid.
    args["uid"] = if (session.isLoggedIn) {
        requestBody(settings?.userId ?: "")
    } else {
        requestBody("NotLoggedIn")
    }

    args["type"] = requestBody(if (isError) "error" else "support")

    // TextUtils.isEmpty is true for both null and "", so only a real ticket is prefixed; for
    // example ticket "123" and message "Hi" give "Existing Ticket Number: 123\n\nHi". The
    // ticket_number part below is added either way.
    if (!TextUtils.isEmpty(ticket)) {
        val ticketMessage = "Existing Ticket Number: $ticket\n\n$message"
        args["message"] = requestBody(ticketMessage)
    } else {
        args["message"] = requestBody(message)
    }

    args["product"] = requestBody(product.value)
    args["platform"] = requestBody(platform.value)
    // Both Build fields fall back to "UNKNOWN" if they come back null.
    args["os_version"] = requestBody(Build.VERSION.RELEASE ?: "UNKNOWN")
    args["device_name"] = requestBody(Build.MODEL ?: "UNKNOWN")
    args["app_version"] = requestBody(AppInfoHelper.getAppVersion(application.applicationContext, true))
    args["ticket_number"] = requestBody(ticket)

    if (includeLogFile) {
        val context = context()
        // US locale with the device's default time zone; the same pattern is reused for the
        // OpenVPN and WireGuard logs.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val logFile = StringBuilder()
        // with(connectionLogger) lets connectionEventDao resolve on the logger.
        with(connectionLogger) {
            connectionEventDao.getAll().forEach {
                // Each entry becomes "<time> - [event]" followed by one ", name: value" pair per
                // non-null field, such as ", cause: x, server: y".
                logFile.append(dateFormat.format(Date(it.timestamp)) + " - [" + it.event + "]")

                it.duration?.let { duration -> logFile.append(", duration: $duration") }
                it.cause?.let { cause -> logFile.append(", cause: $cause") }
                it.server?.let { server -> logFile.append(", server: $server") }
                it.port?.let { port -> logFile.append(", port: $port") }
                it.protocol?.let { protocol -> logFile.append(", protocol: $protocol") }
                it.ip?.let { ip -> logFile.append(", ip: $ip") }
                it.vyprIp?.let { vyprIp -> logFile.append(", vyprIp: $vyprIp") }
                it.user?.let { user -> logFile.append(", user: $user") }
                it.state?.let { state -> logFile.append(", state: $state") }
                it.duration?.let { duration -> logFile.append(", duration: $duration") }
                it.firewall?.let { firewall -> logFile.append(", firewall: $firewall") }
                it.dns?.let { dns -> logFile.append(", dns: $dns") }
                it.backoff?.let { backoff -> logFile.append(", backoff: $backoff") }
                it.attempt?.let { attempt -> logFile.append(", attempt: $attempt") }
                it.message?.let { msg -> logFile.append(", message: $msg") }
                it.reason?.let { reason -> logFile.append(", reason: $reason") }

                // Entries end with "\n\r", newline then carriage return, in all three event logs.
                logFile.append("\n\r")
            }
        }

        var logFileLocation: File? = null
        // With no connection events the builder stays empty, no file is written and no attachment
        // is added.
        if (logFile.isNotBlank()) {
            try {
                logFileLocation = File(context.cacheDir.toString() + File.separator + "Vyprlog.txt")
                // false truncates any earlier Vyprlog.txt, and use closes the stream even if the
                // write throws.
                FileOutputStream(logFileLocation, false).use { fStream ->
                    val outWriter = OutputStreamWriter(fStream, "UTF8")
                    outWriter.write(logFile.toString())
                    outWriter.flush()
                    outWriter.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any write failure drops the attachment rather than sending a partial or stale
                // file.
                logFileLocation = null
            }
        }

        logFileLocation?.let {
            // The quotes inside the key close a quoted part name early and add a filename
            // parameter, so the part is named attachment and carries the filename Vyprlog.txt.
            args["attachment\"; filename=\"Vyprlog.txt"] =
                it.asRequestBody("text/plain".toMediaTypeOrNull())
        }

        // Get logs from all the Application
        var logsFile: File? = File(context().cacheDir.toString() + File.separator + "Application.log")
        // logsFile is set before the try and stays non-null unless one of the three caught
        // exceptions occurs.
        try {
            // -d dumps the current log buffer and exits, -v time prefixes each line with a
            // timestamp, and *:D keeps debug level and above from every tag.
            val process = Runtime.getRuntime().exec("logcat -d -v time *:D")
            val inputStream = process.inputStream
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String
            try {
                val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(logsFile!!.absolutePath)))
                writer.use {
                    // The output is read to end of stream before waitFor, so the process is never
                    // left blocked on a full output pipe.
                    bufferedReader.forEachLine {
                        line = it
                        writer.write(line)
                        writer.newLine()
                    }
                    // The exit code is only logged, so the file is attached whatever the exit
                    // status.
                    val exitCode = process.waitFor()
                    c6.a_2.a.b("createApplicationLogFile exitCode is $exitCode")
                }
            } finally {
                // The finally block closes the reader and stream and destroys the process whether
                // or not writing succeeded.
                bufferedReader.close()
                inputStream.close()
                process.destroy()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            logsFile = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
            logsFile = null
        } catch (e: IllegalStateException) {
            c6.a_2.a.e(e)
            logsFile = null
        }

        logsFile?.let {
            args["attachment\"; filename=\"Application.txt"] =
                it.asRequestBody("text/plain".toMediaTypeOrNull())
        }

        // Get OpenVpn logs
        val openVpnLogFile = StringBuilder()
        val context1 = context()
        val savedOpenVpnEvents = connectionLogger.openVpnEventDao.getAll()
        // No saved OpenVPN events means no file and no attachment.
        val openVpnLogFileLocation: File? = if (savedOpenVpnEvents.isNullOrEmpty()) {
            null
        } else {
            val openVpnDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            connectionLogger.openVpnEventDao.getAll().forEach {
                openVpnLogFile.append(openVpnDateFormat.format(Date(it.timestamp)) + " - [" + it.tag + "] " + it.message)

                // Codes of zero or below are left out, so a line reads "<time> - [tag] message"
                // with ", ErrCode: n" only when n > 0.
                if (it.errorCode > 0) {
                    openVpnLogFile.append(", ErrCode: ${it.errorCode}")
                }

                openVpnLogFile.append("\n\r")
            }
            // takeIf keeps the File only when the block returns true, so a failed write yields
            // null and skips the attachment.
            File(context1.cacheDir.toString() + File.separator + "OpenVpnLog.txt").takeIf {
                try {
                    val openVpnFStream = FileOutputStream(it, false)
                    val openVpnWriter = OutputStreamWriter(openVpnFStream, "UTF8")
                    openVpnWriter.write(openVpnLogFile.toString())
                    openVpnWriter.flush()
                    openVpnWriter.close()
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }

        openVpnLogFileLocation?.let {
            args["attachment\"; filename=\"OpenVpnLog.txt"] =
                it.asRequestBody("text/plain".toMediaTypeOrNull())
        }

        // Get WireGuard logs
        val wireGuardLogFile = StringBuilder()
        val context2 = context()
        val savedWireGuardEvents = connectionLogger.wireGuardVpnEventDao.getAll()
        val wireGuardLogFileLocation: File? = if (savedWireGuardEvents.isNullOrEmpty()) {
            null
        } else {
            val openVpnDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            savedWireGuardEvents.forEach {
                wireGuardLogFile.append(openVpnDateFormat.format(Date(it.timestamp)))
                wireGuardLogFile.append(" - [" + it.event + "]")
                // destination is added only when non-empty and details only when non-null and
                // non-empty, for example "<time> - [event] to host - details".
                if (it.destination.isNotEmpty()) wireGuardLogFile.append(" to " + it.destination)
                if (!it.details.isNullOrEmpty()) wireGuardLogFile.append(" - " + it.details)
                wireGuardLogFile.append("\n\r")
            }
            File(context2.cacheDir.toString() + File.separator + "WireGuardLog.txt").takeIf {
                try {
                    val openVpnFStream = FileOutputStream(it, false)
                    val openVpnWriter = OutputStreamWriter(openVpnFStream, "UTF8")
                    openVpnWriter.write(wireGuardLogFile.toString())
                    openVpnWriter.flush()
                    openVpnWriter.close()
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }

        wireGuardLogFileLocation?.let {
            args["attachment\"; filename=\"WireGuardLog.txt"] =
                it.asRequestBody("text/plain".toMediaTypeOrNull())
        }
    }

    if (includeTroubleshootLogFile) {
        // addTroubleshootLog receives the same map after every other part is set.
        addTroubleshootLog(args)
    }

    // Both a non-successful response and any thrown exception other than cancellation are
    // reported as an error with an empty message.
    try {
        val result = networkRepository.sendSupportRequest(args)
        // Any response that is not successful gives Resource.error with an empty message, and
        // success carries an empty string.
        if (result.isSuccessful) {
            submitResult.i(Resource.success(""))
        } else {
            submitResult.i(Resource.error(""))
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation working instead of turning it into an error
        // result.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        submitResult.i(Resource.error(""))
    }
}
