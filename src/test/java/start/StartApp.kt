package start

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import apistub.ApiStubServer
import apistub.SentryReceiver
import com.rallerex.vyprvpn.app.VpnApplication
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.MainActivity
import com.rallerex.vyprvpn.app.ui.MainTvActivity
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.billing.PlayStoreBilling
import stubs.billing.PlayStoreBilling.Product
import stubs.billing.ShadowGoogleApiAvailability
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowVpnServiceProtect

/**
 * The start (README "Start"): [main] starts the API stand-in (stubs/java/apistub/ApiStubServer)
 * and Sentry's receiver (SentryReceiver, named in Sentry's sentry.dsn setting), then runs [start] under Robolectric: VpnApplication, then MainActivity (MainTvActivity with the
 * argument `tv`) showing its start destination. The app is pointed at the stand-in through its own
 * test-mode settings; Play services and the Play Store's billing are their stand-ins (stubs/billing,
 * answering unpaid). What the screen shows is written to target/start/main-activity.txt (TV:
 * main-tv-activity.txt; or -Dstart.out=FILE).
 * Not a test (surefire's name patterns do not match it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowGoogleApiAvailability::class, ShadowVpnServiceProtect::class, ShadowGoBackend::class],
    instrumentedPackages = ["com.wireguard.android.backend"]
)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        harness.ProcessState.androidProviders()
        val apiBase = System.getProperty("start.api.base")
        if (apiBase != null) {
            runBlocking {
                app.vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestMode, true)
                app.vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestApiHostname, apiBase)
                app.vyprPreferences.setDataStoreValue(PreferenceKey.VpnTestValidationApiHostname, apiBase)
            }
        }
        // The device is online (Robolectric's default network lacks the internet capability).
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The store's catalogue: the plans the API offers (its offering's store product ids).
        PlayStoreBilling.install(Product("monthly", 9_990_000, "USD", "P1M", "offer-monthly"),
            Product("annual", 59_990_000, "USD", "P1Y", "offer-annual"))
        val tv = System.getProperty("start.tv") != null
        val activity = Robolectric.buildActivity(if (tv) MainTvActivity::class.java else MainActivity::class.java).setup().get()
        // The launch screen routes after its checks (at least 800 ms): let the main looper run.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
        val destination = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination
        val text = StringBuilder()
        text.append("activity: ").append(activity.javaClass.name).append('\n')
        text.append("destination: ")
            .append(destination?.let { activity.resources.getResourceEntryName(it.id) }).append('\n')
        dump(activity.window.decorView, 0, text)
        val out = File(System.getProperty("start.out", if (tv) "target/start/main-tv-activity.txt" else "target/start/main-activity.txt"))
        out.absoluteFile.parentFile.mkdirs()
        out.writeText(text.toString())
        println(text)
        println("View tree written to ${out.absolutePath}")
    }

    private fun dump(view: View, depth: Int, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) {
            runCatching { view.resources.getResourceEntryName(view.id) }.onSuccess { out.append(" #").append(it) }
        }
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            if ("tv" in args) System.setProperty("start.tv", "true")
            val stub = ApiStubServer(0).start()
            System.setProperty("start.api.base", stub.baseUrl())
            println("API stand-in on ${stub.baseUrl()}")
            val sentry = SentryReceiver(0).start()
            System.setProperty("sentry.dsn", sentry.dsn())
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            stub.stop()
            sentry.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
