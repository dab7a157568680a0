/*
 * Checks that VpnApplication's older compatibility members mirror the current connection state,
 * and that UI broadcasts reach a ReceiverHelper only while its receivers are registered. The first
 * test writes ConnectionStatus values into the global state flow and reads them back, mapped to
 * VpnConstants states, through several app members. The second records ReceiverDelegate calls
 * through a dynamic proxy and compares them to the expected list.
 */
package old2core

import android.os.Looper
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.ReceiverDelegate
import com.rallerex.vyprvpn.app.common.ReceiverHelper
import com.rallerex.vyprvpn.app.common.VpnConstants
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic
import connection.ConnectionStatus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older screens' view of the app (VpnApplication's services generation) as the app runs. */
@RunWith(RobolectricTestRunner::class)
class OldServicesTest {

    @Test
    fun olderScreensFollowTheConnectionState() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        // Writes the StateFlow directly and bypasses the business logic. Each assertion reads
        // right after a set with no looper idle, so the older views must reflect the value at
        // once.
        fun set(state: ConnectionState) {
            app.globalStateManager.connectionState.value = ConnectionStatus(state, null, false)
        }

        set(ConnectionState.RESOLVING)
        // RESOLVING reads as the older CONNECTING, while the current component still reports
        // RESOLVING itself.
        assertEquals(VpnConstants.ConnectionState.CONNECTING, app.backend.connectionInfo.connectionState)
        assertEquals(ConnectionState.RESOLVING, app.component.connectionInfo.state)
        set(ConnectionState.TRIGGER_CONNECTED)
        assertEquals(VpnConstants.ConnectionState.CONNECTED, app.services.state.connectionState)
        // TRIGGER_CONNECTED counts as connected, so networkState does not report disconnected.
        assertFalse(app.vpnManager.networkState.isDisconnected)
        set(ConnectionState.DISCONNECTING)
        assertEquals(VpnConstants.ConnectionState.DISCONNECTING, app.serviceController.connectionStatus.state)
        set(ConnectionState.KS_ACTIVE)
        // KS_ACTIVE reads as the older DISCONNECTED, and networkState flips to disconnected with
        // it.
        assertEquals(VpnConstants.ConnectionState.DISCONNECTED, app.accountController.connectionMonitor.state)
        assertTrue(app.vpnManager.networkState.isDisconnected)
    }

    @Test
    fun businessLogicBroadcastsReachTheOlderScreensWhileRegistered() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        val calls = mutableListOf<Pair<String, List<Any?>>>()
        // A JDK dynamic proxy implements ReceiverDelegate with no class of its own: every call is
        // logged as method name plus argument list, where null arguments become an empty list, and
        // null is returned.
        val delegate = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ReceiverDelegate::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            null
        } as ReceiverDelegate
        val receivers = ReceiverHelper(delegate, app)
        val ui = BusinessLogic.getInstance().businessLogicUi

        // Receivers must be registered before the sends. Delivery happens on the main looper,
        // hence the idle before the assertion.
        receivers.registerReceivers()
        ui.sendWebPanelUriBroadcast("https://www.vendor.example/panel")
        ui.feedbackSendingResultBroadcast(true)
        shadowOf(Looper.getMainLooper()).idle()
        // Order matters: the web panel call comes first, then getFeedbackSendingResult with true
        // and a null second argument.
        assertEquals(listOf(
            "onWebPanelUriResponse" to listOf<Any?>("https://www.vendor.example/panel"),
            "getFeedbackSendingResult" to listOf<Any?>(true, null)
        ), calls)

        receivers.deregisterReceivers()
        ui.sendUserSessionUpdateBroadcast()
        shadowOf(Looper.getMainLooper()).idle()
        // Once deregistered, the user-session broadcast reaches no delegate, so only the two
        // earlier calls remain.
        assertEquals(2, calls.size)
    }
}
