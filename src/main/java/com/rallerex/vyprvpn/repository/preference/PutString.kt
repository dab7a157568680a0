/*
 * Saves a string under a key from a coroutine, replacing any earlier value, on the IO dispatcher.
 */
package com.rallerex.vyprvpn.repository.preference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EncryptedPreferences.putString(key: String, value: String) {
    withContext(Dispatchers.IO) {
        // apply() returns before the disk write finishes.
        sharedPreferences.value.edit()
            .putString(key, value)
            .apply()
    }
}
