/*
 * Builds a new list of eight properties on each invoke. Three values come from the manager
 * (distinct id, app version and OS version), and the rest are fixed strings.
 */
package com.rallerex.vyprvpn.mixpanel;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import model.Property;

public final class SuperPropertiesProvider implements Function0<List<Property>> {
    public final MixpanelManager manager;

    public SuperPropertiesProvider(MixpanelManager manager) {
        this.manager = manager;
    }

    @Override
    public final List<Property> invoke() {
        try {
            List<Property> properties = new ArrayList<>();
            MixpanelManager mixpanelManager = this.manager;
            // distinctId() is called on every invoke, so a changed id shows up in the next list
            // built.
            String value = mixpanelManager.distinctId();
            properties.add(new Property("distinct_id", value));
            properties.add(new Property("token", "YOUR_MIXPANEL_TOKEN"));
            value = mixpanelManager.appVersion;
            properties.add(new Property("$app_version", value));
            // The same appVersion value fills both version keys, just as the same constant fills
            // the release and build-number keys.
            properties.add(new Property("$app_version_string", value));
            properties.add(new Property("$app_release", "115062"));
            properties.add(new Property("$app_build_number", "115062"));
            properties.add(new Property("$os_version", mixpanelManager.osVersion));
            properties.add(new Property("$os", "Android"));
            return properties;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions from the blocking call without wrapping them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable itself
        // propagates. The RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }
}
