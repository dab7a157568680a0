/*
 * Wraps a scoped provider so that its value is created at most once and then shared across
 * threads. provider() builds the wrapper with the UNINITIALIZED sentinel, and get() fills instance
 * on first use while holding the wrapper's lock.
 */
package di;

import provider.ProviderSource;

public final class DoubleCheck<T> implements ProviderSource<T> {
    /**
     * Sentinel that is distinct from any result, so a null returned by the delegate still counts
     * as initialized and is not requested again.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile ScopedProvider delegate;
    public volatile Object instance;

    public static ProviderSource provider(ScopedProvider delegate) {
        if ((Object) delegate instanceof DoubleCheck) {
            return delegate;
        }
        DoubleCheck doubleCheck = new DoubleCheck<>();
        doubleCheck.instance = UNINITIALIZED;
        doubleCheck.delegate = delegate;
        return doubleCheck;
    }

    // Double-checked locking: the delegate is asked once and its result cached.
    @Override
    public T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.delegate.get();
                    Object currentInstance = instance;
                    // A recursive get() from inside delegate.get() on the same thread re-enters
                    // the lock and may already have stored a value. The same object is accepted,
                    // but a different one signals a circular dependency.
                    if ((currentInstance == UNINITIALIZED) || (currentInstance == result)) {
                        instance = result;
                        // Dropping the delegate lets it be garbage collected once the value is
                        // cached; it is never read again, because instance is no longer
                        // UNINITIALIZED.
                        delegate = null;
                    } else {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + result + ". This is likely due to a circular dependency.");
                    }
                }
            }
        }
        return (T) result;
    }
}
