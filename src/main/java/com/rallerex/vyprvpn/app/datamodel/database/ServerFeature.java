package com.rallerex.vyprvpn.app.datamodel.database;

/**
 * One feature a server offers, by its name in the API's "features" list. Two features are equal
 * when their names are, so feature lists compare by content.
 */
public final class ServerFeature {

    public final String name;

    public ServerFeature(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServerFeature && name.equals(((ServerFeature) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
