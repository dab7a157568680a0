package jobsphoneb

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import com.rallerex.vyprvpn.patterns.BorderedTextInput
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment
import com.rallerex.vyprvpn.billing.core.SkuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11 from MainActivity: the plans with the unpaid billing client, and linking a purchase. */
@RunWith(RobolectricTestRunner::class)
class PlansJobsTest {
    private lateinit var phone: Phone

    @After fun stop() = phone.stop()

    /**
     * A first start routes to the plans. Robolectric has no Google Play services, so the plans
     * show the payment error state, and a purchase attempt shows the store's error modal.
     */
    @Test
    fun withoutPlayServicesAPurchaseAttemptShowsTheStoreError() {
        phone = Phone(signIn = false)
        val activity = phone.start()
        assertEquals(R.id.plansFragment, phone.destination)
        val plans = phone.fragment<PlansFragment>()
        assertEquals(View.VISIBLE, plans.binding!!.paymentErrorLayout.visibility)

        plans.selectedSku = SkuItem("P1M", 9.99, "USD", Any())
        plans.startSubscription()
        phone.idle(300)
        assertTrue(Phone.dialogTexts().contains(activity.getString(R.string.empty_sku_error_body)))
    }

    /** A purchase the billing client reports is linked through create-subscription, then main opens. */
    @Test
    fun aPurchaseIsLinkedToTheAccount() {
        phone = Phone(signIn = true)
        val activity = phone.start()
        activity.navController.navigate(R.id.action_global_plansFragment)
        phone.idle(500)
        phone.fragment<PlansFragment>().viewModel.successInAppPurchaseResponse("vpn-monthly", "purchase-token-1")
        phone.until { phone.destination == R.id.mainFragment }
        val subscription = phone.stub.subscriptions.values.single().single()
        assertEquals("purchase-token-1", subscription["sp_subscription_id"])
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
