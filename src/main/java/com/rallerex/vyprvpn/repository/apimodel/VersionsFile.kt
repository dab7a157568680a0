/*
 * Gson fills the two version strings by their exact camelCase keys; either stays null when
 * missing.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.google.gson.annotations.SerializedName

data class VersionsFile(
    @SerializedName("minSupportedVersion") var minSupportedVersion: String? = null,
    @SerializedName("latestDeploymentTarget") var latestDeploymentTarget: String? = null
)
