/*
 * Serves one of two bindings chosen by kind: kind 0 passes the provider's ScheduledExecutorService
 * through after a null check, and every other kind wraps the provider's MessagingModel in a new
 * MessagingViewModel.
 */
package app.messaging.di;

import dagger.internal.Factory;

import java.util.concurrent.ScheduledExecutorService;

import dagger.internal.Preconditions;
import dagger.internal.Provider;
import zendesk.classic.messaging.MessagingModel;
import zendesk.classic.messaging.MessagingViewModel;

public final class MessagingServiceProvider implements Factory {
    public final int kind;
    public final Provider provider;

    public MessagingServiceProvider(Provider provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public Object get() {
        switch(this.kind) {
            case 0:
                ScheduledExecutorService service = (ScheduledExecutorService) this.provider.get();
                // A null executor from the provider fails here with NullPointerException instead
                // of being passed on.
                Preconditions.checkNotNullFromProvides(service);
                return service;
            default:
                return new MessagingViewModel((MessagingModel) this.provider.get());
        }
    }
}
