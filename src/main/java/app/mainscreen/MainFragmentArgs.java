/*
 * Argument holder for the main screen with a single connectVpn flag, which the only constructor
 * sets to false. All instances are therefore equal and share one hash.
 */
package app.mainscreen;

public final class MainFragmentArgs {
    public final boolean connectVpn;

    public MainFragmentArgs() {
        this.connectVpn = false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MainFragmentArgs)) {
            return false;
        }
        MainFragmentArgs that = (MainFragmentArgs) other;
        return this.connectVpn == that.connectVpn;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.connectVpn);
    }

    @Override
    public final String toString() {
        return "MainFragmentArgs(connectVpn=" + this.connectVpn + ")";
    }
}
