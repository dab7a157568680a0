package com.rallerex.vyprvpn.app.datamodel.request;

import com.google.gson.annotations.SerializedName;
import com.rallerex.vyprvpn.repository.apimodel.NewAccount;

/**
 * The older sign-up screen's request: the body of POST /vyprvpn/accounts/new (NewAccount) with the
 * three-day-trial choice of account plan 2.
 */
public class CreateAccountRequest extends NewAccount {

    @SerializedName("three_day_trial")
    public boolean threeDayTrial;

    public CreateAccountRequest(String username, String password) {
        super(username, password, null);
    }
}
