package com.rallerex.vyprvpn.app.datamodel.objects;

import com.google.gson.annotations.SerializedName;

/**
 * The account as GET /settings answers it to the older screens (AccountApi): the signed-in user
 * and whether the e-mail address is confirmed yet.
 */
public class AccountResponse {

    @SerializedName("canonical_username")
    public String username;

    @SerializedName("confirmed")
    public boolean confirmed;
}
