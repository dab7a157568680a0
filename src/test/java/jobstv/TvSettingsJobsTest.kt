package jobstv

import androidx.fragment.app.Fragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.eula.EulaTvFragment
import com.rallerex.vyprvpn.app.ui.license.LicenseTvFragment
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment
import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment
import com.rallerex.vyprvpn.app.ui.settings.SettingsMainTvFragment
import com.rallerex.vyprvpn.app.ui.settings.SettingsMenuItem
import com.rallerex.vyprvpn.app.ui.support.SupportTvFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J29, J33 and J7's change password on TV: the settings screen (the sign-in screen's about button) opens its pages in the detail pane. */
@RunWith(RobolectricTestRunner::class)
class TvSettingsJobsTest {
    private lateinit var tv: Tv

    @After
    fun tearDown() = tv.stop()

    private fun open(item: SettingsMenuItem): Fragment? {
        tv = Tv()
        tv.until { tv.destination == R.id.loginFragment }
        tv.fragment<LoginTvFragment>().binding.aboutButton.performClick()
        tv.idle()
        val settings = tv.fragment<SettingsMainTvFragment>()
        settings.binding!!.settingsList.findViewHolderForAdapterPosition(item.ordinal)!!.itemView.performClick()
        tv.idle()
        return settings.childFragmentManager.findFragmentById(R.id.settingsDetailContainer)
    }

    /** J7: change password opens the reset password screen (the graph gives its e-mail argument). */
    @Test
    fun changePasswordOpensResetScreen() {
        open(SettingsMenuItem.CHANGE_PASSWORD)
        assertEquals(R.id.resetPasswordFragment, tv.destination)
        assertNotNull(tv.fragment<ResetPasswordFragment>().binding)
    }

    /** J29: the support form sends the report to POST /contact. */
    @Test
    fun supportFormSendsReport() {
        val binding = (open(SettingsMenuItem.SUPPORT) as SupportTvFragment).binding!!
        binding.contactName.setText("TV user")
        binding.contactEmail.setText(Tv.USER)
        binding.supportDescription.setText("No picture on channel 3")
        assertTrue(binding.sendButton.isEnabled)
        binding.sendButton.performClick()
        tv.until { tv.stub.contactRequests.isNotEmpty() }
        assertTrue(tv.stub.contactRequests[0]["message"]!!.contains("No picture on channel 3"))
    }

    /** J33: the EULA page shows its text and QR code; the licences page lists the licences. */
    @Test
    fun eulaAndLicencesShow() {
        val eula = (open(SettingsMenuItem.EULA) as EulaTvFragment).binding
        assertNotNull(eula.image.drawable)
        assertTrue(eula.body.text.isNotEmpty())
        assertNotEquals(eula.title.text.toString(), eula.body.text.toString())
        val settings = tv.fragment<SettingsMainTvFragment>()
        settings.binding!!.settingsList.findViewHolderForAdapterPosition(SettingsMenuItem.LICENSES.ordinal)!!.itemView.performClick()
        tv.idle()
        val licences = settings.childFragmentManager.findFragmentById(R.id.settingsDetailContainer) as LicenseTvFragment
        assertTrue(licences.binding.recyclerView.adapter!!.itemCount > 0)
    }
}
