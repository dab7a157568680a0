package jobsphoneb

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment
import com.rallerex.vyprvpn.app.ui.blockmalicioussites.BlockMaliciousSitesFragment
import androidx.core.view.isVisible
import apistub.ApiStubServer
import org.robolectric.annotation.Config
import stubs.billing.ShadowGoogleApiAvailability
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11 from MainActivity: the plans through the billing stand-in, purchase and link, subscription on hold. */
@RunWith(RobolectricTestRunner::class)
class PlansJobsTest {
    private lateinit var phone: Phone

    @After fun stop() = phone.stop()

    /**
     * J11 from the start: the plans show the store's catalogue; unpaid, a purchase comes back
     * cancelled; signed in and paying, it is linked with the offering and SKU, then main opens; a
     * subscription the API puts on hold shows its modal at the next start.
     */
    @Test
    @Config(shadows = [ShadowGoogleApiAvailability::class])
    fun plansArePurchasedAndLinked() {
        val store = Phone.installStore()
        phone = Phone(signIn = false)
        phone.start()
        assertEquals(R.id.plansFragment, phone.destination)
        val plans = phone.fragment<PlansFragment>()
        val binding = plans.binding!!
        phone.until { binding.monthlyButton.isVisible && binding.yearlyButton.isVisible }
        assertTrue(binding.monthlyPriceText.text.contains("$9.99"))
        assertTrue(binding.yearlyPriceText.text.contains("$59.99"))

        binding.monthlyButton.performClick()
        phone.until { store.purchaseScreens == listOf("monthly") }
        phone.until { plans.viewModel.subscriptionLiveData.value?.message == "userCancelled" }
        assertEquals(R.id.plansFragment, phone.destination)

        phone.signIn()
        store.setPaid(true)
        binding.yearlyButton.performClick()
        phone.until { phone.destination == R.id.mainFragment }
        val subscription = phone.stub.subscriptions.values.single().single()
        assertEquals(ApiStubServer.OFFERING_ID, subscription["offering_id"])
        assertEquals("vpn-annual", subscription["sku"])

        phone.stub.pastDue(Phone.USER, false)
        val next = phone.start()
        phone.until { Phone.dialogTexts().contains(next.getString(R.string.subscription_modal_on_hold_title)) }
    }

    /** A feature turned on while signed out opens after the purchase, as the plans screen is told. */
    @Test
    @Config(shadows = [ShadowGoogleApiAvailability::class])
    fun featureChosenSignedOutOpensAfterPurchase() {
        val store = Phone.installStore()
        phone = Phone(signIn = false)
        phone.start()
        phone.activity.navController.navigate(R.id.action_global_blockMaliciousSitesFragment)
        phone.idle()
        phone.fragment<BlockMaliciousSitesFragment>().binding!!.featureHeader.switchToggle.performClick()
        phone.until { phone.destination == R.id.plansFragment }
        phone.signIn()
        store.setPaid(true)
        val binding = phone.fragment<PlansFragment>().binding!!
        phone.until { binding.yearlyButton.isVisible }
        binding.yearlyButton.performClick()
        phone.until { phone.destination == R.id.blockMaliciousSitesFragment }
    }

    /** J35: the sign-in screen's title bar turns on the VPN test mode, whose dialog sets the API hosts. */
    @Test
    fun vpnTestModeSetsTheApiHostnames() {
        phone = Phone(signIn = false)
        phone.start()
        phone.fragment<PlansFragment>().binding!!.logInButton.performClick()
        phone.idle(300)
        val login = phone.fragment<LoginFragment>().binding!!
        login.titleBar.performClick()
        phone.idle(300)
        login.loginButton.performClick()
        phone.idle(300)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<BorderedTextInput>(R.id.apiHostTextInput)!!.setText("http://localhost:1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.idle(300)
        assertEquals("http://localhost:1", runBlocking { phone.prefs.getDataStoreValue(PreferenceKey.VpnTestApiHostname) })
        assertEquals(phone.stub.baseUrl(), runBlocking { phone.prefs.getDataStoreValue(PreferenceKey.VpnTestValidationApiHostname) })
    }
}
