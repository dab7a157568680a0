package app.messaging.di;

import dagger.internal.Factory;

import zendesk.classic.messaging.DateProvider;

/**
 * The holder shares one provider, but each get builds a new DateProvider.
 */
public final class SupportEngineProvider implements Factory {

    public static final class SingletonHolder {
        public static final SupportEngineProvider INSTANCE = new SupportEngineProvider();
    }

    @Override
    public Object get() {
        return new DateProvider();
    }
}
