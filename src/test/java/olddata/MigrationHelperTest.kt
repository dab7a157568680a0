/*
 * Builds the two legacy SQLite files with raw SQL, points preferences at an ApiStubServer and runs
 * MigrationHelper.migrate once, then checks Room and the account. migrate launches its work on a
 * scope the test owns, so the test joins that scope's children before reading anything. Servers
 * must keep their favourite flag and Chameleon address, and Wi-Fi networks and per-app settings
 * must carry over. Both legacy files must be gone, and the account must get a token with the moved
 * password while the plain Password preference ends up cleared.
 */
package olddata

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import apistub.ApiStubServer
import app.events.WifiNetwork
import app.network.ApiServiceFactory
import com.rallerex.vyprvpn.app.migration.MigrationHelper
import com.rallerex.vyprvpn.repository.api.DNSTumbler
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import harness.ProcessState
import repository.RepositoryUtils
import storage.WifiNetworksRepository
import stubs.keystore.FakeAndroidKeyStore

/**
 * J38: the older app's databases (newVpnDB, moneyloggerdb) are copied into Room, then deleted; its
 * stored password (PBEWithMD5AndDES under the e-mail, carried over from Tray) moves into the
 * encrypted preferences and signs in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Writes a legacy database and closes it through use, so the migration can open and later
     * delete the file. mkdirs creates the databases directory, which a new Robolectric app may not
     * have yet.
     */
    private fun legacy(name: String, version: Int, vararg sql: String) =
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name).apply { parentFile!!.mkdirs() }, null).use { db ->
            sql.forEach { db.execSQL(it) }
            // Setting version writes SQLite's user_version, here 15 for newVpnDB and 1 for
            // moneyloggerdb.
            db.version = version
        }

    @Test
    fun legacyRowsAreCopiedIntoRoomAndLegacyFilesDeleted() = runBlocking {
        // Two servers, with only fr1 listed in FavoritesTable, so the favourite flag has to come
        // from matching the tables by HostName.
        legacy("newVpnDB", 15,
            "CREATE TABLE ServerTable(Name TEXT, Region TEXT, CountryCode TEXT, Rank INTEGER, HostName TEXT PRIMARY KEY, IpAddress TEXT, BaseName TEXT, Type TEXT, ChameleonIp TEXT, OpenVpn256Ip TEXT)",
            "INSERT INTO ServerTable VALUES('Amsterdam', 'Europe', 'NL', 1, 'nl1.vpn.test', '10.0.0.1', 'nl', 'vpn', '10.0.1.1', '10.0.2.1')",
            "INSERT INTO ServerTable VALUES('Paris', 'Europe', 'FR', 2, 'fr1.vpn.test', '10.0.0.2', 'fr', 'vpn', '10.0.1.2', '10.0.2.2')",
            "CREATE TABLE FavoritesTable(HostName TEXT PRIMARY KEY)",
            "INSERT INTO FavoritesTable VALUES('fr1.vpn.test')",
            "CREATE TABLE PerAppSettingsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, connectionState INTEGER, packageName TEXT)",
            "INSERT INTO PerAppSettingsTable(appName, connectionState, packageName) VALUES('Mail', 1, 'org.test.mail')",
            "INSERT INTO PerAppSettingsTable(appName, connectionState, packageName) VALUES('Bank', 2, 'org.test.bank')",
            "INSERT INTO PerAppSettingsTable(appName, connectionState, packageName) VALUES('Maps', 0, 'org.test.maps')")
        legacy("moneyloggerdb", 1,
            "create table wifinetworks( _id integer primary key autoincrement, ssid text not null unique )",
            "INSERT INTO wifinetworks(ssid) VALUES('HomeNet')")
        val database = VyprDatabase.getInstance(app)
        database.perAppDao().getAll() // opens (creates) the Room database before the migration runs

        // Installed before any EncryptedPreferences below is created.
        FakeAndroidKeyStore.install()
        ProcessState.androidProviders()
        // Port 0 leaves the choice of a free port to the OS; baseUrl reports the real one, and it
        // is stored as the test API hostname so network calls go to this stub.
        val stub = ApiStubServer(0).start()
        val prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestMode, true)
        prefs.setDataStoreValue(PreferenceKey.VpnTestApiHostname, stub.baseUrl())
        // Matches the account created on the stub below, so the migrated password is checked
        // against that account.
        prefs.setDataStoreValue(PreferenceKey.Email, "ann@example.org")
        prefs.setDataStoreValue(PreferenceKey.Password, "DZLH+tgYsTEltc8/ujCLPw==") // "old-secret-7", as the older app wrote it
        val hosts = TumblerHostsRepository(prefs)
        val factory = ApiServiceFactory(RepositoryUtils(), hosts) { DNSTumbler(DNSTumbler.ServerListType.TYPE_API, hosts) }
        val network = NetworkRepository("vpn.stub", RepositoryUtils(), factory, CredentialsRepository(prefs, EncryptedPreferences(app)), ApiPathGenerator(prefs))
        // The account is created with the plain password, so the token request at the end succeeds
        // only if the migration recovered the stored value correctly.
        network.createPrincipal("ann@example.org", "old-secret-7", null, null)
        // A scope the test holds; migrate launches on it, and its Job is what the test waits on.
        val scope = CoroutineScope(Job() + Dispatchers.IO)
        MigrationHelper(app, ServersRepository(app, prefs, network), PerAppRepository(app), WifiNetworksRepository(app), scope).migrate()
        // Joins each direct child of the scope's Job, and a join also waits for that child's own
        // children; without it the assertions below would race the migration.
        scope.coroutineContext[Job]!!.children.forEach { it.join() }

        // Keyed by hostname so each server can be checked on its own.
        val servers = database.serverDao().getServers().associateBy { it.hostname }
        assertEquals(setOf("nl1.vpn.test", "fr1.vpn.test"), servers.keys)
        assertTrue(servers["fr1.vpn.test"]!!.favorite)
        assertFalse(servers["nl1.vpn.test"]!!.favorite)
        // The legacy ChameleonIp column ends up in ipChameleon.
        assertEquals("10.0.1.1", servers["nl1.vpn.test"]!!.ipChameleon)
        assertEquals(WifiNetwork("HomeNet"), database.wifiNetworkDao().findBySsid("HomeNet"))
        // Legacy connectionState values 1, 2 and 0 become AUTO_CONNECT, BYPASS_VPN and
        // VPN_PREFERRED. The filter keeps only the three packages inserted above.
        assertEquals(
            mapOf("org.test.mail" to PerAppSetting.AUTO_CONNECT, "org.test.bank" to PerAppSetting.BYPASS_VPN, "org.test.maps" to PerAppSetting.VPN_PREFERRED),
            database.perAppDao().getAll().associate { it.packageName to it.vpnSetting }.filterKeys { it.startsWith("org.test.") })
        // Both legacy database files are deleted once copied.
        assertFalse(app.getDatabasePath("newVpnDB").exists())
        assertFalse(app.getDatabasePath("moneyloggerdb").exists())
        // 200 means the stub accepted the credentials the migration left behind.
        assertEquals(200, network.getToken().code())
        // The old Password preference is cleared after its value moved.
        assertEquals(null, prefs.getDataStoreValue(PreferenceKey.Password))
        stub.stop()
    }
}
