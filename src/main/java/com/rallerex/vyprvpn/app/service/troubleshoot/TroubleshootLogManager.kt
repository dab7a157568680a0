/*
 * Gathers connection diagnostics for a server into one text report and saves it as a log file in
 * the app cache directory. collectStatisticsMultiThread builds the report on Dispatchers.IO in a
 * fixed order: device IP, a traceroute to the server IP, pings of the server IP and hostname, then
 * one ping per API host. Every section passes through appendLog, which both logs it through Timber
 * and appends it with a newline. createStatisticFile then writes a finished report to the path
 * from getLogFile, replacing any earlier report.
 */
package com.rallerex.vyprvpn.app.service.troubleshoot

import timber.log.Timber

import android.text.TextUtils
import app.api.ApiHosts
import android.util.Base64
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ConnectionTesting log maker
 */
class TroubleshootLogManager(private val context: Hilt_VpnApplication, private val tumblerApiHosts: TumblerHostsRepository, private val networkRepository: NetworkRepository) {


    /**
     * Blocking process and network calls run on the IO dispatcher. The returned string holds the
     * sections in call order, each ending in a newline.
     */
    suspend fun collectStatisticsMultiThread(server: Server): String = withContext(Dispatchers.IO) {
        val builder = StringBuilder()
        v("--- Start of create statistic test")

        appendLog(builder, GetStatUtils.getIpAddress(networkRepository))
        v("--- Statistic test - added IP address")

        appendLog(builder, traceRoute(server.ip))
        v("--- Statistic test - added trace route")

        appendLog(builder, GetStatUtils.ping(server.ip, null))
        v("--- Statistic test - added IP ping")

        appendLog(builder, GetStatUtils.ping(server.hostname, null))
        v("--- Statistic test - added hostname ping")

        // Each host gets a fresh 32-byte random salt, so the same host yields a different string
        // on every run.
        for (host in ApiHosts.hosts) {
            // Salted PBKDF2 hash of the host name
            var result = ""
            try {
                val password = host.toCharArray()
                val random = SecureRandom.getInstance("SHA1PRNG")
                val salt = ByteArray(32)
                random.nextBytes(salt)
                val saltStr = Base64.encodeToString(salt, Base64.DEFAULT)
                // Uses 10000 iterations and a 160-bit (20-byte) key. With Base64.DEFAULT each
                // encoded part ends in a line break, so the "salt|hash" result contains newlines.
                val keySpec = PBEKeySpec(password, salt, 10000, 160)
                val keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                val passHashStr = Base64.encodeToString(keyFactory.generateSecret(keySpec).encoded, Base64.DEFAULT)
                result = "$saltStr|$passHashStr"
            } catch (e: Exception) {
                // Do nothing
            }
            // If hashing throws, result stays empty and the host is still pinged with that empty
            // string.
            appendLog(builder, GetStatUtils.ping(host, result))
            v("--- Statistic test - added tumbler host")
        }

        v("--- End of create statistic test")
        return@withContext builder.toString()
    }

    /**
     * For each TTL from 1 to 30, sends one ping and writes either "ttl time ms hopIp (hostName)"
     * or "ttl *". Stops early once a hop equals the target.
     */
    private fun traceRoute(ip: String): String {
        val lineSeparator = System.lineSeparator()
        val trace = StringBuilder("Traceroute to $ip max hops 30: $lineSeparator")
        for (ttl in 1..30) {
            var time = 0.0
            var hopIp: String? = null
            val reached = try {
                // -c 1 sends a single echo. -t limits the hop count, so a router at that distance
                // answers with a time-exceeded reply instead of the target.
                val process = Runtime.getRuntime().exec(arrayOf("ping", "-w", "1000", "-c", "1", "-t", ttl.toString(), ip))
                val startTime = System.nanoTime()
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val pingThread = GetStatUtils.OutputReader(process)
                pingThread.start()
                var elapsed = 0f
                var output: String? = ""
                try {
                    // The output is read on a separate thread, and this join caps the wait at
                    // 15000 ms.
                    pingThread.join(15000)
                    output = pingThread.output
                    if (output != null && (output.contains("from ") || output.contains("From "))) {
                        // Wall-clock time is converted from ns to ms, for example 12,500,000 ns
                        // becomes 12.5 ms. It is only set when the output shows a reply "from"
                        // some host.
                        elapsed = (System.nanoTime() - startTime) / 1E6f
                    }
                } catch (e: InterruptedException) {
                    pingThread.interrupt()
                    // Restores the interrupt flag so code further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt()
                } finally {
                    reader.close()
                    process.destroy()
                }
                when {
                    output == null -> false
                    // Full loss without "exceed" counts as no hop, but a time-exceeded reply still
                    // counts even if it reports 100% loss.
                    output.contains("100%") && !output.contains("exceed") -> false
                    else -> {
                        hopIp = GetStatUtils.extractIpAddress(output)
                        // When the hop is the target, ping's own "time=" value is used, so
                        // "time=23.4 ms" gives 23.4. Other hops use the measured elapsed time.
                        if (ip == GetStatUtils.extractIpAddress(output)) {
                            val timeText = if (output.contains("time=")) {
                                val afterTime = output.substring(output.indexOf("time=") + 5)
                                afterTime.substring(0, afterTime.indexOf(" "))
                            } else {
                                ""
                            }
                            try {
                                time = timeText.toDouble()
                            } catch (e: Exception) {
                                // Keep 0.0 when the time can't be parsed
                            }
                        } else {
                            time = elapsed.toDouble()
                        }
                        !TextUtils.isEmpty(output)
                    }
                }
            } catch (e: IOException) {
                false
            }

            if (reached) {
                val hostName = try {
                    InetAddress.getByName(hopIp).hostName
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                    ""
                }
                trace.append(ttl)
                // Locale.US keeps a dot as the decimal separator, for example "23.40".
                trace.append(String.format(Locale.US, "    %.2f ms    ", time))
                trace.append(hopIp).append("    (").append(hostName).append(")")
                trace.append(lineSeparator)
            } else {
                trace.append(ttl)
                trace.append("    *")
                trace.append(lineSeparator)
            }
            // Ends the loop once the target answers; otherwise all 30 TTLs are tried.
            if (ip == hopIp) {
                break
            }
        }
        return trace.toString()
    }

    private fun v(message: String) {
        // The tag applies only to the next Timber call, so it is set again before every message.
        Timber.tag("Troubleshooting -- ")
        Timber.d(message)
    }

    private fun appendLog(builder: StringBuilder, text: String) {
        v(text)
        builder.append(text).append("\n")
    }

    /**
     * Writes content as UTF-8, replacing any previous report. Exceptions are printed, not thrown.
     * The file is returned whenever it exists afterwards, even if writing failed partway;
     * otherwise null.
     */
    suspend fun createStatisticFile(content: String): File? = withContext(Dispatchers.IO) {
        val file = getLogFile()
        try {
            // delete this file if it exists
            if (file.exists()) {
                file.delete()
            }
            val outStream = FileOutputStream(file, false)
            val outWriter = OutputStreamWriter(outStream, StandardCharsets.UTF_8)
            outWriter.use {
                outWriter.write(content)
                outWriter.flush()
            }
            outStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (file.exists()) {
            file
        } else {
            null
        }
    }

    /**
     * Always the same fixed path in the cache directory, so each new report overwrites the last.
     */
    fun getLogFile() = File("${context.getCacheDir()}${File.separator}ConnectionTesting.log")
}
