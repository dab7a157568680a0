package com.rallerex.vyprvpn.app.common.util

import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * Returns true as long as the app review prompt has not been presented yet.
 */
internal suspend fun appReviewFlow1(helper: AppReviewHelper, count: Int): Boolean {
    // A missing value counts as not presented, so the prompt stays eligible.
    return helper.preferences.getDataStoreValue(VyprPreferences.PreferenceKey.IsAppReviewPromptPresented) != true
}
