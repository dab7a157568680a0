/*
 * Holds the account settings response mapped by Gson from snake_case JSON keys, with every field
 * nullable. The three derived checks read only the lock custom action, from both the partial
 * account and the VPN entry, so a lock on either side counts.
 */
package com.rallerex.vyprvpn.repository.apimodel

import com.rallerex.vyprvpn.app.apimodel.PartialAccount

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("LongParameterList")
data class Settings(
    @SerializedName("canonical_username")
    @Expose
    val canonicalUsername: String? = null,
    @SerializedName("vpn_test")
    @Expose
    val isVpnTest: Int? = null,
    @SerializedName("confirmed")
    @Expose
    val confirmed: Boolean? = null,
    @SerializedName("external_id")
    @Expose
    val externalId: String? = null,
    @SerializedName("faq")
    @Expose
    val faq: String? = null,
    @SerializedName("realm")
    @Expose
    val realm: String? = null,
    @SerializedName("registry")
    @Expose
    val registry: Map<String, String>? = null,
    @SerializedName("user_email")
    @Expose
    val userEmail: String? = null,
    @SerializedName("userid")
    @Expose
    val userId: String? = null,
    @SerializedName("vpn")
    @Expose
    val vpn: Vpn? = null,
    @SerializedName("partial_account")
    @Expose
    val partialAccount: PartialAccount? = null,
) {
    fun isLoginLocked(): Boolean {
        // Neither array holds null, so a missing lock or action gives false; an action of
        // UpdateBilling, for example, is not a login lock but sets hasBillingError.
        return arrayOf("ContactSupport", "ConfirmationRequired").contains(partialAccount?.locked?.customAction) ||
            arrayOf("ContactSupport", "ConfirmationRequired").contains(vpn?.locked?.customAction)
    }

    val hasBillingError: Boolean
        get() = partialAccount?.locked?.customAction == "UpdateBilling" ||
            vpn?.locked?.customAction == "UpdateBilling"

    /**
     * TextUtils.isEmpty treats null and empty alike, so any non-empty action, including those
     * matched above, makes this true.
     */
    val hasCustomerAction: Boolean
        get() = TextUtils.isEmpty(partialAccount?.locked?.customAction).not() ||
            TextUtils.isEmpty(vpn?.locked?.customAction).not()
}
