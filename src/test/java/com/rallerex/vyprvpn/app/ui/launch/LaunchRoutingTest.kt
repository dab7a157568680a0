package com.rallerex.vyprvpn.app.ui.launch

import android.os.Looper
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.ui.MainActivity
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J1: the real application class builds its graph, MainActivity opens on LaunchFragment, and a
 * first start (signed out, the billing stand-in has no subscription) is routed to the plans.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchRoutingTest {

    @Test
    fun firstStartRoutesFromLaunchToPlans() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        assertNotNull(app.generatedComponent())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.launchFragment, activity.navController.graph.startDestinationId)

        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
        assertEquals(R.id.plansFragment, activity.navController.currentDestination?.id)
    }
}
