/*
 * Checks that a password stored through one CredentialsRepository is read back by a new repository
 * over new EncryptedPreferences, and that a later password marked temporary does not replace it.
 * Each step builds its own repository, so the final read depends only on what was persisted and
 * not on any instance's state.
 */
package com.rallerex.vyprvpn.repository.repositories

import android.app.Application
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.keystore.FakeAndroidKeyStore

/** J4: the password is kept in the encrypted preferences and read back after they are opened again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CredentialsRepositoryTest {

    @Test
    fun storedPasswordIsReadBackAndTemporaryOneIsNot() = runBlocking {
        // Installed before any EncryptedPreferences is built, so the credentials' crypto finds the
        // key store.
        FakeAndroidKeyStore.install()
        val app: Application = RuntimeEnvironment.getApplication()
        val prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)
        CredentialsRepository(prefs, EncryptedPreferences(app)).putPassword("secret-1", false)
        // The true flag marks this password as temporary; the assertion below expects the earlier
        // stored one to survive this call.
        CredentialsRepository(prefs, EncryptedPreferences(app)).putPassword("temp-2", true)

        assertEquals("secret-1", CredentialsRepository(prefs, EncryptedPreferences(app)).getPassword())
    }
}
