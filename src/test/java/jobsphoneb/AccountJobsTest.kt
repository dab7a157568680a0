package jobsphoneb

import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.account.AccountFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J9 and J10 from MainActivity's drawer, signed in at the API stand-in. */
@RunWith(RobolectricTestRunner::class)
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
        phone.run(500)
        assertEquals(R.id.accountFragment, phone.destination)
        assertEquals(Phone.USER, phone.fragment<AccountFragment>().binding!!.accountUsername.text)
    }

    /** J10: log out from the drawer clears account and credentials and goes back to sign-in. */
    @Test
    fun logOutFromTheDrawerClearsTheAccount() {
        val activity = phone.start()
        activity.binding.overflowLogoutButton.performClick()
        phone.run(300)
        // Not connected, so no confirmation is asked.
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        assertTrue(phone.until { !phone.accountManager.isLoggedIn() && phone.destination != R.id.mainFragment })
        phone.run(2000)
        assertFalse(phone.accountManager.isLoggedIn())
        assertEquals("", runBlocking { phone.component.credentialsRepository.get().getPassword() })
        assertTrue(phone.destination in setOf(R.id.launchFragment, R.id.plansFragment, R.id.loginFragment))
    }
}
