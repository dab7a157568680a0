package com.rallerex.vyprvpn.repository.databasemodel

/**
 * Holds the per-app VPN setting that callers name as `PerApp.Companion.PerAppSetting`; the PerApp
 * table row itself is app.events.PerApp.
 */
class PerApp {
    companion object {
        /** Stored in PerApp.vpnSetting by [value]. */
        enum class PerAppSetting(@JvmField val value: Int) {
            // In the order of the older app's settings (default, auto connect, bypass), whose
            // positions ConnectionPerAppAdapter reads for the row's label.
            VPN_PREFERRED(1),
            AUTO_CONNECT(3),
            BYPASS_VPN(2);

            companion object {
                fun toSetting(value: Int): PerAppSetting = values().first { it.value == value }
            }
        }
    }
}
