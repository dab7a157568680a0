/*
 * Routes VPN connection lifecycle events (start, connected, disconnect, failures) and user actions
 * to two places: the static ConnectionLogEvent recorders and analytics calls on MixPanelManager. A
 * single lazily created instance holds the MixPanelManager and the application's
 * UserSettingsWrapper. Each private register helper reads the currently targeted server, the
 * protocol and the last-connected port from those settings when it is called. The analytics events
 * therefore carry the stored settings, not the server or protocol arguments passed in. The
 * protocol is reduced to two names: CHAMELEON becomes "Chameleon" and any other value becomes
 * "OpenVPN-256".
 */
package com.rallerex.vyprvpn.app.service.log;

import android.content.Context;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.MixPanelManager;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

public class LogHelper {

  private static LogHelper mLocalInstance;
  private MixPanelManager mMixPanelManager;

  private Context mContext;
  private UserSettingsWrapper mUserSettingsWrapper;

  public static final String CONNECTION_LOST = "Connection lost";

  /**
   * Uses double-checked locking, so only the first call's context is kept and contexts passed on
   * later calls are ignored.
   */
  public static LogHelper getInstance(Context context) {
    if (mLocalInstance == null) {
      synchronized (LogHelper.class) {
        if (mLocalInstance == null) {
          mLocalInstance = new LogHelper(context);
        }
      }
    }
    return mLocalInstance;
  }

  private LogHelper(Context context) {
    mContext = context;
    mMixPanelManager = new MixPanelManager(mContext);
    // VpnApplication.getInstance() must already return a ready application before the first
    // getInstance call, or construction fails here.
    mUserSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
  }

  /**
   * The server and vyprIp arguments reach ConnectionLogEvent only; the analytics event reports the
   * server stored in settings.
   */
  public void logConnected(String server, String vyprIp){
    ConnectionLogEvent.connected(server, vyprIp);
    registerConnectionEvent("Connect Success", true, false, "");
  }

  public void logConnectionStart(String server, String userIp, ConnectionLogEvent.ConnectionEvent cause){
    AppConstants.VpnProtocol protocol = mUserSettingsWrapper.getVpnProtocol();
    String causeStr;
    // For a per-app trigger, the cause text is followed by ": " and the app last recorded in
    // settings, so the log shows which app started the connection.
    if (cause == ConnectionLogEvent.ConnectionEvent.AUTO_PERAPP){
      causeStr = cause + ": " + mUserSettingsWrapper.getPerAppLastAppTriggered();
    } else {
      causeStr = cause.toString();
    }
    ConnectionLogEvent.connectionStart(server, protocol, userIp, causeStr);
    // No duration is requested at start, and the reason is null here, whereas the other callers
    // pass "" or fixed text.
    registerConnectionEvent("Connecting", false, false, null);
  }

  /**
   * The protocol argument is used only for ConnectionLogEvent; the analytics event reads the
   * protocol from settings.
   */
  public void logDisconnecting(String server, AppConstants.VpnProtocol protocol, ConnectionLogEvent.ConnectionEvent cause){
    String causeStr = cause.toString();
    ConnectionLogEvent.disconnect(server, protocol, causeStr);
    registerConnectionEvent("Disconnect", true, false, "");
  }

  /**
   * The cause goes to both sinks, and the state is forwarded as the state at the moment of
   * failure.
   */
  public void logConnectionFailure(String cause, String state){
    ConnectionLogEvent.connectFailure(cause);
    registerConnectionFailure("Connect Failure", cause, state);
  }
  /**
   * Requests a duration and a reason, with the fixed reason "auth failure" replacing the caller's
   * cause in analytics.
   */
  public void logErrConnectingAuth(String cause){
    ConnectionLogEvent.connectFailure(cause);
    registerConnectionEvent("Connect Failure", true, true, "auth failure");
  }
  public void logErrConnectingAccountExpired(String cause) {
    ConnectionLogEvent.connectFailure(cause);
    registerConnectionEvent("Connect Failure", true, true, "account expired");
  }

  /**
   * Same as the daemon-message variant below, but it passes null for the daemon message.
   */
  public void registerVpnErrorEvent(String reason) {
    ServerObject server = mUserSettingsWrapper.getCurrentlyTargettedServer();
    AppConstants.VpnProtocol protocol = mUserSettingsWrapper.getVpnProtocol();
    String protocolName = (protocol == AppConstants.VpnProtocol.CHAMELEON) ? "Chameleon" : "OpenVPN-256";
    int port = mUserSettingsWrapper.getPortLastConnected();
    mMixPanelManager.registerOnVpnEventError("Connect Failure", reason, server, protocolName, null, String.valueOf(port));
  }

  public void registerVpnErrorEventWithDaemonMessage(String reason, String daemonMessage) {
    ServerObject server = mUserSettingsWrapper.getCurrentlyTargettedServer();
    AppConstants.VpnProtocol protocol = mUserSettingsWrapper.getVpnProtocol();
    String protocolName = (protocol == AppConstants.VpnProtocol.CHAMELEON) ? "Chameleon" : "OpenVPN-256";
    int port = mUserSettingsWrapper.getPortLastConnected();
    mMixPanelManager.registerOnVpnEventError("Connect Failure", reason, server, protocolName, daemonMessage, String.valueOf(port));
  }

  private void registerConnectionFailure(String eventName, String cause, String stateAtFailure) {
    ServerObject server = mUserSettingsWrapper.getCurrentlyTargettedServer();
    AppConstants.VpnProtocol protocol = mUserSettingsWrapper.getVpnProtocol();
    String protocolName = (protocol == AppConstants.VpnProtocol.CHAMELEON) ? "Chameleon" : "OpenVPN-256";
    int port = mUserSettingsWrapper.getPortLastConnected();
    mMixPanelManager.registerConnectionFailure(eventName, cause, stateAtFailure, server, protocolName, String.valueOf(port));
  }
  
  /**
   * Shared by the lifecycle methods; needsDuration and needsReason are forwarded as flags, and the
   * reason may be null or empty.
   */
  private void registerConnectionEvent(String eventName, boolean needsDuration, boolean needsReason, String reason) {
    ServerObject server = mUserSettingsWrapper.getCurrentlyTargettedServer();
    AppConstants.VpnProtocol protocol = mUserSettingsWrapper.getVpnProtocol();

    String protocolName = (protocol == AppConstants.VpnProtocol.CHAMELEON) ? "Chameleon" : "OpenVPN-256";
    // The port is sent as text, e.g. 443 becomes "443".
    int port = mUserSettingsWrapper.getPortLastConnected();
    mMixPanelManager.registerConnectionEvent(eventName, needsDuration, needsReason, reason, server, protocolName, String.valueOf(port));
  }

  /**
   * Each action is both posted to analytics and handed to MixPanelActionLogEvent.
   */
  public void logAction(String activity, String cause) {
    mMixPanelManager.postActionToMixpanel(activity, cause);
    MixPanelActionLogEvent.logAction(activity, cause);
  }

  public void logSpeedTest() {
    mMixPanelManager.genericEvent("Speed Test", "test execution", "true");
  }

}
