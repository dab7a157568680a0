/*
 * Deletes a key's stored value from a coroutine on the IO dispatcher.
 */
package com.rallerex.vyprvpn.repository.preference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EncryptedPreferences.remove(key: String) {
    withContext(Dispatchers.IO) {
        // apply() returns before the disk write finishes.
        sharedPreferences.value.edit()
            .remove(key)
            .apply()
    }
}
