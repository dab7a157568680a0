package jobsphonea

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.IBinder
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
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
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
 * The phone app as VpnApplication and MainActivity start it, pointed at the API stand-in through
 * its own test-mode settings; optionally signed in as [USER] there first.
 */
@OptIn(DelicateCoroutinesApi::class)
class Phone(signIn: Boolean = false, vpn: Boolean = false) {
    val app = RuntimeEnvironment.getApplication() as VpnApplication
    val component = app.generatedComponent() as VpnApplicationComponent
    val prefs = component.vyprPreferences.get()
    val stub: ApiStubServer = ApiStubServer(0).start()
    val activity: MainActivity

    init {
        FakeAndroidKeyStore.install()
        // The device's networks have internet access and are not VPNs, as a phone's Wi-Fi would.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        for (network in cm.allNetworks) {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            shadowOf(cm).setNetworkCapabilities(network, caps)
        }
        post("/vyprvpn/accounts/new", """{"username":"$USER","password":"$PASSWORD"}""")
        runBlocking {
            prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
            prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
            prefs.setDataStoreValue(PreferenceKey.VpnTestValidationApiHostname, stub.baseUrl())
        }
        if (signIn) {
            // The sign-in switches to the main thread on its way, so the main looper runs meanwhile.
            val done = GlobalScope.async(Dispatchers.IO) {
                component.accountManager.get().login(USER, PASSWORD, false, false, true, false)
            }
            until(30) { done.isCompleted }
            runBlocking { done.await() }
        }
        if (vpn) {
            // What a device and the user provide: the key store, the VPN permission, the OpenVPN
            // process (stand-in) and the VPN services bound.
            ShadowVpnService.setPrepareResult(null)
            app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").path
            OpenVpnStandInInstaller.install(app, mapOf(USER to PASSWORD), stub.baseUrl())
            bind(VpnServiceOperator::class.java, Robolectric.buildService(VpnServiceOperator::class.java).get().onBind(Intent()))
            bind(LocalVpnServiceOperator::class.java, Robolectric.buildService(LocalVpnServiceOperator::class.java).get().onBind(Intent()))
            runBlocking { prefs.setCurrentProtocol(2) }
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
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

    fun idle(ms: Long = 600) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [done] holds, at most [seconds]. */
    fun until(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) idle(200)
        assertTrue(done())
    }

    /** Whether any view in the activity's windows shows [text]. */
    fun shows(text: String): Boolean = find(activity.window.decorView) { it is TextView && it.text.toString() == text } != null

    fun find(view: View, match: (View) -> Boolean): View? {
        if (view.isShown && match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun bind(service: Class<*>, binder: IBinder?) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), binder)
    }

    private fun post(path: String, body: String) {
        val c = URL(stub.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        check(c.responseCode == 200) { "stand-in answered ${c.responseCode}" }
    }

    fun stop() = stub.stop()

    companion object {
        const val USER = "phone@jobs.test"
        const val PASSWORD = "secret2"
    }
}
