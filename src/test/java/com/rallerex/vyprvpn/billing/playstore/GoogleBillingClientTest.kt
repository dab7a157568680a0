/*
 * Builds GoogleBillingClient on the plain Robolectric application and records every error code
 * reported through its callbacks. It then calls setupBillingItems twice with the same two product
 * ids, idling the main looper after each call. Both success callbacks call error(), which throws
 * IllegalStateException if the client ever reports products or a purchase. Finally it asks for
 * active subscriptions and expects null.
 */
package com.rallerex.vyprvpn.billing.playstore

import android.app.Application
import com.rallerex.vyprvpn.billing.core.BillingManager
import com.rallerex.vyprvpn.billing.core.SkuItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * J11: with no Play Store on the device the served billing client answers unpaid: loading the
 * plans reports the sign-in error first and the generic one after, and no subscription is owned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoogleBillingClientTest {

    @Test
    fun withoutPlayStoreProductsFailAndNothingIsOwned() {
        val errors = mutableListOf<String>()
        val client = GoogleBillingClient(RuntimeEnvironment.getApplication())
        client.callbacks = object : BillingManager.Callbacks {
            override fun inAppProductsSuccess(skuDetailsList: List<SkuItem>) = error("no products expected")
            override fun inAppProductsError(errorCode: String) { errors += errorCode }
            override fun successInAppPurchaseResponse(productId: String, purchaseToken: String) = error("unpaid")
            override fun subscriptionError(errorCode: String) { errors += errorCode }
        }

        client.setupBillingItems(listOf("vypr_monthly", "vypr_yearly"))
        // Idling here runs whatever the first call queued on the main looper before the second
        // call is made, which keeps the recorded codes in call order.
        shadowOf(Looper.getMainLooper()).idle()
        client.setupBillingItems(listOf("vypr_monthly", "vypr_yearly"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("googlePlaySignInRequired", "googlePlay"), errors)
        // getActiveMobileSubscriptions suspends, so runBlocking waits for its answer. The expected
        // answer is null, not an empty list.
        assertNull(runBlocking { client.getActiveMobileSubscriptions() })
    }
}
