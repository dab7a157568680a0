/*
 * Factory whose get builds a new h_2 on each call from the current provider values, in executor,
 * store, uploader, guard order.
 */
package app.navigation;

import java.util.concurrent.Executor;

public final class i_2 implements f9.b_2 {
    public final pc.a_2<Executor> a;
    public final pc.a_2<k9.d_2> b;
    public final i9.e_2 c;
    public final pc.a_2<l9.a_2> d;

    public i_2(pc.a_2 executorProvider, pc.a_2 storeProvider, i9.e_2 uploaderProvider, pc.a_2 guardProvider) {
        this.a = executorProvider;
        this.b = storeProvider;
        this.c = uploaderProvider;
        this.d = guardProvider;
    }

    @Override
    public Object get() {
        // The uploaderProvider result is cast to j_2; another type throws ClassCastException.
        return new h_2(this.a.get(), this.b.get(), (j_2) this.c.get(), this.d.get());
    }
}
