package com.rallerex.vyprvpn.app.frontend.ui.serverlist;

/**
 * A region of the server list and whether the user shows it (written from its caller,
 * ServerSelectActivity, which sorts them by name for its view dialog).
 */
public class RegionItem implements Comparable<RegionItem> {
    public String name;
    public boolean visible;

    public RegionItem(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }

    @Override
    public int compareTo(RegionItem other) {
        return name.compareToIgnoreCase(other.name);
    }
}
