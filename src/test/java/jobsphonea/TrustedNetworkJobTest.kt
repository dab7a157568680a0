/*
 * Follows public Wi-Fi protection from the customize page through to a chosen trusted network.
 * Location permissions are granted and one scan result is planted on the shadow WifiManager before
 * any navigation, so the chooser has a network to list. The protection switch is turned on and
 * checked in preferences and through the service's own permission check. The manifest is also
 * checked for the background location request and the service's foreground type. The network is
 * picked by climbing from its text to its RowView and clicking the first clickable view inside. It
 * is then looked up in the database by its SSID key and seen again on the protection page after
 * going back.
 */
package jobsphonea

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import app.util2.BrowserLauncher
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.service.ConnectOnUntrustedWifiService
import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment
import com.rallerex.vyprvpn.patterns.RowView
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

/** J23 from MainActivity: public Wi-Fi protection and a trusted network. */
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
        // The scan result sets only the SSID; all its other fields keep their defaults.
        shadowOf(wifi).setScanResults(listOf(ScanResult().apply { SSID = "HomeNet" }))
        phone.go(R.id.customizeFragment)
        // This action belongs to the customize page, so the navigation to customize must come
        // first.
        phone.go(R.id.action_customizeFragment_to_cyneRoFragment)
        val page = phone.fragment<CyneRoFragment>()
        page.binding.featureHeader.switchToggle.isChecked = true
        phone.idle()
        assertTrue(runBlocking { phone.prefs.isPwpTurnedOn() })
        // The service's static check must agree with the stored switch, given the permissions
        // granted above.
        assertTrue(ConnectOnUntrustedWifiService.checkedPwpStateWithPermissions(phone.app, phone.component.accountManager.get(), phone.prefs))
        // What the system needs from the manifest for the switch to stay on and the service to start.
        val pm = phone.app.packageManager
        assertTrue(Manifest.permission.ACCESS_BACKGROUND_LOCATION in pm.getPackageInfo(phone.app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val service = pm.getServiceInfo(ComponentName(phone.app, ConnectOnUntrustedWifiService::class.java), 0)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.foregroundServiceType)

        page.requireView().findViewById<View>(R.id.cyneRoProtectionAdd)!!.performClick()
        phone.idle()
        assertEquals(R.id.chooseTrustedNetworkFragment, phone.destination)
        // Waits until the scanned SSID is shown in the chooser.
        phone.until { phone.shows("HomeNet") }
        // A network row is added with its right icon.
        var row: View? = phone.find(phone.activity.window.decorView) { it is TextView && it.text.toString() == "HomeNet" }
        // Walks up the parents from the text to the enclosing RowView; if none encloses it, row
        // ends as null and the !! below fails.
        while (row != null && row !is RowView) row = row.parent as? View
        // find searches depth first, so this clicks the row itself if it has a click listener,
        // else its first descendant that has one.
        phone.find(row!!) { it.hasOnClickListeners() }!!.performClick()
        phone.idle()
        val dao = VyprDatabase.getInstance(phone.app).wifiNetworkDao()
        // The lookup uses the key BrowserLauncher.toSsidKey derives from the name, not the raw
        // SSID; a null key fails the !!.
        assertNotNull(runBlocking { dao.findBySsid(BrowserLauncher.toSsidKey("HomeNet")!!) })
        // Back must return to the protection page, where the trusted network is then listed.
        phone.activity.onBackPressedDispatcher.onBackPressed()
        phone.idle()
        assertEquals(R.id.cyneRoFragment, phone.destination)
        phone.until { phone.shows("HomeNet") }
    }
}
