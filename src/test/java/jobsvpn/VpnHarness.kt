package jobsvpn

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import apistub.ApiStubServer
import app.tasks.TrafficStats2
import app.component.VpnApplicationComponent
import com.rallerex.vypervpn.vpncontroller.localvpn.LocalVpnServiceOperator
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.keystore.FakeAndroidKeyStore
import stubs.vpn.OpenVpnStandInInstaller

/**
 * The app as VpnApplication joins it, signed in at the API stand-in as [USER], with the OpenVPN
 * stand-in installed and the VPN permission given (what a device and the user would provide).
 */
class VpnHarness(protocol: Int = 2, signIn: Boolean = true, openVpnPassword: String = PASSWORD) {
    val app = RuntimeEnvironment.getApplication() as VpnApplication
    val component = app.generatedComponent() as VpnApplicationComponent
    val stub: ApiStubServer = ApiStubServer(0).start()
    val state get() = component.globalStateManager.get().connectionState.value.state
    /** The bound services, held as the system holds a running service (their binders hold them weakly). */
    private val services = mutableListOf<android.app.Service>()

    init {
        FakeAndroidKeyStore.install()
        // The widget's cached UI state and the reconnect back-off are process-wide: a fresh app
        // starts disconnected, with no reconnect scheduled
        TrafficStats2.connectionState = ConnectionState.DISCONNECTED
        StateMachine.resetBackoff()
        ShadowVpnService.setPrepareResult(null)
        // The device is online (Wi-Fi with internet, not a VPN)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        post("/vyprvpn/accounts/new", """{"username":"$USER","password":"$PASSWORD"}""")
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").path
        OpenVpnStandInInstaller.install(app, mapOf(USER to openVpnPassword), stub.baseUrl())
        bind(VpnServiceOperator::class.java, Robolectric.buildService(VpnServiceOperator::class.java).get())
        bind(LocalVpnServiceOperator::class.java, Robolectric.buildService(LocalVpnServiceOperator::class.java).get())
        val prefs = component.vyprPreferences.get()
        offMain {
            prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
            prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
            prefs.setDataStoreValue(PreferenceKey.VpnTestValidationApiHostname, stub.baseUrl())
            if (signIn) {
                component.accountManager.get().login(USER, PASSWORD, false, false, true, false)
                prefs.setDataStoreValue(PreferenceKey.Email, USER)
                component.credentialsRepository.get().putPassword(PASSWORD, false)
            }
            prefs.setCurrentProtocol(protocol)
        }
    }

    private fun bind(service: Class<*>, instance: android.app.Service) {
        services += instance
        val name = ComponentName(app, service)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), name, instance.onBind(Intent()))
    }

    private fun post(path: String, body: String) {
        val c = URL(stub.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        check(c.responseCode == 200) { "stand-in answered ${c.responseCode}" }
    }

    /** Runs [block] off the main thread (the app posts to Dispatchers.Main) while the main looper runs. */
    fun offMain(block: suspend () -> Unit) {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        runBlocking { job.await() }
    }

    /** Lets the app's coroutines and the main looper run for a second. */
    fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    /** Runs the main looper until the connection state is [wanted]. */
    fun await(wanted: ConnectionState, seconds: Int = 60) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (state != wanted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertEquals(wanted, state)
    }

    /**
     * Ends a session still up as the user would, then the API stand-in. Otherwise this test's app
     * lives on: its connection check fails once the stand-in is gone, and its reconnects keep
     * calling the old port (and running the stand-in process) through the next tests.
     */
    fun stop() {
        if (state != ConnectionState.DISCONNECTED) {
            component.businessLogicUi.get().disconnect(ConnectType.UI_IN_APP)
            await(ConnectionState.DISCONNECTED, 15)
        }
        stub.stop()
    }

    companion object {
        const val USER = "jobs@vpn.test"
        const val PASSWORD = "secret1"
    }
}
