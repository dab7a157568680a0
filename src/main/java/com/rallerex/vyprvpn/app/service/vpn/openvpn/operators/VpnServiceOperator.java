/*
 * Configures and establishes the Android VPN interface for a VpnProfile connection, and can
 * optionally place a native socket pair in front of it. establishTunnel reads addresses, routes,
 * DNS, search domains and MTU from the profile and from app preferences. It then either returns
 * the interface descriptor itself or, when the profile asks for a socket pair, starts two channel
 * workers that relay between the interface and one end of the pair, and returns the other end.
 * setProfile must be called first, since establishment, stop messages and onRevoke all read the
 * profile. closeTunnel stops both workers by clearing their flag and closing their channels, then
 * closes the interface descriptor.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.operators;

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
import android.system.OsConstants;

import com.rallerex.vyprvpn.Jnilib;
import com.rallerex.vyprvpn.app.VpnApplication;

import client.core.main.app.config.PreferenceKeys;
import client.core.main.app.config.events.reports.ErrorInfo;
import client.core.main.app.data.WifiNetworkDao;
import client.core.main.app.service.apps.AppListHelper;
import client.core.main.app.service.vpn.tunnel.ChannelWorker;
import client.core.main.app.service.vpn.tunnel.TunnelReader;
import client.core.main.app.service.vpn.tunnel.TunnelWriter;
import client.core.main.app.service.vpn.errors.ErrorCodes;
import client.core.main.app.service.vpn.model.VpnProfile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import storage.prefs.common.impl.PreferenceStore;
import util.net.NetworkUtils;
import x.a.a.c;

/**
 * This is VPN service class. It starts android VPN service, creates tunnel and configures some
 * parameters for it.
 */
public class VpnServiceOperator extends VpnService {

