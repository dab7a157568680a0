/*
 * Supplies dependency objects through a Factory whose kind, fixed at construction, picks what get
 * builds: kind 0 wraps an activity in an ActivityHolder, kind 1 builds a MediaFileResolver from a
 * Context, and any other kind returns what the provider field yields.
 */
package app.messaging.di;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import javax.inject.Provider;
import zendesk.classic.messaging.ui.ActivityHolder;
import zendesk.core.MediaFileResolver;

public final class ActivityScopedProvider implements Factory {
    public final int kind;

    /**
     * Left mutable so the no-argument form can be wired after construction; until it is set, get
     * throws IllegalStateException for that instance.
     */
    public Provider provider;

    public ActivityScopedProvider(InstanceFactory provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public Object get() {
        // Kinds 0 and 1 expect the provider passed to the first constructor; kind 0 casts it to
        // InstanceFactory.
        switch(this.kind) {
            case 0:
                AppCompatActivity activity = (AppCompatActivity) ((InstanceFactory) this.provider).get();
                return new ActivityHolder(activity);
            case 1:
                Context context = (Context) this.provider.get();
                return new MediaFileResolver(context);
            default:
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
