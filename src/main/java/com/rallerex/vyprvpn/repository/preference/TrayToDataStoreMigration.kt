package com.rallerex.vyprvpn.repository.preference

import ae.a_2
import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import net.grandcentrix.tray.core.ItemNotFoundException
import net.grandcentrix.tray.core.TrayStorage
import net.grandcentrix.tray.core.WrongTypeException
import org.json.JSONArray
import java.util.ArrayList

class TrayToDataStoreMigration(private val app: Hilt_VpnApplication) {

    /**
     * Lazy, so Tray storage is only created once the database file check has passed.
     */
    private val trayStorageLazy = lazy { a_2(app) }

    fun getTrayStorage() = trayStorageLazy.value

    private suspend fun <T> setDataStoreValue(
        dataStore: DataStore<Preferences>,
        key: PreferenceKey<T>,
        value: T
    ) {
        // Each value is written in its own edit. If a later key throws, the keys already written
        // stay in DataStore.
        dataStore.edit { it[key.key] = value }
    }

    suspend fun migrateFromTrayToDataStore(dataStore: DataStore<Preferences>) {
        // Without a Tray database file this returns before anything is read or written, so
        // DataStore is left untouched.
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
            PreferenceKey.LastUsedTunnelKey,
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
            PreferenceKey.ProtocolChameleonAutoPort,
            PreferenceKey.VpnTestMode,
            PreferenceKey.BooleanFlagKey,
            PreferenceKey.ToggleStateKey,
            PreferenceKey.SwitchStateKey,
            PreferenceKey.OptionEnabledKey,
        )

        val intPreferences = arrayOf(
            PreferenceKey.PortLastConnected,
            PreferenceKey.QuickConnectAnyRegion,
            PreferenceKey.DnsType,
            PreferenceKey.ProtocolTypeKey,
            PreferenceKey.ProtocolChameleonManualPort,
            PreferenceKey.ProtocolOpenvpn256AutoPort,
            PreferenceKey.ProtocolOpenvpn256ManualPort,
            PreferenceKey.OpenvpnLoggerState,
            PreferenceKey.SuccessfulConnectionCount,
            PreferenceKey.TroubleshootFirstProtocolTried,
            PreferenceKey.TroubleshootLastProtocolTried,
            PreferenceKey.ConnectionType,
            PreferenceKey.IntegerSettingKey,
            PreferenceKey.CountValueKey,
        )

        val longPreferences = arrayOf(
            PreferenceKey.TotalBytesReceivedBeforeConnect,
            PreferenceKey.TotalBytesSentBeforeConnect,
        )

        stringPreferences.forEach {
            val value = try {
                getTrayStorage().b(it.key.name)
            } catch (e: ItemNotFoundException) {
                null
            }
            // A missing string entry is skipped, so that DataStore key stays unset rather than
            // empty.
            value?.let { string ->
                setDataStoreValue(dataStore, it, string)
            }
        }

        booleanPreferences.forEach {
            try {
                val value = getTrayStorage().b(it.key.name)
                // parseBoolean gives true only for "true", ignoring case. Any other text gives
                // false, e.g. "yes".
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
                val value = getTrayStorage().b(it.key.name)
                be.a_2.d(Int::class.javaObjectType, value, it.key.name)
                setDataStoreValue(dataStore, it, Integer.parseInt(value))
            } catch (e: ItemNotFoundException) {
                // noop
            } catch (e: NumberFormatException) {
                // WrongTypeException is not caught here. A non-numeric value such as "abc" ends
                // the migration, skipping the remaining keys and the Tray clean-up below.
                throw WrongTypeException(e)
            }
        }

        longPreferences.forEach {
            try {
                val value = getTrayStorage().b(it.key.name)
                be.a_2.d(Long::class.javaObjectType, value, it.key.name)
                // Parsed as Long so counts above Int.MAX_VALUE (2147483647), such as 3000000000,
                // still fit.
                setDataStoreValue(dataStore, it, java.lang.Long.parseLong(value))
            } catch (e: ItemNotFoundException) {
                // noop
            } catch (e: NumberFormatException) {
                throw WrongTypeException(e)
            }
        }

        val key = PreferenceKey.StringSetKey
        try {
            // Stored in Tray as a JSON array of strings
            val set = getTrayStorage().a(key.key.name)?.let {
                val array = JSONArray(getTrayStorage().b(key.key.name))
                val list = ArrayList<String>()
                for (i in 0 until array.length()) {
                    list.add(array.getString(i))
                }
                list.toSet()
            } ?: setOf()
            setDataStoreValue(dataStore, key, set)
        } catch (e: ItemNotFoundException) {
            // noop
        }

        // Remove all Tray entries now that they live in DataStore
        val preferences = getTrayStorage()
        val storage = preferences.a
        val trayUri = storage.d
        trayUri.b = (trayUri.b as Context).applicationContext
        val module = storage.a
        val type = storage.b
        // The delete URI is the base URI, plus the module as a path segment when it is non-null. A
        // backup flag is added unless the type is UNDEFINED, e.g. module "m" with USER gives
        // .../m?backup=true.
        val builder = (trayUri.c as Uri).buildUpon()
        if (module != null) {
            builder.appendPath(module)
        }
        if (type != TrayStorage.Type.UNDEFINED) {
            builder.appendQueryParameter("backup", if (TrayStorage.Type.USER == type) "true" else "false")
        }
        val uri = builder.build()
        val providerHelper = storage.c
        // Any Throwable from the delete is caught and only logged, so clean-up failure never stops
        // the migration from returning.
        val success = try {
            providerHelper.a.contentResolver.delete(uri, null, null)
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
        be.c_2.a("cleared " + (if (success) "successful" else "failed") + " " + preferences)
    }
}
