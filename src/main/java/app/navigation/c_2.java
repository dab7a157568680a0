/*
 * Deferred step that, when executed, calls d.a on the stored f_2 with its event and attemptNumber
 * + 1, then returns null.
 */
package app.navigation;

public final class c_2 implements l9.a_2.a_3 {
    public final d9.j_2 g;
    public final int h;
    public final f_2 f;

    public c_2(f_2 transportRuntime, d9.j_2 event, int attemptNumber) {
        this.f = transportRuntime;
        this.g = event;
        this.h = attemptNumber;
    }

    @Override
    public Object execute() {
        this.f.d.a(this.g, this.h + 1);
        return null;
    }
}
