package com.rallerex.vyprvpn.app.alert

/**
 * Status of a server that is not fully operational.
 */
enum class ServerStatus {
    DEGRADED,
    CRITICAL
}
