/*
 * Starts an ApiStubServer and stores its base URL as the test-mode API hostname. It then builds
 * the real repository chain (hosts, service factory, network, credentials, settings, servers) that
 * the analytics manager sends through. One event is sent while ImproveVyprVpn is false and another
 * after it is set true. The test polls the server's recorded bodies and expects only the second
 * event, parsed as JSON, carrying its own property, the manager's distinct id and an App Language
 * property.
 */
package com.rallerex.vyprvpn.mixpanel

import android.app.Application
import apistub.ApiStubServer
import app.network.ApiServiceFactory
import com.google.gson.JsonParser
import com.rallerex.vyprvpn.repository.api.DNSTumbler
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import repository.RepositoryUtils

/** J32: analytics events go through the app's own client to the API's /analytics/mp/track. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MixpanelManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: ApiStubServer
    private lateinit var prefs: VyprPreferences

    @Before
    fun setUp() = runBlocking {
        stub = ApiStubServer(0).start()
        prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        // Both keys are written in setUp, before the test builds any repository that could read
        // them.
        prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
    }

    @After
    fun tearDown() {
        // Runs after each test, whether it passed or failed, so the server started in setUp is
        // always stopped.
        stub.stop()
    }

    @Test
    fun eventIsSentWithSuperPropertiesOnlyWhileImproveVyprVpnIsOn() = runBlocking {
        val hosts = TumblerHostsRepository(prefs)
        // The factory receives a lambda that creates a DNSTumbler for the API server list on the
        // same hosts repository.
        val factory = ApiServiceFactory(RepositoryUtils(), hosts) { DNSTumbler(DNSTumbler.ServerListType.TYPE_API, hosts) }
        val network = NetworkRepository("vpn.stub", RepositoryUtils(), factory,
            CredentialsRepository(prefs, EncryptedPreferences(app)), ApiPathGenerator(prefs))
        val settings = SettingsRepository(RepositoryUtils(), prefs, network, ServersRepository(app, prefs, network))
        // This handler swallows every coroutine failure. A send that fails therefore shows up only
        // as a missing recorded event, never as an exception in the test.
        val manager = MixpanelManager(prefs, settings, network, CoroutineExceptionHandler { _, _ -> },
            CoroutineScope(SupervisorJob() + Dispatchers.IO))

        // Nothing waits between the switch and each send, so the outcome relies on sendEvent
        // acting on the preference value current when it is called.
        prefs.setDataStoreValue(PreferenceKey.ImproveVyprVpn, false)
        manager.sendEvent(MixpanelEvent(MixpanelEvent.Builder("Dropped")))
        prefs.setDataStoreValue(PreferenceKey.ImproveVyprVpn, true)
        manager.sendEvent(MixpanelEvent(MixpanelEvent.Builder("Login").apply { addProperty("plan", "3-day trial") }))

        // Polls every 50 ms for up to 10 seconds until the first body arrives. The extra 200 ms
        // gives a second, unwanted event time to land so the size check below can catch it.
        val deadline = System.currentTimeMillis() + 10_000
        while (stub.analyticsEvents.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(200)

        // Exactly one body is expected: the Dropped event sent while the preference was false must
        // never reach the server.
        assertEquals(1, stub.analyticsEvents.size)
        val event = JsonParser.parseString(stub.analyticsEvents[0]).asJsonObject
        assertEquals("Login", event["event"].asString)
        val properties = event["properties"].asJsonObject
        assertEquals("3-day trial", properties["plan"].asString)
        // distinct_id must equal what the manager returns now, so the id cannot change between the
        // send and this call.
        assertEquals(manager.distinctId(), properties["distinct_id"].asString)
        assertTrue(properties.has("App Language"))
    }
}
