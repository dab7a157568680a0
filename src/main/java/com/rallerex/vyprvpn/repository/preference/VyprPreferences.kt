/*
 * Wraps one preferences DataStore tied to the Application and gives typed, suspend access to it
 * through the PreferenceKey objects. Construction blocks until a one-time migration into the store
 * has run, and a flag key records that it is done. Every read goes through getDataStoreValue,
 * which takes the first snapshot of the data flow. Every write goes through setDataStoreValue or
 * remove, each as its own edit transaction, so two setters called one after the other are not
 * atomic together. Getters supply defaults for unset keys, and several also AND the stored value
 * with a constructor switch, so a feature switched off reads as off whatever was saved.
 * JSON-backed entries are decoded with Gson, and malformed data comes back as null.
 */
package com.rallerex.vyprvpn.repository.preference

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.api.ApiHosts
import com.rallerex.vyprvpn.repository.apimodel.SkuInfo
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import device.RegisteredDevice
import com.rallerex.vyprvpn.app.common.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Random

/**
 * Typed access to the app's preferences kept in a [DataStore].
 */
class VyprPreferences(
        private val application: Application,
        migration: TrayToDataStoreMigration,
        private val defaultConnectionType: Int,
        private val cyneRoEnabled: Boolean,
        private val killSwitchEnabled: Boolean,
        private val blockMaliciousSitesEnabled: Boolean,
        private val cpaEnabled: Boolean,
        private val crashReportingEnabled: Boolean,
) {

    companion object

    /**
     * The delegate is an instance member, so each VyprPreferences carries its own delegate and
     * therefore its own DataStore for the file "prefDataStore". The DataStore library rejects more
     * than one active instance for the same file, so only one VyprPreferences may use the store
     * per process.
     */
    private val Context.prefDataStore: DataStore<Preferences> by preferencesDataStore(name = "prefDataStore")

    init {
        // runBlocking holds the constructing thread until the one-time migration and its flag
        // write finish, so no getter can run against an unmigrated store. The flag is written only
        // after migration.migrateFromTrayToDataStore(dataStore) returns. If the process dies in between, the migration runs
        // again on the next start, so it has to tolerate running twice.
        runBlocking {
            // The check reads a single snapshot through dataStore, which resolves via application.
            // The Application must therefore already be usable when this constructor runs.
            if (!contains(PreferenceKey.IsMigratedFromTrayToDataStore)) {
                migration.migrateFromTrayToDataStore(dataStore)
                setDataStoreValue(PreferenceKey.IsMigratedFromTrayToDataStore, true)
            }
        }
    }

    /**
     * Pairs a DataStore key with its value type, so setDataStoreValue and getDataStoreValue are
     * type-checked at the call site. The Kotlin object name and the stored string name differ in
     * places; for example, ApiHostName is stored as "api_host_name_v2" and CyneRoTurnedOn as
     * "public_wifi_turned_on". Renaming an object is harmless, but changing a string strands the
     * data already saved under the old name.
     */
    sealed class PreferenceKey<T>(val key: Preferences.Key<T>) {

        data object AllowConnectionToCriticalLocations :
                PreferenceKey<Boolean>(booleanPreferencesKey("allow_connection_to_critical_locations"))

        data object ApiHostName : PreferenceKey<String>(stringPreferencesKey("api_host_name_v2"))

        data object AutoConnectPaused : PreferenceKey<Boolean>(booleanPreferencesKey("auto_connect_paused"))

        data object AutoReconnectPaused : PreferenceKey<Boolean>(booleanPreferencesKey("auto_reconnect_paused"))

        data object AutoReconnectTurnedOn :
                PreferenceKey<Boolean>(booleanPreferencesKey("auto_reconnect_turned_on"))

        data object BillingOfferingId : PreferenceKey<String>(stringPreferencesKey("offering_id"))

        data object BlockMaliciousSitesTurnedOn : PreferenceKey<Boolean>(
                booleanPreferencesKey("block_malicious_sites_turned_on")
        )

        data object CanonicalUsername : PreferenceKey<String>(stringPreferencesKey("canonical_username"))

        data object ConnectOnAndroidStartTurnedOn : PreferenceKey<Boolean>(
                booleanPreferencesKey("connect_on_android_start_turned_on")
        )

        data object ConnectionLogging : PreferenceKey<Boolean>(
                booleanPreferencesKey("connection_log")
        )

        data object ConnectionPerAppTurnedOn : PreferenceKey<Boolean>(
                booleanPreferencesKey("connection_per_app_turned_on")
        )

        /**
         * isQuickConnect treats the stored value 2 as quick connect. When nothing is stored, both
         * it and getConnectionType fall back to the constructor's defaultConnectionType.
         */
        data object ConnectionType : PreferenceKey<Int>(intPreferencesKey("connection_type"))

        data object CrashReporting : PreferenceKey<Boolean>(booleanPreferencesKey("crash_reporting"))

        data object CredentialType : PreferenceKey<Int>(intPreferencesKey("credential_type"))

        /**
         * Holds a string set, which DataStore stores as an unordered set, so duplicates collapse
         * on write.
         */
        data object CurrentDns : PreferenceKey<Set<String>>(stringSetPreferencesKey("current_dns"))

        data object CurrentNetworkConnected :
                PreferenceKey<String>(stringPreferencesKey("current_network_connected"))

        data object CurrentVpnServer : PreferenceKey<String>(stringPreferencesKey("current_vpn_server"))

        data object CurrentVpnServerFlagUrl :
                PreferenceKey<String>(stringPreferencesKey("current_vpn_server_flag_url"))

        data object CurrentVpnServerName : PreferenceKey<String>(stringPreferencesKey("current_vpn_server_name"))

        data object DapiBasePathSuffix : PreferenceKey<String>(stringPreferencesKey("dapi_base_suffix"))

        data object DnsThirdPartyPrimary : PreferenceKey<String>(
                stringPreferencesKey("dns_third_party_primary")
        )

        data object DnsThirdPartySecondary : PreferenceKey<String>(
                stringPreferencesKey("dns_third_party_secondary")
        )

        data object DnsType : PreferenceKey<Int>(intPreferencesKey("dns_type"))

        data object Email : PreferenceKey<String>(stringPreferencesKey("email"))

        data object FeatureDetailDisplayedAppVersion : PreferenceKey<String>(
                stringPreferencesKey("feature_detail_displayed_app_version")
        )

        data object ImproveVyprVpn : PreferenceKey<Boolean>(booleanPreferencesKey("improve_vyprvpn"))

        data object IsAppReviewPromptPresented : PreferenceKey<Boolean>(
                booleanPreferencesKey("is_app_review_prompt_presented")
        )

        data object IsFastestServerSelected :
                PreferenceKey<Boolean>(booleanPreferencesKey("is_fastest_server_selected"))

        /**
         * Set only by init after the migration returns. Removing this key makes the next
         * construction run the migration again.
         */
        data object IsMigratedFromTrayToDataStore :
                PreferenceKey<Boolean>(booleanPreferencesKey("is_migrated_from_tray_to_data_store"))

        data object KeyLastUsedTunnel : PreferenceKey<String>(stringPreferencesKey("last_used_tunnel"))

        /**
         * Holds a Gson JSON string that getRegisteredDevice decodes into RegisteredDevice.
         */
        data object KeyRegisteredDevice : PreferenceKey<String>(stringPreferencesKey("registered_device"))

        data object KillSwitchTurnedOn : PreferenceKey<Boolean>(
                booleanPreferencesKey("kill_switch_turned_on")
        )

        data object LastConnectionEndReason :
                PreferenceKey<String>(stringPreferencesKey("last_connection_end_reason"))

        data object LastConnectionStartReason :
                PreferenceKey<String>(stringPreferencesKey("last_connection_start_reason"))

        data object LastResolvedIp : PreferenceKey<String>(stringPreferencesKey("last_resolved_ip"))

        data object LastResolvedServerPhysicalIp : PreferenceKey<String>(
                stringPreferencesKey("last_resolved_server_physical_ip")
        )

        data object LastResolvedUserPhysicalIp : PreferenceKey<String>(
                stringPreferencesKey("last_resolved_user_physical_ip")
        )

        data object LastSuccessLogin : PreferenceKey<String>(stringPreferencesKey("last_success_login"))

        data object MixpanelDistinctId :
                PreferenceKey<String>(stringPreferencesKey("mixpanel_distinct_id"))

        /**
         * Stored as a String rather than an Int, so readers must parse it themselves.
         */
        data object Mtu : PreferenceKey<String>(stringPreferencesKey("mtu"))

        data object MtuResults : PreferenceKey<String>(stringPreferencesKey("mtu_results"))

        data object MtuRunning : PreferenceKey<Boolean>(booleanPreferencesKey("mtu_running"))

        data object NetworkInfoKey : PreferenceKey<String>(stringPreferencesKey("network_info_key"))

        data object OidcTokenExpirationTimeMillis :
                PreferenceKey<Long>(longPreferencesKey("oidc_token_expiration_time_millis"))

        data object OpenvpnLoggerState :
                PreferenceKey<Int>(intPreferencesKey("openvpn_logger_state"))

        data object Password : PreferenceKey<String>(stringPreferencesKey("password"))

        data object PlatformBasePathSuffix :
                PreferenceKey<String>(stringPreferencesKey("platform_base_suffix"))

        data object PlayAccountInGracePeriod : PreferenceKey<Boolean>(
                booleanPreferencesKey("play_account_in_grace_period")
        )

        data object PlayAccountOnHold :
                PreferenceKey<Boolean>(booleanPreferencesKey("play_account_on_hold"))

        data object PortLastConnected :
                PreferenceKey<Int>(intPreferencesKey("port_last_connected"))

        /**
         * getCurrentProtocol accepts only the values 1, 2 and 5 from this key. setCurrentProtocol
         * writes any Int unchecked.
         */
        data object Protocol : PreferenceKey<Int>(intPreferencesKey("protocol_type"))

        /**
         * Protocol 1 uses these three Chameleon keys; every other protocol value maps to the
         * OpenVPN 256 keys.
         */
        data object ProtocolChameleonAutoPort :
                PreferenceKey<Int>(intPreferencesKey("chameleon_auto_port"))

        data object ProtocolChameleonIsAuto :
                PreferenceKey<Boolean>(booleanPreferencesKey("chameleon_is_auto"))

        data object ProtocolChameleonManualPort :
                PreferenceKey<Int>(intPreferencesKey("chameleon_manual_port"))

        data object ProtocolLastConnection :
                PreferenceKey<Int>(intPreferencesKey("protocol_type_last_connection"))

        data object ProtocolOpenvpn256AutoPort :
                PreferenceKey<Int>(intPreferencesKey("openvpn_256_auto_port"))

        data object ProtocolOpenvpn256IsAuto :
                PreferenceKey<Boolean>(booleanPreferencesKey("openvpn_256_is_auto"))

        data object ProtocolOpenvpn256ManualPort :
                PreferenceKey<Int>(intPreferencesKey("openvpn_256_manual_port"))

        /**
         * Read only through isPwpTurnedOn, which also requires the cyneRoEnabled constructor flag.
         */
        data object CyneRoTurnedOn :
                PreferenceKey<Boolean>(booleanPreferencesKey("public_wifi_turned_on"))

        data object PurchaseToken : PreferenceKey<String>(stringPreferencesKey("purchase_token"))

        data object QuickConnectAnyRegion : PreferenceKey<Boolean>(
                booleanPreferencesKey("quick_connect_any_region")
        )

        data object QuickConnectRegion : PreferenceKey<String>(stringPreferencesKey("quick_connect_region"))

        data object ServerPingDisabled : PreferenceKey<Boolean>(booleanPreferencesKey("server_ping_disabled"))

        data object ServerSort : PreferenceKey<Int>(intPreferencesKey("server_sort"))

        data object Settings : PreferenceKey<String>(stringPreferencesKey("settings"))

        /**
         * Inside PreferenceKey the bare name SkuInfo means this object. In the outer class it
         * still means the imported model class that getSkuInfo decodes into.
         */
        data object SkuInfo : PreferenceKey<String>(stringPreferencesKey("sku_info"))

        data object SubscriptionId : PreferenceKey<String>(stringPreferencesKey("subscription_id"))

        data object SuccessfulConnectionCount :
                PreferenceKey<Int>(intPreferencesKey("successful_connection_count"))

        data object TotalBytesReceivedBeforeConnect : PreferenceKey<Long>(
                longPreferencesKey("total_bytes_received_before_connect")
        )

        data object TotalBytesSentBeforeConnect :
                PreferenceKey<Long>(longPreferencesKey("total_bytes_sent_before_connect"))

        data object TroubleshootFirstProtocolTried : PreferenceKey<Int>(
                intPreferencesKey("troubleshoot_first_protocol")
        )

        data object TroubleshootLastProtocolTried :
                PreferenceKey<Int>(intPreferencesKey("troubleshoot_last_protocol"))

        /**
         * Holds JSON that getVersionsFile decodes. An empty string here is treated the same as an
         * unset key.
         */
        data object VersionsFile : PreferenceKey<String>(stringPreferencesKey("versions_file"))

        data object VpnTestApiHostname :
                PreferenceKey<String>(stringPreferencesKey("vpn_test_api_hostname"))

        data object VpnTestMode : PreferenceKey<Boolean>(booleanPreferencesKey("vpn_test_mode"))

        data object VpnTestValidationApiHostname :
                PreferenceKey<String>(stringPreferencesKey("vpn_test_validation_api_hostname"))

        data object WireguardConnection : PreferenceKey<String>(stringPreferencesKey("wireguard_connection"))

        data object PlatformSession : PreferenceKey<String>(stringPreferencesKey("platform_session"))

        data object ProductDuration : PreferenceKey<String>(stringPreferencesKey("product_duration"))

        data object PurchasedSkuId : PreferenceKey<String>(stringPreferencesKey("purchased_sku_id"))

        data object SubscriptionDetailsCache :
                PreferenceKey<String>(stringPreferencesKey("subscription_details_cache"))

        data object SubscriptionsCache : PreferenceKey<String>(stringPreferencesKey("subscriptions_cache"))

        data object TempEmail : PreferenceKey<String>(stringPreferencesKey("temp_email"))

        data object UserToken : PreferenceKey<String>(stringPreferencesKey("user_token"))

        data object VpnTestPassword : PreferenceKey<String>(stringPreferencesKey("vpn_test_password"))

        data object VpnTestUsername : PreferenceKey<String>(stringPreferencesKey("vpn_test_username"))

    }


    /**
     * A getter, not a stored field: each access returns the instance cached by the delegate on
     * application. It is internal so the migration in init can be handed the store directly.
     */
    internal val dataStore: DataStore<Preferences> get() = application.prefDataStore

    /**
     * Write a value for the given preference.
     * @param key the preference to update
     * @param value the value to set
     */
    suspend fun <T> setDataStoreValue(key: PreferenceKey<T>, value: T) {
        // edit runs a read-modify-write transaction and suspends until the change is persisted. A
        // write failure surfaces as an exception from this call.
        dataStore.edit { preferences -> preferences[key.key] = value }
    }

    /**
     * Remove value from the dataStore
     * @param key the preference to remove
     */
    suspend fun remove(key: PreferenceKey<*>) {
        // Removing a key that is absent leaves the data unchanged but still goes through an edit
        // transaction.
        dataStore.edit { preferences -> preferences.remove(key.key) }
    }

    /**
     * Flow of updates to the given preference.
     * @param key the preference to watch
     */
    fun <T> getDataStoreFlow(key: PreferenceKey<T>): Flow<T> =
            dataStore.data.mapNotNull { preferences -> preferences[key.key] }.distinctUntilChanged()

    /**
     * Get current value of the given preference.
     * @param key the preference to fetch
     */
    suspend fun <T> getDataStoreValue(key: PreferenceKey<T>): T? =
            dataStore.data.firstOrNull()?.get(key.key)

    /**
     * Check if the preferences contain the given key.
     * @param key the preference to check
     */
    suspend operator fun contains(key: PreferenceKey<*>): Boolean =
            dataStore.data.firstOrNull()?.contains(key.key) == true


    // Stored preferences

    suspend fun getActualApiHost(): String {
        // An unset host falls back to the first entry of ApiHosts.hosts, so that list must not be
        // empty.
        return getDataStoreValue(PreferenceKey.ApiHostName)
                ?: ApiHosts.hosts[0]
    }

    suspend fun getConnectionType(): Int =
            getDataStoreValue(PreferenceKey.ConnectionType) ?: defaultConnectionType

    /**
     * Repeats the fallback of getConnectionType. For example, with nothing stored and
     * defaultConnectionType 2, this returns true.
     */
    suspend fun isQuickConnect(): Boolean =
            (getDataStoreValue(PreferenceKey.ConnectionType) ?: defaultConnectionType) == 2

    /**
     * orEmpty turns an unset region into "", so callers cannot tell unset from an explicit empty
     * string.
     */
    suspend fun getQuickConnectRegion(): String =
            getDataStoreValue(PreferenceKey.QuickConnectRegion).orEmpty()

    /**
     * Unset reads as true. The "paused" flags below instead compare with == true, so for them
     * unset reads as false.
     */
    suspend fun isFastestServerSelected(): Boolean =
            getDataStoreValue(PreferenceKey.IsFastestServerSelected) ?: true

    /**
     * Auto-reconnect counts as on until something explicitly stores false.
     */
    suspend fun isAutoReconnectOn(): Boolean =
            getDataStoreValue(PreferenceKey.AutoReconnectTurnedOn) ?: true

    /**
     * == true maps both null and false to false.
     */
    suspend fun isAutoReconnectPaused(): Boolean =
            getDataStoreValue(PreferenceKey.AutoReconnectPaused) == true

    suspend fun setAutoReconnectPaused(value: Boolean) {
        setDataStoreValue(PreferenceKey.AutoReconnectPaused, value)
    }

    suspend fun setAutoConnectPaused(value: Boolean) {
        setDataStoreValue(PreferenceKey.AutoConnectPaused, value)

    }

    suspend fun isAutoConnectPaused(): Boolean =
            getDataStoreValue(PreferenceKey.AutoConnectPaused) == true

    // Protocol 1 keeps its port settings under the Chameleon keys, every other protocol under the OpenVPN 256 keys
    suspend fun isPortManual(protocol: Int): Boolean {
        // isAuto is null when nothing was saved for the protocol's key group.
        val isAuto = if (protocol == 1) {
            getDataStoreValue(PreferenceKey.ProtocolChameleonIsAuto)
        } else {
            getDataStoreValue(PreferenceKey.ProtocolOpenvpn256IsAuto)
        }
        // Only an explicit false counts as manual. For example, null returns false, so a
        // never-configured protocol is treated as auto.
        return isAuto == false
    }

    suspend fun setAutoPort(protocol: Int, port: Int) {
        if (protocol == 1) {
            setDataStoreValue(PreferenceKey.ProtocolChameleonAutoPort, port)
        } else {
            setDataStoreValue(PreferenceKey.ProtocolOpenvpn256AutoPort, port)
        }
    }

    suspend fun getManualPort(protocol: Int): String {
        // Picks the key with the same 1-versus-other split used by getPort.
        val manualPortKey = if (protocol == 1) {
            PreferenceKey.ProtocolChameleonManualPort
        } else {
            PreferenceKey.ProtocolOpenvpn256ManualPort
        }
        // Checking presence first means an unset manual port returns "" rather than reaching the
        // random fallback in getPort. For example, a stored 16000 returns "16000".
        return if (contains(manualPortKey)) {
            getPort(protocol, true).toString()
        } else {
            ""
        }
    }

    /**
     * A missing manual port falls back to a random one in 15001..20000, a missing auto port to -1.
     */
    suspend fun getPort(protocol: Int, isManual: Boolean): Int =
            if (protocol == 1) {
                // Random().nextInt(5000) yields 0..4999, and adding 15001 gives, for example, 0 ->
                // 15001 and 4999 -> 20000. The generated port is not saved, so each call with
                // nothing stored can return a different number.
                when (isManual) {
                    true -> getDataStoreValue(PreferenceKey.ProtocolChameleonManualPort) ?: run {
                        val port = Random().nextInt(5000) + 15001
                        Logger.i("Getting random port -> %s", port)
                        port
                    }
                    // -1 signals that no auto port has been stored for Chameleon.
                    false -> getDataStoreValue(PreferenceKey.ProtocolChameleonAutoPort) ?: -1
                }
            } else {
                when (isManual) {
                    true -> getDataStoreValue(PreferenceKey.ProtocolOpenvpn256ManualPort) ?: run {
                        val port = Random().nextInt(5000) + 15001
                        Logger.i("Getting random port -> %s", port)
                        port
                    }
                    // Same -1 marker for the OpenVPN 256 auto port.
                    false -> getDataStoreValue(PreferenceKey.ProtocolOpenvpn256AutoPort) ?: -1
                }
            }

    /**
     * Goes through getCurrentProtocol, so an unknown stored protocol is normalised to 5 and checks
     * the OpenVPN 256 keys.
     */
    suspend fun isSelectedPortManual(): Boolean =
            isPortManual(getCurrentProtocol())

    suspend fun getRegisteredDevice(): RegisteredDevice? {
        // A missing entry short-circuits to null below without invoking Gson.
        val json = getDataStoreValue(PreferenceKey.KeyRegisteredDevice)
        return try {
            json?.let { Gson().fromJson(it, RegisteredDevice::class.java) }
        } catch (e: IncompatibleClassChangeError) {
            Logger.e(e)
            null
        } catch (e: JsonSyntaxException) {
            Logger.e(e)
            null
        }
    }

    suspend fun getCurrentServerHost(): String =
            getDataStoreValue(PreferenceKey.CurrentVpnServer).orEmpty()

    suspend fun getCurrentServerName(): String =
            getDataStoreValue(PreferenceKey.CurrentVpnServerName).orEmpty()

    /**
     * DNS type 1 is returned when nothing is stored.
     */
    suspend fun getDnsType(): Int =
            getDataStoreValue(PreferenceKey.DnsType) ?: 1

    /**
     * True only when the build-time switch is on and the stored flag is explicitly true.
     */
    suspend fun isPwpTurnedOn(): Boolean =
            cyneRoEnabled && (getDataStoreValue(PreferenceKey.CyneRoTurnedOn) == true)

    /**
     * Same gating as isPwpTurnedOn: the cpaEnabled switch must be set and the stored flag must be
     * explicitly true.
     */
    suspend fun isCpaTurnedOn(): Boolean =
            cpaEnabled && getDataStoreValue(PreferenceKey.ConnectionPerAppTurnedOn) == true

    suspend fun isConnectOnAndroidStart(): Boolean = getDataStoreValue(PreferenceKey.ConnectOnAndroidStartTurnedOn) == true

    /**
     * The killSwitchEnabled switch forces false regardless of the stored value.
     */
    suspend fun isKillSwitchEnabled(): Boolean = killSwitchEnabled && getDataStoreValue(PreferenceKey.KillSwitchTurnedOn) == true

    // Unknown stored protocols fall back to 5
    suspend fun getCurrentProtocol(): Int =
            when (val protocol = getDataStoreValue(PreferenceKey.Protocol) ?: 5) {
                // Any other stored value, for example 3, is replaced by 5, and unset also reads as
                // 5.
                2, 1, 5 -> protocol
                else -> 5
            }

    suspend fun setCurrentProtocol(value: Int) {
        setDataStoreValue(PreferenceKey.Protocol, value)
    }

    suspend fun isBlockMaliciousSitesEnabled(): Boolean =
            if (blockMaliciousSitesEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getDataStoreValue(PreferenceKey.BlockMaliciousSitesTurnedOn) == true
            } else {
                false
            }

    suspend fun isConnectionLogging(): Boolean =
        getDataStoreValue(PreferenceKey.ConnectionLogging) ?: true

    suspend fun isCrashReporting(): Boolean =
            if (crashReportingEnabled) {
                getDataStoreValue(PreferenceKey.CrashReporting) ?: true
            } else {
                false
            }

    suspend fun getLastConnectedProtocol(): Int =
            getDataStoreValue(PreferenceKey.ProtocolLastConnection) ?: 5

    suspend fun getTroubleshootFirstProtocolTried(): Int =
        getDataStoreValue(PreferenceKey.TroubleshootFirstProtocolTried) ?: 2

    suspend fun getTroubleshootLastProtocolTried(): Int =
        getDataStoreValue(PreferenceKey.TroubleshootLastProtocolTried) ?: 2

    suspend fun setSelectedProtocolAutoPort(savedIndex: Int) {
        // Reads the raw Protocol value rather than getCurrentProtocol. Because setAutoPort only
        // separates 1 from everything else, an unknown value such as 3 still writes the OpenVPN
        // 256 auto port. savedIndex is stored as the port value itself.
        val protocol = getDataStoreValue(PreferenceKey.Protocol) ?: 5
        setAutoPort(protocol, savedIndex)
    }

    /**
     * 0 when no connection has been counted.
     */
    suspend fun getSuccessfulConnectionCount(): Int =
            getDataStoreValue(PreferenceKey.SuccessfulConnectionCount) ?: 0

    suspend fun isServerPingDisabled(): Boolean =
            getDataStoreValue(PreferenceKey.ServerPingDisabled) == true

    suspend fun isVpnTestModeEnabled(): Boolean =
            getDataStoreValue(PreferenceKey.VpnTestMode) == true

    /**
     * Counters start from 0L when unset.
     */
    suspend fun getTotalBytesSentBeforeConnect(): Long =
            getDataStoreValue(PreferenceKey.TotalBytesSentBeforeConnect) ?: 0L

    suspend fun setTotalBytesSentBeforeConnect(value: Long) {
        setDataStoreValue(PreferenceKey.TotalBytesSentBeforeConnect, value)
    }

    suspend fun getTotalBytesReceivedBeforeConnect(): Long =
            getDataStoreValue(PreferenceKey.TotalBytesReceivedBeforeConnect) ?: 0L

    suspend fun setTotalBytesReceivedBeforeConnect(value: Long) {
        setDataStoreValue(PreferenceKey.TotalBytesReceivedBeforeConnect, value)
    }

    /**
     * Unset reads as false, so critical locations stay disallowed until explicitly allowed.
     */
    suspend fun isAllowConnectionToCriticalLocations(): Boolean =
            getDataStoreValue(PreferenceKey.AllowConnectionToCriticalLocations) ?: false

    suspend fun setLastConnectionStartReason(value: String) {
        setDataStoreValue(PreferenceKey.LastConnectionStartReason, value)
    }

    /**
     * 0 when no port has been recorded.
     */
    suspend fun getPortLastConnected(): Int =
            getDataStoreValue(PreferenceKey.PortLastConnected) ?: 0

    /**
     * Runs on the IO dispatcher, so the Gson decoding stays off the caller's thread.
     */
    suspend fun getVersionsFile(): VersionsFile? = withContext(Dispatchers.IO) {
        val versionsFileJson = getDataStoreValue(PreferenceKey.VersionsFile)
        // A null or empty string returns null without attempting to parse.
        if (!versionsFileJson.isNullOrEmpty()) {
            try {
                Gson().fromJson(versionsFileJson, VersionsFile::class.java)
            } catch (e: JsonSyntaxException) {
               // Malformed JSON is logged and reported as null, the same as a missing file.
               Logger.log.e(e)
                null
            }
        } else
            null
    }

    suspend fun isImproveVyprVpnEnabled(): Boolean =
            getDataStoreValue(PreferenceKey.ImproveVyprVpn) ?: true

    suspend fun isQuickConnectAnyRegion(): Boolean =
            getDataStoreValue(PreferenceKey.QuickConnectAnyRegion) ?: false

    suspend fun isMtuRunning(): Boolean =
            getDataStoreValue(PreferenceKey.MtuRunning) == true

    suspend fun setMtuRunning(value: Boolean) {
        setDataStoreValue(PreferenceKey.MtuRunning, value)
    }

    suspend fun setMtuResults(value: String) {
        setDataStoreValue(PreferenceKey.MtuResults, value)
    }

    suspend fun getSkuInfo(): SkuInfo? {
        val json = getDataStoreValue(PreferenceKey.SkuInfo)
        return try {
            // Same decoding and error-to-null mapping as getRegisteredDevice.
            json?.let { Gson().fromJson(it, SkuInfo::class.java) }
        } catch (e: IncompatibleClassChangeError) {
            Logger.e(e)
            null
        } catch (e: JsonSyntaxException) {
            Logger.e(e)
            null
        }
    }

    /**
     * Unset reads as false, so an account counts as on hold only after true is stored.
     */
    suspend fun isPlayAccountOnHold(): Boolean =
            getDataStoreValue(PreferenceKey.PlayAccountOnHold) == true

    /**
     * Same default: unset means not in the grace period.
     */
    suspend fun isPlayAccountInGracePeriod(): Boolean =
            getDataStoreValue(PreferenceKey.PlayAccountInGracePeriod) == true

    /**
     * Takes MutablePreferences, so it can only be called inside an edit lambda, where it joins
     * that lambda's transaction.
     */
    private fun removeKey(preferences: MutablePreferences, key: PreferenceKey<*>) {
        preferences.remove(key = key.key)
    }

}
