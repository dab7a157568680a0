/*
 * Three base path choices, DAPI, PLATFORM and NONE, also exposed as a Kotlin EnumEntries list.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BasePathType {
    DAPI,
    PLATFORM,
    NONE;

    private static final EnumEntries<BasePathType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BasePathType> getEntries() {
        return $ENTRIES;
    }
}
