/*
 * Resumes InfoRepository.fetchInfo after a suspension by saving the resume result and calling
 * fetchInfo again with this object as the continuation.
 */
package com.rallerex.vyprvpn.repository.repositories

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class FetchInfoContinuation(
    private val repository: InfoRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    private var result: Any? = null
    private var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks that the suspended call is being resumed
        label = label or Integer.MIN_VALUE
        val fetched = repository.fetchInfo(this)
        // A suspension marker must pass through unchanged so the caller waits instead of treating
        // it as a fetched value.
        if (fetched == CoroutineSingletons.COROUTINE_SUSPENDED) return fetched
        // Any other return value is wrapped in Result.success.
        return Result.success(fetched)
    }
}
