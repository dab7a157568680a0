/*
 * A CoroutineExceptionHandler that logs each exception it receives through Timber at error level;
 * the caller chooses the context key it is stored under.
 */
package com.rallerex.vyprvpn.app.ui.contact

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * Log Exceptions of coroutines from contact screen
 */
class ExceptionLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception)
    }
}
