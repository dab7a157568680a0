/*
 * Copies stored settings from Tray's AppPreferences into a Preferences DataStore, and does so only
 * when a tray.db database file is present. migrateFromTrayToDataStore groups PreferenceKey entries
 * by value type, reads each one from Tray as a string, converts it, and writes it through
 * setDataStoreValue with one DataStore edit per key. Keys absent from Tray are skipped, except
 * three booleans that get fixed values and CurrentDns, which falls back to an empty set. Tray is
 * cleared only after every group is copied, so an exception that escapes leaves Tray intact but
 * keeps the values already written.
 */
package com.rallerex.vyprvpn.repository.preference

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import net.grandcentrix.tray.AppPreferences
import net.grandcentrix.tray.core.AbstractTrayPreference
import net.grandcentrix.tray.core.ItemNotFoundException
import net.grandcentrix.tray.core.WrongTypeException
import org.json.JSONArray
import java.util.ArrayList

class TrayToDataStoreMigration(val app: Application) {

    /**
     * Lazy, so AppPreferences is built only when a Tray read first happens, which is after the
     * tray.db check has passed.
     */
    private val trayStorageLazy = lazy { AppPreferences(app) }

    fun getTrayStorage() = trayStorageLazy.value

    /**
     * Each call runs its own edit transaction, so values are committed one key at a time rather
     * than all together at the end.
     */
    private suspend fun <T> setDataStoreValue(
        dataStore: DataStore<Preferences>,
        key: PreferenceKey<T>,
        value: T
    ) {
        dataStore.edit { it[key.key] = value }
    }

