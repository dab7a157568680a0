/*
 * Carries the billing-settings request fields, which default to production, "gf" and android. They
 * can be serialized by Gson or turned into a string map that uses the same keys.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class BillingSettingsRequest (
    @SerializedName(ENVIRONMENT_KEY)
    val env: String = "production",
    @SerializedName(FEED_KEY)
    val feed: String = "gf",
    @SerializedName(APP_PLATFORM_KEY)
    val appPlatform: String = "android"
) {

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
