package com.rallerex.vyprvpn.repository.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Flow of the values stored under [key] in each Preferences snapshot of [source];
 * snapshots without a value for the key are skipped.
 */

internal class DataStoreMappedFlow<T>(
    private val source: Flow<Preferences>,
    private val key: VyprPreferences.PreferenceKey<T>
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        // Each collection gets its own wrapper, which passes on only the values present for the
        // key, in snapshot order.
        source.collect(DataStoreMappedCollector(collector, key))
    }
}
