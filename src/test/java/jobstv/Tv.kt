package jobstv

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainTvActivity
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment
import harness.AppHarness
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric

/**
 * The TV app as VpnApplication and MainTvActivity start it, pointed at the API stand-in (an
 * account [USER] made there); if asked, online with the OpenVPN stand-in and the VPN permission.
 */
class Tv(vpn: Boolean = false) : AppHarness(USER, PASSWORD) {
    var activity: MainTvActivity

    init {
        if (vpn) {
            installVpn()
            runBlocking { prefs.setCurrentProtocol(2) }
            online()
        }
        activity = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        idle(1500)
    }

    /** Signs in as [USER] on the TV sign-in screen that a signed-out start shows; lands on main. */
    fun signIn() {
        until { destination == R.id.loginFragment }
        val binding = fragment<LoginTvFragment>().binding
        binding.emailInput.setText(USER)
        binding.passwordInput.setText(PASSWORD)
        binding.loginButton.performClick()
        until { destination == R.id.mainFragment }
    }

    /** Starts the TV app's activity again, as the launcher does after the app was left. */
    fun restart() {
        activity = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        idle(1500)
    }

    val nav: NavController
        get() = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    val destination: Int? get() = nav.currentDestination?.id

    /** Opens [id] as the TV graph's own navigation would. */
    fun go(id: Int) {
        nav.navigate(id)
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> fragment(): T {
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as T
    }

    override val waitSeconds get() = 30

    companion object {
        const val USER = "tv@jobs.test"
        const val PASSWORD = "secret3"
    }
}
