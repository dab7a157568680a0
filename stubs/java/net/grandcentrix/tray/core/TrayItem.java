/* Stand-in for the Tray library's TrayItem (net.grandcentrix:tray, not served by Maven): one stored value. */
package net.grandcentrix.tray.core;

public class TrayItem {

    private final String mValue;

    public TrayItem(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }
}
