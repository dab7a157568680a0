/*
 * Gathers troubleshooting text: a dotted IPv4 address pulled out of a line, the reply lines of a
 * ten-packet ping, and a sentence about the IP address the network repository reports. ping runs
 * the process and lets OutputReader drain its stdout on another thread. It waits with a timeout,
 * then destroys the process and can mask the address. I/O failures become "failed" or "unknown"
 * text instead of exceptions.
 */
package com.rallerex.vyprvpn.app.service.troubleshoot

import android.text.TextUtils
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Matcher
import java.util.regex.Pattern

object GetStatUtils {

    @JvmStatic
    fun extractIpAddress(ipString: String): String {
        // Each octet alternative accepts 0 to 255, and the pattern is not anchored, so it finds
        // four dot-separated octets anywhere in the searched text.
        val pattern: Pattern = Pattern.compile("([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])")

        var sourceToSearch = ipString
        var matcher: Matcher
        if (ipString.contains("From")) {
            sourceToSearch = ipString.substring(ipString.indexOf("From") + "From".length + 1)
            matcher = pattern.matcher(sourceToSearch)
            if (matcher.find()) {
                return matcher.group()
            }
        } else {
            matcher = pattern.matcher(sourceToSearch)
            if (matcher.find()) {
                return matcher.group()
            }
        }
        return ""
    }

    /**
     * Keeps only stdout lines that contain "bytes", each ended by the platform line separator; the
     * caller reads output after join.
     */
    class OutputReader(private val process: Process) : Thread() {
        var output: String? = ""
        private val builder = StringBuilder()
        private val lineSeparator = System.lineSeparator()
        override fun run() {
            try {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val lines = reader.lineSequence()
                lines
                        .filter { p -> p.contains("bytes") }
                        .forEach {
                            builder.append(it)
                            builder.append(lineSeparator)
                        }
                output = builder.toString()
            } catch (e: IOException) {
                // A failed read keeps the lines gathered so far; null, which the caller turns into
                // a failure message, means none were caught.
                output = if (builder.contains("bytes")) builder.toString()
                else null
            }
        }
    }

    @JvmStatic
    fun ping(ip: String, censorIP: String?): String {

        fun getPingOutput(): String {
            try {
                val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "${10}", ip))
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val outputReader = OutputReader(process)
                outputReader.start()
                val output = try {
                    // Waits at most 15 seconds; after that the finally block closes the stream and
                    // destroys the process either way.
                    outputReader.join(15000) // 15 second timeout with a 10 packet count
                    outputReader.output ?: String.format("PING %s failed", ip)
                } catch (ignored: InterruptedException) {
                    // Preserve interrupt status
                    outputReader.interrupt()
                    Thread.currentThread().interrupt()
                    ""
                } finally {
                    reader.close()
                    process.destroy()
                }
                return output
            } catch (ioException: IOException) {
                return String.format("PING %s failed", ip)
            }
        }

        // With censorIP set, occurrences of ip in the output are replaced with it; a null censorIP
        // returns the output unchanged.
        return getPingOutput().run { if (censorIP != null) this.replace(Regex(ip), censorIP) else this }
    }

    suspend fun getIpAddress(repository: NetworkRepository): String {
        var strIP: String? = null
        try {
            val response = repository.getConnectionInfo(false)
            if (response.isSuccessful) {
                strIP = response.body()?.ipAddress
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A failed response, an IOException, or a null or empty address all give the unknown
        // message.
        return when {
            TextUtils.isEmpty(strIP) -> {
                "IP Address is unknown "
            }
            else -> {
                "IP Address is: $strIP"
            }
        }
    }
}
