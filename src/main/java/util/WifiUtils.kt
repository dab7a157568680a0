package util

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager

/**
 * The current Wi-Fi network's name. SSIDs are kept without the quotes that Android puts around
 * them, which is the form the trusted networks are stored in.
 */
object WifiUtils {

    /** What Android reports when the SSID can't be read (no network, no location permission). */
    private const val UNKNOWN_SSID = "<unknown ssid>"

    @JvmStatic
    fun getWifiInfo(context: Context): WifiInfo? =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.connectionInfo

    /** The SSID of [wifiInfo] without quotes, or null when there is none or it can't be read. */
    @JvmStatic
    fun getSsid(wifiInfo: WifiInfo?): String? {
        val ssid = wifiInfo?.ssid
        if (ssid.isNullOrEmpty() || ssid == UNKNOWN_SSID) return null
        return normalizeSsid(ssid)
    }

    @JvmStatic
    fun getCurrentSsid(wifiManager: WifiManager): String? = getSsid(wifiManager.connectionInfo)

    /** Drops the quotes around a quoted SSID; any other name is returned as it is. */
    @JvmStatic
    fun normalizeSsid(ssid: String?): String? =
        if (ssid != null && ssid.length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid.substring(1, ssid.length - 1)
        } else {
            ssid
        }
}
