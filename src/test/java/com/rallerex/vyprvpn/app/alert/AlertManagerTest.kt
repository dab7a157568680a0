/*
 * Runs AlertManager against a local ApiStubServer. setUp starts the stub and points the
 * preferences' test-mode API host at it, and alertManager() wires the repositories between the
 * manager and that host. postAlert sets the alert the stub serves. Each test fetches with
 * updateAlert, marks the alert read, then builds a second manager to see what a fresh fetch shows.
 */
package com.rallerex.vyprvpn.app.alert

import android.app.Application
import apistub.ApiStubServer
import app.network.ApiServiceFactory
import com.rallerex.vyprvpn.repository.api.DNSTumbler
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import com.rallerex.vyprvpn.repository.repositories.InfoRepository
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator
import kotlinx.coroutines.runBlocking
import local.AlertStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import repository.RepositoryUtils

/** J16: the system alert from /vyprvpn/info is shown until it is marked read, and a critical one can't be dismissed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: ApiStubServer
    /**
     * Made once per test in setUp. alertManager() passes it to each repository that takes
     * preferences, so all of them are given the test-mode host.
     */
    private lateinit var prefs: VyprPreferences

    @Before
    fun setUp() = runBlocking {
        stub = ApiStubServer(0).start()
        prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
        // stub.baseUrl() is stored as the API hostname while test mode is on, which is how
        // requests reach the stub.
        prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
    }

    @After
    fun tearDown() {
        // Stopping the stub after each test keeps one test's server from answering the next.
        stub.stop()
    }

    private fun alertManager(): AlertManager {
        val hosts = TumblerHostsRepository(prefs)
        val factory = ApiServiceFactory(RepositoryUtils(), hosts) { DNSTumbler(DNSTumbler.ServerListType.TYPE_API, hosts) }
        val network = NetworkRepository("vpn.stub", RepositoryUtils(), factory,
            CredentialsRepository(prefs, EncryptedPreferences(app)), ApiPathGenerator(prefs))
        // A new AlertStorage over the same app is made on each call; read marks still carry over
        // between managers, as the second manager in alertMarkedReadIsNotShownAgain shows.
        return AlertManager(InfoRepository(network), ServersRepository(app, prefs, network), AlertStorage(app))
    }

    private fun postAlert(id: Long, status: String) {
        // The stub serves this map as the alert; link stays null, and only the id and the status
        // change between tests.
        stub.systemAlert = mapOf("alert_id" to id, "text" to "Maintenance tonight", "link" to null, "status" to status)
    }

    @Test
    fun alertMarkedReadIsNotShownAgain() = runBlocking {
        postAlert(41L, "DEGRADED")
        val manager = alertManager()
        manager.updateAlert()
        // The value is read right after updateAlert returns, with no waiting, so the fetch has
        // finished by then.
        val alert = manager.alert.value!!
        assertEquals(41L, alert.alertId)
        assertEquals(AlertLevel.DEGRADED, alert.level)

        manager.markAsRead(alert)
        assertNull(manager.alert.value)
        // A separate AlertStorage instance sees the read flag for id 41, so the mark is stored
        // beyond this manager.
        assertTrue(AlertStorage(app).service.value.isAlertRead(41L))

        // A new manager (no one-minute throttle yet) fetches the same alert and drops it as read.
        val again = alertManager()
        again.updateAlert()
        assertNull(again.alert.value)
    }

    @Test
    fun criticalAlertIsHiddenButNotMarkedRead() = runBlocking {
        postAlert(42L, "CRITICAL")
        val manager = alertManager()
        manager.updateAlert()
        // On a CRITICAL alert, markAsRead only clears this manager's value and stores no read
        // flag, so the fresh manager below shows alert 42 again.
        manager.markAsRead(manager.alert.value!!)
        assertNull(manager.alert.value)

        val again = alertManager()
        again.updateAlert()
        assertEquals(42L, again.alert.value!!.alertId)
    }
}
