/*
 * Defines the callbacks the reaction classes use to act on daemon messages: writing command lines
 * back to the daemon, building the virtual interface from address, route and DNS settings, passing
 * or protecting file descriptors, raising VPN events, and reading connection state and
 * credentials.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import android.os.ParcelFileDescriptor;

import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface DemonMessageReactionExecutor {
    /**
     * Callers pass whole newline-terminated command lines, and the reactions turn an IOException
     * from here into an ERR_OPENVPN_DEMON_COMMUNICATION event.
     */
    void actionSendMessage(final String message) throws IOException;
    void managementSwitchThread(final String localTcpNetworkSocketName) throws IOException;
    void actionSendVpnConnected();
    void configSetVirtualInterface(final String ip, final String netmask, final int mtu);
    void configSetVirtualInterfaceV6(final String ip, final String netmask);
    void configAddRoute(final String ip, final String netmask);
    void configAddRouteV6(final String ip, final String netmask);
    void configAddDns(final String ip);
    void configAddDnsDomain(final String domain);
    /**
     * ReactionNeedOk treats a null return as failure and otherwise hands the descriptor on to
     * actionSendFileDescriptor.
     */
    ParcelFileDescriptor actionCreateVirtualInterface();
    void actionSendFileDescriptor(FileDescriptor fileDescriptor) throws NoSuchMethodException;
    void actionSendVpnEvent(final VpnControllerEventListener.VpnEvent event, final Object... eventArgs);
    void managementProtectFileDescriptor(FileDescriptor fileDescriptor) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException;
    boolean managementHasMoreReconnects();
    boolean managementGetDemonInitialized();
    String configGetOpenVpnUser();
    String configGetOpenVpnPassword();
    String configGetOpenVpnPrivateKey();
    String getTunReopenStatus();
}
