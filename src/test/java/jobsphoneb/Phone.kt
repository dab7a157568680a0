package jobsphoneb

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainActivity
import harness.AppHarness
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.billing.PlayStoreBilling

/** The app pointed at the API stand-in, signed in there as [USER] when asked, and MainActivity. */
class Phone(signIn: Boolean) : AppHarness(USER, PASSWORD) {
    val accountManager = component.accountManager.get()
    lateinit var activity: MainActivity

    init {
        online()
        if (signIn) signIn()
    }

    /** Signs in as [USER]; sign-in ends on the main dispatcher, so it runs on another thread while the main looper turns. */
    fun signIn() {
        val login = CoroutineScope(Dispatchers.IO).async { check(accountManager.login(USER, PASSWORD, false, false, true, false)) }
        until(20) { login.isCompleted }
        runBlocking { login.await() }
    }

    /** Starts MainActivity and lets the launch screen route. */
    fun start(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(4000)
        return activity
    }

    override val waitSeconds get() = 10

    val destination get() = activity.navController.currentDestination?.id

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> fragment(): T {
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as T
    }

    companion object {
        const val USER = "phoneb@vpn.test"
        const val PASSWORD = "secret1"

        /** The store's catalogue: a monthly and an annual plan. */
        fun installStore() = PlayStoreBilling.install(
            PlayStoreBilling.Product("monthly", 9_990_000, "USD", "P1M", "offer-monthly"),
            PlayStoreBilling.Product("annual", 59_990_000, "USD", "P1Y", "offer-annual")
        )

        /** Every text the latest dialog shows. */
        fun dialogTexts(dialog: Dialog? = ShadowDialog.getLatestDialog()): List<String> =
            dialog?.window?.decorView?.let { texts(it) } ?: emptyList()

        fun texts(view: View): List<String> = when {
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
