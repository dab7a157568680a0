package app.messaging.di;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.util.AppHelpers;

/**
 * Every get builds a new pool with five core threads and its own thread factory, so thread
 * numbering restarts per pool.
 */
public final class ScheduledExecutorProvider implements nc.b_2 {

    public static final class SingletonHolder {
        public static final ScheduledExecutorProvider INSTANCE = new ScheduledExecutorProvider();
    }

    @Override
    public Object get() {
        ScheduledExecutorService service = Executors.newScheduledThreadPool(5, new ZendeskThreadFactory());
        AppHelpers.checkProvidesReturn(service);
        return service;
    }
}
