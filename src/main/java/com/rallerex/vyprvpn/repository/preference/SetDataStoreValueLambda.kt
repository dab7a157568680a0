/*
 * Writes one typed value into DataStore MutablePreferences under the underlying key held by the
 * wrapped preference key.
 */
package com.rallerex.vyprvpn.repository.preference

import androidx.datastore.preferences.core.MutablePreferences

private class SetDataStoreValueLambda<T>(
    private val key: VyprPreferences.PreferenceKey<T>,
    private val value: T
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[key.key] = value
    }
}
