package jobsphoneb

import android.app.Dialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import apistub.ApiStubServer
import app.component.VpnApplicationComponent
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.keystore.FakeAndroidKeyStore

/** The app pointed at the API stand-in, signed in there as [USER] when asked, and MainActivity. */
class Phone(signIn: Boolean) {
    val app = RuntimeEnvironment.getApplication() as VpnApplication
    val component = app.generatedComponent() as VpnApplicationComponent
    val stub: ApiStubServer = ApiStubServer(0).start()
    val prefs = component.vyprPreferences.get()
    val accountManager = component.accountManager.get()
    lateinit var activity: MainActivity

    init {
        FakeAndroidKeyStore.install()
        val c = URL(stub.baseUrl() + "/vyprvpn/accounts/new").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"username":"$USER","password":"$PASSWORD"}""".toByteArray()) }
        check(c.responseCode == 200)
        // The device is online on a network that is not a VPN.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // Sign-in ends on the main dispatcher, so it runs on another thread while the main looper turns.
        val setUp = CoroutineScope(Dispatchers.IO).async {
            prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
            prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
            prefs.setDataStoreValue(PreferenceKey.VpnTestValidationApiHostname, stub.baseUrl())
            if (signIn) {
                check(accountManager.login(USER, PASSWORD, false, false, true, false))
            }
        }
        check(until(20000) { setUp.isCompleted })
        runBlocking { setUp.await() }
    }

    /** Starts MainActivity and lets the launch screen route. */
    fun start(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        run(4000)
        return activity
    }

    /** Runs the main looper for about [ms] milliseconds, letting background work land. */
    fun run(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
    }

    /** Runs the main looper until [done] holds (at most [ms] milliseconds). */
    fun until(ms: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) run(100)
        return done()
    }

    val destination get() = activity.navController.currentDestination?.id

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> fragment(): T {
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as T
    }

    fun stop() = stub.stop()

    companion object {
        const val USER = "phoneb@vpn.test"
        const val PASSWORD = "secret1"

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
