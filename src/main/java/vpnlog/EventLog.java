package vpnlog;

/**
 * Where the OpenVPN process's lines are recorded (ConnectionLogger stores them in the database).
 */
public interface EventLog {
    void logOpenVpnEvent(LogEntry logItem);
}
