package app.support;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class ValueFuture<V> extends AbstractResolvableFuture<V> {
    // Stores the value (null becomes the null marker) and completes the future if it was still pending.
    public final boolean setValue(V v) {
        Object obj;
        if (v == null) {
            obj = AbstractResolvableFuture.h;
        } else {
            obj = v;
        }
        // The swap succeeds only from null, so the first result wins and later calls return false.
        if (!AbstractResolvableFuture.g.b(this, null, obj)) {
            return false;
        }
        // Runs only after a successful swap, so completion happens once.
        AbstractResolvableFuture.c(this);
        return true;
    }

    // Not supported; always throws.
    @Override
    public final boolean i(Throwable th) {
        throw null;
    }
}
