/*
 * Checks the older ApiClient against the API stub, covering account creation and credentialed
 * settings calls. It also checks UriConverter, which rewrites hosts and URLs to the API host held
 * in preferences. The Builder keeps its fields, and build() is called again for each request, so
 * every request uses the credentials set just before it.
 */
package olddata2

import android.app.Application
import apistub.ApiStubServer
import com.rallerex.vyprvpn.app.api.ApiClient
import com.rallerex.vyprvpn.app.datamodel.request.CreateAccountRequest
import com.rallerex.vyprvpn.app.service.data.UriConverter
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The older API client: sign-up and account requests through
 * ApiClient/VyprApiService against the API stand-in, and the older host conversion.
 * Parked until the older version compiles as a whole in the tree (its files and this test need
 * VpnApplication's old-app members).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OldApiClientTest {

    @Test
    fun signUpThenAccountWithRightAndWrongPassword() {
        // Port 0 leaves the choice of a free port to the OS; baseUrl reports the real one.
        val stub = ApiStubServer(0).start()
        // The finally block stops the stub even when an assertion fails.
        try {
            val client = ApiClient.Builder(stub.baseUrl())
            val request = CreateAccountRequest("old@example.org", "secret-4")
            assertEquals(200, client.build().createUbaAccount(request).execute().code())
            // Creating the same account a second time gets 400 from the stub.
            assertEquals(400, client.build().createUbaAccount(request).execute().code())

            // These fields are changed on the Builder; the following build() calls pick up their
            // current values.
            client.useCredentials = true
            client.username = "old@example.org"
            client.password = "secret-4"
            assertEquals(200, client.build().getSettings().execute().code())
            client.password = "wrong"
            // Same account with a wrong password: 401.
            assertEquals(401, client.build().getSettings().execute().code())
        } finally {
            stub.stop()
        }
    }

    @Test
    fun convertUriMovesHostsAndUrlsToTheCurrentApiHost() = runBlocking {
        val app: Application = RuntimeEnvironment.getApplication()
        val prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        prefs.setDataStoreValue(PreferenceKey.ApiHostName, "api.now.example")
        // The Unconfined dispatcher runs launched work in the calling thread until its first
        // suspension.
        val converter = UriConverter(prefs, CoroutineScope(Dispatchers.Unconfined))
        // A bare host is replaced by the configured API host.
        assertEquals("api.now.example", converter.convertUri("api.vendor.example"))
        // A full URL keeps its path and query, while its scheme becomes https and its host the
        // configured one.
        assertEquals("https://api.now.example/tos?x=1", converter.convertUri("http://www.vendor.example/tos?x=1"))
    }
}
