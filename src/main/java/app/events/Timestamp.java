/*
 * Wraps one long time value; without an equals override, instances compare by identity.
 */
package app.events;

public final class Timestamp {
    public final long time;

    public Timestamp(long time) {
        this.time = time;
    }
}
