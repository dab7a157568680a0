package com.rallerex.vyprvpn.app.ui.permissions

import android.os.Bundle
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType

/**
 * The required "type" argument of the location permission screen before Android S: the flow it
 * runs (foreground location alone, or with background location).
 */
data class LocationPermissionFragmentPriorSArgs(val flowType: LocationPermissionType) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationPermissionFragmentPriorSArgs {
            bundle.classLoader = LocationPermissionFragmentPriorSArgs::class.java.classLoader
            require(bundle.containsKey("type")) {
                "Required argument \"type\" is missing and does not have an android:defaultValue"
            }
            @Suppress("DEPRECATION")
            val type = bundle.get("type") as LocationPermissionType?
                ?: throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
            return LocationPermissionFragmentPriorSArgs(type)
        }
    }
}
