/*
 * Supplies ViewModel creation extras on demand, resolving the lazily held store owner only when
 * invoked.
 */
package com.rallerex.vyprvpn.app.ui.login

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelCreationExtrasGetter(
    private val viewModelStoreOwner: Lazy<ViewModelStoreOwner>
): () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Reading value here forces the lazy owner, so it must be resolvable by the time this
        // runs.
        val owner = viewModelStoreOwner.value
        // Owners without a default factory get empty creation extras
        return when (owner) {
            is HasDefaultViewModelProviderFactory -> owner.defaultViewModelCreationExtras
            else -> CreationExtras.Empty
        }
    }

}
