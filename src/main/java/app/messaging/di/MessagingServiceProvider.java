package app.messaging.di;

import java.util.concurrent.ScheduledExecutorService;

import app.util.AppHelpers;

/**
 * Kind 0 passes the provided executor through after the check; any other kind wraps the provided
 * object.
 */
public final class MessagingServiceProvider implements nc.b_2 {
    public final int kind;
    public final nc.e_2 provider;

    /**
     * The argument order is provider first, then kind.
     */
    public MessagingServiceProvider(nc.e_2 provider, int kind) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public Object get() {
        switch(this.kind) {
            case 0:
                ScheduledExecutorService service = (ScheduledExecutorService) this.provider.get();
                AppHelpers.checkProvidesReturn(service);
                return service;
            default:
                return new zendesk.classic.messaging.f_2((zendesk.classic.messaging.e_2) this.provider.get());
        }
    }
}
