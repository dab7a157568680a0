package com.rallerex.vyprvpn.repository.databasemodel

/**
 * Holds the per-app VPN setting that callers name as `PerApp.Companion.PerAppSetting`; the PerApp
 * table row itself is app.events.PerApp.
 */
class PerApp {
    companion object {
        /** Stored in PerApp.vpnSetting by [value]. */
        enum class PerAppSetting(@JvmField val value: Int) {
            VPN_PREFERRED(1),
            BYPASS_VPN(2),
            AUTO_CONNECT(3);

            companion object {
                fun toSetting(value: Int): PerAppSetting = values().first { it.value == value }
            }
        }
    }
}
