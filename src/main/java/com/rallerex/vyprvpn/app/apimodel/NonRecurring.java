package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

public class NonRecurring {
    /**
     * Boxed, so it may be null when absent; unboxing it directly throws.
     */
    @a
    @c("expired_date")
    public Long expiredDate;
    @a
    @c("expired")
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
