package com.rallerex.vyprvpn.app.common.util

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import app.util2.DeviceInfo
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach

/**
 * Asks for an in-app review once: each change of the successful connection count is a request
 * while the prompt has not been presented, and presenting it is recorded.
 */
class AppReviewHelper(
    val preferences: VyprPreferences,
    val deviceInfo: DeviceInfo,
    val vpnState: GlobalStateManager
) {

    val reviewRequests: Flow<Int> =
        preferences.getDataStoreFlow(VyprPreferences.PreferenceKey.SuccessfulConnectionCount)
            .filter { appReviewFlow1(this, it) }
            .let { FlowAdapter(it, this) }
            .onEach { appReviewFlow3(this, it) }

    companion object {
        /** Shows Google Play's review flow over [activity]. */
        @JvmStatic
        fun requestReview(activity: Activity) {
            val manager = ReviewManagerFactory.create(activity)
            manager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    manager.launchReviewFlow(activity, request.result)
                }
            }
        }
    }
}
