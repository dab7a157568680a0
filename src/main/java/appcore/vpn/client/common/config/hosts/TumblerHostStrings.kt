package appcore.vpn.client.common.config.hosts

import com.rallerex.vyprvpn.app.common.util.Settings

/** The built-in API and download hosts that the older Room database is seeded with. */
object TumblerHostStrings {
    val apiHostStrings: List<String> = Settings.GOLDEN_FROG_API_HOSTS.toList()
    val downloadHostStrings: List<String> = Settings.GOLDEN_FROG_DL_HOSTS.toList()
}
