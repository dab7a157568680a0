/*
 * Reads one stored string from a coroutine, doing the preference access on the IO dispatcher.
 */
package com.rallerex.vyprvpn.repository.preference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EncryptedPreferences.getString(key: String): String? {
    return withContext(Dispatchers.IO) {
        // Returns null when the key has no stored value.
        sharedPreferences.value.getString(key, null)
    }
}
