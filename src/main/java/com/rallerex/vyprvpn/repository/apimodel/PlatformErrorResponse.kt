/*
 * Reads a platform error reply and picks one message from it: getFirstError tries the first
 * message under the "Errors" map in errorContentMap, then an "error_code" string there, then
 * errorStatus.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName
import com.rallerex.vyprvpn.app.common.logging.Logger

data class PlatformErrorResponse(
        @SerializedName("error_code") val errorStatus: String? = null,
        @SerializedName("error_content") val errorContent: String? = null,
        var errorContentMap: Map<String, Any>? = null,
        @SerializedName("error_http_status") val errorCode: Int? = null
) {
    companion object {
        const val PLATFORM_ERRORS_KEY = "Errors"
        const val PLATFORM_ERROR_CODE_KEY = "error_code"
    }

    fun getFirstError(): String? {
        return try {
            val errorsMap = errorContentMap?.get(PLATFORM_ERRORS_KEY) as? Map<*, *>
            // An empty "Errors" map or a first value that is not a list throws, so the catch
            // returns null.
            if (errorsMap != null) {
                // First message of the first error entry
                return (errorsMap.values.first() as List<*>).firstOrNull() as String?
            }
            // With no "Errors" map and no string "error_code", this falls back to errorStatus,
            // which may itself be null.
            errorContentMap?.get(PLATFORM_ERROR_CODE_KEY) as? String ?: errorStatus
        } catch (e: Exception) {
            Logger.e(e)
            null
        }
    }
}
