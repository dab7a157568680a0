/*
 * Keeps the account settings both in memory and in preferences. The constructor blocks while it
 * loads and parses the saved JSON. fetch logs in over the network, sorts the response into a
 * FetchResult and, on success, stores the settings and the servers. The getters read port ranges
 * and registry URLs from the held settings and fall back to defaults when anything is missing.
 * saveSettings sets the in-memory copy before it writes the JSON, so readers see the new value at
 * once.
 */
package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.DefaultUrlRegistry
import com.rallerex.vyprvpn.repository.apimodel.Settings
import com.rallerex.vyprvpn.repository.exceptions.LoginArgumentException
import com.rallerex.vyprvpn.repository.exceptions.PasswordArgumentException
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.rallerex.vyprvpn.app.common.logging.Logger
import java.io.IOException
import kotlinx.coroutines.runBlocking
import ports.DefaultPorts
import repository.RepositoryUtils
import utils.LocationMapper

class SettingsRepository(private val repositoryUtils: RepositoryUtils,
                         private val vyprPreferences: VyprPreferences,
                         private val networkRepository: NetworkRepository,
                         private val serversRepository: ServersRepository) {

    sealed interface FetchResult {
        data class Success(val settings: Settings) : FetchResult
        data class GenericError(val responseCode: Int) : FetchResult
        data object AccessForbidden : FetchResult
        data object LoginLocked : FetchResult
        data object NoVpnSettings : FetchResult
        data object Unauthorized: FetchResult
        data object CredentialsError : FetchResult
        data object NetworkError: FetchResult
    }

    var settings: Settings? = null

    /**
     * runBlocking holds the constructing thread until the datastore read finishes. If the stored
     * text cannot be parsed, settings is left null and no exception is thrown.
     */
    init {
        val settingsString = runBlocking { vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.Settings) }
        settings = settingsString?.let { string ->
            try {
                Gson().fromJson(string, Settings::class.java)
            } catch (e: IncompatibleClassChangeError) {
                Logger.e(e)
                null
            } catch (e: JsonSyntaxException) {
                Logger.e(e)
                null
            }
        }
    }

    /**
     * Logs in, saves the returned settings and hands the server locations to the servers repository.
     */
    suspend fun fetch(username: String, password: String): FetchResult {
        return try {
            val response = networkRepository.login(username, password)
            val settings = response.body()
            val responseCode = response.code()
            val vpn = settings?.vpn

            // The order of the branches decides the result: a 403 wins even when a body came back,
            // and a locked login is reported even when locations are present.
            when {
                responseCode == 403 -> FetchResult.AccessForbidden
                vpn?.locations == null || settings?.isLoginLocked() == true -> {
                    when {
                        settings?.isLoginLocked() == true -> FetchResult.LoginLocked
                        // Example: a 401 with no body gives Unauthorized, while a 500 with no body
                        // gives GenericError(500).
                        settings != null && vpn == null -> FetchResult.NoVpnSettings
                        responseCode == 401 -> FetchResult.Unauthorized
                        else -> FetchResult.GenericError(responseCode)
                    }
                }
                else -> {
                    // Locations are kept by the servers repository, so they are dropped from the saved settings
                    val updatedSettings = settings!!.copy(
                        vpn = vpn.copy(
                            locations = null
                        )
                    )
                    saveSettings(updatedSettings)
                    val serverList = LocationMapper.toServerList(vpn.locations)
                    serversRepository.insertServers(serverList)
                    // The caller gets the settings with their locations still present, while the
                    // saved copy has none.
                    FetchResult.Success(settings)
                }
            }
        } catch (e: LoginArgumentException) {
            FetchResult.CredentialsError
        } catch (e: PasswordArgumentException) {
            FetchResult.CredentialsError
        } catch (e: IOException) { // SocketException, SocketTimeoutException (subclasses of IOException)
            FetchResult.NetworkError
        }
    }

    fun getUdpPortRange(protocol: Int): Pair<Int, Int> {
        val vpn = settings?.vpn ?: return DefaultPorts.portRange
        val protocolConfig = vpn.protocolConfig ?: return DefaultPorts.portRange
        val vpnProtocols = vpn.protocols

        // For protocol 1, Chameleon v3 is chosen first, then v2, and each needs both its name in
        // protocols and its config to be present. Otherwise v1 is used, and it may be null. Any
        // protocol other than 1 or 2 falls through to the default range.
        val protocolSpecification = when (protocol) {
            1 -> when {
                vpnProtocols.contains("Chameleon:v3") && protocolConfig.chameleonV3 != null -> protocolConfig.chameleonV3
                vpnProtocols.contains("Chameleon:v2") && protocolConfig.chameleonV2 != null -> protocolConfig.chameleonV2
                else -> protocolConfig.chameleonV1
            }
            2 -> protocolConfig.openVPN256
            else -> null
        }

        // Only the first UDP entry is read, and it must hold at least two numbers: [1000, 2000]
        // gives Pair(1000, 2000), while [1000] gives the default range.
        return protocolSpecification?.ports?.udp?.firstOrNull()?.let { udpPortList ->
            if (udpPortList.size > 1) Pair(udpPortList[0], udpPortList[1]) else null
        } ?: DefaultPorts.portRange
    }

    fun getRegistryUrl(defaultUrlEnum: DefaultUrlRegistry): String {
        // A missing registry map or a missing key both give the enum's default value.
        return settings?.registry?.get(defaultUrlEnum.dataStoreKey) ?: defaultUrlEnum.defaultValue
    }

    suspend fun saveSettings(settings: Settings) {
        this.settings = settings
        val json = Gson().toJson(settings, Settings::class.java)
        vyprPreferences.setDataStoreValue(VyprPreferences.PreferenceKey.Settings, json)
    }
}
