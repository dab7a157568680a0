package com.rallerex.vyprvpn.app.ui.main

import app.ui.server.MultiActionFunction
import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Register observer with a method that takes a single parameter. It implements the functional interface while mantaining
 * equality with the function it wraps.
 */
class ObserverWrapper(
    private val function: MultiActionFunction
) : Observer<Any?>, FunctionAdapter {
    /**
     * Exposes the wrapped function so two wrappers can compare equal.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Equal to any observer adapter wrapping an equal function.
     */
    override fun equals(other: Any?): Boolean =
        (other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate())

    /**
     * Matches equals, which compares only the wrapped function.
     */
    override fun hashCode(): Int = function.hashCode()
}
