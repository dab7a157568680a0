package app.messaging.di;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ShareHelper;
import ui.attachment.ActivityHolder;

/**
 * The provider is not final so the delegating form can be wired after construction.
 */
public final class ActivityScopedProvider implements nc.b_2 {
    public final int kind;

    public pc.a_2 provider;

    public ActivityScopedProvider(nc.c_2 provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public Object get() {
        // Kinds 0 and 1 expect the provider passed to the first constructor; kind 0 casts it to
        // nc.c_2.
        switch(this.kind) {
            case 0:
                AppCompatActivity activity = (AppCompatActivity) ((nc.c_2) this.provider).a;
                return new ActivityHolder(activity);
            case 1:
                Context context = (Context) this.provider.get();
                return new ShareHelper();
            default:
                // A delegating instance used before its provider is assigned fails here instead of
                // returning null.
                if (this.provider == null) {
                    throw new IllegalStateException();
                } else {
                    return this.provider.get();
                }
        }
    }

    // delegating form: the provider is assigned later
    public ActivityScopedProvider() {
        this.kind = 2;
    }
}
