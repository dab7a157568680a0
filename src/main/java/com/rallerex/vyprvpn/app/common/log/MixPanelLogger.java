/*
 * Reports VPN connection lifecycle steps and user actions to two places: ConnectionLogger for the
 * connection log, and the application's MixPanel manager for analytics. Each connection method
 * first passes its details to ConnectionLogger. A private register helper then reads the targeted
 * server, a protocol label and the last connected port from user settings and sends them with the
 * event name. General messages go to Logger as debug lines.
 */
package com.rallerex.vyprvpn.app.common.log;

import android.database.Cursor;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

public class MixPanelLogger {

    public static final String CONNECTION_LOST = "Connection lost";

 /* This class is the accessor point for the logging system */

    public static void log(String category, String message) {
        // category becomes the tag appended after the caller location.
        Logger.d(category, message);
    }

    public static void log(Cursor cursor) {
        Logger.logApplicationEventWithCursor(cursor);
    }

    public static void logConnected(String connectedServer, String vyprIp) {
        ConnectionLogger.connected(connectedServer, vyprIp);
        registerConnectionEvent("Connect Success", true, false, "");
    }

    public static void logConnectionStart(String server, String ip, ConnectionLogEvent.ConnectionEvent event,
                                          int attemptNumber, long backoffInterval) {
        // Protocol, DNS type and NAT firewall state are read from settings at the moment of the
        // call.
        AppConstants.VpnProtocol protocol = VpnApplication.getInstance().getUserSettingsWrapper().getVpnProtocol();
        String dns = VpnApplication.getInstance().getUserSettingsWrapper().getDNSType().name();
        String firewall;
        if (VpnApplication.getInstance().getUserSettingsWrapper().getNatFireWall()) {
            firewall = "enabled";
        } else {
            firewall = "disabled";
        }

        String cause;
        // For AUTO_PERAPP the last triggering app is appended. For AUTO_RECONNECT with
        // attemptNumber 2 the cause is "<event>: attempt2", with no space before the number.
        if (event == ConnectionLogEvent.ConnectionEvent.AUTO_PERAPP) {
            cause = event + ": " + VpnApplication.getInstance().getUserSettingsWrapper().getPerAppLastAppTriggered();
        } else if (event == ConnectionLogEvent.ConnectionEvent.AUTO_RECONNECT) {
            String attemptNum = String.valueOf(attemptNumber);
            cause = event.toString() + ": attempt" + attemptNum;
        } else {
            cause = event.toString();
        }
        String bInterval = null;
        // Milliseconds become whole seconds by integer division: 15000 gives "15 sec" and 1500
        // gives "1 sec". Zero or a negative value leaves null.
        if (backoffInterval > 0) {
            bInterval = String.valueOf(backoffInterval / 1000) + " sec";
        }
        ConnectionLogger.connectionStart(server, protocol, ip, cause, bInterval, dns, firewall);
        // Unlike the other events this passes a null error rather than an empty string, and it
        // includes neither stage nor error.
        registerConnectionEvent("Connecting", false, false, null);
    }

    public static void logDisconnecting(String server, AppConstants.VpnProtocol protocol,
                                        ConnectionLogEvent.ConnectionEvent event, long duration) {
        String cause = event.toString();
        ConnectionLogger.disconnect(server, protocol, cause, duration);
        registerConnectionEvent("Disconnect", true, false, "");
    }

    public static void logConnectionFailure(String vpnServerAddress, String stateAtFailure, String errorSocket,
                                            String daemonMessage, long connectedDuration) {
        // errorSocket and stateAtFailure go to MixPanel as stage and description, while
        // daemonMessage and duration go only to the connection log.
        ConnectionLogger.connectFailure(vpnServerAddress, errorSocket, daemonMessage, connectedDuration);
        // The socket error is passed in the stage argument and the state at failure in the
        // description argument.
        registerConnectionFailure("Connect Failure", errorSocket, stateAtFailure);
    }

