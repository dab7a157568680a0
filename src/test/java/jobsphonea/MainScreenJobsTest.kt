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
}
