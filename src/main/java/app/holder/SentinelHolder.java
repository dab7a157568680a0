/*
 * Exposes one shared, stateless Sentinel instance usable as a marker value.
 */
package app.holder;

public final class SentinelHolder<R> {
    // Shared sentinel instance.
    public static final Sentinel empty = new Sentinel();

    public static final class Sentinel<R> {
    }
}
