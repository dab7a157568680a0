/*
 * Holds the two string arguments of the VPN behaviour screen. fromBundle checks each one before
 * building the object, so an instance it returns never holds a null field.
 */
package com.rallerex.vyprvpn.app.ui.vpnbehavior;

import android.os.Bundle;

/**
 * The VPN behaviour screen's arguments: the app's package and name.
 */
public final class VpnBehaviorFragmentArgs {
    public final String packageName;
    public final String appName;

    public VpnBehaviorFragmentArgs(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public static VpnBehaviorFragmentArgs fromBundle(Bundle bundle) {
        // The class loader is set before any read, so the bundle can unparcel its values with this
        // app's classes.
        bundle.setClassLoader(VpnBehaviorFragmentArgs.class.getClassLoader());
        // A missing key and a key mapped to null are told apart, each with its own
        // IllegalArgumentException. For example, packageName mapped to null passes containsKey and
        // then fails the null check below.
        if (!bundle.containsKey("packageName")) {
            throw new IllegalArgumentException("Required argument \"packageName\" is missing and does not have an android:defaultValue");
        }
        String packageName = bundle.getString("packageName");
        if (packageName == null) {
            throw new IllegalArgumentException("Argument \"packageName\" is marked as non-null but was passed a null value.");
        }
        if (!bundle.containsKey("appName")) {
            throw new IllegalArgumentException("Required argument \"appName\" is missing and does not have an android:defaultValue");
        }
        String appName = bundle.getString("appName");
        if (appName == null) {
            throw new IllegalArgumentException("Argument \"appName\" is marked as non-null but was passed a null value.");
        }
        // Reaching this point means both strings were present and non-null.
        return new VpnBehaviorFragmentArgs(packageName, appName);
    }

    /**
     * The getters return the same values as the public final fields.
     */
    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
