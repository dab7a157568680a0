/*
 * Runs a full OpenVPN session in one Robolectric test. OpenVpnStandInInstaller installs a process
 * that is given a user name and password, the two VPN service bindings are wired by hand, and the
 * controller is started on its own thread. The listener puts events into a blocking queue, and
 * awaitEvent reads them in order until the wanted one arrives, failing at once on any ERR_ event.
 * The test then checks the connect, two growing byte counts and the opened tun, followed by the
 * stop path.
 */
package com.rallerex.vypervpn.vpncontroller.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import app.vpn.core.DnsBlocker;

import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener.VpnEvent;
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;
import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import openvpn.OpenVpnConfig;
import stubs.vpn.OpenVpnStandInInstaller;
import stubs.vpn.ShadowLocalSocket;
import stubs.vpn.ShadowVpnServiceBuilder;
import vpn.management.OpenVpnManager;

/**
 * J13: an OpenVPN session through OpenVpnController and OpenVpnManager against the stand-in
 * process: the management socket's HOLD, PASSWORD, NEED-OK and STATE lines drive the reactions to
 * CONNECTED, byte counts grow, and a stop (SIGINT) ends in EXITING and DISCONNECTED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalSocket.class, ShadowVpnServiceBuilder.class})
public class OpenVpnControllerTest {

    @Test
    public void managementSessionConnectsCountsBytesAndExits() throws Exception {
        Hilt_VpnApplication app = (Hilt_VpnApplication) RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        // Robolectric's package has no native library directory: give it one
        app.getApplicationInfo().nativeLibraryDir = new java.io.File(app.getFilesDir(), "lib").getPath();
        // The single credential pair passed here is the same one set on config below.
        OpenVpnStandInInstaller.install(app, Collections.singletonMap("user", "secret"));
        // As the system would bind it; its Hilt onCreate needs the app graph, which this test does not build
        VpnServiceOperator service = Robolectric.buildService(VpnServiceOperator.class).get();
        ComponentName name = new ComponentName(app, VpnServiceOperator.class);
        // Registers the service's binder for the bind intent, so a bindService call for
        // VpnServiceOperator gets this instance without Robolectric running its onCreate. The
        // assert on service.tunInterface later reads this same object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VpnServiceOperator.class), name, service.onBind(new Intent().setComponent(name)));
        ComponentName localName = new ComponentName(app, LocalVpnServiceOperator.class);
        // LocalVpnServiceOperator is registered the same way, so a bind to it also resolves to a
        // built instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocalVpnServiceOperator.class), localName,
                Robolectric.buildService(LocalVpnServiceOperator.class).get().onBind(new Intent().setComponent(localName)));

        // A thread-safe, unbounded queue, because events may be added from other threads while the
        // test thread polls.
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        VpnControllerEventListener listener = new VpnControllerEventListener() {
            public void onVpnEvent(VpnEvent event, Object[] args, DebugMessage message) {
                // Only the event and its args are kept; for byte-count events, args[0] is the
                // count read below.
                events.add(new Object[]{event, args});
            }

            public void onMessage(String msg) { }
        };
        OpenVpnManager.Listener settings = new OpenVpnManager.Listener() {
            public String mixpanelDescription() { return "Kill switch"; }
            public void onOpenVpnLog(String message) { }
            public String getContentFilterTitle() { return "Content filter"; }
            public String appName() { return "VyprVPN"; }
        };
        // The two empty lambdas discard log items and the other callback, so the event listener is
        // the only output the test watches.
        OpenVpnController controller = new OpenVpnController(app, new DnsBlocker(app, null), settings,
                logItem -> { }, () -> { }, ((com.rallerex.vyprvpn.app.VpnApplication) app).vyprPreferences, listener);

        OpenVpnConfig config = new OpenVpnConfig.Builder().config;
        config.host = "127.0.0.1";
        config.port = 443;
        config.hostname = "stand-in.test";
        config.username = "user";
        config.password = "secret";
        config.protocol = 2;
        config.defaultMtu = true;
        // startVpn runs on another thread, so this thread stays free to idle the main looper in
        // the loop below.
        Thread start = new Thread(() -> controller.startVpn(config));
        start.start();
        // bindService answers on the main looper
        for (int i = 0; i < 50 && controller.manager.vpnServiceOperator == null; i++) {
            // Each round idles the main looper so the bind answer is delivered. The loop gives up
            // after 50 rounds, about one second, and the event waits below then fail on their own
            // deadline.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        awaitEvent(events, VpnEvent.OK_STATE_CONNECTED);
        // The queue is read in order, so these are the first two byte-count events after
        // CONNECTED; args[0] is cast to Long.
        long first = (Long) awaitEvent(events, VpnEvent.OK_BYTECOUNT_UPDATE)[0];
        long second = (Long) awaitEvent(events, VpnEvent.OK_BYTECOUNT_UPDATE)[0];
        assertTrue("download bytes grow", second > first);
        assertNotNull("the tun was opened", service.tunInterface);

        // EXITING must come before DISCONNECTED. awaitEvent drops every event ahead of the one it
        // waits for, so if DISCONNECTED came first it would be used up and the second wait would
        // time out.
        controller.manager.stop();
        awaitEvent(events, VpnEvent.OK_OPENVPN_STATE_EXITING);
        awaitEvent(events, VpnEvent.OK_STATE_DISCONNECTED);
        assertEquals(false, controller.manager.isRunning());
    }

    // Polls in 100 ms steps up to a 20 second deadline. Events other than the wanted one are
    // dropped, unless their name starts with ERR_, which fails the test at once. For example, with
    // an ERR_ event queued ahead of the wanted one, the call fails and never reaches the match. It
    // returns the args of the matching event.
    private static Object[] awaitEvent(BlockingQueue<Object[]> events, VpnEvent wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object[] e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null && e[0] == wanted) {
                return (Object[]) e[1];
            }
            if (e != null && e[0].toString().startsWith("ERR_")) {
                throw new AssertionError("error event " + e[0]);
            }
        }
        throw new AssertionError("no " + wanted);
    }
}
