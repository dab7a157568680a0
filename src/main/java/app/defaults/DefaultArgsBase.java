/*
 * Subclass of e0_2 that passes null for all three superclass constructor arguments.
 */
package app.defaults;

import a1.e0_2;

public final class DefaultArgsBase extends e0_2 {
    protected DefaultArgsBase() {
        super(null, null, null);
    }
}
