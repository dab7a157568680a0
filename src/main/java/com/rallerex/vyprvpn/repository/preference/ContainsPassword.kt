package com.rallerex.vyprvpn.repository.preference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks if the encrypted shared preferences store contains a saved password.
 */
suspend fun EncryptedPreferences.contains(): Boolean =
    withContext(Dispatchers.IO) {
        // Only the key's presence is checked; the stored value isn't read.
        sharedPreferences.value.contains("password")
    }
