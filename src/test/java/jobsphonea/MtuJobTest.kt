package jobsphonea

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.app.common.Status
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.ui.port.PortFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder

/** J19: MTU optimisation from the port page, through OpenVPN's MTU test, to the result shown there. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class, ShadowGoBackend::class],
    instrumentedPackages = ["com.wireguard.android.backend"]
)
class MtuJobTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    @Test
    fun mtuOptimisationRunsTheTestAndShowsItsResult() {
        phone = Phone(signIn = true, vpn = true)
        phone.go(R.id.portFragment, Bundle().apply { putInt("protocol", 2) })
        val page = phone.fragment<PortFragment>()
        val results = mutableListOf<Resource<String>>()
        val state = phone.component.globalStateManager.get()
        state.mtuTestResult.observeForever { results += it }
        fun overlay() = phone.activity.supportFragmentManager.findFragmentByTag("progress_overlay") as DialogFragment?

        page.binding!!.protocolConfigureOptimizeButton.performClick()
        // The progress overlay (with its Stop button) is up while the test's connection runs.
        phone.until { overlay()?.dialog?.isShowing == true }
        phone.until(60) { results.any { it.status == Status.SUCCESS } }
        assertTrue(File(phone.app.cacheDir, "android.conf").readText().lines().contains("mtu-test"))
        // The stand-in's link MTU for the app's config: tun-mtu 1500 plus AES-256-CBC and SHA1 overhead.
        assertEquals("1557", results.first { it.status == Status.SUCCESS }.data)
        phone.until(60) { phone.shows(page.getString(R.string.mtu_dialog_success)) }
        // The test's connection ends, with no error result after the success.
        phone.until(30) { state.connectionState.value.state == ConnectionState.DISCONNECTED }
        assertEquals(Status.SUCCESS, results.last().status)
        phone.until { overlay()?.dialog?.isShowing != true }
        assertFalse(runBlocking { phone.prefs.isMtuRunning() })
        // The found MTU is what the next OpenVPN connection uses.
        phone.component.businessLogicUi.get().connect(ConnectType.UI_IN_APP)
        phone.until(40) { state.connectionState.value.state == ConnectionState.CONNECTED }
        assertTrue(File(phone.app.cacheDir, "android.conf").readText().lines().contains("link-mtu 1557"))
    }
}
