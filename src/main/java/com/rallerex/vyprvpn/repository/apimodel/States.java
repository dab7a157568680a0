/*
 * Ten state constants in alphabetical order, so their ordinals follow that order; getEntries
 * returns a list built once from values().
 */
package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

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

    private static final EnumEntries<States> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<States> getEntries() {
        return $ENTRIES;
    }
}
