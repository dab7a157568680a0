/*
 * Asks the network repository for connection info, makes up to three attempts, and stores the
 * reported IP in preferences. On a forced refresh it also checks the reported site against the
 * expected server and emits one ValidationEvent through resultCallback. updateConnectionInfo is a
 * delayed, non-forced wrapper, so it only saves data and never publishes.
 * updateConnectionInfoAsync runs the retry loop and hands the last response to
 * updateConnectionInfoResult, which saves it through saveConnectionInfo and, when forced, picks an
 * event for publishResult.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import app.security.SecurityConfigProvider
import app.tasks.DispatchedAction
import app.tasks.TrafficStats2
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import retrofit2.Response

class ConnectionValidator(
    private val networkRepository: NetworkRepository,
    private val vyprPreferences: VyprPreferences,
    private val mixpanelHelper: MixpanelHelper,
    private val coroutineDispatcherProvider: SecurityConfigProvider
) {
    /**
     * Receives every ValidationEvent; while it is null, events are only logged and then dropped.
     */
    var resultCallback: DispatchedAction? = null

    /** Set by BusinessLogicVpn: whether a connection attempt is in progress. */
    var isConnecting: () -> Boolean = { false }

    private val scope = CoroutineScope(coroutineDispatcherProvider.fallbackSettings)

    @Volatile
    private var validationJob: Job? = null

    /**
     * Where no server name or site is available, the events carry the literal text "NULL" instead;
     * expectedIpAddress falls back to an empty string.
     */
    sealed interface ValidationEvent {
        data class ConnectedToIncorrectServerEvent(
            val expectedIpAddress: String,
            val ipAddress: String?,
            val connectionFailed: Boolean,
            val expectedServer: String,
            val serverConnected: String
        ) : ValidationEvent

        data object ValidationSuccessEvent : ValidationEvent

        data object NotConnectedToVpnServerEvent : ValidationEvent

        /**
         * errorCode is null when no response was received at all; tryCount is the attempt number
         * passed in as state.
         */
        data class ValidationFailEvent(
            val errorBody: String,
            val errorCode: Int?,
            val tryCount: Int,
        ) : ValidationEvent
    }

    /**
     * Runs in GlobalScope, so the call is not cancelled with any caller, and the 500 ms wait
     * happens before the first request.
     */
    fun updateConnectionInfo(server: Server?) {
        GlobalScope.launch {
            delay(500)

            // forceRefresh is false here, so the repository may use its cache and no event is
            // published.
            updateConnectionInfoAsync(false, server)
        }
    }

    suspend fun updateConnectionInfoAsync(forceRefresh: Boolean, server: Server?) {
        withContext(coroutineDispatcherProvider.fallbackSettings) {
            Logger.log.debug("UpdateConnectionInfo($forceRefresh)")
            var retry = 1
            val maxRetries = 3
            var result: Response<ConnectionInfo>? = null

            // retry takes the values 1, 2 and 3, so there are exactly three attempts.
            while (retry < (maxRetries + 1)) {
                try {
                    val useCache = !forceRefresh
                    result = networkRepository.getConnectionInfo(useCache)
                    // If the coroutine was cancelled during the request, this throws; the catch
                    // below only handles IOException, so nothing is saved or published.
                    ensureActive()

                    val siteName = server?.name
                    val body = result.body()

                    // A connected response with no site does not count as usable and is retried,
                    // just like an HTTP failure or an empty body.
                    if (result.isSuccessful && body != null && (body.isConnected != true || !body.isSiteNull)) {
                        // usable connection info -- hand it on and stop retrying
                        updateConnectionInfoResult(server, result, forceRefresh, retry)
                        return@withContext

                    } else if (result.isSuccessful && forceRefresh) {
                        // Logged on each forced attempt that failed this way; retry gives the
                        // attempt number.
                        mixpanelHelper.sendConnectionInfoCallFailureEvent(retry, TrafficStats2.lastTrafficTime, null, siteName)
                    }

                } catch (e: IOException) {
                    // IOException is logged and the loop goes on; result keeps the previous
                    // attempt's response, or null if every attempt threw.
                    e.printStackTrace()
                    Logger.log.error("Error occurred while trying to call connection info API: %s", e.message)
                }

                // The wait also runs after the third failure, so giving up takes about three
                // seconds plus the request time.
                delay(1000)
                retry++
            }
            // all retries used up
            updateConnectionInfoResult(server, result, forceRefresh, maxRetries)
        }
    }

    /**
     * Saving happens whether or not the refresh was forced; only publishing depends on
     * forceRefresh.
     */
    suspend fun updateConnectionInfoResult(server: Server?, response: Response<ConnectionInfo>?, forceRefresh: Boolean, state: Int) {
        if (response != null && response.isSuccessful) {
            response.body()?.let {
                saveConnectionInfo(it)
            }
        }
        if (forceRefresh) {
            if (response != null && response.isSuccessful) {
                response.body()?.let {
                    val serverSite = it.site ?: ""
                    val expectedServer = server?.ip ?: ""
                    val ipAddress = it.ipAddress
                    // isConnected being null falls into the else branch and is treated as
                    // connected.
                    if (it.isConnected == false) {
                        publishResult(ValidationEvent.NotConnectedToVpnServerEvent)
                    } else {
                        if (server == null) {
                            publishResult(ValidationEvent.ConnectedToIncorrectServerEvent(expectedServer, ipAddress, false, "NULL", serverSite))
                            mixpanelHelper.sendConnectionInfoCallFailureEvent(state, TrafficStats2.lastTrafficTime, serverSite, null)
                        } else {
                            val expectedSite = server.hostname
                            val currentSite = server.name
                            // An empty hostname cannot be matched, so it is reported as an
                            // incorrect server.
                            if (expectedSite.isNotEmpty()) {
                                if (it.isSiteNull()) {
                                    publishResult(ValidationEvent.ConnectedToIncorrectServerEvent(expectedServer, ipAddress, false, currentSite, "NULL"))
                                } else {
                                    // The reported site must be part of the expected server's site
                                    if (!expectedSite.contains(serverSite)) {
                                        publishResult(ValidationEvent.ConnectedToIncorrectServerEvent(expectedServer, ipAddress, false, currentSite, serverSite))
                                        mixpanelHelper.sendConnectionInfoCallFailureEvent(state, TrafficStats2.lastTrafficTime, serverSite, currentSite)
                                    } else {
                                        publishResult(ValidationEvent.ValidationSuccessEvent)
                                    }
                                }
                            } else {
                                publishResult(ValidationEvent.ConnectedToIncorrectServerEvent(expectedServer, ipAddress, false, "NULL", serverSite))
                                mixpanelHelper.sendConnectionInfoCallFailureEvent(state, TrafficStats2.lastTrafficTime, serverSite, null)
                            }
                        }
                    }
                } ?: run {
                    val expectedServer = server?.ip ?: ""
                    // connectionFailed is true only here: the response succeeded but had no body.
                    publishResult(ValidationEvent.ConnectedToIncorrectServerEvent(expectedServer, "", true, "NULL", "NULL"))
                }
            } else {
                // A null response, meaning every attempt threw IOException, gives a null code and
                // an empty body.
                val errorCode = response?.code()
                val errorBody = try {
                    response?.errorBody()?.string() ?: ""
                } catch (e: IOException) {
                    e.printStackTrace()
                    ""
                }
                publishResult(ValidationEvent.ValidationFailEvent(errorBody, errorCode, state))
            }
        }
    }

    private suspend fun saveConnectionInfo(connectionInfo: ConnectionInfo) {
        val ipAddress = connectionInfo.ipAddress
        // Written on every save; a null IP is stored as an empty string.
        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastResolvedIp, ipAddress ?: "")
        // isConnected decides whether the IP is stored as the user's address or the server's; when
        // it is null, only LastResolvedIp is updated.
        when (connectionInfo.isConnected) {
            false -> {
                vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastResolvedUserPhysicalIp, ipAddress ?: "")
                Logger.log.debug("connInfo user ip saved, ipAddress = $ipAddress")
            }
            true -> {
                vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.LastResolvedServerPhysicalIp, ipAddress ?: "")
                Logger.log.debug("connInfo server ip saved, ipAddress = $ipAddress")
            }
            else -> {
                // ignore
            }
        }
    }

    private fun publishResult(event: ValidationEvent) {
        Logger.log.debug("Connection info result: $event")
        // Runs on whatever dispatcher the caller is using, which is the fallbackSettings context
        // when called from updateConnectionInfoAsync.
        resultCallback?.invoke(event)
    }
}
