package com.rallerex.vyprvpn.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * invoke calls connectVpnEvenIfConnected on the bound receiver, which must be a
 * MainActivityViewModel, then returns Unit.
 */
internal class ConnectFunction(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>?,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function0<Any?> {
    override fun invoke(): Any? {
        (receiver as MainActivityViewModel).connectVpnEvenIfConnected()
        return Unit
    }
}
