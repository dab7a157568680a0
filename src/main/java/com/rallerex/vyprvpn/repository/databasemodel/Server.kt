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
)
