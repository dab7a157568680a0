/*
 * Runnable that handles one event and attempt number against an f_2 instance and always runs the
 * given callback in finally. It first hands guard.r a unit built from the store. It then either
 * calls a on the runtime directly when a network is connected, or passes a c_2 to guard.r.
 */
package app.navigation;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.util.Objects;

public final class b_2 implements Runnable {
    public final d9.j_2 c;
    public final int d;
    public final Runnable e;
    public final f_2 b;

    public b_2(f_2 transportRuntime, d9.j_2 event, int attemptNumber, Runnable callback) {
        this.b = transportRuntime;
        this.c = event;
        this.d = attemptNumber;
        this.e = callback;
    }

    @Override
    public void run() {
        f_2 transportRuntime = this.b;
        d9.j_2 event = this.c;
        int attemptNumber = this.d;
        Runnable runnable = this.e;
        l9.a_2 guard = transportRuntime.f;
        try {
            k9.d_2 store = transportRuntime.c;
            Objects.requireNonNull(store);
            guard.r(new com.google.gson.internal.c_2(store, 8));

            // Run right away when a network is connected, otherwise schedule the next attempt.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) transportRuntime.a.getSystemService("connectivity")).getActiveNetworkInfo();
            // A null NetworkInfo counts as disconnected; the c_2 given to guard.r then uses
            // attemptNumber + 1, as the catch path does.
            if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
                guard.r(new c_2(transportRuntime, event, attemptNumber));
                return;
            }
            transportRuntime.a(event, attemptNumber);
        } catch (SynchronizationException exception) {
            // Only SynchronizationException is caught; any other exception still propagates after
            // finally runs the callback.
            transportRuntime.d.a(event, attemptNumber + 1);
        } finally {
            runnable.run();
        }
    }
}
