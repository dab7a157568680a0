package jobstv

import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.getstarted.GetStartedTvFragment
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment
import com.rallerex.vyprvpn.app.ui.main.MainTvFragment
import com.rallerex.vyprvpn.app.ui.settings.SettingsMainTvFragment
import com.rallerex.vyprvpn.app.ui.settings.SettingsMenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The TV side of J3, J4 with J7's QR code, and J10, from MainTvActivity against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class TvAccountJobsTest {
    private lateinit var tv: Tv

    @After
    fun tearDown() = tv.stop()

    /**
     * J4 and J7: sign-in shows the reset-password QR code; the created account lands on the main
     * screen, and a later start signed in goes from the launch screen to the main screen (J2).
     */
    @Test
    fun signInWithCreatedAccountLandsOnMain() {
        tv = Tv()
        tv.until { tv.destination == R.id.loginFragment }
        val binding = tv.fragment<LoginTvFragment>().binding
        assertNotNull(binding.qrCodeImage.drawable)
        binding.emailInput.setText(Tv.USER)
        assertFalse(binding.loginButton.isEnabled)
        tv.signIn()
        assertTrue(tv.component.accountManager.get().isLoggedIn())
        assertTrue(tv.fragment<MainTvFragment>().binding!!.connectButton.isShown)
        tv.restart()
        tv.until { tv.destination == R.id.mainFragment }
    }

    /** J3: get started shows its QR code, its carousel turns every 4 s, and its sign-in button opens the sign-in screen. */
    @Test
    fun getStartedShowsQrCodeAndOpensSignIn() {
        tv = Tv()
        tv.until { tv.destination == R.id.loginFragment }
        tv.go(R.id.getStartedTvFragment)
        val binding = tv.fragment<GetStartedTvFragment>().binding
        assertNotNull(binding.image.drawable)
        val pages = (1..3).map { binding.carousel.pager.currentItem.also { tv.idle(4100) } }
        assertEquals(pages.distinct(), pages)
        binding.secondaryButton.performClick()
        tv.idle()
        assertEquals(R.id.loginFragment, tv.destination)
    }

    /** J10: log out in the TV settings list clears the account and returns to sign-in. */
    @Test
    fun logOutFromSettingsReturnsToSignIn() {
        tv = Tv()
        tv.signIn()
        tv.fragment<MainTvFragment>().binding!!.aboutButton.performClick()
        tv.idle()
        val list: RecyclerView = tv.fragment<SettingsMainTvFragment>().binding!!.settingsList
        list.scrollToPosition(SettingsMenuItem.LOG_OUT.ordinal)
        tv.idle()
        list.findViewHolderForAdapterPosition(SettingsMenuItem.LOG_OUT.ordinal)!!.itemView.performClick()
        tv.until { tv.destination == R.id.loginFragment }
        assertFalse(tv.component.accountManager.get().isLoggedIn())
    }
}
