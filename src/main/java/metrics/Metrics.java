package metrics;

/**
 * Receives the steps of a connection attempt (GlobalStateManager).
 */
public interface Metrics {
    void startAuthenticating();
}
