/*
 * Executes two store calls in order: Z0 on the events, then N with runtime.g.b() plus delayMs and
 * the event. For example, if g.b() yields 1000 and delayMs is 500, N receives 1500.
 */
package app.navigation;

public final class d_2 implements l9.a_2.a_3 {
    public final d9.j_2 h;
    public final Iterable g;
    public final f_2 f;
    public final long i;

    public d_2(f_2 transportRuntime, Iterable events, d9.j_2 event, long delayMs) {
        this.f = transportRuntime;
        this.g = events;
        this.h = event;
        this.i = delayMs;
    }

    @Override
    public Object execute() {
        f_2 transportRuntime = this.f;
        transportRuntime.c.Z0(this.g);
        f_2 runtime = this.f;
        runtime.c.N(runtime.g.b() + this.i, this.h);
        return null;
    }
}
