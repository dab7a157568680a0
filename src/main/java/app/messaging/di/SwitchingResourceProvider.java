/*
 * Serves one of three UI bindings picked by kind: 0 yields Boolean.FALSE, 1 a new
 * AvatarStateRenderer, any other a MessagingCellPropsFactory built from Resources.
 */
package app.messaging.di;

import dagger.internal.Factory;

import android.content.res.Resources;

import javax.inject.Provider;
import zendesk.classic.messaging.MessagingConfiguration;
import zendesk.classic.messaging.ui.AvatarStateRenderer;
import zendesk.classic.messaging.ui.MessagingCellPropsFactory;

public final class SwitchingResourceProvider implements Factory {
    public final int kind;


    public final Provider provider;

    public SwitchingResourceProvider(Provider provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public Object get() {
        switch(this.kind) {
            // The configuration is still fetched and its settings read, but this branch always
            // returns Boolean.FALSE.
            case 0:
                ((MessagingConfiguration) this.provider.get()).getSettings();
                return Boolean.FALSE;
            case 1:
                // The provider is still called, though the renderer is built without its value.
                this.provider.get();
                return new AvatarStateRenderer();
            default:
                Resources resources = (Resources) this.provider.get();
                return new MessagingCellPropsFactory(resources);
        }
    }
}
