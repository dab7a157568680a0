package jobsphonea

import android.Manifest
import androidx.core.view.isVisible
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.TransportType
import com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsFragment
import com.rallerex.vyprvpn.app.ui.main.MainFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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
}
