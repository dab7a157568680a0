package jobsphoneb

import com.rallerex.vyprvpn.app.R
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.ui.MainTvActivity
import com.rallerex.vyprvpn.app.ui.account.AccountFragment
import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.signin.ShadowPlatformCredentialManager
import org.robolectric.shadows.ShadowDialog

/** J9 and J10 from MainActivity's drawer, and J7's reset screen, signed in at the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlatformCredentialManager::class])
class AccountJobsTest {
    private lateinit var phone: Phone

    @Before fun signIn() { phone = Phone(signIn = true) }

    @After fun stop() = phone.stop()

    /** J9: the drawer's account row opens the account screen with the signed-in address. */
    @Test
    fun drawerOpensTheAccountScreen() {
        val activity = phone.start()
        assertEquals(R.id.mainFragment, phone.destination)
        activity.binding.overflowAccount.performClick()
        phone.idle(500)
        assertEquals(R.id.accountFragment, phone.destination)
        assertEquals(Phone.USER, phone.fragment<AccountFragment>().binding!!.accountUsername.text)
        // Manage account opens the control panel the settings' registry names.
        phone.fragment<AccountFragment>().binding!!.accountManageAccount.performClick()
        val url = phone.stub.baseUrl() + "/controlpanel"
        phone.assertOpens(url)
    }

    /** J10: log out from the drawer clears account and credentials and goes back to sign-in. */
    @Test
    fun logOutFromTheDrawerClearsTheAccount() {
        val activity = phone.start()
        activity.binding.overflowLogoutButton.performClick()
        phone.idle(300)
        // Not connected, so no confirmation is asked.
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        phone.until { !phone.accountManager.isLoggedIn() && phone.destination != R.id.mainFragment }
        phone.idle(2000)
        assertFalse(phone.accountManager.isLoggedIn())
        assertEquals("", runBlocking { phone.component.credentialsRepository.get().getPassword() })
        assertTrue(phone.destination in setOf(R.id.launchFragment, R.id.plansFragment, R.id.loginFragment))
        // After the Google sign-out (platform stand-in) the cached servers go too.
        val servers = phone.component.serverRepository.get().database
        phone.until { runBlocking { servers.getServers() }.isEmpty() }
    }

    /** J7: the reset screen (the TV settings' change password) opens the page the API's registry names. */
    @Test
    fun resetPasswordOpensTheRegistryPage() {
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        val host = tv.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // The launch screen routes first (signed in: to main).
        phone.until { host.navController.currentDestination?.id == R.id.mainFragment }
        // As TV settings' change password opens it: with the account's address.
        host.navController.navigate(R.id.resetPasswordFragment, bundleOf("email" to Phone.USER))
        phone.idle(500)
        val reset = (host.childFragmentManager.primaryNavigationFragment as ResetPasswordFragment).binding!!
        reset.resetButton.performClick()
        val url = phone.stub.baseUrl() + "/controlpanel/forgot-password"
        phone.assertOpens(url)
    }

    /** The app starts a view of [url] (the browser) within ten seconds. */
    private fun Phone.assertOpens(url: String) {
        val started = mutableListOf<String?>()
        until { generateSequence { shadowOf(app).nextStartedActivity }.forEach { started += it.dataString }; url in started }
    }
}
