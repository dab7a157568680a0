package jobstv

import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeItem
import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeTvDialogFragment
import com.rallerex.vyprvpn.app.ui.customization.CustomizationTvFragment
import com.rallerex.vyprvpn.app.ui.customization.ServerTvAdapter
import com.rallerex.vyprvpn.app.ui.customization.ServerTvDialogFragment
import com.rallerex.vyprvpn.app.ui.main.MainTvFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder

/**
 * J13 on TV: connect and disconnect (MainTvFragment); J14 and J17 on TV: the server and connection
 * type dialogs (CustomizationTvFragment).
 */
@RunWith(RobolectricTestRunner::class)
class TvConnectionJobsTest {
    private lateinit var tv: Tv

    @After
    fun tearDown() = tv.stop()

    /** J14: in advanced mode the location dialog lists the servers; the one picked becomes the current server, shown as the location. */
    @Test
    fun serverDialogStoresPickedServer() {
        tv = Tv()
        tv.signIn()
        tv.go(R.id.customizationTvFragment)
        val customization = tv.fragment<CustomizationTvFragment>()
        customization.connectionTypeViewModel().changeConnectionType(ConnectionTypeItem.ADVANCED.key)
        tv.idle()
        customization.binding!!.locationButton.performClick()
        tv.idle()
        val dialog = customization.childFragmentManager.findFragmentByTag("Server") as ServerTvDialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.list)!!
        tv.until { (list.adapter?.itemCount ?: 0) > 2 }
        tv.idle()
        // Row 0 is the header; row 2 is the second server by name.
        val row = list.findViewHolderForAdapterPosition(2) as ServerTvAdapter.ViewHolder
        val name = row.textView.text.toString()
        row.itemView.performClick()
        val current = { runBlocking { tv.component.serverRepository.get().getCurrentServer()?.name } }
        tv.until { current() == name }
        tv.until { customization.binding!!.selectedLocation.text.toString() == name }
        assertNull(customization.childFragmentManager.findFragmentByTag("Server"))
    }

    /** J17: the connection type dialog opens on the stored type and stores the one picked. */
    @Test
    fun connectionTypeDialogStoresPickedType() {
        tv = Tv()
        tv.until { tv.destination == R.id.loginFragment }
        tv.go(R.id.customizationTvFragment)
        val customization = tv.fragment<CustomizationTvFragment>()
        val before = customization.connectionTypeViewModel().getConnectionType()
        customization.binding!!.connectionTypeButton.performClick()
        tv.idle()
        val dialog = customization.childFragmentManager.findFragmentByTag("ConnectionType") as ConnectionTypeTvDialogFragment
        val other = ConnectionTypeItem.entries.first { it.key != before }
        (dialog.binding.list as RecyclerView).findViewHolderForAdapterPosition(other.ordinal)!!.itemView.performClick()
        tv.idle()
        assertEquals(other.key, customization.connectionTypeViewModel().getConnectionType())
        assertNull(customization.childFragmentManager.findFragmentByTag("ConnectionType"))
    }

    /** J13: the connect button connects (OpenVPN stand-in), shows disconnect, and disconnects. */
    @Test
    @Config(shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class, ShadowGoBackend::class],
        instrumentedPackages = ["com.wireguard.android.backend"])
    fun connectButtonConnectsAndDisconnects() {
        tv = Tv(vpn = true)
        tv.signIn()
        // What the sign-in does not yet store (AccountManager.login), and BusinessLogicUi.connect needs.
        runBlocking { tv.component.accountManager.get().saveEmailPassword(Tv.USER, Tv.PASSWORD) }
        val state = { tv.component.globalStateManager.get().connectionState.value?.state }
        val binding = tv.fragment<MainTvFragment>().binding!!
        binding.connectButton.performClick()
        tv.until { state() == ConnectionState.CONNECTED }
        tv.until { binding.connectButton.text.toString() == tv.activity.getString(R.string.disconnect) }
        binding.connectButton.performClick()
        tv.until { state() == ConnectionState.DISCONNECTED }
    }
}
