/*
 * Maps a daemon state line to a controller event, using the second comma-separated field as the
 * state name. Most states map one to one to an OK_OPENVPN_STATE event, and CONNECTED carries the
 * manager's local IP. RECONNECTING with a tls-error reason waits briefly for the captured output
 * to contain the error and sends that output with a TLS error event. Any other RECONNECTING is
 * reported as a disconnect. Unknown state names and lines without a comma are ignored.
 */
package openvpn.reaction;

import app.support.CursorKeyHelper;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import output.OutputBuffer;
import vpn.management.OpenVpnManager;

public final class StateReaction extends ManagementReaction {
    public StateReaction(OpenVpnManager manager, String message) {
        super(manager, message);
    }

    @Override
    public void react() {
        String msg = this.message;
        int attempts = 0;
        // For "1234567890,RECONNECTING,tls-error,," parts[1] is the state "RECONNECTING" and
        // parts[2] is the reason "tls-error".
        String[] parts = msg.split(",");
        if (parts.length > 1) {
            String state = parts[1];
            if ("RESOLVE".equals(state)) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_RESOLVE, null, null);
            } else if ("WAIT".equals(state)) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_WAIT, null, null);
            } else if ("AUTH".equals(state)) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_AUTH, null, null);
            } else if ("GET_CONFIG".equals(state)) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_GET_CONFIG, null, null);
            } else if ("ASSIGN_IP".equals(state)) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_ASSIGN_IP, null, null);
            } else if ("CONNECTED".equals(state)) {
                OpenVpnManager manager = this.manager;
                manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_STATE_CONNECTED, new Object[]{this.manager.localIp}, null);
            } else if ("RECONNECTING".equals(state)) {
                String output;
                if (parts.length > 2 && "tls-error".equals(parts[2])) {
                    // A missing output buffer is treated as empty text, both here and on every
                    // retry.
                    OutputBuffer buffer = this.manager.outputBuffer;
                    if (buffer != null) {
                        output = ((StringBuffer) buffer.content).toString();
                    } else {
                        output = "";
                    }

                    // Give the daemon output up to 20 * 100 ms to contain the tls-error line.
                    while(!output.contains("tls-error") && attempts < 20) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // attempts rises on every pass, interrupted or not, so the loop ends after
                        // at most 20 passes.
                        ++attempts;
                        // The buffer is read again on each pass because its content can change
                        // while the loop waits.
                        OutputBuffer current = this.manager.outputBuffer;
                        if (current != null) {
                            output = ((StringBuffer) current.content).toString();
                        } else {
                            output = "";
                        }
                    }

                    // The event is sent whether or not "tls-error" turned up, with the raw state
                    // line and whatever output was last read.
                    this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.ERR_TLS, new Object[]{msg, output}, null);
                } else {
                    OpenVpnManager manager = this.manager;
                    // RECONNECTING with a reason other than tls-error, or with no reason field at
                    // all, is reported as a disconnect.
                    VpnControllerEventListener.VpnEvent event = VpnControllerEventListener.VpnEvent.ERR_DISCONNECTED;
                    Object[] args = new Object[]{"Non-specific STATE_RECONNECTING error", msg};
                    DebugMessage message = new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, CursorKeyHelper.concat4("Received unexpected RECONNECTING, State: ", state, " Body: ", msg), "ReactionState", "", "");
                    manager.dispatchEvent(event, args, message);
                }
            } else if ("EXITING".equals(state)) {
                this.manager.dispatchEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_STATE_EXITING, null, null);
            }
        }

    }
}
