/*
 * Contract for a request that can be started, paused, cleared, queried and compared.
 */
package app.resource;

public interface Request2 {
    void begin();
    void clear();
    boolean isEquivalentTo(Request2 other);

    boolean isRunning();
    boolean isComplete();
    boolean isCancelled();
    boolean isPaused();

    void pause();
}
