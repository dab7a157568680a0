package com.rallerex.vyprvpn.app.ui.customization

/**
 * Supplies the fragment itself as the owner of its view models.
 */
class ViewModelOwnerLambda(
    private val fragment: CustomizationTvFragment
) : () -> Any? {
    /**
     * Typed Any?; CustomizationTvFragment_ViewModelStoreOwnerLambda casts this result to
     * ViewModelStoreOwner.
     */
    override fun invoke(): Any? = fragment
}
