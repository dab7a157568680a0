/*
 * Handles the connection info API response after a VPN connection attempt. A successful response
 * with a body always stores the reported IP and country code, filing the IP as the user's or the
 * server's physical IP according to isConnected. Only on the first call does it compare the
 * returned site with the hostname of the server being connected to. A match marks the connection
 * successful and advances the state machine. A mismatch, or a missing site, hostname, server or
 * body, is reported as a failure. A null or failed response on the first call sends a failure
 * event and a CONNECTION_LOST event; on later calls such a response is ignored.
 */
package com.rallerex.vyprvpn.app.service.businesslogic

import android.os.Bundle
import android.text.TextUtils
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo
import kotlinx.coroutines.internal.b_2
import com.rallerex.vyprvpn.app.common.logging.AppLogger
import retrofit2.Response
import java.io.IOException

/**
 * firstCall gates every check and report below; tryCount is only passed on to
 * connectionReporter.report and to the failure debug message.
 */
internal suspend fun updateConnectionInfoResult(
    response: Response<ConnectionInfo>?,
    firstCall: Boolean,
    tryCount: Int
) {
    AppLogger.debug("Updating connection info result. connectionInfoResponse is $response")

    // Dependencies come from the application-wide component rather than from parameters; vpn is
    // reached through ui.
    val appComponent = VpnApplication.component
    val logic = appComponent.businessLogic
    val ui = logic.ui
    val vpn = ui.vpn

    if (response != null && response.isSuccessful) {
        val body = response.body()

        if (body != null) {
            val apiPhysicalIpAddress = body.ipAddress
            // A null site becomes the empty string, so it takes the same missing-site branch as an
            // empty one.
            val site = body.site ?: ""
            val preferences = ui.preferences
            preferences.setString("last_resolved_ip", apiPhysicalIpAddress)
            preferences.setString("connected_server_country_code",
                body.serverCountryCode)
            // isConnected is compared with explicit true and false, so when it is null neither
            // physical-IP key is written, though last_resolved_ip and the country code already
            // were.
            if (body.isConnected == false) {
                preferences.setString("last_resolved_user_physical_ip",
                    apiPhysicalIpAddress)
                AppLogger.debug("connInfo user ip saved, ipAddress = $apiPhysicalIpAddress")
            } else if (body.isConnected == true) {
                preferences.setString("last_resolved_server_physical_ip",
                    apiPhysicalIpAddress)
                AppLogger.debug("connInfo server ip saved, ipAddress = $apiPhysicalIpAddress")
            }
            AppLogger.debug("NullSiteInvestigation: saving connection info response values")

            // The server is read when the response is handled, so the check uses whatever server
            // vpn holds now, not necessarily the one current when the request was sent.
            val connectingServer = vpn.currentServer
            AppLogger.debug("NullSiteInvestigation: grabbed current target")

            if (connectingServer != null) {
                val connectingServerDisplay = connectingServer.displayName()
                val connectingServerHostname = connectingServer.hostname
                if (!TextUtils.isEmpty(connectingServerHostname)) {
                    AppLogger.debug("NullSiteInvestigation: hostname in memory is not null")
                    // The literal text "null" is treated like an empty site and reported as
                    // missing.
                    if (!TextUtils.isEmpty(site) && "null" != site) {
                        if (firstCall) {
                            // Only the first call to connection info checks that the server
                            // hostname matches the returned site, not ongoing lookups.
                            if (!site.equals(connectingServerHostname, ignoreCase = true)) {
                                AppLogger.debug("NullSiteInvestigation: hostname does not match with what returned by connection info api")
                                ui.reportFailure(false, apiPhysicalIpAddress,
                                    connectingServerDisplay, site)
                                ui.connectionReporter.report(tryCount,
                                    b_2.x, site, connectingServerDisplay)
                            } else {
                                AppLogger.debug("NullSiteInvestigation: hostname matched. Successful connection")
                                vpn.resetBackoff(10)
                                vpn.sendStateEvent(MixpanelHelper.ConnectionResult.SUCCEEDED,
                                    DebugMessage(DebugMessage.Message.SUCCESS, null, null, null, null))
                                val stateMachine = ui.stateMachine
                                val stateManager = stateMachine.stateManager
                                // Move the pending connection on to its connected state
                                when (stateManager.currentState.value.state.ordinal) {
                                    1 -> {
                                        stateManager.updateState(ConnectionState.CONNECTED, true,
                                            ConnectionSubState.NONE)
                                        StateMachine.notifyConnected()
                                    }
                                    2 -> {
                                        stateManager.updateState(ConnectionState.CONNECTED, true,
                                            ConnectionSubState.RECONNECT_CONNECTED)
                                        StateMachine.notifyConnected()
                                    }
                                    3 -> {
                                        stateManager.updateState(ConnectionState.TRIGGER_CONNECTED, true,
                                            ConnectionSubState.NONE)
                                        StateMachine.notifyConnected()
                                    }
                                }
                                // With per-app connection turned on, the MTU test state is cleared
                                // only after a matched connection.
                                if (stateMachine.vyprPreferences.getBoolean(
                                        "connection_per_app_turned_on",
                                        false)) {
                                    appComponent.businessLogic.ui.clearMtuTestState()
                                }
                            }
                        }
                    } else {
                        // The connection info API returned no site
                        if (firstCall) {
                            // Unlike the missing-hostname and missing-server branches, this one
                            // does not call connectionReporter.report.
                            AppLogger.debug("NullSiteInvestigation: Throwing error to user 1")
                            ui.reportFailure(false, apiPhysicalIpAddress,
                                connectingServerDisplay, "NULL")
                            AppLogger.debug("NullSiteInvestigation: site returned by connection call is null")
                        }
                    }
                } else {
                    // No hostname is known for the current server
                    AppLogger.debug("NullSiteInvestigation: hostname is null in memory")
                    if (firstCall) {
                        AppLogger.debug("NullSiteInvestigation: Throwing error to user 2")
                        // The literal "NULL" stands in for the server display name in the failure
                        // report.
                        ui.reportFailure(false, apiPhysicalIpAddress,
                            "NULL", site)
                        ui.connectionReporter.report(tryCount, b_2.x,
                            site, null)
                    }
                }
            } else {
                // No current server is known
                if (firstCall) {
                    AppLogger.debug("NullSiteInvestigation: server is null in memory")
                    ui.reportFailure(false, apiPhysicalIpAddress,
                        "NULL", site)
                    ui.connectionReporter.report(tryCount, b_2.x,
                        site, null)
                    AppLogger.debug("NullSiteInvestigation: Throwing error to user 3")
                }
            }
        } else {
            AppLogger.debug("NullSiteInvestigation: Connection Info object was returned null")
            if (firstCall) {
                // This is the only failure report that passes true as the first argument, with an
                // empty IP and "NULL" for both server and site.
                ui.reportFailure(true, "",
                    "NULL", "NULL")
                AppLogger.debug("NullSiteInvestigation: Throwing error to user 4")
            }
        }
    } else if (firstCall) {
        // Stays empty when the response is null, when there is no error body, or when reading it
        // throws.
        var responseErrorBody = ""
        if (response != null) {
            try {
                val errorBody = response.errorBody()
                if (errorBody != null) {
                    responseErrorBody = errorBody.string()
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }

        val bundle = Bundle()
        bundle.putString("VpnDisconnectReason",
            "Connection to info API call failed")
        bundle.putString("VpnDaemonMessage", "API result: " + responseErrorBody)
        vpn.resetBackoff(8)

        // The firstCall and tryCount suffix remains only when response is null, because a non-null
        // response replaces the whole string. For example, a null response on try 2 gives
        // "Connection Info call response is null, firstCall: true, tryCount: 2".
        var debugMessageStr = "Connection Info call response is null"
        debugMessageStr += ", firstCall: $firstCall, tryCount: $tryCount"
        if (response != null) {
            debugMessageStr = "Connection Info call failed, HTTP code: " + response.code() +
                    ", Response body: " + responseErrorBody
        }

        vpn.sendStateEvent(MixpanelHelper.ConnectionResult.FAILED,
            DebugMessage(DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED,
                debugMessageStr,
                "BusinessLogicUi", null, null))
        AppLogger.debug("Connectionself API result: %s", responseErrorBody)

        // The bundle carries the disconnect reason and the API error text into the state machine
        // with the CONNECTION_LOST event.
        ui.stateMachine.updateStateForEvent(
            StateMachine.StateEvent.CONNECTION_LOST, null, bundle, true,
            DebugMessage(DebugMessage.Message.CONNECTION_SELF_REQUEST_FAILED,
                debugMessageStr, null, null, null))
    }
}
