/*
 * Immutable value record pairing an app's package name and appName with its per-app VPN setting,
 * with value equality over all three fields.
 */
package app.events;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;

import java.util.Objects;

public final class PerApp {
    public final String packageName;
    public final String appName;
    public final PerAppSetting vpnSetting;

    public PerApp(String packageName, String appName, PerAppSetting vpnSetting) {
        this.packageName = packageName;
        this.appName = appName;
        this.vpnSetting = vpnSetting;
    }

    /**
     * vpnSetting is compared with ==, so two records match only when they hold the same setting
     * instance; the two strings use Objects.equals.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PerApp)) {
            return false;
        }
        PerApp that = (PerApp) other;
        if (!Objects.equals(this.packageName, that.packageName)) {
            return false;
        }
        if (!Objects.equals(this.appName, that.appName)) {
            return false;
        }
        return this.vpnSetting == that.vpnSetting;
    }

    /**
     * All three fields are dereferenced directly, so each must be non-null for hashing.
     */
    @Override
    public final int hashCode() {
        int branchHash = this.packageName.hashCode();
        branchHash = (branchHash * 31) + this.appName.hashCode();
        return (branchHash * 31) + this.vpnSetting.hashCode();
    }

    @Override
    public final String toString() {
        return "PerApp(packageName=" + this.packageName + ", appName=" + this.appName + ", vpnSetting=" + this.vpnSetting + ")";
    }
}
