/*
 * Runs a batch of troubleshoot tasks in parallel when the device is online. Four fixed tasks
 * target the server's hostname and URL, and one more task is added for each API tumbler host.
 * Results arrive through a completion service in finish order, are sorted, joined one per line,
 * and written as a UTF-8 log file. The return value is true only if the log file exists at the
 * end.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.content.Context
import android.text.TextUtils
import android.util.Base64

import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository

import com.rallerex.vyprvpn.app.common.logging.AppLogger

import troubleshoot.TroubleshootFiles
import troubleshoot.TroubleshootTask

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

import kotlinx.coroutines.CoroutineScope

class TroubleshootLogsCollector (
    private val context: Context,
    private val server: Server,
    private val repository: TumblerHostsRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        // Without connectivity, no task runs and no file is written.
        if (!NetworkConnectivity.isConnected(context)) {
            return false
        }

        // sb represents log output from ping passing
        val serverUrlString = server.url
        val hostnameString = server.hostname
        val sb = StringBuilder()

        AppLogger.tag("Troubleshooting -- ").log("--- Start of create statistic test")

        val tumblerUrlList = repository.tumblerHostDao.value.getUrls(TumblerHost.Companion.HostType.API)
        // one thread per task, so all tasks run in parallel
        val pool = Executors.newFixedThreadPool(tumblerUrlList.size + 4)
        val completionService = ExecutorCompletionService<TroubleshootTask>(pool)
        // The fifth argument is 0 to 3 for the fixed tasks and i + 4 for the host tasks, so every
        // task gets a distinct value.
        completionService.submit(
            TroubleshootTask(2, null, 0, 0, 0, null)
        )
        completionService.submit(
            TroubleshootTask(1, hostnameString, 15000, 30, 1, null)
        )
        completionService.submit(
            TroubleshootTask(0, hostnameString, 15000, 10, 2, null)
        )
        completionService.submit(
            TroubleshootTask(0, serverUrlString, 15000, 10, 3, null)
        )

        for (i in 0 until tumblerUrlList.size) {
            val tumbler = tumblerUrlList[i] as String
            // salted PBKDF2 hash of the host, formatted as "salt|hash"
            val tumblerHash = try {
                val chars = tumbler.toCharArray()
                val random = SecureRandom.getInstance("SHA1PRNG")
                // A fresh random 32-byte salt is drawn for each host, so the same host gives a
                // different hash on every run.
                val salt = ByteArray(32)
                random.nextBytes(salt)
                // With Base64.DEFAULT the output ends in a line break, so both the salt part and
                // the hash part of "salt|hash" carry one.
                val saltString = Base64.encodeToString(salt, Base64.DEFAULT)
                // The key is derived with 10000 iterations and a 160-bit length. If any step
                // throws, the task gets an empty hash instead.
                val spec = PBEKeySpec(chars, salt, 10000, 160)
                saltString + "|" + Base64.encodeToString(
                    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded,
                    Base64.DEFAULT
                )
            } catch (e: Exception) {
                ""
            }
            completionService.submit(
                TroubleshootTask(0, tumbler, 15000, 10, i + 4, tumblerHash)
            )
        }

        // This count must equal the number of submissions: four fixed tasks plus one per host. For
        // example, 3 hosts give 7 takes; a higher count would leave take() blocking.
        val completionCount = 4 + tumblerUrlList.size
        val resultList = ArrayList<TroubleshootTask>()
        var ret = 0
        // Each pass counts one completion even when take or get fails. A failed task is logged,
        // and its output is simply missing from resultList.
        while (ret < completionCount) {
            try {
                val result = completionService.take().get()
                resultList.add(result)
            } catch (e: InterruptedException) {
                AppLogger.error(e)
            } catch (e: ExecutionException) {
                AppLogger.error(e)
            }

            ret++
        }
        // All expected completions have been taken by this point, so shutdown just lets the pool
        // threads end.
        pool.shutdown()

        if (resultList.size > 0) {
            // Sorting uses TroubleshootTask's natural ordering, so the output order does not
            // depend on which task finished first.
            Collections.sort(resultList)
        }
        for (ping in resultList) {
            sb.append(ping.output).append("\n")
        }

        AppLogger.tag("Troubleshooting -- ").log("--- End of create statistic test")

        var logFile: File? = null
        val result = sb.toString()
        // Every result appends at least a newline, so the text is empty only when no task produced
        // a result; then no file is written and false is returned.
        if (!TextUtils.isEmpty(result)) {
            logFile = TroubleshootFiles.getLogFile(context)
            var fos: FileOutputStream

            try {
                // replace any previous log file
                if (logFile.exists()) {
                    logFile.delete()
                }

                fos = FileOutputStream(logFile, false)

                val osr = OutputStreamWriter(fos, StandardCharsets.UTF_8)
                osr.use {
                    osr.write(result)
                    osr.flush()
                }
                fos.close()
            } catch (e: Exception) {
                // Write errors are only printed. The existence check below decides the return
                // value.
                e.printStackTrace()
            }

            // A file that is missing after the write attempt makes the method return false.
            if (!logFile.exists()) {
                logFile = null
            }
        }

        return logFile != null
    }
}
