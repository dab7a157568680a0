/*
 * Each get returns a new Handler on the main looper, so work posted through it runs on the main
 * thread; the holder shares only the factory.
 */
package app.messaging.di;

import dagger.internal.Factory;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerProvider implements Factory {

    public static final class SingletonHolder {
        public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();
    }

    @Override
    public Object get() {
        return new Handler(Looper.getMainLooper());
    }
}
