/*
 * Gson model of an account-creation error body whose computed properties read the first details
 * entry.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class CreateAccountErrorResponse(
    @SerializedName("status")
    var status: Int? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("instance")
    var instance: String? = null,

    @SerializedName("details")
    var details: ArrayList<Details> = arrayListOf()
) {

    /**
     * Uses only the first details entry; null when the list is empty or that entry has no problem.
     */
    val error: String?
        get() = details.firstOrNull()?.problem

    val errorPath: String?
        get() = details.firstOrNull()?.path
}
