/*
 * Immutable holder for an executor, a store, a j_2 uploader and a guard, set once by the
 * constructor; i_2 builds each instance.
 */
package app.navigation;

import java.util.concurrent.Executor;

public final class h_2 {
    public final Executor a;
    public final k9.d_2 b;
    public final j_2 c;
    public final l9.a_2 d;

    public h_2(Executor executor, k9.d_2 store, j_2 uploader, l9.a_2 guard) {
        this.a = executor;
        this.b = store;
        this.c = uploader;
        this.d = guard;
    }
}
