package util

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

/**
 * Device location checks for the location permission screens.
 */
object PermissionUtils {
    /** True when location is switched on in the device settings. */
    @JvmStatic
    fun isLocationSettingsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
