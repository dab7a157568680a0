package app.messaging.di;

import android.content.res.Resources;

import app.messaging.CellPropsSource;
import zendesk.classic.messaging.ui.MessagingCellPropsFactory;

/**
 * The kind decides how the provider is cast, so it must be of the matching type or get throws
 * ClassCastException.
 */
public final class SwitchingResourceProvider implements nc.b_2 {
    public final int kind;


    public final pc.a_2 provider;

    public SwitchingResourceProvider(pc.a_2 provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public Object get() {
        switch(this.kind) {
            case 0:
                ((MessagingConfiguration) ((nc.c_2) this.provider).a).getSettings();
                // Kind 0 always yields FALSE, whatever the settings hold.
                return Boolean.FALSE;
            case 1:
                ((CellPropsDependencyProvider) this.provider).get();
                return new CellPropsSource();
            default:
                Resources resources = (Resources) ((ResourcesProvider) this.provider).get();
                return new MessagingCellPropsFactory(resources);
        }
    }
}
