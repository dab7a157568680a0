/*
 * Builds the Android VPN tun interface from an OpenVpnManager config and, when the connection asks
 * for a socket pair, places two pump threads sharing a DNS blocker between the tun and a native
 * socket pair, then hands the caller the far socket instead of the tun. The nested binder answers
 * a prepare query through the operator's messenger, and onRevoke reports the disconnect through
 * the same config. config and messenger must be set before openTunnel, onRevoke or a binder
 * transaction reads them.
 */
package com.rallerex.vypervpn.vpncontroller.openvpn.operators;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.wireguard.config.InetNetwork;
import timber.log.Timber;
import app.util.AppHelpers;
import app.vpn.core.BaseVpnService;
import app.vpn.core.DnsBlocker;
import pipe.InputPump;
import pipe.OutputPump;
import vpn.management.OpenVpnManager;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.Jnilib;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * The {@code VpnServiceOperator} class extends {@link BaseVpnService} for an
 * activity to bind to and create a vpn service.
 */
public class VpnServiceOperator extends BaseVpnService {

    /**
     * Supplies every tunnel parameter, the DNS blocker, the event dispatcher and the application
     * context; this class reads it but never assigns it.
     */
    public OpenVpnManager config;
    public ParcelFileDescriptor tunInterface;
    /**
     * Both socket ends stay null unless openTunnel runs in socket-pair mode and the native call
     * yields a pair; socketLocal is handed to the pumps and socketRemote is returned.
     */
    public ParcelFileDescriptor socketLocal = null;
    public ParcelFileDescriptor socketRemote = null;
    public OutputPump outputPump;
    public InputPump inputPump;
    /**
     * Receives the prepare answer sent by VpnBinder.
     */
    public Messenger messenger;

    @SuppressLint("NewApi")
    public final ParcelFileDescriptor openTunnel() {
        VpnService.Builder builder = new VpnService.Builder();
        Locale prevLocale = Locale.getDefault();
        // English stays the default locale for the whole builder sequence, and the finally block
        // restores the previous one even if parsing or establish throws.
        Locale.setDefault(Locale.ENGLISH);
        try {

        // VpnService parameters
        if (null != config.localIp && null != config.netmask)
        {
            Timber.i("createvi adding ipv4 address: %s", config.localIp);
            String[] ArrayDottedDecimal = config.netmask.split("\\.");
            int valueFromDotDec = 0;
            for (String ArrayItem : ArrayDottedDecimal) {
                valueFromDotDec = (valueFromDotDec << 8) + Integer.parseInt(ArrayItem);
            }
            int indexFirstZeroInBinary = Integer.toBinaryString(valueFromDotDec).indexOf('0');
            int valueFromCIDR = indexFirstZeroInBinary == -1 ? 32 : indexFirstZeroInBinary;
            builder.addAddress(config.localIp, valueFromCIDR);
        }
        if (null != config.remoteIp && null != config.dnsServer)
        {
            Timber.i("createvi adding ipv6 address: %s", config.remoteIp);
            // The second address takes its prefix length from config.dnsServer parsed as an
            // integer, so a non-numeric value throws NumberFormatException out of openTunnel.
            builder.addAddress(config.remoteIp, Integer.parseInt(config.dnsServer));
        }

        Collection<String> disallowedApps = config.connection.excludedApps;
        if (null != disallowedApps && !disallowedApps.isEmpty()) {
            for (String packageName : disallowedApps) {
                // A package that is not installed is logged and skipped, so the other exclusions
                // still apply and the tunnel is still built.
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException exception) {
                    Timber.e(exception);
                }
            }
        }

        // Add routes
        for (InetNetwork ipRange : (java.util.List<InetNetwork>) (java.util.List) AppHelpers.getPublicIpRanges()) {
            // Every public range from AppHelpers is routed into the tunnel before the config
            // routes are added.
            builder.addRoute(ipRange.getAddress(), ipRange.getMask());
        }

        // add IPv4 routes
        for (String[] tuple : config.routes) {
            Timber.i("createvi adding v4 route: %s, mask %s", tuple[0], tuple[1]);
            try {
                // Each tuple holds an address and then a prefix length; a NumberFormatException
                // from a bad prefix is also an IllegalArgumentException, so either kind of bad
                // entry is printed and only that route is dropped.
                builder.addRoute(AppHelpers.toSubnetPrefix(tuple[0]), Integer.parseInt(tuple[1]));
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }
        }

        // add IPv6 routes
        for (String[] tuple : config.dnsServers) {
            Timber.i("createvi adding v6 route: %s", tuple[0]);
            // This loop has no catch, so a rejected entry propagates out of openTunnel after the
            // locale is restored.
            builder.addRoute(tuple[0], Integer.parseInt(tuple[1]));
        }

        // A DNS pair on the connection takes precedence; otherwise each entry of
        // config.searchDomains is added as a DNS server.
        if (null == config.connection.dnsServers) {
            for (String dns : config.searchDomains) {
                Timber.i("createvi adding dns: %s", dns);
                builder.addDnsServer(dns);
            }
        } else {
            builder.addDnsServer((String) config.connection.dnsServers.getFirst());
            builder.addDnsServer((String) config.connection.dnsServers.getSecond());
        }

        for (String domain : config.excludedRoutes) {
            Timber.i("createvi adding search domain:%s", domain);
            builder.addSearchDomain(domain);
        }

        Timber.i("createvi Setting MTU: %s", config.mtu);
        builder.setMtu(config.mtu);

        builder.setSession(config.connection.hostname);

        builder.setConfigureIntent(config.connection.pendingIntent);
        // Ensure the VPN network does not prefer any particular underlying network.
        builder.setUnderlyingNetworks(null);

        // NOTE: API 29+ -> use the Builder.setMetered method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setMetered(false);
        }

