/*
 * Runs NetworkRepository and the repositories built on it against a local API server started for
 * each test on a free port. Setup turns test mode on and points the test API hostname at that
 * server, so repository calls reach it, and teardown stops it. The tests cover account creation
 * and duplicate refusal, a settings fetch that caches servers and refuses a wrong password,
 * confirmation by code, and failover from a host that does not answer. Each test builds a fresh
 * repository chain through network(), sharing only the preferences.
 */
package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import org.robolectric.RuntimeEnvironment
import apistub.ApiStubServer
import app.api.ApiHosts
import app.network.ApiServiceFactory
import com.google.gson.Gson
import com.rallerex.vyprvpn.repository.api.DNSTumbler
import com.rallerex.vyprvpn.repository.apimodel.CreateAccountErrorResponse
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import repository.RepositoryUtils

/** The app's API client (NetworkRepository and the repositories over it) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkRepositoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var stub: ApiStubServer
    private lateinit var prefs: VyprPreferences

    @Before
    fun setUp() = runBlocking {
        // Port 0 lets the server take any free port; baseUrl() then reports the URL with the real
        // port.
        stub = ApiStubServer(0).start()
        prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        // setDataStoreValue suspends, hence runBlocking; both values are written before any test
        // builds a repository.
        prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    /**
     * Builds new instances on every call: the host list, a factory whose DNSTumbler resolves API
     * hosts from that same list, credentials over encrypted preferences, and a path generator, all
     * reading the shared prefs.
     */
    private fun network(): NetworkRepository {
        val hosts = TumblerHostsRepository(prefs)
        val factory = ApiServiceFactory(RepositoryUtils(), hosts) { DNSTumbler(DNSTumbler.ServerListType.TYPE_API, hosts) }
        val credentials = CredentialsRepository(prefs, EncryptedPreferences(app))
        return NetworkRepository("vpn.stub", RepositoryUtils(), factory, credentials, ApiPathGenerator(prefs))
    }

    /** J5 then J4: a created account signs in, its settings are kept and its servers cached; a wrong password is refused. */
    @Test
    fun createdAccountSignsInAndWrongPasswordIsRefused() = runBlocking {
        val network = network()
        assertTrue(network.createPrincipal("ann@example.org", "secret-1", null, null).isSuccessful)

        // A second creation with the same address must fail; its error body is parsed as
        // CreateAccountErrorResponse and must carry the already_exists code.
        val duplicate = network.createPrincipal("ann@example.org", "secret-1", null, null)
        val error = Gson().fromJson(duplicate.errorBody()!!.string(), CreateAccountErrorResponse::class.java)
        assertEquals("already_exists", error.error)

        val settingsRepository = SettingsRepository(RepositoryUtils(), prefs, network, ServersRepository(app, prefs, network))
        val result = settingsRepository.fetch("ann@example.org", "secret-1")
        assertTrue(result is SettingsRepository.FetchResult.Success)
        // The fetched settings carry no locations, yet the servers table holds four rows, so the
        // server list is checked through the database.
        assertNull(settingsRepository.settings!!.vpn!!.locations)
        assertEquals(4, VyprDatabase.getInstance(app).serverDao().getServers().size)

        // A wrong password must give Unauthorized, not Success or another failure kind.
        assertEquals(SettingsRepository.FetchResult.Unauthorized, settingsRepository.fetch("ann@example.org", "wrong"))
    }

    /** J8: only the code from the confirmation e-mail confirms the account, and only with its own credentials; the e-mail can be sent again. */
    @Test
    fun confirmationCodeConfirmsAccount() = runBlocking {
        val network = network()
        assertTrue(network.createPrincipal("bob@example.org", "secret-2", null, null).isSuccessful)
        assertTrue(network.sendConfirmationEmail("bob@example.org").isSuccessful)

        // The code is read from the server's own account record, the one the e-mail would carry.
        val code = stub.accounts["bob@example.org"]!!.confirmationCode
        assertEquals(400, network.confirmAccount("bob@example.org", "wrong", code).code())
        // A right password with a changed code is refused like a wrong password with the right
        // code, and neither confirms the account.
        assertEquals(400, network.confirmAccount("bob@example.org", "secret-2", "x$code").code())
        assertFalse(stub.accounts["bob@example.org"]!!.confirmed)
        assertTrue(network.confirmAccount("bob@example.org", "secret-2", code).isSuccessful)
        assertTrue(stub.accounts["bob@example.org"]!!.confirmed)
    }

    /** J37: a call to a host that does not answer is sent again to the first listed host that answers /ping. */
    @Test
    fun unreachableHostFailsOverToFirstHostAnsweringPing() = runBlocking {
        // The socket takes a free port and is closed by use, leaving a URL to a port nothing
        // listens on.
        val dead = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        // Test mode off, so the real host list and ApiHostName decide where calls go.
        prefs.setDataStoreValue(PreferenceKey.VpnTestMode, false)
        prefs.setDataStoreValue(PreferenceKey.ApiHostName, dead)
        // The shared host list is changed in place so the unreachable host comes first and the
        // local server second; the saved copy is written back in finally, so later tests in the
        // same JVM see the original list even when an assertion fails.
        @Suppress("UNCHECKED_CAST") val hosts = ApiHosts.hosts as MutableList<String>
        val saved = hosts.toList()
        hosts[0] = dead
        hosts[1] = stub.baseUrl()
        try {
            val registry = network().getRegistry()
            assertTrue(registry.isSuccessful)
            // After failover, the preferences record the host that answered as the actual API
            // host.
            assertEquals(stub.baseUrl(), prefs.getActualApiHost())
        } finally {
            saved.forEachIndexed { i, host -> hosts[i] = host }
        }
    }
}
