/*
 * Measures a server's latency by running the system ping binary once on the IO dispatcher, waiting
 * up to four seconds, and parsing the round-trip time from its output. getPingLatency is the entry
 * point: it calls pingTime, which relies on waitFor and parsePingLine, then stores the
 * whole-millisecond result in pingLatencies under the server id. A value of -1 marks a failed
 * ping, and it falls back to the last stored latency for that server when one exists.
 */
package com.rallerex.vyprvpn.app.ui.server

import com.rallerex.vyprvpn.app.common.logging.Logger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ServerPingManager {
    val pingLatencies = ConcurrentHashMap<String, Int>()
    var minPingDelay = 300
    var maxPingDelay = 1000

    /**
     * Takes capture group 1 and turns a decimal comma into a dot, so "12,3" parses as 12.3. Values
     * above 3500 or exactly 0.0 become -1.0, the failure marker.
     */
    private fun parsePingLine(m: Matcher, hostName: String): Double {
        var retVal = requireNotNull(m.group(1)).replace(',', '.').toDouble()
        Logger.log.debug("serversort: PingLine matched - $hostName - $retVal")
        if (retVal > 3500 || 0.0 == retVal) {
            retVal = -1.0
            Logger.log.debug("serversort: PingLine timeout - $hostName")
        }
        return retVal
    }

    /**
     * Polls exitValue, which throws IllegalThreadStateException while the process is still
     * running. Between polls it suspends for the smaller of the remaining milliseconds plus one
     * and 100 ms, so the thread is not blocked. Returns true once the process has exited, or false
     * when the timeout runs out.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun waitFor(p: Process, timeout: Long, unit: TimeUnit): Boolean {
        val startTime = System.nanoTime()
        var rem = unit.toNanos(timeout)

        do {
            try {
                p.exitValue()
                return true
            } catch (ex: IllegalThreadStateException) {
                if (rem > 0) {
                    delay(min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100))
                }
            }
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime)
        } while (rem > 0)
        return false
    }

    /**
     * Returns the time in milliseconds, or -1.0 if no line matches, the process cannot start, or
     * any exception occurs. It pings hostname, or serverId when hostname is empty; "-c 1" sends a
     * single packet and "-w 3" stops ping after three seconds.
     */
    private suspend fun pingTime(serverId: String, hostname: String): Double {
        var time = -1.0
        var ret: Process? = null
        try {
            val cmdParts = arrayOf(
                "/system/bin/ping", "-n", "-i", "0.200", "-c", "1", "-w", "3", hostname.ifEmpty { serverId }
            )

            ret = Runtime.getRuntime().exec(cmdParts)

            val r = BufferedReader(InputStreamReader(ret.inputStream))
            val complete = waitFor(ret, 4, TimeUnit.SECONDS)

            // Some android emulators recognise the hostname but then hang trying to ping it
            if (!complete) {
                ret.destroyForcibly()
            }

            // Each line is tried first against the per-reply time pattern, then against the
            // summary pattern. A "1 received" line is skipped, and a line containing "transmit" or
            // "100% packet loss" ends the scan with no time.
            var line = r.readLine()
            while (line != null) {
                val esMatcher = pingPatternEs?.matcher(line)
                if (esMatcher != null && esMatcher.matches()) {
                    time = parsePingLine(esMatcher, hostname)
                    break
                } else if (line.contains("1 received")) {
                    line = r.readLine()
                    continue
                }
                val msdMatcher = pingPatternMsd?.matcher(line)
                if (msdMatcher != null && msdMatcher.matches()) {
                    time = parsePingLine(msdMatcher, hostname)
                    break
                } else if (line.contains("transmit")) {
                    break
                } else if (line.contains("100% packet loss")) {
                    break
                }
                line = r.readLine()
            }
        } catch (ex: Exception) {
        } finally {
            // Each stream is closed inside its own runCatching, so one failure does not skip the
            // rest, and destroy runs in every case.
            ret?.let { p ->
                runCatching { p.inputStream.close() }
                runCatching { p.errorStream.close() }
                runCatching { p.outputStream.close() }
                p.destroy()
            }
        }
        return time
    }

    suspend fun getPingLatency(hostnameTbd: String, serverRegionId: String, serverId: String): Int {
            val time = withContext(Dispatchers.IO) {
                try {
                    pingTime(
                        serverRegionId,
                        hostnameTbd
                    )
                } catch (e: Exception) {
                    1.0
                }
            }

            // Truncates toward zero, so 42.9 becomes 42 and -1.0 becomes -1.
            var integerPing = time.toInt()

            // A failed ping keeps the last known latency of this server
            if (-1.0 == time) {
                val l = pingLatencies[serverId]
                if (null != l) integerPing = l
            }

            Logger.log.debug("Ping complete for $serverRegionId = $integerPing, original is $time")
            pingLatencies[serverId] = integerPing
            withContext(Dispatchers.Default) {
                recalculatePingBorders()
            }
            return integerPing
    }

    private fun recalculatePingBorders() {
    }
}

/**
 * Both patterns are null when osIsMarshmallowOrLater is false, so no line can match and pingTime
 * returns -1.0.
 */
private val pingPatternMsd: Pattern? =
    if (osIsMarshmallowOrLater) {
        Pattern.compile(".*\\/([\\d\\.]+)\\/.*")
    } else {
        null
    }

/**
 * Matches "time=" or "time<", or a listed word in another language, and captures the digits,
 * commas and dots before "ms".
 */
private val pingPatternEs: Pattern? =
    if (osIsMarshmallowOrLater) {
        Pattern.compile(".*(?:time|tempo|czas|Zeit|durée|tiempo|tijd)[=<]([\\\\\\d,\\.]+) ?ms")
    } else {
        null
    }
