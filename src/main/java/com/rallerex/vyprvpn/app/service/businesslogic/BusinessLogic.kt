/*
 * Checks after a connect that traffic really reaches the chosen server by asking a connection-info
 * endpoint which site it sees and comparing that with the target server's hostname.
 * updateConnectionInfo retries the request on an IO coroutine, then passes the usable or last
 * response to updateConnectionInfoResult on the main dispatcher. That method always saves the
 * resolved IP values; on a first call it also either confirms the connection and moves the global
 * state to a connected state, or shows an error, reports the failure and posts a lost-connection
 * event. refreshServerFlagUrl separately stores the flag URL for the current server's country.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.app.Application
import android.os.Bundle
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.DebugMessage.Message
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import errors.ConnectionErrorSource
import flags.FlagUrlProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Holds the collaborators used by these methods and by the extension functions in this package.
 * All work is launched on scope, so every public call returns before any network or preference
 * work finishes.
 */
internal class BusinessLogic(
    internal val application: Application,
    internal val preferences: VyprPreferences,
    internal val serversRepository: ServersRepository,
    internal val connectionLogger: ConnectionLogger,
    internal val mixpanelHelper: MixpanelHelper,
    internal val businessLogicVpn: BusinessLogicVpn,
    internal val connectionHandler: ConnectionHandler,
    internal val stateMachine: StateMachine,
    internal val networkRepository: NetworkRepository,
    internal val scope: CoroutineScope,
    internal val flagUrlProvider: FlagUrlProvider
) {

    /**
     * Fetches image url for currently selected country and then notifies observers of changes
     */
    fun refreshServerFlagUrl() {
        // With no current server the coroutine ends early and the stored flag URL stays as it was.
        scope.launch {
            val currentServer = serversRepository.currentServer() ?: return@launch
            val countryCode = currentServer.countryCode
            val flagUrl = flagUrlProvider.getFlagUrl(countryCode)
            preferences.putString(VyprPreferences.PreferenceKey.CurrentVpnServerFlagUrl, flagUrl)
            // The URL is written to preferences before observers are notified, so an observer that
            // reads the preference sees the new value.
            connectionHandler.notifyFlagUrlChanged()
        }
    }

    /**
     * Connection Info request
     *
     * @param firstCall TRUE if connection info is resolved for a newly created connection
     */
    fun updateConnectionInfo(firstCall: Boolean) {
        // Requests run on the IO dispatcher, and each result is handed back to Main through a
        // separate launch.
        scope.launch(Dispatchers.IO) {
            var tryCount = 1
            val delayInMs = 1000L
            // tryCount starts at 1 and the loop runs while it is below 4, so at most three
            // requests are made, tries 1, 2 and 3.
            val maxTries = 4
            // Declared outside the loop so the fallback report after the loop gets the most recent
            // response that arrived, or null if every request threw.
            var connectionInfoResponse: Response<ConnectionInfo>? = null
            while (tryCount < maxTries) {
                var exception: IOException? = null
                try {
                    connectionInfoResponse = networkRepository.getConnectionInfo(!firstCall)
                    val server = businessLogicVpn.targetServer
                    val serverLabel = server?.displayName()
                    val connectionInfo = connectionInfoResponse.body()
                    // Success needs an HTTP success code, a non-null body and a site not flagged
                    // as null. A successful body whose site is null therefore counts as a failed
                    // try and is retried.
                    if (connectionInfoResponse.isSuccessful && connectionInfo != null && !connectionInfo.isSiteNull) {
                        Timber.d("NullSiteInvestigation: connection info call succeeded after $tryCount try")
                        // return@launch ends the retry loop at once, so tryCount is not
                        // incremented again and the handler sees the try that succeeded.
                        scope.launch(Dispatchers.Main) {
                            updateConnectionInfoResult(connectionInfoResponse, firstCall, tryCount)
                        }
                        return@launch
                    } else {
                        Timber.d("NullSiteInvestigation: call to connection info failed, call number $tryCount")
                        // Only successful but unusable responses are logged per try, and only on a
                        // first call. HTTP error codes and thrown exceptions are not logged here.
                        if (connectionInfoResponse.isSuccessful && firstCall) {
                            mixpanelHelper.logFailure(
                                tryCount,
                                ConnectionErrorSource.CONNECTION_INFO,
                                null,
                                serverLabel
                            )
                        }
                    }
                } catch (e: IOException) {
                    // Only IOException is caught. The loop then goes on to the delay and the next
                    // try, and connectionInfoResponse keeps the response from an earlier try, if
                    // there was one.
                    exception = e
                }
                if (exception != null) {
                    exception.printStackTrace()
                    Timber.d("NullSiteInvestigation: Error occurred while trying to call connection info API: %s", exception.message)
                }
                try {
                    // Waits one second after every failed try, including the third. A full failure
                    // therefore takes about three seconds plus the request time before it is
                    // reported.
                    delay(delayInMs)
                } catch (e: InterruptedException) {
                    Timber.e(e)
                } catch (ce: CancellationException) {
                    Timber.e(ce)
                }
                tryCount++
            }
            scope.launch(Dispatchers.Main) {
                // When all three tries fail, tryCount is 4 here, so the failure is reported as try
                // 3.
                updateConnectionInfoResult(connectionInfoResponse, firstCall, tryCount - 1)
            }
        }
    }

    /**
     * Runs on Main with either the first usable response or the last one from a failed retry loop.
     * With firstCall false it only stores IP values and never shows errors or changes state. With
     * firstCall true, every path ends in either a confirmed connection or an error or
     * lost-connection event.
     */
    private fun updateConnectionInfoResult(connectionInfoResponse: Response<ConnectionInfo>?, firstCall: Boolean, tryCount: Int) {
        Timber.d("Updating connection info result. connectionInfoResponse is $connectionInfoResponse")
        // These collaborators come from the application-wide instance's connectionHandler, not
        // from this object's constructor fields.
        val connectionHandler = VpnApplication.instance.businessLogic.connectionHandler
        val businessLogicVpn = connectionHandler.businessLogicVpn
        val stateMachine = connectionHandler.stateMachine
        val errorMessage: String
        // A successful HTTP response can still arrive here with a null site after the retries run
        // out, and it is then handled by the null-site branch below.
        if (connectionInfoResponse != null && connectionInfoResponse.isSuccessful) {
            val connectionInfo = connectionInfoResponse.body()
            if (connectionInfo != null) {
                // A null site becomes empty, so the check below treats it the same as the literal
                // string "null".
                val site = connectionInfo.site ?: ""
                val settings = connectionHandler.settings
                // These two values are saved for every successful body, whether or not this is a
                // first call.
                settings.putString("last_resolved_ip", connectionInfo.ipAddress)
                settings.putString("connected_server_country_code", connectionInfo.serverCountryCode)
                // isConnected is nullable. False stores the address as the user's physical IP,
                // true stores it as the server's physical IP, and null stores neither.
                if (connectionInfo.isConnected == false) {
                    settings.putString("last_resolved_user_physical_ip", connectionInfo.ipAddress)
                    Timber.d("connInfo user ip saved, ipAddress = " + connectionInfo.ipAddress)
                } else if (connectionInfo.isConnected == true) {
                    settings.putString("last_resolved_server_physical_ip", connectionInfo.ipAddress)
                    Timber.d("connInfo server ip saved, ipAddress = " + connectionInfo.ipAddress)
                }
                Timber.d("NullSiteInvestigation: saving connection info response values")
                val targetServer = businessLogicVpn.targetServer
                Timber.d("NullSiteInvestigation: grabbed current target")
                // On a first call, a body reporting not connected is treated as a lost connection
                // with Reconnect set to false, before any hostname check takes place.
                if (connectionInfo.isConnected == false && firstCall) {
                    val data = Bundle().apply {
                        putString("VpnDisconnectReason", "Connection info API responded with 'connected=false'")
                        putString("VpnDaemonMessage", "Attempted to connect but Validation API responded that user is not connected")
                        putBoolean("Reconnect", false)
                    }
                    stateMachine.updateStateForEvent(
                        StateMachine.StateEvent.CONNECTION_LOST, null, data, true,
                        DebugMessage(
                            Message.CONNECTION_ERROR,
                            "Validation API check failed. 'connected' flag should be 'true' after successful connection",
                            null, null, null
                        )
                    )
                } else {
                    val mixpanelHelper = connectionHandler.mixpanelHelper
                    if (targetServer != null) {
                        val label = targetServer.displayName()
                        val hostname = targetServer.hostname
                        // An empty hostname skips the site comparison and goes to the error branch
                        // below, which passes "NULL" as the label.
                        if (hostname.length>0) {
                            Timber.d("NullSiteInvestigation: hostname in memory is not null")
                            // An empty or "null" site on a first call shows an error with the site
                            // given as "NULL". Unlike the other error branches, this one logs no
                            // failure to mixpanel.
                            if (site.isEmpty() || "null" == site) {
                                if (firstCall) {
                                    Timber.d("NullSiteInvestigation: Throwing error to user 1")
                                    connectionHandler.showConnectionError(false, connectionInfo.ipAddress, label, "NULL")
                                    Timber.d("NullSiteInvestigation: site returned by connection call is null")
                                }
                            } else {
                                if (firstCall) {
                                    // The comparison is case-sensitive, so a site that differs
                                    // from the hostname only in letter case still counts as a
                                    // mismatch and shows an error.
                                    if (!hostname.equals(site, false)){
                                        Timber.d("NullSiteInvestigation: hostname does not match with what returned by connection info api")
                                        connectionHandler.showConnectionError(false, connectionInfo.ipAddress, label, site)
                                        mixpanelHelper.logFailure(tryCount, ConnectionErrorSource.CONNECTION_INFO, site, label)
                                    } else {
                                        Timber.d("NullSiteInvestigation: hostname matched. Successful connection")
                                        businessLogicVpn.setVpnState(10)
                                        businessLogicVpn.reportConnectionResult(
                                            MixpanelHelper.ConnectionResult.SUCCEEDED,
                                            DebugMessage(Message.SUCCESS, null, null, null, null)
                                        )

                                        val globalStateManager = stateMachine.globalStateManager
                                        // Only CONNECTING, RECONNECTING and TRIGGER_CONNECTING are
                                        // moved to a connected state, each followed by
                                        // StateMachine.onConnected(). Any other current state is
                                        // left unchanged, even though success has already been
                                        // reported above.
                                        when (globalStateManager.connectionStateData.current().connectionState) {
                                            ConnectionState.CONNECTING -> {
                                                globalStateManager.transitionTo(ConnectionState.CONNECTED, postEvents = true)
                                                StateMachine.onConnected()
                                            }
                                            ConnectionState.RECONNECTING -> {
                                                // Reconnects also record the RECONNECT_CONNECTED
                                                // sub-state, so they can be told apart from a plain
                                                // connect.
                                                globalStateManager.transition(
                                                    ConnectionState.CONNECTED, postEvents = true, ConnectionSubState.RECONNECT_CONNECTED
                                                )
                                                StateMachine.onConnected()
                                            }
                                            ConnectionState.TRIGGER_CONNECTING -> {
                                                globalStateManager.transitionTo(ConnectionState.TRIGGER_CONNECTED, postEvents = true)
                                                StateMachine.onConnected()
                                            }
                                            else -> {
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Timber.d("NullSiteInvestigation: hostname is null in memory")
                            if (firstCall) {
                                Timber.d("NullSiteInvestigation: Throwing error to user 2")
                                connectionHandler.showConnectionError(false, connectionInfo.ipAddress, "NULL", site)
                                mixpanelHelper.logFailure(tryCount, ConnectionErrorSource.CONNECTION_INFO, site, null)
                            }
                        }
                    } else {
                        // With no target server in memory, the error uses "NULL" as the label and
                        // the received site as the reported site.
                        if (firstCall) {
                            Timber.d("NullSiteInvestigation: server is null in memory")
                            connectionHandler.showConnectionError(false, connectionInfo.ipAddress, "NULL", site)
                            mixpanelHelper.logFailure(tryCount, ConnectionErrorSource.CONNECTION_INFO, site, null)
                            Timber.d("NullSiteInvestigation: Throwing error to user 3")
                        }
                    }
                }
            } else {
                Timber.d("NullSiteInvestigation: Connection Info object was returned null")
                if (firstCall) {
                    // The first argument is true only in this branch, where a successful HTTP
                    // response carried no body.
                    connectionHandler.showConnectionError(true, "", "NULL", "NULL")
                    Timber.d("NullSiteInvestigation: Throwing error to user 4")
                }
            }
        } else {
            // Covers both an HTTP error response and a null response, the latter when every try
            // threw IOException. Refresh calls do nothing in this case.
            if (firstCall) {
                errorMessage = try {
                    // Reading the error body can throw IOException itself, in which case the
                    // message is left empty.
                    connectionInfoResponse?.errorBody()?.string() ?: ""
                } catch (e: IOException) {
                    e.printStackTrace()
                    ""
                }
                val data = Bundle().apply {
                    putString("VpnDisconnectReason", "Connection to info API call failed")
                    putString("VpnDaemonMessage", "API result: $errorMessage")
                }
                businessLogicVpn.setVpnState(8)
                val reason = "Connection Info call response is null, firstCall: $firstCall, tryCount: $tryCount"
                // A null response has no HTTP code, so the message falls back to reason, for
                // example "Connection Info call response is null, firstCall: true, tryCount: 3".
                val fullMessage = connectionInfoResponse?.let { response ->
                    "Connection Info call failed, HTTP code: ${response.code()}, Response body: $errorMessage"
                } ?: reason
                val debugInfo = DebugMessage(
                    Message.CONNECTION_SELF_REQUEST_FAILED, fullMessage, "BusinessLogicUi", null, null
                )
                businessLogicVpn.reportConnectionResult(MixpanelHelper.ConnectionResult.FAILED, debugInfo)
                Timber.d("Connectionself API result: %s", errorMessage)
                // The failed result is reported before the lost-connection event is posted. Unlike
                // the not-connected branch, this bundle sets no Reconnect value.
                stateMachine.updateStateForEvent(StateMachine.StateEvent.CONNECTION_LOST, null, data, true, DebugMessage(
                    Message.CONNECTION_SELF_REQUEST_FAILED, fullMessage, null, null, null))
            }
        }
    }
}
