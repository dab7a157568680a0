/*
 * Turns one line received from the daemon into a Reaction object, chosen by the text before the
 * line's first colon. It also queues any file descriptors that arrived with the line so that a
 * later NEED-OK reaction can take one. The returned object does nothing until its react() is
 * called. Lines without a colon, or with an unrecognised head, become a ReactionUnknown carrying
 * the whole line minus any leading '>'.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.common.log.Logger;

import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.LinkedList;

public class DemonMessageReactionFactory
{
    private static final String HEAD_BYTECOUNT = "BYTECOUNT";
    private static final String HEAD_STATE = "STATE";
    private static final String HEAD_LOG = "LOG";
    private static final String HEAD_MANAGEMENT = "MANAGEMENT";
    private static final String HEAD_INFO = "INFO";
    private static final String HEAD_HOLD = "HOLD";
    private static final String HEAD_SUCCESS = "SUCCESS";
    private static final String HEAD_NEED_OK = "NEED-OK";
    private static final String HEAD_PASSWORD = "PASSWORD";
    /**
     * Static queue shared by all calls: descriptors are appended in arrival order and removed only
     * by NEED-OK messages, one per message, oldest first.
     */
    private static LinkedList<FileDescriptor> sFileDescriptors = new LinkedList<FileDescriptor>();
    public static Reaction createAppropriateReaction(DemonMessageReactionExecutor openVpnManager, final String demonMessage, final FileDescriptor[] fileDescriptors)
    {
        if (fileDescriptors != null && fileDescriptors.length > 0) {
            sFileDescriptors.addAll(Arrays.asList(fileDescriptors));
        }
        // Strip the leading '>' of real-time notifications.
        String properMessage = demonMessage;
        if (properMessage.startsWith(">")) {
            properMessage = demonMessage.substring(1);
        }

        if (properMessage.contains(":")) {
            // Limit 2 keeps any later colons in the body, e.g. ">NEED-OK:Need 'X' a:b" gives head
            // "NEED-OK" and body "Need 'X' a:b".
            String[] headAndBody = properMessage.split(":", 2);
            String head = headAndBody[0].trim();
            String message = headAndBody[1].trim();
            // BYTECOUNT heads are logged at verbose level, every other head at debug.
            if (HEAD_BYTECOUNT.equals(head)) {
                Logger.v("OpenVPN message -> " + head);
            } else {
                Logger.d("OpenVPN message -> " + head);
            }
            if (head.equals(HEAD_MANAGEMENT)) {
                return new ReactionManagement(openVpnManager, message);
            } else if (head.equals(HEAD_INFO)) {
                return new ReactionInfo(openVpnManager, message);
            } else if (head.equals(HEAD_HOLD)) {
                return new ReactionHold(openVpnManager, message);
            } else if (head.equals(HEAD_SUCCESS)) {
                return new ReactionSuccess(openVpnManager, message);
            } else if (head.equals(HEAD_PASSWORD)) {
                return new ReactionPassword(openVpnManager, message);
            } else if (head.equals(HEAD_NEED_OK)) {
                // pollFirst returns null when the queue is empty, so the reaction may receive no
                // descriptor.
                return new ReactionNeedOk(openVpnManager, message, sFileDescriptors.pollFirst());
            } else if (head.equals(HEAD_BYTECOUNT)) {
                return new ReactionByteCount(openVpnManager, message);
            } else if (head.equals(HEAD_STATE)) {
                return new ReactionState(openVpnManager, message);
            } else if (head.equals(HEAD_LOG)) {
                return new ReactionLog(openVpnManager, message);
            }
        }

        return new ReactionUnknown(openVpnManager, properMessage);
    }
}
