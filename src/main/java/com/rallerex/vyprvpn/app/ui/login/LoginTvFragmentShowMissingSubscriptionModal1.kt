/*
 * Bound callable that casts its receiver to LoginViewModel, calls refreshWebControlUri on it and
 * returns Unit.
 */
package com.rallerex.vyprvpn.app.ui.login

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoginTvFragmentShowMissingSubscriptionModal1(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags) , () -> Any? {
  override fun invoke(): Any? {
    (receiver as LoginViewModel).refreshWebControlUri()
    return Unit
  }
}
