/*
 * Wraps one LoginFragment as a function returning it each call.
 */
package com.rallerex.vyprvpn.app.ui.login

internal class LoginFragmentOwner(private val loginFragment: LoginFragment) : () -> LoginFragment {
    override fun invoke(): LoginFragment = loginFragment
}
