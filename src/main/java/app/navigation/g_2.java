/*
 * Factory whose get builds a fresh f_2 on every call from seven providers plus a new e0_2 and a
 * new ce.b_2. The arguments are passed in constructor order: context, clock, store, scheduler,
 * executor, guard, the two new objects, then scheduler config.
 */
package app.navigation;

import android.content.Context;

import java.util.concurrent.Executor;

import qd.e0_2;

public final class g_2 implements f9.b_2 {
    public final pc.a_2<Context> a;
    public final pc.a_2<e9.d_2> b;
    public final pc.a_2<k9.d_2> c;
    public final i9.e_2 d;
    public final pc.a_2<Executor> e;
    public final pc.a_2<l9.a_2> f;
    public final pc.a_2<k9.c_2> g;

    public g_2(pc.a_2 contextProvider, pc.a_2 clockProvider, pc.a_2 storeProvider, i9.e_2 schedulerProvider, pc.a_2 executorProvider, pc.a_2 guardProvider, pc.a_2 schedulerConfigProvider) {
        this.a = contextProvider;
        this.b = clockProvider;
        this.c = storeProvider;
        this.d = schedulerProvider;
        this.e = executorProvider;
        this.f = guardProvider;
        this.g = schedulerConfigProvider;
    }

    @Override
    public Object get() {
        // The schedulerProvider result is cast to j_2, so any other type fails here with
        // ClassCastException.
        return new f_2(
                this.a.get(),
                this.b.get(),
                this.c.get(),
                (j_2) this.d.get(),
                this.e.get(),
                this.f.get(),
                new e0_2(),
                new ce.b_2(),
                this.g.get());
    }
}
