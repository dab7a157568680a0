/*
 * Hands control to PlansFragment.openAppropriateScreen when invoked, ignoring the coroutine scope
 * it is given.
 */
package com.rallerex.vyprvpn.app.ui.plans

import kotlinx.coroutines.CoroutineScope

internal class MobileSubscriptionCoroutine(private val fragment: PlansFragment) {

    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        fragment.openAppropriateScreen()
    }
}