    public static void logErrConnectingAuth(String vpnServerAddress) {
        // The same reason text goes to both the connection log and the MixPanel error field.
        ConnectionLogger.connectFailure(vpnServerAddress, "auth failure");
        registerConnectionEvent("Connect Failure", true, true, "auth failure");
    }

    public static void logErrConnectingAccountExpired(String vpnServerAddress) {
        ConnectionLogger.connectFailure(vpnServerAddress, "account expired");
        registerConnectionEvent("Connect Failure", true, true, "account expired");
    }

    public static void registerVpnErrorEvent(String error) {
        ServerObject server = VpnApplication.getInstance().getUserSettingsWrapper().getCurrentlyTargettedServer();
        // CHAMELEON is labelled "Chameleon"; any other protocol is reported as "OpenVPN-256". The
        // daemon message is sent as null.
        String protocol = VpnApplication.getInstance().getUserSettingsWrapper().getVpnProtocol() == AppConstants.VpnProtocol.CHAMELEON ? "Chameleon" : "OpenVPN-256";
        int port = VpnApplication.getInstance().getUserSettingsWrapper().getPortLastConnected();
        VpnApplication.getInstance().getMixPanelManager().registerOnVpnEventError("Connect Failure", error, server, protocol, null, String.valueOf(port));
    }

    public static void registerVpnErrorEventWithDaemonMessage(String error, String daemonMessage) {
        ServerObject server = VpnApplication.getInstance().getUserSettingsWrapper().getCurrentlyTargettedServer();
        String protocol = VpnApplication.getInstance().getUserSettingsWrapper().getVpnProtocol() == AppConstants.VpnProtocol.CHAMELEON ? "Chameleon" : "OpenVPN-256";
        int port = VpnApplication.getInstance().getUserSettingsWrapper().getPortLastConnected();
        // Same as registerVpnErrorEvent but forwards the daemon message instead of null.
        VpnApplication.getInstance().getMixPanelManager().registerOnVpnEventError("Connect Failure", error, server, protocol, daemonMessage, String.valueOf(port));
    }

    private static void registerConnectionFailure(String eventName, String stage, String description) {
        ServerObject server = VpnApplication.getInstance().getUserSettingsWrapper().getCurrentlyTargettedServer();
        String protocol = VpnApplication.getInstance().getUserSettingsWrapper().getVpnProtocol() == AppConstants.VpnProtocol.CHAMELEON ? "Chameleon" : "OpenVPN-256";
        int port = VpnApplication.getInstance().getUserSettingsWrapper().getPortLastConnected();
        VpnApplication.getInstance().getMixPanelManager().registerConnectionFailure(eventName, stage, description, server, protocol, String.valueOf(port));
    }

    private static void registerConnectionEvent(String eventName, boolean includeStage, boolean includeError, String error) {
        // Server, protocol label and port reflect current settings when the event is sent, not
        // when the connection began.
        ServerObject server = VpnApplication.getInstance().getUserSettingsWrapper().getCurrentlyTargettedServer();
        String protocol = VpnApplication.getInstance().getUserSettingsWrapper().getVpnProtocol() == AppConstants.VpnProtocol.CHAMELEON ? "Chameleon" : "OpenVPN-256";
        int port = VpnApplication.getInstance().getUserSettingsWrapper().getPortLastConnected();
        VpnApplication.getInstance().getMixPanelManager().registerConnectionEvent(eventName, includeStage, includeError, error, server,
                protocol, String.valueOf(port));
    }

    public static void logAction(String activity, String cause) {
        // Sends to MixPanel first, then writes a debug line with the activity as tag and the cause
        // as message.
        VpnApplication.getInstance().getMixPanelManager().postActionToMixpanel(activity, cause);
        log(activity, cause);
    }

    public static void logSpeedTest() {
        // Sends a fixed event name and property each time, with no details of the test.
        VpnApplication.getInstance().getMixPanelManager().genericEvent("Speed Test", "test execution", "true");
    }
}
