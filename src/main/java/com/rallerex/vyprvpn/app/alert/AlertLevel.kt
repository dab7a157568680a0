package com.rallerex.vyprvpn.app.alert

/**
 * Level of a system alert. A critical alert can't be dismissed: it is not marked read.
 */
enum class AlertLevel(val isDismissible: Boolean) {
    INFORMATIONAL(true),
    DEGRADED(true),
    CRITICAL(false)
}
