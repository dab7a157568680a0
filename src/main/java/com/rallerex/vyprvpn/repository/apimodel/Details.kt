/*
 * One details entry of an error body; CreateAccountErrorResponse reads the first entry's problem
 * and path.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class Details(
    @SerializedName("path")
    var path: String? = null,

    @SerializedName("problem")
    var problem: String? = null,

    @SerializedName("summary")
    var summary: String? = null
)
