package jobstv

import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.ui.main.MainTvFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder

/**
 * J13 on TV, pending: from MainTvFragment the connection reaches MANUAL_CONNECTING, then waits in
 * OpenVpnManager.waitForVpnService (the VPN service binding never connects here), and the attempt
 * left behind breaks the next test's start. Needs also the sign-in to store the credentials
 * (AccountManager.login), which BusinessLogicUi.connect needs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class])
class TvConnectTest {
    private lateinit var tv: Tv

    @After
    fun tearDown() = tv.stop()

    private val state get() = tv.component.globalStateManager.get().connectionState.value?.state

    /** J13: the connect button connects (OpenVPN stand-in), shows disconnect, and disconnects. */
    @Test
    fun connectButtonConnectsAndDisconnects() {
        tv = Tv(vpn = true)
        tv.signIn()
        // What the sign-in does not yet store (AccountManager.login), and BusinessLogicUi.connect needs.
        runBlocking { tv.component.accountManager.get().saveEmailPassword(Tv.USER, Tv.PASSWORD) }
        val binding = tv.fragment<MainTvFragment>().binding!!
        binding.connectButton.performClick()
        tv.until { state == ConnectionState.CONNECTED }
        tv.idle(1000)
        assertEquals(tv.activity.getString(R.string.disconnect), binding.connectButton.text.toString())
        binding.connectButton.performClick()
        tv.until { state == ConnectionState.DISCONNECTED }
    }
}
