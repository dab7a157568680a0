/*
 * Keeps traffic figures in static fields shared by the whole process; updateTraffic stores the
 * latest up and down counters with the time of each update.
 */
package app.tasks;

import com.rallerex.vyprvpn.app.common.states.ConnectionState;

import com.rallerex.vyprvpn.app.common.logging.Logger;

public final class TrafficStats2 {

    public static final TrafficStats2 INSTANCE = new TrafficStats2();

    public static long lastTrafficTime;

    public static long lastDownChangeTime;

    public static ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public static long trafficUp;
    public static long trafficDown;
    public static boolean trafficActive;
    public static long uploadBytesPeak;
    public static long downloadBytesBase;
    public static long uploadBytesBase;


    // Stores the latest counters; the down-change time only moves when the download counter changed
    public static void updateTraffic(long currentTrafficUp, long currentTrafficDown) {
        // Read before the fields are overwritten, so the comparison below sees the previous
        // download counter.
        long lastTrafficDown = trafficDown;
        Logger.log.debug("TrafficUpdate. lastRecordedTrafficDown is " + lastTrafficDown + ", currentTrafficDown is " + currentTrafficDown + ", currentTrafficUp is " + currentTrafficUp);
        trafficUp = currentTrafficUp;
        trafficDown = currentTrafficDown;
        long currentTimeMillis = System.currentTimeMillis();
        lastTrafficTime = currentTimeMillis;
        // Example: previous down 500 and new 500 updates only lastTrafficTime; new 800 sets both
        // times to the same moment.
        if (lastTrafficDown != currentTrafficDown) {
            lastDownChangeTime = currentTimeMillis;
        }
    }
}
