package com.rallerex.vyprvpn.app.service.businesslogic

import analytics.TrackingEvent
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import retrofit2.Response

class ConnectionValidator(
    private val networkRepository: NetworkRepository,
    private val vyprPreferences: VyprPreferences,
    private val mixpanelHelper: MixpanelHelper,
    private val coroutineDispatcherProvider: CoroutineDispatcherProvider
) {
    suspend fun saveConnectionInfo(connectionInfo: ConnectionInfo) {
    }

    private fun updateConnectionInfo(server: Server) {
        // GlobalScope means the caller cannot cancel this fetch.
        GlobalScope.launch {
            delay(500)

            updateConnectionInfoAsync(false, server)
        }
    }

    private suspend fun updateConnectionInfoAsync(forceRefresh: Boolean, server: Server?) {
        withContext(coroutineDispatcherProvider.io()) {
            Logger.log.debug("UpdateConnectionInfo($forceRefresh)")
            var retry = 1
            val maxRetries = 3
            var result: Response<ConnectionInfo>? = null

            // Runs with retry 1, 2 and 3, so at most three calls, each miss followed by a
            // one-second delay.
            while (retry < (maxRetries + 1)) {
                try {
                    // A forced refresh skips the cache.
                    val useCache = !forceRefresh
                    result = networkRepository.getConnectionInfo(useCache)
                    // Stops here if the coroutine was cancelled during the call, before the
                    // response is used.
                    ensureActive()

                    val siteName = server?.name()
                    val body = result.body()

                    // Accepted when not connected (null counts too) or the site is present; a
                    // connected response without a site is retried.
                    if (result.isSuccessful && body != null && (body.isConnected != true || !body.isSiteNull)) {
                        // usable connection info -- hand it on and stop retrying
                        updateConnectionInfoResult(server, result, forceRefresh, retry)
                        return@withContext

                    } else if (result.isSuccessful && forceRefresh) {
                        // Only forced refreshes track an unusable successful response.
                        mixpanelHelper.trackConnectionInfo(retry, TrackingEvent.CONNECTION_INFO, null, siteName)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                    Logger.log.error("Error occurred while trying to call connection info API: %s", e.message)
                }

                delay(1000)
                retry++
            }
            // all retries used up
            updateConnectionInfoResult(server, result, forceRefresh, maxRetries)
        }
    }

    private suspend fun updateConnectionInfoResult(
        server: Server?,
        result: Response<ConnectionInfo>?,
        forceRefresh: Boolean,
        retry: Int
    ) {
    }
}
