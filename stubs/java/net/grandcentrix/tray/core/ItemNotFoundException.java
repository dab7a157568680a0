/* Stand-in for the Tray library's ItemNotFoundException (net.grandcentrix:tray, not served by Maven): a key not stored. */
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends TrayException {

    public ItemNotFoundException(String detailMessage, Object... args) {
        super(detailMessage, args);
    }
}
