package com.rallerex.vyprvpn.app.common.util

import android.app.Activity
import android.content.Context
import com.rallerex.vyprvpn.app.ui.MainActivity

/**
 * A (context) => Unit function suitable for use as the [Pair.second] in an items array used
 * by [StartDevMode].
 */
object ShowRateUsModal : (Context) -> Unit {
    /**
     * Only MainActivity provides the rate-us manager; any other context shows nothing.
     */
    override fun invoke(context: Context) {
        (context as? MainActivity)?.let { activity ->
            AppReviewHelper.requestReview(activity)
        }
    }
}
