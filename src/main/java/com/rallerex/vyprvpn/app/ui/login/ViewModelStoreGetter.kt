/*
 * Supplies the ViewModelStore of a lazily held owner, deferring resolution of that owner until
 * invoked.
 */
package com.rallerex.vyprvpn.app.ui.login

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreGetter(
    private val viewModelStoreOwner: Lazy<ViewModelStoreOwner>
): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return viewModelStoreOwner.value.viewModelStore
    }

}
