/*
 * Returns the LoginFragment from a LoginFragmentOwner as a ViewModelStoreOwner, asking the owner
 * on each call.
 */
package com.rallerex.vyprvpn.app.ui.login

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerGetter(
    private val loginFragmentOwner: LoginFragmentOwner
): () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return loginFragmentOwner()
    }
}
