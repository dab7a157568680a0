package com.rallerex.vyprvpn.mixpanel;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import fd.Function0;

import qd.BuildersKt;

/**
 * Rebuilds the super-property list on every invoke, including a fresh distinct id lookup.
 */
public final class SuperPropertiesProvider implements Function0 {
    public final MixpanelManager manager;

    public SuperPropertiesProvider(MixpanelManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        try {
            List properties = new ArrayList();
            MixpanelManager mixpanelManager = this.manager;
            EmptyCoroutineContext context = EmptyCoroutineContext.b;
            MixpanelManager$distinctId$1 distinctIdBlock = new MixpanelManager$distinctId$1(mixpanelManager, null);
            // The distinct id lookup finishes before this call returns, so invoke blocks while it
            // runs.
            String value = (String) BuildersKt.c(context, distinctIdBlock);
            properties.add(new k8.b_2("distinct_id", value));
            properties.add(new k8.b_2("token", "YOUR_MIXPANEL_TOKEN"));
            value = mixpanelManager.appVersion;
            // The same appVersion fills both $app_version keys. Release and build number share one
            // fixed value.
            properties.add(new k8.b_2("$app_version", value));
            properties.add(new k8.b_2("$app_version_string", value));
            properties.add(new k8.b_2("$app_release", "115062"));
            properties.add(new k8.b_2("$app_build_number", "115062"));
            properties.add(new k8.b_2("$os_version", mixpanelManager.osVersion));
            properties.add(new k8.b_2("$os", "Android"));
            return properties;
        } catch (Throwable thrown) {
            // The helper always throws; the throw keyword only satisfies the compiler's flow
            // check.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions from the blocking call without wrapping them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates with its own type.
        throw (T) thrown;
    }
}
