package com.rallerex.vyprvpn.app.ui.customization

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses the owner's default creation extras when it provides them, else empty extras.
 */
class CustomizationTvFragment_CreationExtrasLambda(
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> Any? {
    public override fun invoke(): Any? {
        val owner = lazyOwner.value
        // The as? cast yields null rather than throwing when the owner lacks a default factory, so
        // Empty is returned.
        val hasExtras = owner as? HasDefaultViewModelProviderFactory
        return hasExtras?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}
