/*
 * Two-method callback taking an r_2 context and an attempt number.
 */
package app.navigation;

import d9.r_2;

public interface j_2 {
    void a(r_2 transportContext, int attemptNumber);

    void b(r_2 transportContext, int attemptNumber, boolean flag);
}
