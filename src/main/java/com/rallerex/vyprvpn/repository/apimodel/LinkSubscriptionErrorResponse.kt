/*
 * Gson model of a subscription-link error body with nullable status, title and type but no details
 * list.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class LinkSubscriptionErrorResponse(
        @SerializedName("status")
        var status: Int? = null,

        @SerializedName("title")
        var title: String? = null,

        @SerializedName("type")
        var type: String? = null
)
