/*
 * Two-value outcome enum, OK or ERROR, with its constants cached in a Kotlin EnumEntries list.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResponseStatus {
    OK,
    ERROR;

    private static final EnumEntries<ResponseStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ResponseStatus> getEntries() {
        return $ENTRIES;
    }
}
