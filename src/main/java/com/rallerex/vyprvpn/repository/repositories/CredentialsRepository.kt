/*
 * Stores and reads login credentials: the email lives in VyprPreferences and the passwords live in
 * EncryptedPreferences, with every public call running on Dispatchers.IO. getPassword moves an
 * older password kept in VyprPreferences into the encrypted store before reading, so callers need
 * no separate migration step.
 */
package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.preference.contains
import com.rallerex.vyprvpn.repository.preference.getString
import com.rallerex.vyprvpn.repository.preference.putString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.Cryptography

class CredentialsRepository(
    private val vyprPreferences: VyprPreferences,
    private val encryptedPreferences: EncryptedPreferences
) {

    /**
     * Wipes the encrypted store, which holds both the permanent and the temporary password, and
     * also removes the email and the legacy password key.
     */
    suspend fun clearCredentials() {
        withContext(Dispatchers.IO) {
            encryptedPreferences.clear()
            vyprPreferences.remove(VyprPreferences.PreferenceKey.Email)
            vyprPreferences.remove(VyprPreferences.PreferenceKey.Password)
        }
    }

    suspend fun putPassword(password: String, saveTemporarily: Boolean) {
        withContext(Dispatchers.IO) {
            // getPassword reads the temporary password only when asked for it.
            val key = if (saveTemporarily)
                EncryptedPreferences.Key.TEMPORARY_PASSWORD
            else
                EncryptedPreferences.Key.PASSWORD
            encryptedPreferences.putString(key.value, password)
        }
    }

    suspend fun getUsername(): String {
        return withContext(Dispatchers.IO) {
            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.Email).orEmpty()
        }
    }

    suspend fun getPassword(temporary: Boolean = false): String {
        return withContext(Dispatchers.IO) {
            val key = if (temporary) EncryptedPreferences.Key.TEMPORARY_PASSWORD else EncryptedPreferences.Key.PASSWORD
            // When contains() is false, migration runs first. If there is nothing to migrate, the
            // read below yields "".
            if (!encryptedPreferences.contains()) {
                migratePassword()
            }
            encryptedPreferences.getString(key.value) ?: ""
        }
    }

    private suspend fun migratePassword() {
        val plaintextPassword = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.Password)
        if (plaintextPassword.isNullOrEmpty()) {
            return
        }
        // The stored email, or "" if it is absent, becomes the second argument to
        // Cryptography.decrypt for the legacy value.
        val encryptedPassword = vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.Email).orEmpty()
        encryptedPreferences.putString(EncryptedPreferences.Key.PASSWORD.value,
            Cryptography.decrypt(plaintextPassword, encryptedPassword))
        // Removed only after the encrypted write, so if decrypt throws, the legacy value stays for
        // a later attempt.
        vyprPreferences.remove(VyprPreferences.PreferenceKey.Password)
    }

}
