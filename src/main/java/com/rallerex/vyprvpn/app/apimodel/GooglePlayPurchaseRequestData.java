package com.rallerex.vyprvpn.app.apimodel;

import com.rallerex.vyprvpn.app.VpnApplication;

import f.e.c.c0.a;
import f.e.c.c0.c;

public class GooglePlayPurchaseRequestData {
    @a
    @c("subscriptionid")
    public String subscriptionId;

    @a
    @c("token")
    public String token;

    @a
    @c("packagename")
    public String packageName;

    /**
     * The package name comes from the running application, not from the arguments. setPackageName
     * can replace it before the request is sent.
     */
    public GooglePlayPurchaseRequestData(String subscriptionId, String token) {
        packageName = VpnApplication.s().getPackageName();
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
