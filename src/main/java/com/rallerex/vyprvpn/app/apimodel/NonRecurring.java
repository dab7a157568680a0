/*
 * Holds an expired flag and an expired_date number read from JSON, both boxed so either stays null
 * when its key is absent.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NonRecurring {
    @Expose
    @SerializedName("expired_date")
    public Long expiredDate;
    @Expose
    @SerializedName("expired")
    public Boolean expired;

    public Boolean getExpired() {
        return expired;
    }

    public Long getExpiredDate() {
        return expiredDate;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public void setExpiredDate(Long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
