package com.rallerex.vyprvpn.app.common.util

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.delay

/**
 * Waits a second, then marks the app review prompt as presented.
 */
internal suspend fun appReviewFlow3(helper: AppReviewHelper, count: Int) {
    // The flag is written only after the delay, so cancelling during the wait leaves the prompt
    // eligible.
    delay(1000L)
    helper.preferences.setDataStoreValue(VyprPreferences.PreferenceKey.IsAppReviewPromptPresented, true)
}
