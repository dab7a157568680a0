package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

import java.io.IOException;

public class ReactionHold extends Reaction
{
    @SuppressWarnings("unused")
    private static final String TAG = ReactionHold.class.getSimpleName();
    private static final String WAIT_FOR_RELEASE = "Waiting for hold release";
    /**
     * Interval in seconds for the bytecount command, so the line sent is "bytecount 1\n".
     */
    private static final int openVpnStatusUpdateFreqSec = 1;

    public ReactionHold(DemonMessageReactionExecutor demonMessageReactionExecutor, final String body)
    {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react()
    {
        // Only this exact hold text is handled. Any other hold body gets no reply.
        if (WAIT_FOR_RELEASE.equals(mBody)){
            // Once initialized, the daemon is released and byte count and state notifications are
            // turned on. Before that, it is released only while reconnects remain; otherwise it
            // stays held.
            try{
                // start VPN with release message
                if(mDemonMessageReactionExecutor.managementGetDemonInitialized()){
                    // Send successful vpn start event
                    mDemonMessageReactionExecutor.actionSendVpnEvent(VpnControllerEventListener.VpnEvent.OK_OPENVPN_DEMON_START);
                    // Release management controlled hold on vpn
                    mDemonMessageReactionExecutor.actionSendMessage("hold release\n");
                    // Start statistics on 1 second update frequency
                    mDemonMessageReactionExecutor.actionSendMessage("bytecount " + openVpnStatusUpdateFreqSec + "\n");
                    // Start receiving real time connecting and connected statistics on openvpn
                    mDemonMessageReactionExecutor.actionSendMessage("state on\n");
                }else{
                    // only release again while reconnect attempts remain
                    if(mDemonMessageReactionExecutor.managementHasMoreReconnects()){
                        // Release from hold for restart
                        mDemonMessageReactionExecutor.actionSendMessage("hold release\n");
                    }
                }
            }catch(IOException e){
                // A failed write leaves the daemon held. It is reported as a communication error.
                Logger.printStackTrace(e);
                mDemonMessageReactionExecutor.actionSendVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        "IOException from reactHold");
            }
        }
    }
}
