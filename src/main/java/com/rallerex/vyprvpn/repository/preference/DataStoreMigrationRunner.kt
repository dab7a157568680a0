package com.rallerex.vyprvpn.repository.preference

/**
 * Moves the Tray preferences into DataStore once and then stores a flag so the
 * migration is skipped on later runs.
 */

internal class DataStoreMigrationRunner(
    private val preferences: VyprPreferences,
    private val migration: TrayToDataStoreMigration
) {

    suspend operator fun invoke() {
        val isMigrated = preferences.getDataStoreValue(VyprPreferences.PreferenceKey.IsMigratedFromTrayToDataStore)
        // A flag that was never written counts as not migrated.
        when (isMigrated) {
            true -> {
            }
            else -> {
                migration.migrateFromTrayToDataStore(preferences.dataStore)
                // Set only after the migration returns, so if it throws the flag stays unset and
                // the migration runs again.
                preferences.setDataStoreValue(VyprPreferences.PreferenceKey.IsMigratedFromTrayToDataStore, true)
            }
        }
    }
}
