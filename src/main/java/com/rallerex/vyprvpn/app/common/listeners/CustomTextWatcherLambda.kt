/*
 * Stateless function object for a character sequence whose invocation does nothing.
 */
package com.rallerex.vyprvpn.app.common.listeners

object CustomTextWatcherLambda : (CharSequence) -> Unit {
    override fun invoke(text: CharSequence) {}
}
