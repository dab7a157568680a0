/*
 * Supplies the view model store of a lazily held owner, which is resolved on first call.
 */
package com.rallerex.vyprvpn.app.ui.customization

import androidx.lifecycle.ViewModelStoreOwner

public class CustomizationTvFragment_ViewModelStoreLambda(
    private val lazyOwner: Lazy<ViewModelStoreOwner>
) : () -> Any? {
    public override fun invoke(): Any? {
        val owner = lazyOwner.value
        return owner.viewModelStore
    }
}
