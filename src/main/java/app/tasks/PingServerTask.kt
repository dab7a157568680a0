/*
 * Runs one of two jobs picked by methodType. Type 0 pings a server's IP once with the system ping
 * command on a helper thread and waits for it. It parses the round-trip time from the output and,
 * on success, appends a PingedServer to the shared list and returns the time in ms as a Double;
 * otherwise it returns null. Any other type posts a ClearCredentialUnknownException built from the
 * given exception's message to the credential callback on the executor, and returns Unit.
 */
package app.tasks

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialUnknownException
import com.rallerex.vyprvpn.app.common.logging.Logger
import com.rallerex.vyprvpn.repository.databasemodel.Server
import kotlin.jvm.internal.Ref
import app.servers.PingedServer
import java.util.concurrent.Executor
import java.util.regex.Pattern

/**
 * Runs one of two tasks, selected by [methodType]: pinging a server or reporting a failed clear of
 * the credential state to its callback on the executor.
 */
class PingServerTask(
    val fromClass: Any,
    val lambdaParameter0: Any,
    val lambdaParameter1: Any,
    val methodType: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (methodType) {
            0 -> {
                val server = lambdaParameter0 as Server
                val pingedServers = lambdaParameter1 as MutableList<PingedServer>

                val hostIp = server.ip
                // matches one ping reply from the host and captures its round-trip time
                val pattern = Pattern.compile("\\d+ bytes from " + hostIp
                        + ": icmp_seq=\\d+ ttl=\\d+ time=(\\d+.\\d+) ms")
                // The holder passes the helper thread's result back; it stays null when no line
                // matches or the command throws.
                val result = Ref.ObjectRef<Double?>()

                // the ping runs on its own thread; this one waits for it
                val pingThread = Thread {
                    try {
                        val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", hostIp))
                        try {
                            // useLines closes the reader, and destroy in finally ends the process
                            // even if parsing throws.
                            process.inputStream.bufferedReader().useLines { lines ->
                                val matcher = lines.map { pattern.matcher(it) }.firstOrNull { it.matches() }
                                result.element = matcher?.group(1)?.toDouble()
                            }
                        } finally {
                            process.destroy()
                        }
                    } catch (e: Exception) {
                    }
                }
                pingThread.start()
                try {
                    // join makes invoke block for the whole ping; if the caller is interrupted,
                    // the ping thread is interrupted too, and the result is read as it stands at
                    // that moment.
                    pingThread.join()
                } catch (e: InterruptedException) {
                    pingThread.interrupt()
                }

                val ping1 = result.element
                if (ping1 != null) {
                    // toInt truncates, so 23.9 ms is stored and logged as 23, while the returned
                    // value keeps the fraction.
                    pingedServers.add(PingedServer(server, ping1.toInt()))
                    Logger.log.debug("Fastest Server: Ping for ${server.name} is ${ping1.toInt()}ms")
                }
                ping1
            }
            else -> {
                val executor = fromClass as Executor
                @Suppress("UNCHECKED_CAST")
                val callback = lambdaParameter0 as CredentialManagerCallback<Void?, ClearCredentialException>
                val e = lambdaParameter1 as Exception
                // The callback runs on the executor's thread, not the caller's.
                executor.execute { callback.onError(ClearCredentialUnknownException(e.message)) }
                Unit
            }
        }
    }
}
