package com.rallerex.vyprvpn.repository.apimodel;

import kotlin.enums.a_2;

public enum ResponseStatus {
    OK,
    ERROR;

    /**
     * Built once from values() and shared by every getEntries caller.
     */
    private static final yc.a_2<ResponseStatus> $ENTRIES = a_2.a(values());

    public static yc.a_2<ResponseStatus> getEntries() {
        return $ENTRIES;
    }
}