        // establish returns null when the service is not prepared or permission was revoked, and
        // that null is returned unchanged by the check below.
        tunInterface = builder.establish();

        Timber.i("createvi virtual connection is: %s", tunInterface);

        } finally {
            Locale.setDefault(prevLocale);
        }

        // Without socket-pair mode, or with no tun, the caller gets the tun descriptor directly.
        if (!config.connection.useSocketPair || tunInterface == null) {
            return tunInterface;
        }

        try {
            int[] socketPair = Jnilib.createSocketPair();
            ParcelFileDescriptor[] pair = socketPair != null
                    ? new ParcelFileDescriptor[]{ParcelFileDescriptor.adoptFd(socketPair[0]), ParcelFileDescriptor.adoptFd(socketPair[1])}
                    : null;
            // A null result from the native call leaves pair null, so indexing it throws
            // NullPointerException, and the catch falls back to returning the tun.
            socketLocal = pair[0];
            socketRemote = pair[1];
        } catch (NullPointerException e) {
            e.printStackTrace();
            return tunInterface;
        }

        DnsBlocker blocker = config.vpnConfig;
        // The blocker is loaded here, before the same instance is shared with both pump threads.
        blocker.loadHosts();

        // Each descriptor gets separate read and write channels: InputPump gets the tun's read
        // side and socketLocal's write side, and OutputPump gets the reverse.
        FileChannel tunOut = new FileOutputStream(tunInterface.getFileDescriptor()).getChannel();
        FileChannel tunIn = new FileInputStream(tunInterface.getFileDescriptor()).getChannel();
        FileChannel localIn = new FileInputStream(socketLocal.getFileDescriptor()).getChannel();
        FileChannel localOut = new FileOutputStream(socketLocal.getFileDescriptor()).getChannel();

        // The barrier has three parties, the two pumps and this thread, so openTunnel blocks until
        // the other two also await; an interrupt or a broken barrier is only logged.
        final CyclicBarrier barrier = new CyclicBarrier(3);
        inputPump = new InputPump(tunIn, localOut, barrier, blocker, this.config);
        (new Thread(inputPump)).start();
        outputPump = new OutputPump(localIn, tunOut, barrier, blocker, this.config);
        (new Thread(outputPump)).start();

        try
        {
            barrier.await();
        }
        catch (InterruptedException | BrokenBarrierException e)
        {
            Timber.e(e);
        }

        // Returning the remote end means the caller's traffic passes through the pumps rather than
        // going straight to the tun.
        return socketRemote;
    }

    /**
     * Using the supplied intent, creates a {@code VpnBinder} for the vpn service.
     *
     * @param intent the intent, unused.
     * @return the vpn binder initialized with a weak reference to current operator.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, and the weak reference means the binder alone does not
        // keep the service reachable.
        VpnBinder vpnBinder = new VpnBinder();
        vpnBinder.operatorRef = new WeakReference<>(this);
        return vpnBinder;
    }

    /**
     * Called when the VPN service is revoked.
     */
    @Override
    public final void onRevoke() {
        super.onRevoke();
        // After the base class handles revocation, it is reported as ERR_DISCONNECTED with a
        // USER_TERMINATED debug message.
        config.dispatchEvent(
                VpnControllerEventListener.VpnEvent.ERR_DISCONNECTED,
                new Object[]{"VPN Disconnect detected in onRevoke()"},
                new DebugMessage(DebugMessage.Message.USER_TERMINATED, "VpnServiceOperator revoked", "VpnServiceOperator", "", ""));
    }

    /**
     * Binder that answers a prepare request by telling the operator's messenger
     * whether the vpn service still needs the user's consent.
     */
    public static final class VpnBinder extends Binder {
        public WeakReference<VpnServiceOperator> operatorRef;

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only LAST_CALL_TRANSACTION is handled here; other codes fall through to Binder's
            // default handling.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                VpnServiceOperator operator = operatorRef.get();
                Intent intent = VpnService.prepare(operator.config.application);
                try {
                    // what 2: already prepared, what 1: consent still required
                    if (null == intent) {
                        // Both replies carry arg1 1 and arg2 0, and the transaction reports
                        // success even when the send fails.
                        operator.messenger.send(Message.obtain(null, 2, 1, 0));
                    } else {
                        operator.messenger.send(Message.obtain(null, 1, 1, 0));
                    }
                } catch (RemoteException e) {
                    return true;
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
