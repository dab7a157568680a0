package jobsvpn

import android.os.Looper
import com.rallerex.vyprvpn.app.common.AppConstants.ConnectType
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import harness.AppHarness
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/**
 * The app as VpnApplication joins it, signed in at the API stand-in as [USER], with the OpenVPN
 * stand-in installed and the VPN permission given (what a device and the user would provide).
 */
class VpnHarness(protocol: Int = 2, signIn: Boolean = true, openVpnPassword: String = PASSWORD) : AppHarness(USER, PASSWORD) {
    val state get() = component.globalStateManager.get().connectionState.value.state

    init {
        online()
        installVpn(openVpnPassword)
        offMain {
            if (signIn) {
                component.accountManager.get().login(USER, PASSWORD, false, false, true, false)
                prefs.setDataStoreValue(PreferenceKey.Email, USER)
                component.credentialsRepository.get().putPassword(PASSWORD, false)
            }
            prefs.setCurrentProtocol(protocol)
        }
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
     * Ends a session still up as the user would, then the app and the API stand-in. Otherwise this
     * test's app lives on: its connection check fails once the stand-in is gone, and its reconnects
     * keep calling the old port (and running the stand-in process) through the next tests.
     */
    override fun stop() {
        if (state != ConnectionState.DISCONNECTED) {
            component.businessLogicUi.get().disconnect(ConnectType.UI_IN_APP)
            await(ConnectionState.DISCONNECTED, 15)
        }
        super.stop()
    }

    companion object {
        const val USER = "jobs@vpn.test"
        const val PASSWORD = "secret1"
    }
}
