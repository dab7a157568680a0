/*
 * Runs one of four tasks, chosen by `kind`, on the two untyped objects given at construction; each
 * branch casts them to the types it needs. Kind 0 forwards a future's outcome to a continuation,
 * kind 1 invokes a stop-activity method by reflection, kind 2 calls `C` on a continuation, and any
 * other kind reports a billing timeout.
 */
package app.support;

import android.util.Log;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzje;

import gd.h_2;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.KotlinNullPointerException;

import qd.k;
import qd.x0_2;

public final class TaskRunnable implements Runnable {
    // Selects which task this runnable performs.
    public final int kind;
    /**
     * The casts in `run()` set the required types: for kind 0 this must be the future, and for
     * other kinds a receiver or client. A mismatch throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Forwards the future's outcome to the continuation.
                k continuation = (k) this.second;
                Future future = (ya.a_2) this.first;
                // A cancelled future resumes the continuation through `n(null)` rather than with a
                // value or an error.
                if (future.isCancelled()) {
                    continuation.n(null);
                } else {
                    try {
                        continuation.resumeWith(AbstractResolvableFuture.f(future));
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        // An ExecutionException without a cause cannot be forwarded, so a
                        // KotlinNullPointerException is thrown out of `run()` instead.
                        if (cause == null) {
                            KotlinNullPointerException kotlinNullPointerException = new KotlinNullPointerException();
                            h_2.h(kotlinNullPointerException, h_2.class.getName());
                            throw kotlinNullPointerException;
                        }
                        continuation.resumeWith(kotlin.b_2.a(cause));
                    }
                }
                return;
            }
            case 1: {
                RuntimeException failure;
                try {
                    Method method = k0.d_2.d;
                    // The four-argument method with a reason string is preferred when present;
                    // otherwise the three-argument variant is used.
                    if (method != null) {
                        method.invoke(this.first, this.second, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        k0.d_2.e.invoke(this.first, this.second, Boolean.FALSE);
                    }
                    return;
                } catch (RuntimeException e) {
                    failure = e;
                } catch (Throwable e) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                    return;
                }
                // Only a plain "Unable to stop" failure is passed on; others are ignored.
                if (failure.getClass() == RuntimeException.class && failure.getMessage() != null
                        && failure.getMessage().startsWith("Unable to stop")) {
                    // The `getClass()` equality excludes subclasses such as IllegalStateException,
                    // so only a bare RuntimeException whose message starts with that prefix
                    // reaches this throw.
                    throw failure;
                }
                return;
            }
            // Kind 2 passes `first` to `C` on the continuation held in `second`, together with
            // `qc.k.a`.
            case 2:
                ((k) this.second).C((x0_2) this.first, qc.k.a);
                return;
            default: {
                // Reports an async execution timeout to the billing listener.
                x4.b_2 client = (x4.b_2) this.first;
                x4.h_2 listener = (x4.h_2) this.second;
                zzje reason = zzje.EXECUTE_ASYNC_TIMEOUT;
                com.android.billingclient.api.a_2 result = com.android.billingclient.api.b_2.i;
                // The client records the timeout before the listener is called with the same
                // result object.
                client.y(9, result, reason);
                listener.a(result, zzbw.zzk());
                return;
            }
        }
    }
}