    suspend fun migrateFromTrayToDataStore(dataStore: DataStore<Preferences>) {
        // With no Tray database there is nothing to copy, so the method returns without touching
        // DataStore or creating the Tray store.
        if (app.getDatabasePath("tray.db").exists().not()) return

        val stringPreferences = arrayOf(
            PreferenceKey.BillingOfferingId,
            PreferenceKey.PlatformBasePathSuffix,
            PreferenceKey.DapiBasePathSuffix,
            PreferenceKey.VersionsFile,
            PreferenceKey.ApiHostName,
            PreferenceKey.CanonicalUsername,
            PreferenceKey.Email,
            PreferenceKey.Password,
            PreferenceKey.LastSuccessLogin,
            PreferenceKey.Settings,
            PreferenceKey.SkuInfo,
            PreferenceKey.SubscriptionId,
            PreferenceKey.PurchaseToken,
            PreferenceKey.CurrentVpnServer,
            PreferenceKey.CurrentVpnServerName,
            PreferenceKey.CurrentVpnServerFlagUrl,
            PreferenceKey.DnsThirdPartyPrimary,
            PreferenceKey.DnsThirdPartySecondary,
            PreferenceKey.NetworkInfoKey,
            PreferenceKey.LastConnectionStartReason,
            PreferenceKey.LastConnectionEndReason,
            PreferenceKey.MtuResults,
            PreferenceKey.Mtu,
            PreferenceKey.CurrentNetworkConnected,
            PreferenceKey.LastResolvedIp,
            PreferenceKey.MixpanelDistinctId,
            PreferenceKey.WireguardConnection,
            PreferenceKey.LastResolvedUserPhysicalIp,
            PreferenceKey.LastResolvedServerPhysicalIp,
            PreferenceKey.QuickConnectRegion,
            PreferenceKey.FeatureDetailDisplayedAppVersion,
            PreferenceKey.VpnTestApiHostname,
            PreferenceKey.VpnTestValidationApiHostname,
            PreferenceKey.KeyLastUsedTunnel,
        )

        val booleanPreferences = arrayOf(
            PreferenceKey.IsFastestServerSelected,
            PreferenceKey.CyneRoTurnedOn,
            PreferenceKey.BlockMaliciousSitesTurnedOn,
            PreferenceKey.AutoReconnectTurnedOn,
            PreferenceKey.ConnectOnAndroidStartTurnedOn,
            PreferenceKey.ConnectionPerAppTurnedOn,
            PreferenceKey.KillSwitchTurnedOn,
            PreferenceKey.ProtocolChameleonIsAuto,
            PreferenceKey.ProtocolOpenvpn256IsAuto,
            PreferenceKey.ImproveVyprVpn,
            PreferenceKey.CrashReporting,
            PreferenceKey.ConnectionLogging,
            PreferenceKey.PlayAccountInGracePeriod,
            PreferenceKey.QuickConnectAnyRegion,
            PreferenceKey.VpnTestMode,
            PreferenceKey.AutoReconnectPaused,
            PreferenceKey.AutoConnectPaused,
            PreferenceKey.MtuRunning,
            PreferenceKey.PlayAccountOnHold,
        )

        val intPreferences = arrayOf(
            PreferenceKey.PortLastConnected,
            PreferenceKey.ProtocolChameleonAutoPort,
            PreferenceKey.DnsType,
            PreferenceKey.Protocol,
            PreferenceKey.ProtocolChameleonManualPort,
            PreferenceKey.ProtocolOpenvpn256AutoPort,
            PreferenceKey.ProtocolOpenvpn256ManualPort,
            PreferenceKey.OpenvpnLoggerState,
            PreferenceKey.SuccessfulConnectionCount,
            PreferenceKey.TroubleshootFirstProtocolTried,
            PreferenceKey.TroubleshootLastProtocolTried,
            PreferenceKey.ConnectionType,
            PreferenceKey.ProtocolLastConnection,
            PreferenceKey.ServerSort,
        )

        val longPreferences = arrayOf(
            PreferenceKey.TotalBytesReceivedBeforeConnect,
            PreferenceKey.TotalBytesSentBeforeConnect,
        )

        stringPreferences.forEach {
            // A missing key becomes null, and the let below then skips the write, leaving that
            // DataStore entry unset.
            val value = try {
                getTrayStorage().getString(it.key.name)
            } catch (e: ItemNotFoundException) {
                null
            }
            value?.let { string ->
                setDataStoreValue(dataStore, it, string)
            }
        }

        booleanPreferences.forEach {
            try {
                val value = getTrayStorage().getString(it.key.name)
                // parseBoolean accepts "true" in any letter case and returns false for null or any
                // other text, so "TRUE" gives true while "yes" gives false.
                setDataStoreValue(dataStore, it, java.lang.Boolean.parseBoolean(value))
            } catch (e: ItemNotFoundException) {
                // Entries missing from Tray get their default value
                if (it == PreferenceKey.ConnectionLogging || it == PreferenceKey.ImproveVyprVpn) {
                    setDataStoreValue(dataStore, it, true)
                } else if (it == PreferenceKey.CrashReporting) {
                    setDataStoreValue(dataStore, it, false)
                }
            }
        }

        intPreferences.forEach {
            try {
                val value = getTrayStorage().getString(it.key.name)
                // Checks the read string against null before parseInt runs, reporting the Int type
                // and key name.
                AbstractTrayPreference.assertNotNull(Int::class.javaObjectType, value, it.key.name)
                // For example, the stored string "1194" is written as the Int 1194.
                setDataStoreValue(dataStore, it, Integer.parseInt(value))
            } catch (e: ItemNotFoundException) {
                // noop
            } catch (e: NumberFormatException) {
                // A non-numeric string such as "abc" is rethrown as WrongTypeException, which
                // leaves the method, so the remaining keys are not copied and clear() is never
                // reached.
                throw WrongTypeException(e)
            }
        }

        // Same steps as the Int group, but the values are parsed with parseLong so byte totals
        // above the Int range fit.
        longPreferences.forEach {
            try {
                val value = getTrayStorage().getString(it.key.name)
                AbstractTrayPreference.assertNotNull(Long::class.javaObjectType, value, it.key.name)
                setDataStoreValue(dataStore, it, java.lang.Long.parseLong(value))
            } catch (e: ItemNotFoundException) {
                // noop
            } catch (e: NumberFormatException) {
                throw WrongTypeException(e)
            }
        }

        val key = PreferenceKey.CurrentDns
        try {
            // Stored in Tray as a JSON array of strings
            val set = getTrayStorage().getPref(key.key.name)?.let {
                // A string that is not a valid JSON array makes JSONArray throw, and that error is
                // not caught here.
                val array = JSONArray(getTrayStorage().getString(key.key.name))
                val list = ArrayList<String>()
                for (i in 0 until array.length()) {
                    list.add(array.getString(i))
                }
                // Converting to a set drops repeated entries, so ["a","a","b"] becomes {a, b}.
                list.toSet()
            } ?: setOf()
            // This write happens for both a found and an absent entry, so CurrentDns always ends
            // up set unless an exception occurs first.
            setDataStoreValue(dataStore, key, set)
        } catch (e: ItemNotFoundException) {
            // noop
        }

        // Remove all Tray entries now that they live in DataStore. A failed delete is only
        // logged, so clean-up failure never stops the migration from returning.
        getTrayStorage().clear()
    }
}
