package jobstv

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import apistub.ApiStubServer
import app.component.VpnApplicationComponent
import app.tasks.TrafficStats2
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.ui.MainTvActivity
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.keystore.FakeAndroidKeyStore
import stubs.vpn.OpenVpnStandInInstaller

/**
 * The TV app as VpnApplication and MainTvActivity start it, pointed at the API stand-in (an
 * account [USER] made there) through the app's own test-mode settings; if asked, with the OpenVPN
 * stand-in and the VPN permission (what a device and the user would give).
 */
class Tv(private val vpn: Boolean = false) {
    val app = RuntimeEnvironment.getApplication() as VpnApplication
    val component = app.generatedComponent() as VpnApplicationComponent
    val stub: ApiStubServer = ApiStubServer(0).start()
    var activity: MainTvActivity
    /** The bound services, held as the system holds a running service (their binders hold them weakly). */
    private val services = mutableListOf<android.app.Service>()

    init {
        FakeAndroidKeyStore.install()
        post("/vyprvpn/accounts/new", """{"username":"$USER","password":"$PASSWORD"}""")
        val prefs = component.vyprPreferences.get()
        runBlocking {
            prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
            prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
            prefs.setDataStoreValue(PreferenceKey.VpnTestValidationApiHostname, stub.baseUrl())
        }
        if (vpn) {
            ShadowVpnService.setPrepareResult(null)
            app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").path
            OpenVpnStandInInstaller.install(app, mapOf(USER to PASSWORD), stub.baseUrl())
            bind(VpnServiceOperator::class.java, Robolectric.buildService(VpnServiceOperator::class.java).get())
            bind(LocalVpnServiceOperator::class.java, Robolectric.buildService(LocalVpnServiceOperator::class.java).get())
            runBlocking { prefs.setCurrentProtocol(2) }
            // The device is online (Robolectric's default network lacks the internet capability).
            val cm = app.getSystemService(ConnectivityManager::class.java)!!
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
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

    fun idle(ms: Long = 600) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [done] holds, at most [seconds]. */
    fun until(seconds: Int = 30, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) idle(200)
        assertTrue(done())
    }

    private fun bind(service: Class<*>, instance: android.app.Service) {
        services += instance
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), instance.onBind(Intent()))
    }

    private fun post(path: String, body: String) {
        val c = URL(stub.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        check(c.responseCode == 200) { "stand-in answered ${c.responseCode}" }
    }

    fun stop() {
        // A session still up is ended (the stand-in process outlives the test otherwise).
        if (vpn) component.businessLogicVpn.get().openVpnController.manager.let { if (it.isRunning()) it.stop() }
        stub.stop()
        // The widget's cached connection state is process-wide: the next app starts disconnected.
        TrafficStats2.connectionState = ConnectionState.DISCONNECTED
    }

    companion object {
        const val USER = "tv@jobs.test"
        const val PASSWORD = "secret3"
    }
}
