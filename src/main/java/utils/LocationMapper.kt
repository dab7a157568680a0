package utils

import com.rallerex.vyprvpn.repository.apimodel.Location
import com.rallerex.vyprvpn.repository.databasemodel.Server
import urls.normalizeUrl

/**
 * Turns the API's locations into the Server rows the app stores, and host names into base URLs.
 */
object LocationMapper {

    fun toServerList(locations: List<Location>): List<Server> = locations.map { toServer(it) }

    /**
     * The newest Chameleon version that the location lists gives chameleonVersion and ipChameleon.
     */
    fun toServer(location: Location): Server {
        val protocols = location.protocols
        val config = location.protocolConfig
        val chameleonVersion = when {
            protocols.contains("Chameleon:v3") -> 3
            protocols.contains("Chameleon:v2") -> 2
            else -> 1
        }
        val chameleon = when (chameleonVersion) {
            3 -> config?.chameleonV3
            2 -> config?.chameleonV2
            else -> config?.chameleonV1
        }
        return Server(
            hostname = location.hostname,
            rank = location.rank?.toIntOrNull() ?: 0,
            name = location.name,
            region = location.region,
            countryCode = location.countryCode,
            serverType = location.serverType,
            ip = location.ip,
            ipChameleon = chameleon?.ip ?: location.ip,
            ipOpenVpn256 = config?.openVPN256?.ip ?: location.ip,
            ipOpenVpn160 = location.ip,
            basename = location.basename,
            favorite = false,
            pingLatency = 0,
            chameleonVersion = chameleonVersion,
            ports = null,
            hasOpenVpn = protocols.contains("OpenVPN-256"),
            hasWireGuard = protocols.contains("WireGuard"),
            hasChameleon = protocols.contains("Chameleon"),
            hasChameleon2 = protocols.contains("Chameleon:v2"),
            hasChameleon3 = protocols.contains("Chameleon:v3"),
            serverId = location.serverId,
            hub = location.hub,
            status = location.status,
            spokeId = location.spokeId,
            wireGuardUrl = config?.wireGuard?.url
        )
    }

    /**
     * "host.example" gives "https://host.example/".
     */
    fun toBaseUrl(host: String): String = host.normalizeUrl()
}
