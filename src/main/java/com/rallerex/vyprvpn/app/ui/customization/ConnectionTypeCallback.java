package com.rallerex.vyprvpn.app.ui.customization;

/**
 * Told which connection type was picked in the TV connection type dialog.
 */
public interface ConnectionTypeCallback {
    void onConnectionTypeSelected(ConnectionTypeItem item);
}
