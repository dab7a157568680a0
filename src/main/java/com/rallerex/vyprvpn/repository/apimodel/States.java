package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.enums.a_2;

public enum States {
    CANCELED,
    CHANGING,
    FUTURE,
    INTRO,
    PAST_DUE,
    PAUSED,
    PENDING,
    REFUNDED,
    TERMINATED,
    TRIAL;

    /**
     * Built once from values() and shared by every getEntries caller.
     */
    private static final yc.a_2<States> $ENTRIES = a_2.a(values());

    public static yc.a_2<States> getEntries() {
        return $ENTRIES;
    }
}
