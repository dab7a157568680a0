/*
 * Each get creates a new scheduled pool of five core threads named and prioritised by
 * ZendeskThreadFactory; the singleton holder shares the factory, not a pool.
 */
package app.messaging.di;

import dagger.internal.Factory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import dagger.internal.Preconditions;

public final class ScheduledExecutorProvider implements Factory {

    public static final class SingletonHolder {
        public static final ScheduledExecutorProvider INSTANCE = new ScheduledExecutorProvider();
    }

    @Override
    public Object get() {
        ScheduledExecutorService service = Executors.newScheduledThreadPool(5, new ZendeskThreadFactory());
        Preconditions.checkNotNullFromProvides(service);
        return service;
    }
}
