package com.rallerex.vyprvpn.app.ui.customization;

import com.rallerex.vyprvpn.app.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The connection types the TV dialog offers; key is the stored connection type (1 advanced,
 * 2 quick connect, as the phone's connection type screen stores them).
 */
public enum ConnectionTypeItem {
    QUICK_CONNECT(2, R.string.quick_connect),
    ADVANCED(1, R.string.advanced);

    public static final EnumEntries<ConnectionTypeItem> ENTRIES = EnumEntriesKt.enumEntries(values());

    public final int key;
    public final int titleRes;

    ConnectionTypeItem(int key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }
}
