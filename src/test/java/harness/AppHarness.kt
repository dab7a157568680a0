package harness

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import apistub.ApiStubServer
import apistub.SentryReceiver
import app.component.VpnApplicationComponent
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.cancel
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.keystore.FakeAndroidKeyStore
import stubs.vpn.OpenVpnStandInInstaller

/**
 * The app as VpnApplication starts it in a test, pointed at the API stand-in (an account [user]
 * made there) through its own test-mode settings: what the job tests' harnesses share.
 */
open class AppHarness(val user: String, val password: String) {
    val app = RuntimeEnvironment.getApplication() as VpnApplication
    val component = app.generatedComponent() as VpnApplicationComponent
    val stub: ApiStubServer = ApiStubServer(0).start()
    /** Sentry's server, the DSN in Sentry's own setting (read when the reporting toggles start Sentry). */
    val sentry: SentryReceiver = SentryReceiver(0).start().also { System.setProperty("sentry.dsn", it.dsn()) }
    /** Made once the key store is there (made earlier, the credentials' crypto misses it). */
    val prefs: VyprPreferences
    /** The bound services, held as the system holds a running service (their binders hold them weakly). */
    private val services = mutableListOf<Service>()

    init {
        FakeAndroidKeyStore.install()
        ProcessState.androidProviders()
        val c = URL(stub.baseUrl() + "/vyprvpn/accounts/new").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"username":"$user","password":"$password"}""".toByteArray()) }
        check(c.responseCode == 200) { "stand-in answered ${c.responseCode}" }
        prefs = component.vyprPreferences.get()
        runBlocking {
            prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
            prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
            prefs.setDataStoreValue(PreferenceKey.VpnTestValidationApiHostname, stub.baseUrl())
        }
    }

    /**
     * The device is online: its active network (with [wifi], every network, as Wi-Fi) has internet
     * access and is not a VPN (Robolectric's default network lacks the internet capability).
     */
    fun online(wifi: Boolean = false) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        for (network in if (wifi) cm.allNetworks.toList() else listOf(cm.activeNetwork)) {
            val caps = ShadowNetworkCapabilities.newInstance()
            if (wifi) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            shadowOf(cm).setNetworkCapabilities(network, caps)
        }
    }

    /**
     * What a device and the user provide for a VPN: the permission, the OpenVPN process (stand-in,
     * taking [openVpnPassword] for [user]) and the VPN services bound.
     */
    fun installVpn(openVpnPassword: String = password) {
        vpnInstalled = true
        ShadowVpnService.setPrepareResult(null)
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").path
        OpenVpnStandInInstaller.install(app, mapOf(user to openVpnPassword), stub.baseUrl())
        bind(VpnServiceOperator::class.java)
        bind(LocalVpnServiceOperator::class.java)
    }

    private fun <T : Service> bind(service: Class<T>) {
        val instance = Robolectric.buildService(service).get()
        services += instance
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), instance.onBind(Intent()))
    }

    /** Runs the main looper for about [ms] milliseconds, letting background work land. */
    fun idle(ms: Long = 600) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** How long [until] waits unless told. */
    protected open val waitSeconds get() = 20

    /** Runs the main looper until [done] holds, at most [seconds]. */
    fun until(seconds: Int = waitSeconds, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) idle(200)
        assertTrue(done())
    }

    private var vpnInstalled = false

    open fun stop() {
        // A session still up is ended (the stand-in process outlives the test otherwise).
        if (vpnInstalled) component.businessLogicVpn.get().openVpnController.manager.let { if (it.isRunning()) it.stop() }
        // This app's pending work ends with it (its state handler writes the widgets' process-wide state).
        component.appCoroutineScope.get().cancel()
        stub.stop()
        sentry.stop()
        System.clearProperty("sentry.dsn")
    }
}
