package jobsphonea

import android.Manifest
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import app.util2.BrowserLauncher
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J23 (trusted network), waiting: ChooseTrustedNetworkFragment's injection
 * (app/component/FragmentComponentImpl inject(ChooseTrustedNetworkFragment), line 126) sets no
 * adapter, so onViewCreated throws "lateinit property adapter has not been initialized". Move to
 * src/test/java/jobsphonea (replacing SettingsJobsTest's J23 test) once it sets
 * `adapter = new UntrustedNetworkAdapter(singletonComponent.appCoroutineScope.get())`.
 */
@RunWith(RobolectricTestRunner::class)
class TrustedNetworkJobTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    /** J23: protection turned on, a visible network chosen as trusted, listed and found as the network monitor looks it up. */
    @Test
    fun publicWifiProtectionAndTrustedNetwork() {
        phone = Phone(signIn = true)
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val wifi = phone.app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setScanResults(listOf(ScanResult().apply { SSID = "HomeNet" }))
        phone.go(R.id.customizeFragment)
        phone.go(R.id.action_customizeFragment_to_cyneRoFragment)
        val page = phone.fragment<CyneRoFragment>()
        page.binding.featureHeader.switchToggle.isChecked = true
        phone.idle()
        assertTrue(runBlocking { phone.prefs.isPwpTurnedOn() })

        page.requireView().findViewById<View>(R.id.cyneRoProtectionAdd)!!.performClick()
        phone.idle()
        assertEquals(R.id.chooseTrustedNetworkFragment, phone.destination)
        phone.until { phone.shows("HomeNet") }
        click("HomeNet")
        phone.idle()
        val dao = VyprDatabase.getInstance(phone.app).wifiNetworkDao()
        assertNotNull(runBlocking { dao.findBySsid(BrowserLauncher.toSsidKey("HomeNet")!!) })
        phone.activity.onBackPressedDispatcher.onBackPressed()
        phone.idle()
        assertEquals(R.id.cyneRoFragment, phone.destination)
        phone.until { phone.shows("HomeNet") }
    }

    private fun click(text: String) {
        var view: View? = phone.find(phone.activity.window.decorView) { it is TextView && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }
}
