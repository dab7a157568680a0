/*
 * Holds the fragment's "type" argument as one immutable enum value, with equality, hash and text
 * all based on that value.
 */
package com.rallerex.vyprvpn.app.ui.permissions;

import com.rallerex.vyprvpn.app.common.states.LocationPermissionType;

public final class LocationPermissionFragmentAlongSArgs {
    public final LocationPermissionType type;

    public LocationPermissionFragmentAlongSArgs(LocationPermissionType type) {
        this.type = type;
    }

    public final static class LocationPermissionFragmentAlongSArgsCompanion {

    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // Enum constants are single instances, so == compares them correctly.
        if (!(other instanceof LocationPermissionFragmentAlongSArgs)) return false;
        LocationPermissionFragmentAlongSArgs that = (LocationPermissionFragmentAlongSArgs) other;
        return type == that.type;
    }

    @Override
    public final int hashCode() {
        // Would throw NullPointerException for a null type; getPermissionType rejects null before
        // building a holder.
        return type.hashCode();
    }

    @Override
    public final String toString() {
        return "LocationPermissionFragmentAlongSArgs(type=" + type + ")";
    }
}
