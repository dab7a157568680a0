/*
 * Drives full connect and disconnect cycles through the app's UI business logic for protocol
 * numbers 1, 2 and 5, and checks two ways a connection ends. Each test builds a new VpnHarness and
 * calls connect or disconnect on the component's businessLogicUi. It then blocks in
 * VpnHarness.await, which runs the main looper until the global connection state reaches the
 * wanted value or 60 seconds pass, and asserts that value. The shadows listed in @Config take the
 * place of the local socket, the VPN builder, protect calls and the Go and co libraries.
 */
package jobsvpn

import android.content.Intent
import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.vpn.ShadowCo
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder
import stubs.vpn.ShadowVpnServiceProtect

/** J13: connect and disconnect through BusinessLogicUi and StateMachine, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class, ShadowGoBackend::class, ShadowVpnServiceProtect::class, ShadowCo::class],
    instrumentedPackages = ["com.wireguard.android.backend", "com.rallerex.co."]
)
class ConnectTest {
    /**
     * Assigned at the start of every test, so tearDown stops whichever harness that test built.
     */
    private lateinit var vpn: VpnHarness

    /**
     * Runs after each test, failed ones included; VpnHarness.stop disconnects a session still up
     * before stopping the app.
     */
    @After
    fun tearDown() = vpn.stop()

    @Test
    fun openVpnConnectsFromManagementLinesAndDisconnects() = connectsAndDisconnects(protocol = 2)

    /** Chameleon: OpenVPN through the app's UDP relay (UdpProxyRelay) and the co library. */
    @Test
    fun chameleonConnectsThroughTheRelayAndDisconnects() = connectsAndDisconnects(protocol = 1)

    /**
     * Shared body for protocols 2 and 1. The number goes straight to VpnHarness, which stores it
     * with setCurrentProtocol before any connect is issued.
     */
    private fun connectsAndDisconnects(protocol: Int) {
        vpn = VpnHarness(protocol = protocol)
        val ui = vpn.component.businessLogicUi.get()
        ui.connect(ConnectType.UI_IN_APP)
        // await asserts the state, so a connection that never reaches CONNECTED within 60 seconds
        // fails here, before disconnect is tried.
        vpn.await(ConnectionState.CONNECTED)
        ui.disconnect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.DISCONNECTED)
    }

    /** The tunnel's process ends after another app took the VPN permission: the connection ends disconnected. */
    @Test
    fun connectionLostWithoutPermissionEndsDisconnected() {
        vpn = VpnHarness(protocol = 2)
        vpn.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.CONNECTED)
        // VpnService.prepare now returns a non-null Intent, which means the permission would have
        // to be asked for again; this is set before the tunnel process is killed.
        ShadowVpnService.setPrepareResult(Intent())
        // Destroys every OS process whose command line contains OpenVpnStandIn; orElse("") lets
        // processes with an unreadable command line simply not match.
        ProcessHandle.allProcesses().filter { it.info().commandLine().orElse("").contains("OpenVpnStandIn") }.forEach { it.destroy() }
        vpn.await(ConnectionState.DISCONNECTED)
    }

    @Test
    fun wireGuardRegistersItsKeyConnectsAndRemovesIt() {
        vpn = VpnHarness(protocol = 5)
        vpn.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.CONNECTED)
        // While connected, the stub holds exactly one WireGuard connection.
        assertEquals(1, vpn.stub.wireGuardConnections.size)
        vpn.component.businessLogicUi.get().disconnect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.DISCONNECTED)
        // settle runs the looper and coroutines for about a second more, so removal work still
        // finishing after the state turned DISCONNECTED is done before the list is checked.
        vpn.settle()
        assertTrue(vpn.stub.wireGuardConnections.isEmpty())
    }

    @Test
    fun refusedOpenVpnLoginEndsDisconnected() {
        // openVpnPassword differs from PASSWORD, the account password the harness signs in with,
        // which is the case the test name says ends in a refused login.
        vpn = VpnHarness(protocol = 2, openVpnPassword = "not-the-password")
        vpn.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        // Waiting for MANUAL_CONNECTING first shows the attempt really started; a state already
        // DISCONNECTED before the attempt would otherwise satisfy the next await at once.
        vpn.await(ConnectionState.MANUAL_CONNECTING)
        vpn.await(ConnectionState.DISCONNECTED)
        // After the refusal, the stub has no OpenVPN session recorded.
        assertTrue(vpn.stub.openVpnSessions.isEmpty())
    }

}
