/*
 * Casts what the wrapped owner lambda returns to a view model store owner.
 */
package com.rallerex.vyprvpn.app.ui.customization

import androidx.lifecycle.ViewModelStoreOwner

class CustomizationTvFragment_ViewModelStoreOwnerLambda(
    private val owner: ViewModelOwnerLambda
) : () -> Any? {
    override fun invoke(): Any? = owner.invoke() as ViewModelStoreOwner
}
