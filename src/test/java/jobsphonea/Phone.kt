package jobsphonea

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainActivity
import harness.AppHarness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * The phone app as VpnApplication and MainActivity start it, on Wi-Fi, pointed at the API
 * stand-in; optionally signed in as [USER] there first, and with the VPN stand-ins.
 */
@OptIn(DelicateCoroutinesApi::class)
class Phone(signIn: Boolean = false, vpn: Boolean = false, openVpnPassword: String = PASSWORD) : AppHarness(USER, PASSWORD) {
    val controller: ActivityController<MainActivity>
    val activity: MainActivity

    init {
        online(wifi = true)
        if (signIn) {
            // The sign-in switches to the main thread on its way, so the main looper runs meanwhile.
            val done = GlobalScope.async(Dispatchers.IO) {
                component.accountManager.get().login(USER, PASSWORD, false, false, true, false)
            }
            until(30) { done.isCompleted }
            runBlocking { done.await() }
        }
        if (vpn) {
            installVpn(openVpnPassword)
            runBlocking { prefs.setCurrentProtocol(2) }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java)
        activity = controller.setup().get()
        idle(3000)
    }

    val destination: Int? get() = activity.navController.currentDestination?.id

    /** Opens [id] as the app's own navigation would. */
    fun go(id: Int, args: Bundle? = null) {
        activity.navController.navigate(id, args)
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> fragment(): T {
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as T
    }


    /** Whether any view in the activity's windows shows [text]. */
    fun shows(text: String): Boolean = find(activity.window.decorView) { it is TextView && it.text.toString() == text } != null

    fun find(view: View, match: (View) -> Boolean): View? {
        if (view.isShown && match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    companion object {
        const val USER = "phone@jobs.test"
        const val PASSWORD = "secret2"
    }
}
