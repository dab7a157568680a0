/*
 * Drives WireGuardCore through one tunnel lifecycle, with the Go backend shadowed and the backend
 * package instrumented so the shadow takes effect. The listener queues each event with its
 * payload, and awaitEvent drains that queue while running the main looper, failing on any ERR_
 * event. The test parses a config built with fresh keys, connects, checks the connected event's
 * payload and two byte-count updates, then disconnects and checks that the tunnel is no longer in
 * use.
 */
package com.wireguard.android

import android.app.Application
import android.os.Looper
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener.VpnEvent
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.wireguard.config.Config
import com.wireguard.crypto.KeyPair
import java.io.BufferedReader
import java.io.StringReader
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import stubs.vpn.ShadowGoBackend

/**
 * J13, WireGuard: WireGuardCore brings a tunnel up through TunnelManager and the (stand-in) Go
 * backend, reports it connected with growing byte counts, and takes it down again.
 */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(
    application = Application::class,
    shadows = [ShadowGoBackend::class],
    instrumentedPackages = ["com.wireguard.android.backend"]
)
class WireGuardCoreTest {

    @Test
    fun tunnelGoesUpCountsBytesAndGoesDown() {
        val app = RuntimeEnvironment.getApplication()
        // Filled by the listener and read by awaitEvent with a timeout, so events posted from
        // another thread still arrive.
        val events = LinkedBlockingQueue<Pair<VpnEvent, Array<Any>?>>()
        val listener = object : VpnControllerEventListener {
            override fun onVpnEvent(event: VpnEvent, payload: Array<Any>?, msgRes: DebugMessage?) {
                events.add(event to payload)
            }

            override fun onMessage(msg: String) {}
        }
        val preferences = VyprPreferences(app, TrayToDataStoreMigration(app), 0, false, false, false, false, false)
        val core = WireGuardCore(app, preferences, listener)

        // The config gets new key pairs on every run; trimIndent strips the indentation so the
        // section headers start their lines.
        val config = Config.parse(
            BufferedReader(
                StringReader(
                    """
                    [Interface]
                    PrivateKey = ${KeyPair().privateKey.toBase64()}
                    Address = 10.64.0.2/32
                    DNS = 10.64.0.1

                    [Peer]
                    PublicKey = ${KeyPair().publicKey.toBase64()}
                    AllowedIPs = 0.0.0.0/0
                    Endpoint = 192.0.2.10:51820
                    """.trimIndent()
                )
            )
        )
        // The call only starts the connection; the connected state arrives later as a queued
        // event.
        runBlocking { core.connectToVpn(config, "vypr-wireguard-test-tunnel") }

        val connected = awaitEvent(events, VpnEvent.OK_STATE_CONNECTED)
        // The connected payload's first element is the endpoint's host from the config, without
        // its port.
        assertEquals("192.0.2.10", connected!![0])
        assertTrue(runBlocking { core.isTunnelInUse() })
        // Two successive byte-count events are taken; the first payload element of each is read as
        // a Long.
        val first = awaitEvent(events, VpnEvent.OK_BYTECOUNT_UPDATE)!![0] as Long
        val second = awaitEvent(events, VpnEvent.OK_BYTECOUNT_UPDATE)!![0] as Long
        assertTrue("received bytes grow", second > first)

        runBlocking { core.disconnectVpn() }
        assertFalse(runBlocking { core.isTunnelInUse() })
    }

    /** Waits for the event, running the main looper that WireGuardCore's statistics poll posts to. */
    private fun awaitEvent(events: LinkedBlockingQueue<Pair<VpnEvent, Array<Any>?>>, wanted: VpnEvent): Array<Any>? {
        // A 10-second deadline, after which the wanted event counts as missing.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // Runs the tasks already posted to the main looper, so the statistics poll can emit
            // before the queue is read.
            shadowOf(Looper.getMainLooper()).idle()
            // Waits at most 50 ms; with nothing queued the loop runs the looper again.
            val event = events.poll(50, TimeUnit.MILLISECONDS) ?: continue
            // Any error event fails the test at once, even while a different event is awaited.
            assertFalse("error event ${event.first}", event.first.name.startsWith("ERR_"))
            // Other events are dropped, so a byte-count update seen while waiting for the
            // connected event is lost.
            if (event.first == wanted) return event.second
        }
        throw AssertionError("no $wanted")
    }
}
