/*
 * Handles PASSWORD messages. A "Need" request for 'Auth' is answered with the configured username
 * and/or password lines. A request for 'Private Key' is answered with the configured key, sent as
 * a password line. A "Verification Failed" notice for either name raises an authentication error
 * event. Any other body is ignored, and an IOException while replying is reported as a
 * communication error.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

import java.io.IOException;

public class ReactionPassword extends Reaction
{
    @SuppressWarnings("unused")
    private static final String TAG = ReactionPassword.class.getSimpleName();
    private static final String NEED = "Need";
    private static final String VERIFICATION_FAILED = "Verification Failed";
    private static final String AUTH = "Auth";
    private static final String PRIVATE_KEY = "Private Key";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    public ReactionPassword(DemonMessageReactionExecutor demonMessageReactionExecutor, final String body)
    {
        super(demonMessageReactionExecutor, body);
    }

    @Override
    public void react()
    {
        // Requests and failure notices are told apart by prefix, and the remainder after the
        // prefix is trimmed before parsing.
        if (mBody.startsWith(NEED)) {
            try {
                reactToNeed(mBody.substring(NEED.length()).trim());
            } catch (IOException e) {
                Logger.printStackTrace(e);
                mDemonMessageReactionExecutor.actionSendVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        "IOexception while responding to auth need ",
                        mBody);
            }
        } else {
            if (mBody.startsWith(VERIFICATION_FAILED)) {
                reactToVerificationFailed(mBody.substring(VERIFICATION_FAILED.length()).trim());
            }
        }
    }

    private void reactToVerificationFailed(final String failBody)
    {
        // E.g. "Verification Failed: 'Auth'" leaves ": 'Auth'", which splits on quotes into ": "
        // and "Auth"; names other than the two listed raise no event.
        String[] needBodyParts = failBody.split("'");

        if (needBodyParts.length > 1) {
            String failedWhat = needBodyParts[1].trim();

            if (AUTH.equals(failedWhat)) {
                mDemonMessageReactionExecutor
                        .actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_AUTHENTICATION);
            } else if (PRIVATE_KEY.equals(failedWhat)) {
                mDemonMessageReactionExecutor
                        .actionSendVpnEvent(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_AUTHENTICATION);
            }
        }
    }

    private void reactToNeed(final String needBody) throws IOException
    {
        String[] needBodyParts = needBody.split("'");
        // At least three parts means a quoted name followed by further text; a bare "Need 'Auth'"
        // gives two parts and is not answered.
        if (needBodyParts.length > 2) {
            String needWhat = needBodyParts[1].trim();
            // once we match the string we can trim.
            if (AUTH.equals(needWhat)) {
                String needAuthBody = needBodyParts[2].trim();
                reactToNeedAuth(needAuthBody);
            } else if (PRIVATE_KEY.equals(needWhat)) {
                String needPkBody = needBodyParts[2].trim();
                reactToNeedPk(needPkBody);
            }
        }
    }

    private void reactToNeedAuth(final String needAuthBody) throws IOException
    {
        // Each slash-separated word is compared exactly, so "username/password" sends two lines,
        // username first, such as "username 'Auth' <user>" and "password 'Auth' <password>", each
        // ending in a newline. Any other word sends nothing.
        String[] parts = needAuthBody.split("/");
        for (String part : parts) {
            if (USERNAME.equals(part)) {
                mDemonMessageReactionExecutor.actionSendMessage(USERNAME + " '" + AUTH + "' "
                        + mDemonMessageReactionExecutor.configGetOpenVpnUser() + "\n");
            }
            if (PASSWORD.equals(part)) {
                mDemonMessageReactionExecutor.actionSendMessage(PASSWORD + " '" + AUTH + "' "
                        + mDemonMessageReactionExecutor.configGetOpenVpnPassword() + "\n");
            }
        }
    }

    private void reactToNeedPk(final String needPkBody) throws IOException
    {
        // The key goes out as a password line for 'Private Key', and the rest of the request body
        // is not read.
        mDemonMessageReactionExecutor.actionSendMessage(PASSWORD + " '" + PRIVATE_KEY + "' "
                + mDemonMessageReactionExecutor.configGetOpenVpnPrivateKey() + "\n");
    }

}
