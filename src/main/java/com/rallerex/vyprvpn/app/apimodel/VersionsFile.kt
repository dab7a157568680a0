/*
 * Gson data model for a versions file: minimum supported version and latest deployment target.
 */
package com.rallerex.vyprvpn.app.apimodel

import com.google.gson.annotations.SerializedName

data class VersionsFile (
    @SerializedName("minSupportedVersion") var minSupportedVersion: String? = null,
    @SerializedName("latestDeploymentTarget") var latestDeploymentTarget: String? = null
)
