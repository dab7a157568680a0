/*
 * Builds MainTvActivity, finds the NavHostFragment under R.id.navHostFragment, and checks both the
 * navigation destination and the fragment actually shown. It does this once right after launch and
 * again after the main looper's clock has been advanced. Checking the primary navigation fragment
 * as well as the destination id catches a graph that reaches the right id but hosts a different
 * fragment class.
 */
package com.rallerex.vyprvpn.app.ui.launch

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainTvActivity
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J2: MainTvActivity opens on LaunchTvFragment, and a signed-out start is routed to the TV sign-in
 * screen after the launch screen's second.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTvRoutingTest {

    @Test
    fun signedOutTvStartRoutesFromLaunchToLogin() {
        val activity = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        assertEquals(R.id.launchFragment, navHost.navController.currentDestination?.id)
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is LaunchTvFragment)

        // Twenty rounds of 100 ms move the main looper's clock forward 2 seconds in all. The 25 ms
        // real sleeps between rounds give background threads time to post their results before the
        // next round runs.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
        assertEquals(R.id.loginFragment, navHost.navController.currentDestination?.id)
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is LoginTvFragment)
    }
}
