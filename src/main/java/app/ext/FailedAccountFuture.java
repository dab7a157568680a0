/*
 * An AccountManagerFuture that holds one exception and rethrows it, unwrapped and undeclared, from
 * cancel and from both getResult calls. It reports itself as cancelled but never as done.
 */
package app.ext;

import android.accounts.AccountManagerFuture;

import java.util.concurrent.TimeUnit;

/**
 * Future that always fails with the given exception.
 */
public final class FailedAccountFuture implements AccountManagerFuture<Object> {
    public final Exception exception;

    public FailedAccountFuture(Exception rethrowFunction) {
        this.exception = rethrowFunction;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        throw sneakyThrow(this.exception);
    }

    @Override
    public Object getResult() {
        throw sneakyThrow(this.exception);
    }

    @Override
    public Object getResult(long timeout, TimeUnit unit) {
        throw sneakyThrow(this.exception);
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    // Throws the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException happens and a checked exception
        // escapes as itself. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
