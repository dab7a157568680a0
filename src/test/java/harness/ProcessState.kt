package harness

import androidx.lifecycle.ViewModelProvider
import app.tasks.TrafficStats2
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import java.security.Security
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * What one process keeps across the tests (a device has one app per process; Robolectric makes a
 * new application for each test in the same JVM), cleared before each test's application is made
 * (registered in META-INF/services).
 */
class ProcessState : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // The databases' singletons, opened in an earlier test's files (with its rows).
        clear(com.rallerex.vyprvpn.repository.database.VyprDatabase::class.java, "instance")
        clear(com.rallerex.vyprvpn.app.database.VyprDatabase::class.java, "INSTANCE")
        // AndroidViewModelFactory.getInstance keeps the first Application given to it, so the view
        // models it makes (ResetPasswordViewModel, ...) would reach an earlier test's app.
        clear(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
        // WorkManager, made on demand with an earlier test's app (its worker factory, its graph).
        clear(androidx.work.impl.WorkManagerImpl::class.java, "sDefaultInstance")
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        // The widget's cached UI state and the reconnect back-off.
        TrafficStats2.connectionState = ConnectionState.DISCONNECTED
        StateMachine.resetBackoff()
    }

    private fun clear(owner: Class<*>, field: String) = owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

    companion object {
        /**
         * Android's providers as a device orders them: Conscrypt first, then Bouncy Castle ("BC", the
         * served bcprov), which does what Conscrypt does not (the older app's PBEWithMD5AndDES password
         * with its 10-byte salt, J38); no JDK provider stands before it. Robolectric appends BC behind
         * the JDK's providers after the plugins have run, so the harness and the start call this.
         */
        fun androidProviders() {
            val bc = Security.getProvider("BC") ?: return
            Security.removeProvider("BC")
            Security.insertProviderAt(bc, 2)
        }
    }
}
