/*
 * Holds a shared mutable short flag, which starts at zero, and an enum that pairs each server
 * type's label with its server id.
 */
package com.rallerex.vyprvpn.app.common.util

/**
 * Utilities for generating testable scenarios.
 */
object DevUtils {
    var devFlag: Short = 0

    enum class PlatformServerTypes(val label: String, val serverId: String) {
        STAGING("staging", "YOUR_STAGING_PLATFORM_ID"),
        TESTING("testing", "YOUR_PLATFORM_ID"),
        PRODUCTION("production", "YOUR_PLATFORM_ID")
    }
}
