package com.rallerex.vyprvpn.app.ui.contact

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Log Exceptions of coroutines from contact screen
 */
class ExceptionLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Invoked only for exceptions a coroutine did not catch itself; nothing is rethrown from here.
     */
    override fun handleException(exception: Throwable) {
        c6.a_2.a.e(exception)
    }
}
