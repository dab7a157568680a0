/*
 * Same as d_2 without the Z0 step: execute calls c.N with runtime.g.b() plus delayMs and the
 * event, so 1000 and 250 give 1250.
 */
package app.navigation;

public final class e_2 implements l9.a_2.a_3 {
    public final d9.j_2 g;
    public final long h;
    public final f_2 f;

    public e_2(f_2 transportRuntime, d9.j_2 event, long delayMs) {
        this.f = transportRuntime;
        this.g = event;
        this.h = delayMs;
    }

    @Override
    public Object execute() {
        f_2 transportRuntime = this.f;
        transportRuntime.c.N(transportRuntime.g.b() + this.h, this.g);
        return null;
    }
}
