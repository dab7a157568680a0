/*
 * Checks how TokenRepository caches the token it gets from the API stub, both within one
 * repository and across newly built ones. setUp starts the stub, creates the account there and
 * stores its e-mail and password in preferences. Each repository that tokens() builds then signs
 * in with those credentials. stub.issuedTokens records every token the stub hands out, which shows
 * whether a call reached the network.
 */
package olddata

import android.app.Application
import apistub.ApiStubServer
import app.network.ApiServiceFactory
import app.security.SecurityConfigProviderImpl
import com.rallerex.vyprvpn.repository.api.DNSTumbler
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.TokenRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import reporter.DefaultErrorReporter
import repository.RepositoryUtils
import scope.MainCoroutineScope
import stubs.keystore.FakeAndroidKeyStore

/** The OIDC token of a signed-in account (TokenRepository over NetworkRepository) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRepositoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A new stub is started for every test, so issuedTokens starts empty each time.
     */
    private lateinit var stub: ApiStubServer
    private lateinit var prefs: VyprPreferences

    /**
     * Each test gets a new stub and account; the password is stored through CredentialsRepository
     * over EncryptedPreferences.
     */
    @Before
    fun setUp() = runBlocking {
        FakeAndroidKeyStore.install()
        stub = ApiStubServer(0).start()
        prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
        val network = network()
        network.createPrincipal("tom@example.org", "secret-3", null, null)
        prefs.setDataStoreValue(PreferenceKey.Email, "tom@example.org")
        CredentialsRepository(prefs, EncryptedPreferences(app)).putPassword("secret-3", false)
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    /**
     * Builds a new NetworkRepository on each call, over the shared prefs.
     */
    private fun network(): NetworkRepository {
        val hosts = TumblerHostsRepository(prefs)
        val factory = ApiServiceFactory(RepositoryUtils(), hosts) { DNSTumbler(DNSTumbler.ServerListType.TYPE_API, hosts) }
        return NetworkRepository("vpn.stub", RepositoryUtils(), factory, CredentialsRepository(prefs, EncryptedPreferences(app)), ApiPathGenerator(prefs))
    }

    /**
     * Every call makes a new TokenRepository over a new EncryptedPreferences, so a token a second
     * instance returns without a new issue on the stub was read from storage.
     */
    private fun tokens() = TokenRepository(network(), prefs, EncryptedPreferences(app), DefaultErrorReporter(), MainCoroutineScope(), SecurityConfigProviderImpl())

    /** J4: the token is fetched once and reused until it expires, then fetched again. */
    @Test
    fun tokenIsFetchedOnceAndReusedUntilItExpires() = runBlocking {
        val repository = tokens()
        val first = repository.getToken()
        // The second call returns the same token, and the stub issued only one.
        assertEquals(first, repository.getToken())
        assertEquals(listOf(first), stub.issuedTokens)

        // Setting the stored expiry 1 ms in the past makes the next getToken treat the token as
        // expired.
        prefs.setDataStoreValue(PreferenceKey.OidcTokenExpirationTimeMillis, System.currentTimeMillis() - 1)
        val second = repository.getToken()
        assertEquals(2, stub.issuedTokens.size)
        // The returned token is the second one the stub issued.
        assertEquals(stub.issuedTokens[1], second)
    }

    /** The stored token is read back by a repository over newly opened encrypted preferences. */
    @Test
    fun storedTokenIsReadBackAfterReopening() = runBlocking {
        val token = tokens().getToken()

        // A second repository returns the same token while the stub counts one issue, so it was
        // read back from storage.
        assertEquals(token, tokens().getToken())
        assertEquals(1, stub.issuedTokens.size)
    }
}
