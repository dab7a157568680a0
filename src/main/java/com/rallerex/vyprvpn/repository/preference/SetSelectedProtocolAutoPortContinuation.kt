/*
 * Resumes VyprPreferences.setSelectedProtocolAutoPort after a suspension by saving the resume
 * result and calling it again with this object as the continuation.
 */
package com.rallerex.vyprvpn.repository.preference

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class SetSelectedProtocolAutoPortContinuation(
    private val preferences: VyprPreferences,
    completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    private var savedIndex: Int = 0
    private var result: Any? = null
    private var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks that the suspended call is being resumed
        label = label or Integer.MIN_VALUE
        // The return value, including a suspension marker, goes back to the caller unchanged.
        return preferences.setSelectedProtocolAutoPort(0, this)
    }
}
