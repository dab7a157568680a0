/*
 * Unlike the sibling classes, invoke is not suspending and ignores its scope, passing false to
 * ActionGlobalMainFragment with the fragment's current navigation options.
 */
package com.rallerex.vyprvpn.app.ui.plans

import app.component.ActionGlobalMainFragment
import kotlinx.coroutines.CoroutineScope
import app.ext.FragmentExtensionsKt.navigateWithCurrentOptions

/**
 * Navigates from [PlansFragment] to the main screen.
 */
internal class OnViewCreatedSecondCoroutine(private val fragment: PlansFragment) {
    operator fun invoke(coroutineScope: CoroutineScope) {
        navigateWithCurrentOptions(fragment, ActionGlobalMainFragment(false))
    }
}
