package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.enums.a_2;

public enum BasePathType {
    DAPI,
    PLATFORM,
    NONE;

    /**
     * Built once from values() and shared by every getEntries caller.
     */
    private static final yc.a_2<BasePathType> $ENTRIES = a_2.a(values());

    public static yc.a_2<BasePathType> getEntries() {
        return $ENTRIES;
    }
}
