/*
 * Request body for a Google Play subscription purchase, serialized by Gson as subscriptionid,
 * token and packagename.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.rallerex.vyprvpn.app.VpnApplication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GooglePlayPurchaseRequestData {
    @Expose
    @SerializedName("subscriptionid")
    public String subscriptionId;

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("packagename")
    public String packageName;

    /**
     * The package name comes from the application instance at construction time, not from a
     * parameter, so that instance must exist before this is called; setPackageName can still
     * replace it later.
     */
    public GooglePlayPurchaseRequestData(String subscriptionId, String token) {
        packageName = VpnApplication.getInstance().getPackageName();
        this.subscriptionId = subscriptionId;
        this.token = token;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getToken() {
        return token;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
