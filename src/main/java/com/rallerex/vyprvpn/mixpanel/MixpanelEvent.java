package com.rallerex.vyprvpn.mixpanel;

import gd.Intrinsics;

import java.util.ArrayList;

public final class MixpanelEvent {
    public final String name;
    public final ArrayList properties;
    public final long timestamp;

    public MixpanelEvent(Builder builder) {
        this.name = builder.name;
        // The event shares the builder's list rather than copying it. Properties added to the
        // builder later also show up in this event.
        this.properties = builder.properties;
        // The timestamp is taken when the event is built, not when the Builder was created.
        this.timestamp = System.currentTimeMillis();
    }

    public final String toString() {
        return "MixpanelEvent(name='" + this.name + "', properties=" + this.properties + ", timestamp=" + this.timestamp + ")";
    }

    public static final class Builder {
        public final String name;
        public final ArrayList properties;

        public Builder(String name) {
            super();
            this.name = name;
            ArrayList propertyList = new ArrayList();
            this.properties = propertyList;
        }

        public final void addBoolean(String name, Boolean value) {
            Intrinsics.e(name, "name");
            // Both null and FALSE are recorded as "false".
            this.addProperty(name, Intrinsics.a(value, Boolean.TRUE) ? "true" : "false");
        }

        public final void addProperty(String name, String value) {
            Intrinsics.e(name, "name");
            // A null value is stored as an empty string, so the property is always present.
            k8.b_2 property = new k8.b_2(name, (value == null) ? "" : value);
            this.properties.add(property);
        }
    }
}
