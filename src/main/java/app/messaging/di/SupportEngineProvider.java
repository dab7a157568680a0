package app.messaging.di;

import engine.SupportEngine;

/**
 * The holder shares one provider, but each get builds a new SupportEngine.
 */
public final class SupportEngineProvider implements nc.b_2 {

    public static final class SingletonHolder {
        public static final SupportEngineProvider INSTANCE = new SupportEngineProvider();
    }

    @Override
    public Object get() {
        return new SupportEngine();
    }
}
