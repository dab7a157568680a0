package jobsphonea

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import java.io.File
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.TransportType
import com.rallerex.vyprvpn.app.ui.ProtocolTestOverlay
import com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsFragment
import com.rallerex.vyprvpn.app.ui.main.MainFragment
import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder

/** J13 and J15: the main screen and the connection details from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class])
class MainScreenJobsTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    private fun openMain(): MainFragment {
        shadowOf(phone.app).grantPermissions(
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        phone.go(R.id.mainFragment)
        return phone.fragment()
    }

    private fun MainFragment.label() = binding.connectLabelTextView.text.toString()

    private val state get() = phone.component.globalStateManager.get().connectionState.value.state

    private fun overlay() = phone.activity.supportFragmentManager.findFragmentByTag("progress_overlay") as ProgressOverlayDialog?

    private fun dialogShows(text: Int) =
        ShadowDialog.getLatestDialog()?.let { d -> phone.find(d.window!!.decorView) { it is TextView && it.text == phone.app.getString(text) } } != null

    /** J13: the connect button connects (disconnect offered, timer shown) and disconnects again. */
    @Test
    fun connectButtonConnectsAndDisconnects() {
        phone = Phone(signIn = true, vpn = true)
        val main = openMain()
        assertEquals(main.getString(R.string.btn_connect_label), main.label())
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until(40) { main.label() == main.getString(R.string.btn_disconnect_label) }
        assertTrue(main.binding.timeConnected.isVisible)
        phone.idle(1000)
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until(40) { main.label() == main.getString(R.string.btn_connect_label) }
    }

    /** J13: while connecting, the overlay's cancel ends the attempt and closes the overlay. */
    @Test
    @Config(shadows = [ShadowGoBackend::class], instrumentedPackages = ["com.wireguard.android.backend"])
    fun connectingOverlayCancels() {
        phone = Phone(signIn = true, vpn = true)
        val main = openMain()
        val manager = phone.component.businessLogicVpn.get().openVpnController.manager
        phone.idle(500)
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until { overlay()?.dialog?.isShowing == true }
        // Cancelled once OpenVPN runs: the first commit's stop ends a running process only.
        phone.until { manager.daemon.process?.isAlive == true }
        overlay()!!.dialog!!.findViewById<Button>(R.id.button)!!.performClick()
        phone.until(40) { state == ConnectionState.DISCONNECTED }
        phone.until { overlay() == null }
        assertEquals(main.getString(R.string.btn_connect_label), main.label())
    }

    /** J15: while connected the details show the state, server, protocol and time connected; disconnected, the public IP from the API. */
    @Test
    fun connectionDetailsShowConnectionAndPublicIp() {
        phone = Phone(signIn = true, vpn = true)
        val main = openMain()
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until(40) { main.label() == main.getString(R.string.btn_disconnect_label) }
        main.binding.imageViewConnectionDetails.performClick()
        phone.idle()
        assertEquals(R.id.connectionDetailsFragment, phone.destination)
        val details = phone.fragment<ConnectionDetailsFragment>()
        fun value(layout: com.rallerex.vyprvpn.patterns.ConnectionDetailLayout) = layout.binding.value.text.toString()
        val b = details.binding!!
        phone.until { value(b.connectionStatus) == details.getString(R.string.connected) }
        assertEquals(details.getString(R.string.openvpn_256_title_short), value(b.connectionProtocol))
        assertEquals(runBlocking { phone.prefs.getCurrentServerName() }, value(b.connectionServer))
        // Time connected counts from the connection: seconds, not the clock's age.
        phone.until { value(b.connectionTimeConnected).startsWith("00:0") }

        phone.component.businessLogicUi.get().disconnect(com.rallerex.vyprvpn.app.common.AppConstants.ConnectType.UI_IN_APP)
        phone.until(40) { value(b.connectionStatus) == details.getString(R.string.disconnected) }
        details.viewModel.connectionMonitor.transportType.value = TransportType.WIFI
        phone.until { value(b.connectionPublicIP) == "127.0.0.1" }
    }

    /**
     * J13: a first Connect asks for the VPN permission (the command reaches the running activity);
     * refused, it ends disconnected; granted, the connecting overlay shows until connected.
     */
    @Test
    fun firstConnectAsksForPermission() {
        phone = Phone(signIn = true, vpn = true)
        ShadowVpnService.setPrepareResult(Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"))
        val main = openMain()
        fun connectAndAnswer(result: Int) {
            main.binding.mainConnectDisconnectButton.performClick()
            phone.until { shadowOf(phone.app).peekNextStartedActivity()?.hasExtra("command") == true }
            assertEquals(ConnectionState.PERMISSION_PENDING, state)
            // The running singleTask activity gets it as the system delivers it: paused, new intent, resumed.
            phone.controller.pause().newIntent(shadowOf(phone.app).nextStartedActivity).resume().postResume()
            val consent = generateSequence { shadowOf(phone.activity).nextStartedActivityForResult }
                .first { it.intent.component?.className == "com.android.vpndialogs.ConfirmDialog" }
            if (result == Activity.RESULT_OK) ShadowVpnService.setPrepareResult(null)
            shadowOf(phone.activity).receiveResult(consent.intent, result, null)
        }
        connectAndAnswer(Activity.RESULT_CANCELED)
        phone.until { state == ConnectionState.DISCONNECTED }
        connectAndAnswer(Activity.RESULT_OK)
        phone.until { overlay() != null }
        phone.until(40) { main.label() == main.getString(R.string.btn_disconnect_label) && overlay() == null }
    }

    /**
     * J31: when connecting keeps failing (OpenVPN does not start), the troubleshoot question;
     * yes shows ProtocolTestOverlay, which tries the next protocol (WireGuard), then the result.
     */
    @Test
    @Config(shadows = [ShadowGoBackend::class], instrumentedPackages = ["com.wireguard.android.backend"])
    fun failingConnectLeadsToTroubleshooter() {
        phone = Phone(signIn = true, vpn = true)
        // This device can't start OpenVPN: its program is missing.
        File(phone.app.applicationInfo.nativeLibraryDir, "libovpnexec.so").delete()
        File(phone.app.codeCacheDir, "minivpn").delete()
        val main = openMain()
        // The OpenVPN services bound first: a failing start reports holding the manager's lock,
        // which a binding that arrives meanwhile waits for on the main thread.
        phone.component.businessLogicVpn.get().openVpnController.manager
        phone.idle(500)
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until(90) { dialogShows(R.string.troubleshoot_start_title) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.until { overlay() is ProtocolTestOverlay }
        phone.until(90) { dialogShows(R.string.success_content) }
        assertEquals(ConnectionState.CONNECTED, state)
        assertEquals(5, runBlocking { phone.prefs.getCurrentProtocol() })
    }
}
