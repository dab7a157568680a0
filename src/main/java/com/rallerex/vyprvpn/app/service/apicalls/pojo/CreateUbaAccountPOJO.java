package com.rallerex.vyprvpn.app.service.apicalls.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO (Plain Old Java Object) to hold response from API for creating/registering an account.
 */
public class CreateUbaAccountPOJO {

    private static final String JSON_ACCOUNT_ID = "account_id";

    private String accountId;

    /**
     * account_id is required. getString throws JSONException when it is absent.
     */
    public CreateUbaAccountPOJO(JSONObject createUbaAccountAPIJSONObject) throws JSONException {
        accountId = createUbaAccountAPIJSONObject.getString(JSON_ACCOUNT_ID);
    }

    public String getAccountId() {
        return accountId;
    }
}
