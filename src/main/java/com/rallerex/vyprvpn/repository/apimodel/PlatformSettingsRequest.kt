/*
 * Holds the platform-settings request parameters with defaults, sending them either as a Gson body
 * or as a string map under the same keys.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class PlatformSettingsRequest(
    @SerializedName(ENVIRONMENT_KEY)
    val env: String = "production",
    @SerializedName(FEED_KEY)
    val feed: String = "gf",
    @SerializedName(APP_PLATFORM_KEY)
    val appPlatform: String = "android"
) {
    /**
     * Reads its keys from the shared constants, so renaming a key changes both forms.
     */
    fun toMap(): Map<String, String> {
        return mapOf(
            ENVIRONMENT_KEY to env,
            FEED_KEY to feed,
            APP_PLATFORM_KEY to appPlatform
        )
    }

    companion object {
        private const val ENVIRONMENT_KEY = "env"
        private const val FEED_KEY = "feed"
        private const val APP_PLATFORM_KEY = "app_platform"
    }
}
