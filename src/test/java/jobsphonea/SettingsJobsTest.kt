/*
 * Exercises four settings pages, each reached by direct navigation on a signed-in Phone. On each
 * page a choice is made through the page's binding or view model. It is then read back from
 * preferences, from another screen, or from the VPN business logic. The class-wide shadows replace
 * the local socket and the VpnService builder. The two tests that connect also add
 * ShadowGoBackend, instrument the WireGuard backend package, and build Phone with vpn = true,
 * which installs the VPN and stores protocol 2. tearDown stops the phone, so every test must
 * assign phone first.
 */
package jobsphonea

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeFragment
import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment
import com.rallerex.vyprvpn.app.ui.dns.DnsFragment
import com.rallerex.vyprvpn.app.ui.main.MainFragment
import com.rallerex.vyprvpn.app.ui.port.PortFragment
import com.rallerex.vyprvpn.app.ui.protocol.ProtocolFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder

/** J17 to J20: each settings page from MainActivity, its choice saved and read back where it is used. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class])
class SettingsJobsTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    /**
     * Casts the most recent dialog to AlertDialog; this fails if no dialog has been shown or the
     * latest is another kind.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** J17: Quick Connect chosen on the connection-type page is what the main screen shows, and its region is used on a first connect. */
    @Test
    @Config(shadows = [ShadowGoBackend::class], instrumentedPackages = ["com.wireguard.android.backend"])
    fun connectionTypeIsSavedAndShownOnMain() {
        phone = Phone(signIn = true, vpn = true)
        phone.go(R.id.connectionTypeFragment)
        val page = phone.fragment<ConnectionTypeFragment>()
        // The quick connect row is clicked through its rootContainer child, after which the view
        // model must report connection type 2.
        page.binding2!!.quickConnect.findViewById<View>(R.id.rootContainer)!!.performClick()
        phone.idle()
        assertEquals(2, page.viewModel.getConnectionType())
        // Stores the quick connect region straight through the view model; the host checked after
        // connecting is expected to come from that region.
        runBlocking { page.viewModel.saveQuickConnectRegion("Asia") }
        phone.go(R.id.mainFragment)
        val main = phone.fragment<MainFragment>()
        // The mode line on main must name Quick Connect inside the protected-by template before
        // the connect button is pressed.
        phone.until { main.binding.connectionModeTextView.text.toString() ==
            main.getString(R.string.protected_by_connection_mode, main.getString(R.string.quick_connect)) }
        // The connect is confirmed by the label turning to the disconnect text, waited for with
        // the longer limit of 40. The stored current host must then be the one picked for the
        // saved region.
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until(40) { main.binding.connectLabelTextView.text.toString() == main.getString(R.string.btn_disconnect_label) }
        assertEquals("jp1.vpn.stub", runBlocking { phone.prefs.getCurrentServerHost() })
        // Disconnects again, and the label returning to the connect text confirms it before the
        // test ends.
        main.binding.mainConnectDisconnectButton.performClick()
        phone.until(40) { main.binding.connectLabelTextView.text.toString() == main.getString(R.string.btn_connect_label) }
    }

    /** J18: while connected, another protocol is offered with a reconnect; confirming saves it and reconnects with it. */
    @Test
    @Config(shadows = [ShadowGoBackend::class], instrumentedPackages = ["com.wireguard.android.backend"])
    fun protocolChangeWhileConnectedOffersReconnect() {
        phone = Phone(signIn = true, vpn = true)
        // Connects through the business logic rather than main's button, then waits on the global
        // connection state.
        val state = phone.component.globalStateManager.get()
        phone.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        phone.until(40) { state.connectionState.value.state == ConnectionState.CONNECTED }
        phone.go(R.id.protocolFragment)
        val page = phone.fragment<ProtocolFragment>()
        // Checking WireGuard while connected does not switch at once. A dialog appears, and the
        // stored protocol stays 2 until it is confirmed.
        page.binding2!!.wireguard.setChecked(true)
        phone.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(2, runBlocking { phone.prefs.getCurrentProtocol() })
        // Confirming stores protocol 5 and reconnects. Exactly one recorded WireGuard connection,
        // together with CONNECTED, shows the reconnect used it.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        phone.until { runBlocking { phone.prefs.getCurrentProtocol() } == 5 }
        phone.until(40) { phone.stub.wireGuardConnections.size == 1 && state.connectionState.value.state == ConnectionState.CONNECTED }
        phone.go(R.id.customizeFragment)
        val customize = phone.fragment<CustomizeFragment>()
        // The customize page reads the stored protocol back and shows the short WireGuard title.
        assertEquals(customize.getString(R.string.wireguard_title_short), customize.binding!!.customizeProtocol.text.toString())
        // Disconnects and idles for 2000 so the disconnect can run before tearDown stops the
        // phone.
        phone.component.businessLogicUi.get().disconnect(ConnectType.UI_IN_APP)
        phone.idle(2000)
    }

    /** J19: a manual port is applied and read back by the protocol page; a port out of range is refused. */
    @Test
    fun manualPortIsSavedAndBadPortRefused() {
        phone = Phone(signIn = true)
        // The port page takes the protocol from its arguments; protocol 2 is also the key for
        // every prefs read below.
        phone.go(R.id.portFragment, Bundle().apply { putInt("protocol", 2) })
        val page = phone.fragment<PortFragment>()
        val views = page.binding!!
        views.protocolConfigureManualRadioButton.isChecked = true
        // 70000 is above 65535, the highest TCP or UDP port, so applying must show a dialog and
        // leave manual mode off.
        views.primaryTextField.editText.setText("70000")
        views.applyButton.performClick()
        phone.idle()
        assertTrue(dialog().isShowing)
        assertFalse(runBlocking { phone.prefs.isPortManual(2) })
        // The dialog is dismissed before the valid port is tried, and the manual radio button
        // stays checked from before.
        dialog().dismiss()

        // Applying a valid port with manual still checked turns manual mode on for protocol 2 and
        // stores the port as the text "443".
        views.primaryTextField.editText.setText("443")
        views.applyButton.performClick()
        phone.idle()
        assertTrue(runBlocking { phone.prefs.isPortManual(2) })
        assertEquals("443", runBlocking { phone.prefs.getManualPort(2) })
        phone.go(R.id.protocolFragment)
        // On the protocol page, the oVpn256 row's label2 must read the manual string.
        assertEquals(page.getString(R.string.manual), phone.fragment<ProtocolFragment>().binding2!!.oVpn256.label2)

        // Tapping the Automatic row selects automatic, and applying stores it.
        phone.go(R.id.portFragment, Bundle().apply { putInt("protocol", 2) })
        // Reads the newly opened page's binding, not the earlier one, since navigating again gives
        // a new fragment.
        val auto = phone.fragment<PortFragment>().binding!!
        // Clicking the automatic row itself, not its radio button, must check automatic and
        // uncheck manual.
        auto.protocolConfigureAutomatic.performClick()
        assertTrue(auto.protocolConfigureAutomaticRadioButton.isChecked && !auto.protocolConfigureManualRadioButton.isChecked)
        auto.applyButton.performClick()
        phone.idle()
        assertFalse(runBlocking { phone.prefs.isPortManual(2) })
    }

    /** J20: two third-party DNS servers are saved and are what the VPN layer will use. */
    @Test
    fun thirdPartyDnsIsSavedForTheVpn() {
        phone = Phone(signIn = true)
        phone.go(R.id.dnsFragment)
        val dns = phone.fragment<DnsFragment>().binding2!!
        // Third-party DNS is chosen by checking the radio button directly, and applying then
        // stores both addresses.
        dns.thirdPartyRadioButton.isChecked = true
        dns.primaryTextField.editText.setText("9.9.9.9")
        dns.secondaryTextField.editText.setText("149.112.112.112")
        dns.applyButton.performClick()
        phone.idle()
        // Reads the pair back from the VPN business logic rather than raw preferences, primary
        // first and secondary second.
        assertEquals(Pair("9.9.9.9", "149.112.112.112"), runBlocking { phone.component.businessLogicVpn.get().getUserDnsServers() })
    }
}
