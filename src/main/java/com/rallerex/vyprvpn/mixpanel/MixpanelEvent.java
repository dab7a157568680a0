/*
 * Builds an analytics event record through its nested Builder, which collects a name and
 * string-valued properties. The event takes the builder's list by reference rather than copying
 * it, so properties added to the builder afterwards also appear in the event.
 */
package com.rallerex.vyprvpn.mixpanel;

import kotlin.jvm.internal.Intrinsics;

import model.Property;

import java.util.ArrayList;

public final class MixpanelEvent {
    public final String name;
    public final ArrayList<Property> properties;
    public final long timestamp;

    public MixpanelEvent(Builder builder) {
        this.name = builder.name;
        this.properties = builder.properties;
        // The timestamp is wall-clock milliseconds at event construction, not when the builder was
        // created.
        this.timestamp = System.currentTimeMillis();
    }

    public final String toString() {
        return "MixpanelEvent(name='" + this.name + "', properties=" + this.properties + ", timestamp=" + this.timestamp + ")";
    }

    public static final class Builder {
        public final String name;
        public final ArrayList<Property> properties;

        public Builder(String name) {
            super();
            this.name = name;
            ArrayList<Property> propertyList = new ArrayList<>();
            this.properties = propertyList;
        }

        public final void addBoolean(String name, Boolean value) {
            Intrinsics.checkNotNullParameter(name, "name");
            // Both null and Boolean.FALSE become "false"; only Boolean.TRUE gives "true".
            this.addProperty(name, Intrinsics.areEqual(value, Boolean.TRUE) ? "true" : "false");
        }

        public final void addProperty(String name, String value) {
            Intrinsics.checkNotNullParameter(name, "name");
            // A null value is stored as the empty string, so every property carries a non-null
            // value.
            Property property = new Property(name, (value == null) ? "" : value);
            this.properties.add(property);
        }
    }
}
