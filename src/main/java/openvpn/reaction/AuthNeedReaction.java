/*
 * Handles password lines from the OpenVPN management interface. A "Need" line goes to
 * sendCredentials, which writes the username and password from the manager's current connection
 * config back as management commands. A "Verification Failed" line becomes an authentication error
 * event. A failure to write the reply is reported as a daemon communication error event instead of
 * being thrown.
 */
package openvpn.reaction;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import openvpn.OpenVpnConfig;
import vpn.management.OpenVpnManager;

import java.io.IOException;

public final class AuthNeedReaction extends ManagementReaction {
    public AuthNeedReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        String msg = this.message;
        if (msg.startsWith("Need")) {
            try {
                // substring(4) drops "Need", so "Need 'Auth' username/password" passes "'Auth'
                // username/password".
                this.sendCredentials(msg.substring(4).trim());
            }
            catch (IOException e) {
                Logger.logException(e);
                OpenVpnManager manager = this.manager;
                String str = e.getMessage();
                // A null exception message becomes empty, so the debug record gets a string.
                if (str == null) {
                    str = "";
                }
                DebugMessage debugMessage = new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Failed to react password", "ReactionPassword", e.toString(), str);
                manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION, new Object[]{"IOexception while responding to auth need ", msg}, debugMessage);
            }
        } else if (msg.startsWith("Verification Failed")) {
            Object[] objs = new Object[1];
            // "Verification Failed" is 19 characters long, so only the text after it remains, for
            // example "'Auth'".
            String errMsg = msg.substring(19).trim();
            objs[0] = errMsg;
            Logger.logger.log("NullSiteInvestigation: OpenVPN Auth Failure: %s", objs);
            // Splitting "'Auth'" on single quotes gives ["", "Auth"], so index 1 is the quoted
            // tag. Text without quotes yields one part and dispatches nothing.
            String[] errTags = errMsg.split("\'");
            if (errTags.length > 1) {
                errMsg = errTags[1].trim();
                if ("Auth".equals(errMsg)) {
                    this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_AUTHENTICATION, null, new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Authentication failed", "ReactionPassword", "", "Body: " + msg));
                } else if ("Private Key".equals(errMsg)) {
                    this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_AUTHENTICATION, null, new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Authentication failed", "ReactionPassword", "", "For private key, Body: " + msg));
                }

            }

        }

    }

    public void sendCredentials(String keyWord) throws IOException {
        String[] tags = keyWord.split("\'");
        // At least three parts are needed. For "'Auth' username/password" the split gives ["",
        // "Auth", " username/password"], with the tag at index 1 and the requested fields at index
        // 2.
        if (tags.length > 2) {
            keyWord = tags[1].trim();
            if ("Auth".equals(keyWord)) {
                String requested = tags[2].trim();
                // The manager's status statistics are reset before the credentials are sent.
                this.manager.statusStats.reset();

                // The daemon lists the requested fields separated by '/', e.g. "username/password".
                for (String field : requested.split("/")) {
                    if ("username".equals(field)) {
                        OpenVpnConfig connection = this.manager.connection;
                        // Without a connection config, an empty username is sent.
                        String username = connection != null ? connection.username : "";
                        // Quote and escape like the password; line breaks would end the command.
                        String escapedName = username.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
                        this.manager.sendCommand("username 'Auth' \"" + escapedName + "\"\n");
                    }

                    if ("password".equals(field)) {
                        OpenVpnConfig connection = this.manager.connection;
                        String password = connection != null ? connection.password : "";
                        // Escape backslashes and quotes for the quoted management argument.
                        String escaped = password.replace("\\", "\\\\").replace("\"", "\\\"");
                        this.manager.sendCommand("password 'Auth' \"" + escaped + "\"\n");
                    }
                }
            } else if ("Private Key".equals(keyWord)) {
                // A private key request is answered with nothing after the tag.
                this.manager.sendCommand("password 'Private Key' \n");
            }

        }

    }
}
