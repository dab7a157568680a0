/*
 * Gson model of a principal-creation reply carrying principal and customer ids plus a JWT.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class CreatePrincipalResponse(
    @SerializedName("principal_id")
    val principalId: String,
    @SerializedName("customer_id")
    val customerId: String,
    @SerializedName("jwt")
    val jwt: String
)
