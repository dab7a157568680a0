/*
 * Describes the VPN section of an account reply as Gson maps it from JSON. Each constructor
 * parameter is bound to one snake_case key through @SerializedName, and @Expose keeps the field
 * when Gson is set to handle only annotated fields. Nested types such as Location, ProtocolConfig
 * and the imported app-level models are read inside it.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.rallerex.vyprvpn.app.apimodel.Locked
import com.rallerex.vyprvpn.app.apimodel.NonRecurring
import com.rallerex.vyprvpn.app.apimodel.OptVpnfw

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every value except protocols is nullable with a null default, so a Kotlin caller must pass
 * protocols and may leave the rest out.
 */
data class Vpn(
    @Expose
    @SerializedName("account_level") val accountLevel: String? = null,

    @Expose
    @SerializedName("account_level_display") val accountLevelDisplay: String? = null,

    @Expose
    @SerializedName("locations") val locations: List<Location>? = null,

    @Expose
    @SerializedName("opt_vpnfw") val optVpnfw: OptVpnfw? = null,

    @Expose
    @SerializedName("protocol_config") val protocolConfig: ProtocolConfig? = null,

    @Expose
    @SerializedName("protocols") val protocols: List<String>,

    @Expose
    @SerializedName("referral_link") val referralLink: String? = null,

    @Expose
    @SerializedName("nonrecurring") val nonRecurring: NonRecurring? = null,

    @Expose
    @SerializedName("vpn_rotate_date") val rotationDate: Long? = null,

    @Expose
    @SerializedName("usage_based") val usageBased: Boolean? = null,

    @Expose
    @SerializedName("usage_max") val usageMax: Long? = null,

    @Expose
    @SerializedName("remaining_bytes") val remainingBytes: Long? = null,

    @Expose
    @SerializedName("locked") val locked: Locked? = null,

    @Expose
    @SerializedName("platforms") val platforms: String? = null,

    @Expose
    @SerializedName("google_play_state") val googlePlayState: String? = null
)
