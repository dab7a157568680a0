/*
 * Stores connection, OpenVPN and WireGuard events as rows in three DAO-backed tables and turns
 * each table into a plain-text file in the app's cache directory. Every logging call launches a
 * coroutine on the shared app scope and checks the connection-logging preference there before
 * inserting, so the call returns at once and the insert happens later. Most helpers stamp a
 * ConnectionEvent with the current time and a fixed name, then pass it to logConnectionEvent. The
 * companion gives static callers the same path through the application's logger instance. The
 * suspend export functions read every row and overwrite a fixed file each time.
 */
package com.rallerex.vyprvpn.app.common.log

import android.app.Application
import app.events.ConnectionEvent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.AppConstants.VpnProtocol
import app.events.defaults.ConnectionEvent
import app.events.OpenVpnEvent
import app.events.WireGuardVpnEvent
import app.wireguard.ConnectionEventDao
import app.wireguard.OpenVpnEventDao
import app.wireguard.WireGuardVpnEventDao
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import vpnlog.EventLog
import vpnlog.LogEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import requests.RequestResult
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements EventLog for OpenVPN entries and adds its own methods for connection and WireGuard
 * events; the scope it is given decides where inserts run.
 */
class ConnectionLogger(private val connectionEventDao: ConnectionEventDao,
                       private val openVpnEventDao: OpenVpnEventDao,
                       private val wireGuardVpnEventDao: WireGuardVpnEventDao,
                       private val vyprPreferences: VyprPreferences,
                       private val appCoroutineScope: CoroutineScope) : EventLog {

    /**
     * The LogEntry is copied field by field into an OpenVpnEvent row (errorCode, time, outputType,
     * message); nothing is stored when logging is off.
     */
    override fun logOpenVpnEvent(logItem: LogEntry) {
        appCoroutineScope.launch {
            // The preference is read inside the coroutine, so its value when the coroutine runs
            // decides, not its value when this method was called.
            if (vyprPreferences.isConnectionLogging()) {
                val openVpnEvent = OpenVpnEvent(logItem.errorCode, logItem.time, logItem.outputType,
                        logItem.message)
                openVpnEventDao.insert(openVpnEvent)
            }
        }
    }

    fun logBuyEvent(event: String) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Buy event", message = event))
    }

    fun logBuyFailure(cause: String) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Buy failure", cause = cause))
    }

    /**
     * The server name goes in the message field and the event text in reason, while cause is
     * always the fixed text "Connection lost".
     */
    fun logConnectFailure(duration: Long, event: String?, serverName: String?) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Connect failure", cause = "Connection lost",
                duration = duration, reason = event, message = serverName))
    }

    fun logConnectionState(connectionState: String?) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Connection state", state = connectionState))
    }

    /**
     * All ConnectionEvent rows pass through here; the caller gets no result or error, since the
     * insert runs in a launched coroutine.
     */
    fun logConnectionEvent(event: ConnectionEvent) {
        appCoroutineScope.launch {
            if (vyprPreferences.isConnectionLogging()) {
                connectionEventDao.insert(event)
            }
        }
    }

    fun logWireGuardEvent(event: WireGuardVpnEvent) {
        appCoroutineScope.launch {
            if (vyprPreferences.isConnectionLogging()) {
                // Long.MIN_VALUE means no time was set; the event object itself is changed before
                // insert, so the caller's instance also ends up with the new time.
                if (event.time == Long.MIN_VALUE) {
                    event.time = System.currentTimeMillis()
                }
                wireGuardVpnEventDao.insert(event)
            }
        }
    }

    /**
     * Only the exception message is kept, with no type or stack trace; a null message leaves the
     * field null, and the export then leaves it out.
     */
    fun logException(e: Exception) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Handled exception", message = e.message))
    }

    /**
     * For example, a request named "login" with status 200 gives the message "login succeeded with
     * 200", and with status 500 a failure gives the cause "login failed with 500", with
     * requestResult.error as the message.
     */
    fun logRequestResult(requestResult: RequestResult) {
        val duration = requestResult.duration
        val statusCode = requestResult.statusCode
        val identifier = requestResult.name

        if (requestResult.success) {
            logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Request success", duration = duration,
                    message = "$identifier succeeded with $statusCode"))
        } else {
            logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Request failure",
                    cause = "$identifier failed with $statusCode", duration = duration, message = requestResult.error))
        }
    }

    fun logLogonFailure(cause: String) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Logon failure", cause = cause))
    }

    /**
     * Each row becomes one line, "time - [name]", followed by only the non-null fields, each as ",
     * key: value", in the fixed order below; a row with name "Logon failure" and cause "bad" gives
     * "<time> - [Logon failure], cause: bad". Lines end with "\n\r".
     */
    suspend fun makeLogFile(application: Application): File? {
        val logOutput = StringBuilder()
        // A new formatter is made on each call; Locale.US keeps the digits and pattern text in a
        // fixed form, and the device's default time zone applies.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        for (connectionEvent in connectionEventDao.getAll()) {
            logOutput.append(format.format(Date(connectionEvent.time)) + " - [" + connectionEvent.name + "]")
            connectionEvent.cause?.let { logOutput.append(", cause: $it") }
            connectionEvent.server?.let { logOutput.append(", server: $it") }
            connectionEvent.port?.let { logOutput.append(", port: $it") }
            connectionEvent.protocol?.let { logOutput.append(", protocol: $it") }
            connectionEvent.userIp?.let { logOutput.append(", ip: $it") }
            connectionEvent.vyprIp?.let { logOutput.append(", vyprIp: $it") }
            connectionEvent.user?.let { logOutput.append(", user: $it") }
            connectionEvent.state?.let { logOutput.append(", state: $it") }
            connectionEvent.duration?.let { logOutput.append(", duration: $it") }
            connectionEvent.fireWall?.let { logOutput.append(", firewall: $it") }
            connectionEvent.dns?.let { logOutput.append(", dns: $it") }
            connectionEvent.backoff?.let { logOutput.append(", backoff: $it") }
            connectionEvent.attempt?.let { logOutput.append(", attempt: $it") }
            connectionEvent.message?.let { logOutput.append(", message: $it") }
            connectionEvent.reason?.let { logOutput.append(", reason: $it") }
            logOutput.append("\n\r")
        }
        // Every row adds non-blank text, so this is true only when the table has no rows, and then
        // no file is written.
        if (logOutput.isBlank()) {
            return null
        }

        // The fixed file name and append=false mean each export replaces the last one.
        val file = File(application.cacheDir.toString() + File.separator + FILENAME)
        try {
            val fos = FileOutputStream(file, false)
            // The writer is flushed and closed inside use, so all text is written to disk before
            // the file is returned.
            fos.use {
                val out = OutputStreamWriter(fos, "UTF8")

                out.write(logOutput.toString())
                out.flush()
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return file
    }

    /**
     * The table is checked for rows before anything is built. Each line is "<time> - [outputType]
     * message", and the error code is added only when it is greater than zero.
     */
    suspend fun makeOpenVpnLogFile(application: Application): File? {
        val logs = openVpnEventDao.getAll()
        if (logs.isEmpty()) {
            return null
        }

        val logOutput = StringBuilder()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        for (entry in logs) {
            logOutput.append(format.format(Date(entry.time)) + " - [" + entry.outputType + "] " + entry.message)
            if (entry.errorCode > 0) {
                logOutput.append(", ErrCode: " + entry.errorCode)
            }
            logOutput.append("\n\r")
        }

        val file = File(application.cacheDir.toString() + File.separator + FILENAME2)
        try {
            val fos = FileOutputStream(file, false)
            fos.use {
                val out = OutputStreamWriter(fos, "UTF8")

                out.write(logOutput.toString())
                out.flush()
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return file
    }

    /**
     * Each line starts "<time> - [action]", adds " to server" when the server is not empty and " -
     * msg" when the message is neither null nor empty; for example action "Connect", server "nyc"
     * and no message give "<time> - [Connect] to nyc".
     */
    suspend fun makeWireGuardLogFile(application: Application): File? {
        val logs = wireGuardVpnEventDao.getAll()
        if (logs.isEmpty()) {
            return null
        }
        val logOutput = StringBuilder()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        for (entry in logs) {
            val time = entry.time
            val msg = entry.message
            val server = entry.server
            logOutput.append(format.format(Date(time)))
            logOutput.append(" - [" + entry.action + "]")
            if (server.isNotEmpty()) {
                logOutput.append(" to $server")
            }
            if (!msg.isNullOrEmpty()) {
                logOutput.append(" - $msg")
            }
            logOutput.append("\n\r")
        }

        // This file has its own name, so the connection and OpenVPN exports are not overwritten.
        val fileAbsolutePath = application.cacheDir.toString() + File.separator + FILENAME3
        val file = File(fileAbsolutePath)
        try {
            val fos = FileOutputStream(file, false)
            fos.use {
                val out = OutputStreamWriter(fos, "UTF8")

                out.write(logOutput.toString())
                out.flush()
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return file
    }

    fun logSignupFailure(cause: String) {
        logConnectionEvent(ConnectionEvent(System.currentTimeMillis(), "Signup failure", cause = cause))
    }

    /**
     * These static entry points look up VpnApplication.instance.connectionLogger at call time, so
     * the application instance must exist before any of them runs.
     */
    companion object {

        // The older BusinessLogicModel logs its logins statically; they go to the app's logger.
        @JvmStatic
        fun logOn(user: String?) = VpnApplication.instance.connectionLogger.logConnectionEvent(
            ConnectionEvent(System.currentTimeMillis(), "Log on", user = user))

        @JvmStatic
        fun logonSuccess() = VpnApplication.instance.connectionLogger.logConnectionEvent(
            ConnectionEvent(System.currentTimeMillis(), "Logon success"))

        /**
         * A null cause becomes an empty string, so the export still shows ", cause: " with no text
         * after it.
         */
        @JvmStatic
        fun logonFailure(cause: String?) = VpnApplication.instance.connectionLogger.logLogonFailure(cause.orEmpty())

        // The older MixPanelLogger logs its connection steps statically too.
        @JvmStatic
        fun connectionStart(server: String?, protocol: VpnProtocol?, userIp: String?, cause: String?,
                            backoff: String?, dns: String?, fireWall: String?) =
            VpnApplication.instance.connectionLogger.logConnectionEvent(ConnectionEvent(System.currentTimeMillis(),
                "Connection start", server = server, protocol = protocol?.toString(), userIp = userIp, cause = cause,
                backoff = backoff, dns = dns, fireWall = fireWall))

        /**
         * The success row records only the server and the VPN-side address, in vyprIp.
         */
        @JvmStatic
        fun connected(server: String?, vyprIp: String?) = VpnApplication.instance.connectionLogger.logConnectionEvent(
            ConnectionEvent(System.currentTimeMillis(), "Connect success", server = server, vyprIp = vyprIp))

        /**
         * The protocol is stored as its toString() text; a null protocol leaves the field null.
         */
        @JvmStatic
        fun disconnect(server: String?, protocol: VpnProtocol?, cause: String?, duration: Long) =
            VpnApplication.instance.connectionLogger.logConnectionEvent(ConnectionEvent(System.currentTimeMillis(),
                "Disconnect", server = server, protocol = protocol?.toString(), cause = cause, duration = duration))

        /**
         * The daemon's text is stored in the message field, next to the cause and the duration.
         */
        @JvmStatic
        fun connectFailure(server: String?, cause: String?, daemonMessage: String?, duration: Long) =
            VpnApplication.instance.connectionLogger.logConnectionEvent(ConnectionEvent(System.currentTimeMillis(),
                "Connect failure", server = server, cause = cause, message = daemonMessage, duration = duration))

        /**
         * This overload leaves message and duration null, so its export line shows only the server
         * and cause.
         */
        @JvmStatic
        fun connectFailure(server: String?, cause: String?) = VpnApplication.instance.connectionLogger.logConnectionEvent(
            ConnectionEvent(System.currentTimeMillis(), "Connect failure", server = server, cause = cause))

        /**
         * Each export function writes to its own one of these three names in cacheDir.
         */
        private const val FILENAME: String = "Vyprlog.txt"
        private const val FILENAME2: String = "OpenVpnLog.txt"
        private const val FILENAME3: String = "WireGuardLog.txt"
    }
}
