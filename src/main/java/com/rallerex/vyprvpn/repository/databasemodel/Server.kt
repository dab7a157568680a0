package com.rallerex.vyprvpn.repository.databasemodel

/**
 * A VPN server row of the Room table `Server` (schema in app/wireguard/DatabaseOpenDelegate).
 */
data class Server(
    val hostname: String,
    val rank: Int,
    val name: String,
    val region: String,
    val countryCode: String,
    val serverType: String,
    val ip: String,
    val ipChameleon: String,
    val ipOpenVpn256: String,
    val ipOpenVpn160: String,
    val basename: String,
    var favorite: Boolean,
    val pingLatency: Int,
    val chameleonVersion: Int,
    val ports: String?,
    val hasOpenVpn: Boolean,
    val hasWireGuard: Boolean,
    val hasChameleon: Boolean,
    val hasChameleon2: Boolean,
    val hasChameleon3: Boolean,
    val serverId: String?,
    val hub: String?,
    val status: String?,
    val spokeId: String?,
    val wireGuardUrl: String?
) {
    /** The orders of the server list; [id] is the value stored as the chosen order. */
    enum class Sort(val id: Int) {
        REGION(1),
        COUNTRY(2),
        SPEED(3);

        companion object {
            @JvmField
            val byId: Map<Int, Sort> = entries.associateBy { it.id }
        }
    }
}
