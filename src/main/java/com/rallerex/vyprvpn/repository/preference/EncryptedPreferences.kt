package com.rallerex.vyprvpn.repository.preference

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.tasks.DispatchingTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The password, the temporary password and the OIDC token, kept in AndroidX encrypted shared
 * preferences (file "encrypted_shared_prefs") under a master key in the Android keystore.
 */
class EncryptedPreferences(val context: Application) {

    enum class Key(val value: String) {
        PASSWORD("password"),
        TEMPORARY_PASSWORD("temporary_password"),
        OIDC_TOKEN("oidc_token"),
    }

    /**
     * Opened on first use by app/tasks/DispatchingTask (kind 8): two attempts, then the stored
     * file is deleted and created anew; whatever it held is lost.
     */
    @Suppress("UNCHECKED_CAST")
    val sharedPreferences: Lazy<SharedPreferences> = lazy(DispatchingTask(this, 8) as () -> SharedPreferences)

    fun createPreferences(): EncryptedSharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            "encrypted_shared_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ) as EncryptedSharedPreferences
    }

    suspend fun clear() {
        withContext(Dispatchers.IO) {
            sharedPreferences.value.edit().clear().apply()
        }
    }
}
