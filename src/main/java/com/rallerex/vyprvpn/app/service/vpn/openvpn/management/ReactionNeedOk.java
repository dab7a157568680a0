/*
 * Answers the daemon's NEED-OK requests, each of which names a quoted request such as IFCONFIG,
 * ROUTE, DNSSERVER or OPENTUN followed by its parameters. react() extracts the name, parses the
 * parameters and applies them through the executor, then writes a "needok '<name>' ok" line back.
 * PERSIST_TUN_ACTION instead replies with an answer taken from the executor, and unknown names get
 * no reply. Any exception while handling is reported as a communication error event, and no reply
 * is sent. The descriptor passed in from the factory queue is used only for PROTECTFD.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import android.os.ParcelFileDescriptor;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class ReactionNeedOk extends Reaction
{
    @SuppressWarnings("unused")
    private static final String TAG = ReactionPassword.class.getSimpleName();
    private static final String NEED = "Need";
    private static final String PROTECTFD = "PROTECTFD";
    private static final String IFCONFIG = "IFCONFIG";
    private static final String IFCONFIG6 = "IFCONFIG6";
    private static final String ROUTE = "ROUTE";
    private static final String ROUTE6 = "ROUTE6";
    private static final String NEEDOK = "needok";
    private static final String DNSSERVER = "DNSSERVER";
    private static final String DNSDOMAIN = "DNSDOMAIN";
    private static final String OPENTUN = "OPENTUN";
    private static final String TUN = "tun";
    private static final String PERSIST_TUN_ACTION = "PERSIST_TUN_ACTION";

    /**
     * May be null when the factory's queue was empty; only PROTECTFD passes it on.
     */
    private FileDescriptor mFileDescriptor;

    public ReactionNeedOk(DemonMessageReactionExecutor openVpnManager, final String body,
            final FileDescriptor fileDescriptor)
    {
        super(openVpnManager, body);
        mFileDescriptor = fileDescriptor;
    }

    @Override
    public void react()
    {
        // Bodies not starting with "Need" are ignored.
        if (mBody.startsWith(NEED)) {
            reactToNeed(mBody.substring(NEED.length()).trim());
        }
    }

    private void reactToNeed(final String needBody)
    {
        String[] needBodyParts = needBody.split("'");
        if (needBodyParts.length > 2) {
            // string is safe to trim, the rest is part of a message.
            String needWhat = needBodyParts[1].trim();

            try {
                String needWhatBody = needBodyParts[2].trim();
                if (PROTECTFD.equals(needWhat)) {
                    reactToNeedProtectFd(needWhatBody);
                } else if (IFCONFIG.equals(needWhat)) {
                    reactToNeedIfConfig(needWhatBody);
                } else if (IFCONFIG6.equals(needWhat)) {
                    reactToNeedIfConfigV6(needWhatBody);
                } else if (ROUTE.equals(needWhat)) {
                    reactToNeedRoute(needWhatBody);
                } else if (ROUTE6.equals(needWhat)) {
                    reactToNeedRouteV6(needWhatBody);
                } else if (DNSSERVER.equals(needWhat)) {
                    reactToNeedDnsServer(needWhatBody);
                } else if (DNSDOMAIN.equals(needWhat)) {
                    reactToNeedDnsDomain(needWhatBody);
                } else if (OPENTUN.equals(needWhat)) {
                    reactToNeedOpentun(needWhatBody);
                } else if (PERSIST_TUN_ACTION.equals(needWhat)) {
                    reactToNeedPresistTunAction(needWhatBody);
                    // its answer line has been sent already.
                    return;
                } else {
                    // don't send needok message on unknown need question.
                    return;
                }
                // The ok goes out only if the handler returned normally. PERSIST_TUN_ACTION has
                // already sent its own answer line and gets no ok line.
                sendNeedOk(needWhat);
            } catch (Exception e) {
                // This also catches parse failures inside the handlers, such as a missing array
                // element or a non-numeric MTU, so a malformed request gets an error event and no
                // ok line.
                Logger.printStackTrace(e);
                mDemonMessageReactionExecutor.actionSendVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                        "caught exception while reacting to daemon message",
                        mBody);
            }
        }
    }

    private void reactToNeedProtectFd(final String needProtectFdBody)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException
    {
        // The body text is not used; only the queued descriptor is protected, and reflection
        // exceptions from the executor propagate to reactToNeed.
        mDemonMessageReactionExecutor.managementProtectFileDescriptor(mFileDescriptor);
    }

    private void reactToNeedIfConfig(final String needIfConfigBody)
    {
        String[] ifconfigParams = getNeedWhatParameters(needIfConfigBody);
        String ip = ifconfigParams[0];
        String netmask = ifconfigParams[1];
        int mtu = Integer.parseInt(ifconfigParams[2]);

        mDemonMessageReactionExecutor.configSetVirtualInterface(ip, netmask, mtu);
    }

    private void reactToNeedIfConfigV6(final String needIfConfigBody)
    {
        // Splits only at the first colon so the IPv6 address keeps its own colons: "x:fd00::2/64
        // y" gives ip "fd00::2" and netmask "64".
        String[] ifconfigV6Params = needIfConfigBody.split(":", 2)[1].split(" ")[0].split("/");
        String ip = ifconfigV6Params[0];
        String netmask = ifconfigV6Params[1];

        mDemonMessageReactionExecutor.configSetVirtualInterfaceV6(ip, netmask);
    }

    private void reactToNeedRoute(final String needRouteBody)
    {
        String[] needRouteParams = getNeedWhatParameters(needRouteBody);
        String ip = needRouteParams[0];
        String netmask = needRouteParams[1];

        Logger.d("route body message: " + needRouteBody);
        Logger.d("route ip: " + ip);

        // A loopback route is logged and skipped, so it never reaches configAddRoute, yet the
        // request is still answered ok.
        if (ip.equals("127.0.0.1")) {
            Logger.d("route body", "not adding ip:" + ip + " with netmask: " + netmask);
        } else {
            Logger.d("route body", "adding ip:" + ip + " with netmask: " + netmask);
            mDemonMessageReactionExecutor.configAddRoute(ip, netmask);
        }
    }

    private void reactToNeedRouteV6(final String needRouteBody)
    {
        // The text after the first colon is taken whole, because a further colon split would cut
        // the IPv6 address. Its first token is split on "/" into the ip and the prefix.
        String[] v6parts = needRouteBody.split(":", 2)[1].split(" ")[0].split("/");
        String ip = v6parts[0];
        String netmask = v6parts[1];

        mDemonMessageReactionExecutor.configAddRouteV6(ip, netmask);
    }

    private void reactToNeedDnsServer(final String needDnsServerBody)
    {
        // Only the first token after the colon is taken as the server address.
        String dns = getNeedWhatParameters(needDnsServerBody)[0];

        mDemonMessageReactionExecutor.configAddDns(dns);
    }

    private void reactToNeedDnsDomain(final String needDnsDomainBody)
    {
        // Only the first entry after the colon is used.
        mDemonMessageReactionExecutor.configAddDnsDomain(getNeedWhatParameters(needDnsDomainBody)[0]);
    }

    private void reactToNeedOpentun(final String needDnsServerBody) throws NoSuchMethodException
    {
        Logger.d("tun problem", "made it here");
        String[] openTunParams = getNeedWhatParameters(needDnsServerBody);
        Logger.d("tun problem", "got needed params");
        String tun = openTunParams[0];
        // Only a first token equal to "tun" creates the interface. For any other token, and also
        // after the null-descriptor error event below, no exception is raised, so reactToNeed
        // still sends the ok line.
        if (TUN.equals(tun)) {
            Logger.d("tun problem", "stuck in if");
            ParcelFileDescriptor createdVpnInterfaceFileDescriptor = mDemonMessageReactionExecutor
                    .actionCreateVirtualInterface();
            Logger.d("tun problem", "sent to message reacion executor to creat VI");
            if (createdVpnInterfaceFileDescriptor != null) {
                Logger.d("tun problem", "fd wasnt null");
                // A NoSuchMethodException from here propagates to reactToNeed, which reports it
                // and sends no ok.
                mDemonMessageReactionExecutor.actionSendFileDescriptor(createdVpnInterfaceFileDescriptor.getFileDescriptor());
            } else {
                Logger.d("tun problem", "error creating VI");
                mDemonMessageReactionExecutor.actionSendVpnEvent(
                        VpnControllerEventListener.VpnEvent.ERR_CREATING_VIRTUAL_INTERFACE,
                        "unable to create virtual network interface with parameters",
                        mBody);
            }
        } else {
            Logger.d("tun problem", "tun wasnt tun");
        }
    }

    private void reactToNeedPresistTunAction(final String messageBody) throws IOException
    {
       // The executor's text is sent verbatim as the answer, giving "needok 'PERSIST_TUN_ACTION'
       // <answer>" plus a newline.
       String answer = mDemonMessageReactionExecutor.getTunReopenStatus();
       sendNeedOkWithAnswer(PERSIST_TUN_ACTION, answer);
    }

    private String[] getNeedWhatParameters(final String needWhatBody)
    {
        // Takes the text between the first and second colon and splits it on single spaces. Text
        // after a second colon is dropped, and a body with no colon throws
        // ArrayIndexOutOfBoundsException.
        return needWhatBody.split(":")[1].split(" ");
    }

    private void sendNeedOk(String what) throws IOException
    {
        // For example sendNeedOk("ROUTE") writes "needok 'ROUTE' ok" followed by a newline.
        mDemonMessageReactionExecutor.actionSendMessage(NEEDOK + " '" + what + "' ok\n");
    }

    private void sendNeedOkWithAnswer(String what, String answer) throws IOException
    {
        mDemonMessageReactionExecutor.actionSendMessage(NEEDOK + " '" + what + "' " + answer + "\n");
    }
}
