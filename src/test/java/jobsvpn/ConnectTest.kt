package jobsvpn

import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder

/** J13: connect and disconnect through BusinessLogicUi and StateMachine, against the stand-ins; J31. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class, ShadowGoBackend::class],
    instrumentedPackages = ["com.wireguard.android.backend"]
)
class ConnectTest {
    private lateinit var vpn: VpnHarness

    @After
    fun tearDown() = vpn.stop()

    @Test
    fun openVpnConnectsFromManagementLinesAndDisconnects() {
        vpn = VpnHarness(protocol = 2)
        val ui = vpn.component.businessLogicUi.get()
        ui.connect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.CONNECTED)
        ui.disconnect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.DISCONNECTED)
    }

    @Test
    fun wireGuardRegistersItsKeyAndConnects() {
        vpn = VpnHarness(protocol = 5)
        vpn.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.CONNECTED)
        assertEquals(1, vpn.stub.wireGuardConnections.size)
    }

    @Test
    fun refusedOpenVpnLoginEndsDisconnected() {
        vpn = VpnHarness(protocol = 2, openVpnPassword = "not-the-password")
        vpn.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.MANUAL_CONNECTING)
        vpn.await(ConnectionState.DISCONNECTED)
        assertTrue(vpn.stub.openVpnSessions.isEmpty())
    }

    /** J31: the troubleshooter, started as ProtocolTestOverlay starts it, moves past a failing OpenVPN to WireGuard. */
    @Test
    fun troubleshooterFallsBackToWireGuard() {
        vpn = VpnHarness(protocol = 2, openVpnPassword = "not-the-password")
        val troubleshoot = vpn.component.troubleshootManager.get()
        vpn.offMain { troubleshoot.createTroubleShooter(chameleonEnabled = false, wgEnabled = true) }
        troubleshoot.troubleshootRunner!!.startTask()
        vpn.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        vpn.await(ConnectionState.CONNECTED)
        assertEquals(TroubleshootState.SUCCESS, vpn.component.globalStateManager.get().troubleshootState.value)
        assertEquals(5, runBlocking { vpn.component.vyprPreferences.get().getCurrentProtocol() })
    }
}
