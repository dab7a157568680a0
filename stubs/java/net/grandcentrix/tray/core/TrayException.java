/* Stand-in for the Tray library's TrayException (net.grandcentrix:tray, not served by Maven). */
package net.grandcentrix.tray.core;

public class TrayException extends Exception {

    public TrayException(String detailMessage, Object... args) {
        super(String.format(detailMessage, args));
    }
}
