/*
 * Requests an app review from the hosting activity each time the flow emits, ignoring the emitted
 * value.
 */
package com.rallerex.vyprvpn.app.ui.main

import com.rallerex.vyprvpn.app.common.util.AppReviewHelper
import kotlinx.coroutines.flow.FlowCollector

class ReviewCollector(private val context: MainFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        AppReviewHelper.requestReview(context.requireActivity())
    }
}
