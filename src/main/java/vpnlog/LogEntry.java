package vpnlog;

/**
 * One line of the OpenVPN process: when, from which stream, the text and an error code.
 */
public final class LogEntry {
    public final long time;
    public final String outputType;
    public final String message;
    public final int errorCode;

    public LogEntry(long time, String outputType, String message, int errorCode) {
        this.time = time;
        this.outputType = outputType;
        this.message = message;
        this.errorCode = errorCode;
    }
}
