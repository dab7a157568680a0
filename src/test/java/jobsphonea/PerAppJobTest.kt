/*
 * Exercises connection per app on a signed-in Phone. A launcher entry for one app is registered
 * with the package manager and copied into the per-app table, the feature is switched on, that app
 * is set to bypass the VPN on its behaviour page, and both the stored setting and the list row are
 * checked. tearDown stops the Phone after each test.
 */
package jobsphonea

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment
import com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorFragment
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PerAppJobTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    /** J24: connection per app on, one app set to bypass the VPN on its behaviour page. */
    @Test
    fun oneAppIsSetToBypassTheVpn() {
        phone = Phone(signIn = true)
        // Matches a launcher query, so the resolve info added below is what the package manager
        // returns for such queries.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.browser"
                name = "org.example.browser.Main"
                nonLocalizedLabel = "Example Browser"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser" }
            }
            nonLocalizedLabel = "Example Browser"
        }
        shadowOf(phone.app.packageManager).addResolveInfoForIntent(launcher, info)
        // Copies the installed apps into the per-app table, so it must run after the resolve info
        // is registered.
        runBlocking { VyprDatabase.refreshPerAppList(phone.app) }

        phone.go(R.id.connectionPerAppFragment)
        val page = phone.fragment<ConnectionPerAppFragment>()
        // The list fills asynchronously; the first SwitchCompat found on the page is taken as the
        // feature toggle.
        phone.until { phone.find(page.requireView()) { it is SwitchCompat } != null }
        (phone.find(page.requireView()) { it is SwitchCompat } as SwitchCompat).isChecked = true
        phone.idle()
        assertTrue(runBlocking { phone.prefs.isCpaTurnedOn() })
        phone.until { phone.shows("Example Browser") }
        click("Example Browser")
        phone.idle()
        assertEquals(R.id.vpnBehaviorFragment, phone.destination)
        val behaviour = phone.fragment<VpnBehaviorFragment>().binding
        behaviour.cpaConfigureBypass.setChecked(true)
        behaviour.applyChangesButton.performClick()
        phone.idle()
        val dao = VyprDatabase.getInstance(phone.app).perAppDao()
        // first throws if the table has no row for the package, so the row's existence is checked
        // as well.
        assertEquals(PerAppSetting.BYPASS_VPN, runBlocking { dao.getAll() }.first { it.packageName == "org.example.browser" }.vpnSetting)
        // The app's row in the list reads its new behaviour.
        phone.go(R.id.connectionPerAppFragment)
        phone.until { phone.shows(phone.app.getString(R.string.settings_per_app_setting_bypass_vpn)) }
    }

    /**
     * Finds the TextView with exactly this text under the activity's decor view, then walks up its
     * parents to the first view with a click listener, since the label itself may not be
     * clickable; the !! fails when no such text or no clickable ancestor exists.
     */
    private fun click(text: String) {
        var view: View? = phone.find(phone.activity.window.decorView) { it is TextView && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }
}
