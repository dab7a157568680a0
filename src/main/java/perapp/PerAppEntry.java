package perapp;

/**
 * One app that AppMonitorService watches for per-app connection triggers: its package name,
 * whether it was last seen in the foreground, and when it was last seen
 * (SystemClock.elapsedRealtime(); 0 until then).
 */
public class PerAppEntry {

    public final String packageName;
    public boolean foreground;
    public long lastSeen;

    public PerAppEntry(String packageName, boolean foreground) {
        this.packageName = packageName;
        this.foreground = foreground;
    }
}
