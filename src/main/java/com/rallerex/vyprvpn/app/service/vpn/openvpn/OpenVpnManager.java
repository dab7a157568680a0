/*
 * Runs an OpenVPN daemon for the app's VPN service and relays its configuration into a virtual
 * network interface. connectToOpenVpn waits for the bound VpnServiceOperator and the native
 * libraries, writes a config file, starts the daemon and reads its stdout. In chameleon mode it
 * first starts a local UDP proxy thread and points the config at it. Daemon messages enter through
 * inboundMessage, whose Reaction calls back into the executor methods here to record tun
 * addresses, routes, DNS and MTU, create the interface, protect sockets and forward events to the
 * VpnController. resetOpenVpn wipes that state, and a fingerprint of it decides whether the tun
 * must be reopened.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnController;
import com.rallerex.vyprvpn.app.service.vpn.control.VpnControllerEventListener.VpnEvent;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.management.DemonMessageReactionExecutor;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.management.DemonMessageReactionFactory;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.management.Reaction;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.operators.CommOperator;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.operators.FileOperator;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.operators.LibraryOperator;
import com.rallerex.vyprvpn.app.service.vpn.openvpn.operators.VpnServiceOperator;
import com.rallerex.vyprvpn.app.service.vpn.proxy.UDPProxyNew;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class OpenVpnManager implements DemonMessageReactionExecutor {

    private static final String TAG = "OpenVpnManager";

    private VpnController mVpnController;
    private VpnServiceOperator mVpnServiceOperator;

    public Context context;
    /**
     * Placeholder until connectToOpenVpn stores the caller's name; resetOpenVpn does not restore
     * it.
     */
    public String virtualInterfaceName = "Open Vpn";
    public String virtualInterfaceV6Ip;
    public String virtualInterfaceV6Netmask;
    public String vVirtualInterfaceIp;
    public String virtualInterfaceNetmask;
    /**
     * Default MTU, overwritten by configSetVirtualInterface and restored to 1500 by resetOpenVpn.
     */
    public int mVirtualInterfaceMtu = 1500;
    /**
     * Each entry is a two-element array {address, mask}, appended in arrival order by
     * configAddRoute; duplicates are kept.
     */
    public List<String[]> virtualInterfaceRoutes = new ArrayList<>();
    public List<String[]> virtualInterfaceRoutesV6 = new ArrayList<>();
    public List<String> virtualInterfaceDnss = new ArrayList<>();
    public List<String> virtualInterfaceDnsDomains = new ArrayList<>();
    public PendingIntent openVpnConfigIntent;

    private static final int RECONNECT_COUNT = 0;
    /**
     * Starts at RECONNECT_COUNT (0) and is reset to it; at 0 the "> 1" test in actionSendVpnEvent
     * is false, so ERR_TLS and ERR_DISCONNECTED pass straight through to the controller.
     */
    private int remainingReconnects = RECONNECT_COUNT;

    private String openVpnUser = "";
    private String openVpnPassword = "";
    private int openVpnKeysize = 256;
    private String openVpnPrivateKey = "";

    private FileOperator mFileOperator;
    private LibraryOperator mLibraryOperator;
    private CommOperator mCommOperartor;

    private UDPProxyNew mProxy;
    private Thread mProxyThread;

    private boolean mDemonInitialized = false;

    private boolean mIsChameleon = false;

    /**
     * Volatile because the proxy stop callback clears it while disconnectFromOpenVpn or
     * connectToOpenVpn poll it in sleep loops on another thread.
     */
    private volatile boolean isProxyRunning = false;
    private UDPProxyNew.ProxyStopObserverInterface mStopCallback;
    /**
     * Host and port separated by a space, the same "ip port" form used for direct connects; 8888
     * is also the local port handed to UDPProxyNew.
     */
    private static final String LOCALHOST_PROXY_ADDRESS = "127.0.0.1 8888";
    /**
     * Read and written only through the synchronized accessors below, so a connect and a
     * disconnect on different threads see each other's update.
     */
    private boolean userDisconnect;

    /**
     * Binding is asynchronous, so mVpnServiceOperator stays null until onServiceConnected runs;
     * code that needs the service goes through waitForService first.
     */
    public OpenVpnManager(Context context, VpnController vpnController) {
        this.context = context;

        mVpnController = vpnController;
        mFileOperator = new FileOperator(this);
        mLibraryOperator = new LibraryOperator(this);
        mCommOperartor = new CommOperator(this);

        Intent mVpnServiceOperatorIntent = new Intent(context, VpnServiceOperator.class);
        context.bindService(
                mVpnServiceOperatorIntent, mVpnServiceOperatorServiceConnection, 1);
    }

    /**
     * Blocks on this object's monitor until onServiceConnected assigns the operator and calls
     * notifyAll; the while loop re-checks after spurious wakeups. Each successful call
     * re-registers this manager with the service. Returns false only when interrupted. Called on
     * the thread that delivers ServiceConnection callbacks before the bind completes, it would
     * wait forever.
     */
    private boolean waitForService() {
        synchronized (this) {
            try {
                while (mVpnServiceOperator == null) {
                    wait();
                }

                mVpnServiceOperator.setmOpenVpnManager(this);

                return true;
            } catch (InterruptedException e) {
                Logger.printStackTrace(e);
            }
        }

        return false;
    }

    /**
     * Returns true once the libraries are ready; SSLHandshakeException is let through so
     * connectToOpenVpn can report ERR_SSL separately from other load failures.
     */
    private boolean waitForDemon() throws SSLHandshakeException {

        return mLibraryOperator.loadLibrariesIfNecessary();
    }

    @Override
    protected void finalize() throws Throwable {
        disconnectFromOpenVpn();
        context.unbindService(mVpnServiceOperatorServiceConnection);
        super.finalize();
    }

    /**
     * Stops both daemon readers, kills the daemon and closes the interface, then restores every
     * configuration field to its default so the next session's config messages start from empty
     * lists. Also triggered by ERR_OPENVPN_DEMON_COMMUNICATION in actionSendVpnEvent.
     */
    private void resetOpenVpn() {

        mCommOperartor.stopOpenVpnDemonStdoutCommThread();
        mCommOperartor.stopOpenVpnDemonSocketCommThread();

        mLibraryOperator.killDemon();

        mVpnServiceOperator.closeVirtualInterface();

        openVpnUser = "";
        openVpnPassword = "";
        openVpnKeysize = 256;
        openVpnPrivateKey = "";
        vVirtualInterfaceIp = null;
        virtualInterfaceV6Ip = null;
        virtualInterfaceNetmask = null;
        virtualInterfaceV6Netmask = null;
        mVirtualInterfaceMtu = 1500;
        virtualInterfaceRoutes.clear();
        virtualInterfaceRoutesV6.clear();
        virtualInterfaceDnss.clear();
        virtualInterfaceDnsDomains.clear();

        mDemonInitialized = false;

        remainingReconnects = RECONNECT_COUNT;
    }

    private synchronized void setUserDisconnect(boolean isUserDisconnect) {

        userDisconnect = isUserDisconnect;
    }

    private synchronized boolean getUserDisconnect() {

        return userDisconnect;
    }

    //
    // ActionWrappers
    //

    public void disconnectFromOpenVpn() {

        // Set first so a connectToOpenVpn still between its waits and the daemon launch sees it at
        // the getUserDisconnect check and skips starting the daemon.
        setUserDisconnect(true);

        resetOpenVpn();
        // wait until the tun interface is down
        while (isTunActive()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Logger.printStackTrace(e);
            }
        }
        actionSendVpnEvent(VpnEvent.OK_STATE_DISCONNECTED);

        // mProxy is null if no chameleon connect has happened yet; after it, the flag loop below
        // returns at once if nothing was running.
        if (mProxy != null) {
            mProxy.stopThread();
        }

        // wait until the proxy has released its port
        while (isProxyRunning) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Logger.printStackTrace(e);
            }
        }

        isProxyRunning = false;
    }

    public void closePreexistingVirtualInterface() {

        if (waitForService()) {
            mVpnServiceOperator.closePreexistingVirtualInterface();
        }
    }

    /**
     * Returns whether the first network interface whose display name contains "tun" is up.
     */
    public static boolean isTunActive() {

        // Checks only the first interface whose display name contains "tun" (e.g. "tun0"); no such
        // interface, or any exception while listing or reading it, yields false.
        boolean tunIsActive = false;
        NetworkInterface tun = null;

        try {
            List<NetworkInterface> interfaces;

            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                if (intf.getDisplayName().contains("tun")) {
                    tun = intf;
                    break;
                }
            }

            if (tun == null) {
                return tunIsActive;
            }
        } catch (SocketException ex) {
            Logger.i(TAG, "Socket exception: " + ex.toString());
            return tunIsActive;
        } catch (Exception ex) {
            Logger.i(TAG, "GeneralException: " + ex.toString());
            return tunIsActive;
        }

        try {
            tunIsActive = tun.isUp();
        } catch (SocketException e) {
            // treated as not active
        }

        return tunIsActive;
    }

    public void connectToOpenVpn(String name, String ip, String cloudCacheDomain,
            int serverPort, String user, String password, int keysize, boolean isChameleon,
            PendingIntent intent) {

        // Stored for later: managementProtectFileDescriptor skips protection when this is true.
        mIsChameleon = isChameleon;
        String remoteAddr = "";
        // remote address written into the configuration file
        if (mIsChameleon) {
            remoteAddr = LOCALHOST_PROXY_ADDRESS;

            try {
                // A previous proxy still holds local port 8888, so it is stopped and awaited
                // before a new one binds there.
                if (isProxyRunning && mProxy != null) {
                    mProxy.stopThread();
                }

                // wait until the previous proxy has stopped
                while (isProxyRunning) {
                    try {
                        Logger.d("OpenVpnManager", "wait for proxy stop");
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Logger.printStackTrace(e);
                    }
                }

                mStopCallback = new UDPProxyNew.ProxyStopObserverInterface() {
                    @Override
                    public void proxyStopped() {
                        Logger.d("OpenVpnManager", "Proxy stopped event");
                        isProxyRunning = false;
                    }
                };
                // The proxy constructor takes mVpnServiceOperator, so the service must be bound
                // before it is created.
                waitForService();
                mProxy = new UDPProxyNew(ip, serverPort, 8888, mVpnServiceOperator, mStopCallback);
                mProxyThread = new Thread(mProxy);
                // Set before start so a concurrent disconnect already sees the proxy as running
                // and waits for its stop callback.
                isProxyRunning = true;
                mProxyThread.start();
            } catch (UnknownHostException e) {
                // The failure is only logged; the flow below still runs with the localhost
                // address.
                Logger.d("OpenVpnManager", "Error initializing chameleon proxy");
            }
        } else {
            remoteAddr = ip + " " + serverPort;
        }

        // Cleared before the waits so an earlier disconnect does not block this attempt; a
        // disconnect arriving during the waits sets it again and the launch is skipped.
        setUserDisconnect(false);
        if (waitForService()) {
            try {
                if (waitForDemon()) {

                    // Session values are stored only after the service and libraries are ready;
                    // the configIntent and credentials are then served to the daemon via the
                    // config getters.
                    virtualInterfaceName = name;
                    openVpnUser = user;
                    openVpnPassword = password;
                    openVpnKeysize = keysize;
                    openVpnConfigIntent = intent;

                    try {
                        if (!getUserDisconnect()) {
                            mFileOperator.prepareConfigurationFile(remoteAddr, cloudCacheDomain,
                                    openVpnKeysize);
                            // The stdout thread reads the daemon's output until
                            // managementSwitchThread moves communication to the management socket.
                            Process process = mLibraryOperator.startOpenVpnDemon(
                                    mFileOperator.getConfigFileLocation());
                            mCommOperartor.startOpenVpnDemonStdoutCommThread(process);
                        }
                    } catch (IOException e) {
                        // Raised when writing the config file or starting the daemon process
                        // fails.
                        actionSendVpnEvent(VpnEvent.ERR_OPENVPN_DEMON_START);
                        Logger.printStackTrace(e);
                    }
                } else {
                    actionSendVpnEvent(VpnEvent.ERR_OPENVPN_ENV_INIT,
                            "Downloading VPN binaries failed, not due to SSLException");
                }
            } catch (SSLHandshakeException e) {
                actionSendVpnEvent(VpnEvent.ERR_SSL);
            }
        } else {
            actionSendVpnEvent(VpnEvent.ERR_OPENVPN_ENV_INIT,
                    "VpnServiceOperator failed to become available during waitForService()");
        }
    }

    //
    // DemonMessageReactionExecutor
    //

    @Override
    public void managementSwitchThread(String oldThreadName) throws IOException {

        // The stdout reader is stopped before the socket reader starts, so only one channel talks
        // to the daemon; OK_OPENVPN_DEMON_START is sent after the switch.
        mCommOperartor.stopOpenVpnDemonStdoutCommThread();

        mCommOperartor.startOpenVpnDemonSocketCommThread(mFileOperator.getManagementFileSocket());

        actionSendVpnEvent(VpnEvent.OK_OPENVPN_DEMON_START);
    }

    @Override
    public void actionSendMessage(String message) throws IOException {

        mCommOperartor.sendMessage(message);
    }

    @Override
    public void actionSendVpnConnected() {

        // The IPv4 address recorded by configSetVirtualInterface travels with the event; it is
        // null if that message never arrived.
        actionSendVpnEvent(VpnEvent.OK_STATE_CONNECTED, vVirtualInterfaceIp);
    }

    @Override
    public void actionSendVpnEvent(VpnEvent vpnEvent, Object... args) {

        // Some events change local state before dispatch: a communication error resets everything,
        // daemon init sets the flag, and TLS or disconnect errors are swallowed while more than
        // one reconnect remains.
        switch (vpnEvent) {
            case ERR_TLS:
            case ERR_DISCONNECTED:
                if (remainingReconnects > 1) {
                    remainingReconnects--;
                    return;
                }
                break;
            case ERR_OPENVPN_DEMON_COMMUNICATION:
                resetOpenVpn();
                break;
            case OK_OPENVPN_DEMON_INIT:
                mDemonInitialized = true;
                break;
        }
        // The cast passes args as the varargs array itself rather than wrapping it as a single
        // element.
        mVpnController.dispatchVpnControllerEvent(vpnEvent, (Object[]) args);
    }

    @Override
    public void configSetVirtualInterface(String virtualInterfaceIp,
            String virtualInterfaceNetmask, int virtualInterfaceMtu) {

        // These setters only record values; the interface is built later from them when
        // actionCreateVirtualInterface runs.
        vVirtualInterfaceIp = virtualInterfaceIp;
        this.virtualInterfaceNetmask = virtualInterfaceNetmask;
        mVirtualInterfaceMtu = virtualInterfaceMtu;
    }

    @Override
    public void configSetVirtualInterfaceV6(String virtualInterfaceV6Ip,
            String virtualInterfaceV6Netmask) {

        this.virtualInterfaceV6Ip = virtualInterfaceV6Ip;
        this.virtualInterfaceV6Netmask = virtualInterfaceV6Netmask;
    }

    @Override
    public void configAddRoute(String route, String subnet) {

        // Element 0 is the address and element 1 the mask; getTunConfigFingerprint reads them in
        // that order.
        String[] routeParameters = {route, subnet};
        virtualInterfaceRoutes.add(routeParameters);
    }

    @Override
    public void configAddRouteV6(String routeV6, String netmaskV6) {

        String[] routeV6Parameters = {routeV6, netmaskV6};
        virtualInterfaceRoutesV6.add(routeV6Parameters);
    }

    @Override
    public void configAddDns(String dns1) {

        virtualInterfaceDnss.add(dns1);
    }

    @Override
    public void configAddDnsDomain(String dnsDomain) {

        virtualInterfaceDnsDomains.add(dnsDomain);
    }

    @Override
    public ParcelFileDescriptor actionCreateVirtualInterface() {

        // Relies on mVpnServiceOperator having been bound by an earlier waitForService.
        return mVpnServiceOperator.createVirtualInterface();
    }

    @Override
    public void actionSendFileDescriptor(FileDescriptor generalFileDescriptor)
            throws NoSuchMethodException {

        mCommOperartor.sendFileDescriptor(generalFileDescriptor);
    }

    @Override
    public boolean managementGetDemonInitialized() {

        return !mDemonInitialized;
    }

    @Override
    public boolean managementHasMoreReconnects() {

        // With RECONNECT_COUNT at 0 this is true only while remainingReconnects is positive.
        return remainingReconnects > RECONNECT_COUNT;
    }

    @Override
    public void managementProtectFileDescriptor(FileDescriptor tcpFileDescriptor)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        int fileDescriptor;
        Method getInt;

        // in chameleon mode the socket is left unprotected; otherwise its raw descriptor is read via reflection
        if (!mIsChameleon) {
            // Any reflection failure propagates to the caller, and the socket then stays
            // unprotected.
            getInt = FileDescriptor.class.getDeclaredMethod("getInt$");

            fileDescriptor = (Integer) getInt.invoke(tcpFileDescriptor);
            mVpnServiceOperator.protect(fileDescriptor);
        }
    }

    @Override
    public String configGetOpenVpnUser() {

        return openVpnUser;
    }

    @Override
    public String configGetOpenVpnPassword() {

        return openVpnPassword;
    }

    @Override
    public String configGetOpenVpnPrivateKey() {

        return openVpnPrivateKey;
    }

    //
    // Object-specific methods
    //

    /**
     * Creates the reaction matching a message from the demon and runs it.
     */
    public void inboundMessage(String message, FileDescriptor[] varargs) {

        // The factory picks a Reaction from the message text and attached descriptors; that
        // reaction calls back into this executor's methods.
        Reaction demonMessageReaction = DemonMessageReactionFactory.createAppropriateReaction(this,
                message, varargs);
        demonMessageReaction.react();
    }

    /**
     * VpnServiceOperator for calling functions like createVirtualInterface that require a Service.
     */
    private ServiceConnection mVpnServiceOperatorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binderService) {

            // The operator is assigned before notifyAll so threads woken in waitForService find it
            // non-null and leave their loop.
            mVpnServiceOperator = ((VpnServiceOperator.LocalBinder) binderService).getService();

            synchronized (OpenVpnManager.this) {
                OpenVpnManager.this.notifyAll();
            }
        }

        // The operator reference is kept after a disconnect, so waitForService does not block
        // again.
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Null until saveTunConfigFingerprint is called; equals(null) is false, so the first
     * getTunReopenStatus always reports a reopen.
     */
    private String mLastTunConfigFingerprint = null;

    public void saveTunConfigFingerprint() {

        mLastTunConfigFingerprint = getTunConfigFingerprint();
    }

    private String getTunConfigFingerprint() {
        String fp = "Tun Fingerprint: ";
        fp += vVirtualInterfaceIp != null ? vVirtualInterfaceIp : "null";
        fp += "/";
        fp += virtualInterfaceNetmask != null ? virtualInterfaceNetmask : "null";
        fp += " IPv6:";
        fp += virtualInterfaceV6Ip != null ? virtualInterfaceV6Ip : "null";
        fp += "/";
        fp += virtualInterfaceV6Netmask != null ? virtualInterfaceV6Netmask : "null";
        fp += " routes: ";
        for (String[] arr : virtualInterfaceRoutes) {
            fp += arr[0] + "/" + arr[1] + "|";
        }
        fp += " v6 routes: ";
        for (String[] arr : virtualInterfaceRoutesV6) {
            fp += arr[0] + "/" + arr[1] + "|";
        }
        fp += " dns: " + TextUtils.join("|", virtualInterfaceDnss);
        fp += " domain: " + TextUtils.join("|", virtualInterfaceDnsDomains);
        fp += " mtu: " + mVirtualInterfaceMtu;

        return fp;
    }

    private static final String TUN_OPEN_AFTER_CLOSE = "OPEN_AFTER_CLOSE";
    private static final String TUN_OPEN_BEFORE_CLOSE = "OPEN_BEFORE_CLOSE";
    private static final String TUN_NO_ACTION = "NOACTION";

    /**
     * Returns "NOACTION" if the tun configuration is unchanged since the last saved fingerprint,
     * otherwise "OPEN_AFTER_CLOSE" on api level > 18 and "OPEN_BEFORE_CLOSE" below.
     */
    @Override
    public String getTunReopenStatus() {

        // Compared against the fingerprint saved last; any change in address, route order, DNS or
        // MTU counts as a change.
        String newFp = getTunConfigFingerprint();
        if (newFp.equals(mLastTunConfigFingerprint)) {
            return TUN_NO_ACTION;
        } else {
            return Build.VERSION.SDK_INT > 18 ? TUN_OPEN_AFTER_CLOSE : TUN_OPEN_BEFORE_CLOSE;
        }
    }
}
