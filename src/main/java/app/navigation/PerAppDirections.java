package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.rallerex.vyprvpn.app.R;

import java.util.Objects;

/**
 * From the connection-per-app list to one app's VPN behaviour, with the app's package and name.
 */
public final class PerAppDirections implements NavDirections {
    public final String packageName;
    public final String appName;

    public PerAppDirections(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public int getActionId() {
        return R.id.action_connectionPerAppFragment_to_vpnBehaviorFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", this.packageName);
        bundle.putString("appName", this.appName);
        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PerAppDirections)) {
            return false;
        }
        PerAppDirections that = (PerAppDirections) other;
        return Objects.equals(packageName, that.packageName) && Objects.equals(appName, that.appName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, appName);
    }

    @Override
    public String toString() {
        return "PerAppDirections(packageName=" + packageName + ", appName=" + appName + ")";
    }
}
