package pipe;

/**
 * Told when the content blocker's packet pipe fails.
 */
public interface PipeErrorListener {
    void sendPipeError();
}