    /**
     * Hold the TunnelReader and TunnelWriter started by establishTunnel; closeTunnel uses them to
     * stop the relay.
     */
    public ChannelWorker tcpHandler, udpHandler;
    /**
     * Passed to AppListHelper to work out which packages are excluded from the tunnel.
     */
    public WifiNetworkDao allowedApps;
    public Messenger messenger;
    /**
     * tunnelFd is the established interface; the pair fields stay null unless the socket pair path
     * succeeds.
     */
    public ParcelFileDescriptor tunnelFd = null, socketPairFirst = null, socketPairSecond = null;
    public VpnProfile profile;

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Returns the descriptor the caller uses for traffic: the interface itself, or the second
     * socket of a pair when the profile sets useSocketPair and the pair is created. Returns null
     * if establish fails, which happens when the app lacks VPN consent.
     */
    @SuppressLint("NewApi")
    public ParcelFileDescriptor establishTunnel() {
        Builder builder = new Builder();

        // build the interface with the english locale, restored below
        Locale defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        try {

        if (profile.ipv4Address != null && profile.ipv4Netmask != null) {
            c.d("createvi adding ipv4 address: %s", profile.ipv4Address);
            builder.addAddress(profile.ipv4Address, toPrefixLength(profile.ipv4Netmask));
        }

        if (profile.ipv6Address != null && profile.ipv6PrefixLength != null) {
            c.d("createvi adding ipv6 address: %s", profile.ipv6Address);
            // The IPv6 prefix is stored as decimal text; non-numeric text throws
            // NumberFormatException out of this method, after the locale is restored.
            builder.addAddress(profile.ipv6Address, Integer.parseInt(profile.ipv6PrefixLength));
        }

        // handle v4 route
        if (profile.ipv4Routes.size() == 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                // add v4 family, available on api 21+
                c.d("createvi no routes requested, adding v4 family for lollipop");
                builder.allowFamily(OsConstants.AF_INET);
            } else {
                c.d("createvi no routes requested, adding v4 family using 128.0.0.0/1 0.0.0.0/1 routes");
                builder.addRoute("0.0.0.0", 1);
                builder.addRoute("128.0.0.0", 1);
            }
        } else {
            // Each v4 route is an address plus a dotted mask, converted through toPrefixLength.
            for (String[] route : profile.ipv4Routes) {
                c.d("createvi adding v4 route: %s", route[0]);
                builder.addRoute(route[0], toPrefixLength(route[1]));
            }
        }

        // Per-app exclusion needs API 21 and runs only when the preference is on. A
        // NameNotFoundException stops adding the remaining packages but does not abort
        // establishment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && VpnApplication.instance.preferences.getBoolean(VyprPreferences.PreferenceKey.ConnectionPerAppTurnedOn.INSTANCE.getKey().getName(), false)) {

            try {
                List<String> packages = AppListHelper.getDisallowedPackages(allowedApps);
                for(String newPackage : packages) {
                    builder.addDisallowedApplication(newPackage);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // handle v4 route
        for (String[] route : profile.ipv4Routes) {
            c.d("createvi adding v4 route: %s", route[0]);
            builder.addRoute(route[0], toPrefixLength(route[1]));
        }

        // handle v6 route
        for (String[] route : profile.ipv6Routes) {
            // Each v6 route gives its prefix length as decimal text.
            c.d("createvi adding v6 route: %s", route[0]);
            builder.addRoute(route[0], Integer.parseInt(route[1]));
        }

        // use the profile's dns servers or the third party ones
        PreferenceStore prefs = VpnApplication.getInstance().preferences;
        // DnsType 1, which is also the value when the key is unset, uses the profile's servers.
        // Any other value uses the two third-party addresses from preferences, each falling back
        // to the same default string when its key is absent.
        if (prefs.getInt(VyprPreferences.PreferenceKey.DnsType.INSTANCE.getKey().getName(), 1) == 1) {
            for (String dns : profile.dnsServers) {
                c.d("createvi adding dns: %s", dns);
                builder.addDnsServer(dns);
            }
        } else {
            String primary = prefs.getString(VyprPreferences.PreferenceKey.DnsThirdPartyPrimary.INSTANCE.getKey().getName(),
                    "123.123.123.123");
            String secondary = prefs.getString(VyprPreferences.PreferenceKey.DnsThirdPartySecondary.INSTANCE.getKey().getName(),
                    "123.123.123.123");
            builder.addDnsServer(primary);
            builder.addDnsServer(secondary);
        }

        for (String search : profile.searchDomains) {
            c.d("createvi adding search domain:%s", search);
            builder.addSearchDomain(search);
        }

        c.d("createvi Setting MTU: %s", profile.mtu);
        builder.setMtu(profile.mtu);
        // Session name and configure intent come from the profile's connection config.
        builder.setSession(profile.connectionConfig.sessionName);
        builder.setConfigureIntent(profile.connectionConfig.configureIntent);
        tunnelFd = builder.establish();
        c.d("createvi virtual connection is: %s", tunnelFd);
        } finally {
            Locale.setDefault(defaultLocale);
        }

        // Without a socket pair, or when establish returned null, the interface descriptor,
        // possibly null, goes straight to the caller.
        if (!profile.connectionConfig.useSocketPair || tunnelFd == null) {
            return tunnelFd;
        }

        try {
            // fds holds two raw descriptors from native code; adoptFd makes each
            // ParcelFileDescriptor take ownership of its raw fd.
            int[] fds = Jnilib.createSocketPair();
            if (fds == null) {
                throw new IOException("socket pair not created");
            }
            ParcelFileDescriptor[] converted = null;
            if (fds != null) {
                ParcelFileDescriptor one = ParcelFileDescriptor.adoptFd(fds[0]);
                ParcelFileDescriptor two = ParcelFileDescriptor.adoptFd(fds[1]);
                converted = new ParcelFileDescriptor[]{one, two};
            }
            socketPairFirst = converted[0];
            socketPairSecond = converted[1];
        }
        catch (IOException e) {
            // A failure leaves both pair fields null and hands back the interface descriptor, as
            // in the no-pair case.
            e.printStackTrace();
            // on exception fall back to the tunnel descriptor
            return tunnelFd;
        }

        // Statistics restart before relaying, and both workers receive the same counters.
        profile.statistics.reset();
        FileChannel tunnelFdStreamIn = new FileInputStream(tunnelFd.getFileDescriptor()).getChannel();
        FileChannel tunnelFdStreamOut = new FileOutputStream(tunnelFd.getFileDescriptor()).getChannel();
        FileChannel recPairFdStreamIn = new FileInputStream(socketPairFirst.getFileDescriptor()).getChannel();
        FileChannel recPairFdStreamOut = new FileOutputStream(socketPairFirst.getFileDescriptor()).getChannel();
        // Three parties: this thread and the two workers that are given the barrier. await returns
        // only once both workers also reach it, so the second socket is returned after that point.
        CyclicBarrier exitBarrier = new CyclicBarrier(3);
        // TunnelReader takes the interface input and the first socket's output; TunnelWriter takes
        // the first socket's input and the interface output. The second socket is left for the
        // caller.
        tcpHandler = new TunnelReader(tunnelFdStreamIn, recPairFdStreamOut, exitBarrier, profile.statistics, profile);
        new Thread(tcpHandler).start();
        udpHandler = new TunnelWriter(recPairFdStreamIn, tunnelFdStreamOut, exitBarrier, profile.statistics, profile);
        new Thread(udpHandler).start();
        try {
            exitBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
            // An interrupt or broken barrier is only printed, and the second socket is still
            // returned.
            e.printStackTrace();
        }
        return socketPairSecond;
    }

    /**
     * Sends message what 2 while VpnService.prepare returns null and what 1 otherwise, both with
     * arg1 1; a RemoteException is dropped silently.
     */
    public void sendStopMessage() {
        Intent intent = VpnService.prepare(profile.context);
        try {
            if (intent == null) {
                messenger.send(Message.obtain(null, 2, 1, 0));
            } else {
                messenger.send(Message.obtain(null, 1, 1, 0));
            }
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new WeakBinder<>(this);
    }

    @Override
    public void onCreate() {
        // NetworkUtils is initialized with this service before the superclass setup.
        NetworkUtils.init(this);
        super.onCreate();
    }

    @Override
    public void onRevoke() {
        // Called by the system when VPN permission is withdrawn; it is reported through the
        // profile as a user-terminated disconnect.
        super.onRevoke();
        profile.reportError(
                ErrorCodes.ErrorCode.ERR_DISCONNECTED,
                new Object[]{"VPN Disconnect detected in onRevoke()"},
                new ErrorInfo(
                        ErrorInfo.Reason.USER_TERMINATED,
                        "VpnServiceOperator revoked",
                        "VpnServiceOperator",
                        "",
                        ""
                )
        );
    }

    /**
     * The first profile wins; later calls are ignored.
     */
    public void setProfile(VpnProfile profile) {
        if (this.profile == null) {
            this.profile = profile;
        }
    }

    /**
     * Each worker is stopped by clearing running and closing its two channels; an IOException on a
     * worker's first channel skips its second but not the rest. The interface descriptor is closed
     * last and reset to null.
     */
    public void closeTunnel() {
        if (udpHandler != null) {
            udpHandler.running = false;
            try {
                udpHandler.inputChannel.close();
                udpHandler.outputChannel.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (tcpHandler != null) {
            tcpHandler.running = false;
            try {
                tcpHandler.inputChannel.close();
                tcpHandler.outputChannel.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (tunnelFd != null) {
                tunnelFd.close();
                tunnelFd = null;
            }
        } catch (IOException e) {
            c.b(e);
        }
    }

    public final int toPrefixLength(String subnetMask) {
        String[] maskOctets = subnetMask.split("\\.");
        int prefix = 0;
        for (String maskOctet : maskOctets) {
            prefix = prefix << 8;
            prefix += Integer.parseInt(maskOctet);
        }
        String pre = Integer.toBinaryString(prefix);
        int position = pre.indexOf('0');
        if (position == -1) {
            position = 32;
        }
        return position;
    }

    /**
     * Holds its owner only weakly; onTransact casts the owner to VpnServiceOperator, so S must be
     * that type when the stop code arrives.
     */
    public static class WeakBinder<S> extends Binder {
        public WeakReference<S> ownerRef;

        public WeakBinder(S service) {
            ownerRef = new WeakReference<>(service);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // LAST_CALL_TRANSACTION triggers sendStopMessage; every other code goes to the default
            // Binder handling.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                VpnServiceOperator serviceOperator = (VpnServiceOperator) ownerRef.get();
                serviceOperator.sendStopMessage();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

}
