/*
 * Calls getInfo on the repository's network repository and returns a failed Result for any thrown
 * Exception instead of propagating it.
 */
package com.rallerex.vyprvpn.repository.repositories

import kotlinx.coroutines.CoroutineScope

private class FetchInfoLambda(
    private val repository: InfoRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<Any?> {
        return try {
            Result.success(repository.networkRepository.getInfo())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
