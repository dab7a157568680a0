/*
 * Wraps a call outcome; only ResponseStatus.OK counts as success, whatever result holds.
 */
package com.rallerex.vyprvpn.repository.apimodel

data class ResponseResult<T>(
    val status: ResponseStatus,
    val result: T?,
    val throwable: Throwable? = null
) {
    val isSuccess: Boolean
        get() = status == ResponseStatus.OK
}
