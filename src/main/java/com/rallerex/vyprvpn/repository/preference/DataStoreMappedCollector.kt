package com.rallerex.vyprvpn.repository.preference

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Emits downstream the value stored under [key] in each received Preferences
 * snapshot, ignoring snapshots where it is missing.
 */

internal class DataStoreMappedCollector<T>(
    private val downstream: FlowCollector<T>,
    private val key: VyprPreferences.PreferenceKey<T>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A snapshot without the key emits nothing, so downstream never receives null and sees no
        // change when the key is removed.
        value[key.key]?.let { downstream.emit(it) }
    }
}
