/*
 * Records VPN connection and login events in the connection log. Static helpers such as logOn or
 * connectionStart build an event with log(name), fill only the fields that event needs through
 * chained setters, and call register(). register() stores the row through the content resolver on
 * a background pool and announces it with a local broadcast, but only while connection logging is
 * switched on. Rows read back are rebuilt with the Cursor constructor. Durations are then derived
 * in memory by updateDurationInList, and toJSON turns an event into the object that LogEvent
 * writes into the exported log file.
 */
package com.rallerex.vyprvpn.app.service.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.util.MultiThreadPool;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;
import com.rallerex.vyprvpn.app.common.log.LogEvent;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionLogEvent extends LogEvent {
    /**
     * Event names are stored in the Name column and compared by updateDurationInList and register.
     */
    public static final String APPLICATION_START = "Application start";
    public static final String LOG_ON = "Log on";
    public static final String LOGON_SUCCESS = "Logon success";
    public static final String LOGON_FAILURE = "Logon failure";
    public static final String LOG_OFF = "Log off";
    public static final String CONNECTION_START = "Connection start";
    public static final String CONNECTION_STATE = "Connection state";
    public static final String ASSIGNING_IP = "Assigning IP";
    public static final String AUTHENTICATING = "Authenticating";
    public static final String CONNECT_SUCCESS = "Connect success";
    public static final String CONNECT_FAILURE = "Connect failure";
    public static final String CONNECT_CANCEL = "Connect cancel";
    public static final String DISCONNECT = "Disconnect";
    public static final String NETWORK_CHANGE = "Connectivity change";

    /**
     * Keys used by toJSON; the date key comes from LogEvent.
     */
    public static final String jsonNameKey = "name";
    public static final String jsonCauseKey = "cause";
    public static final String jsonUserIPKey = "user ip";
    public static final String jsonVyprIPKey = "vypr ip";
    public static final String jsonDurationKey = "duration";
    public static final String jsonServerKey = "server";
    public static final String jsonUserKey = "user";
    public static final String jsonStateKey = "state";

    /**
     * Display labels written to the Protocol column by protocolToString.
     */
    private static final String OPENVPN_160 = "openvpn - 160 bit";
    private static final String OPENVPN_256 = "openvpn - 256 bit";
    private static final String CHAMELEON_256 = "chameleon - 256 bit";

    private static final String MANUAL_CONNECTION_IN_APP = "Manual connection - In App";
    private static final String MANUAL_CONNECTION_NOTIFICAITON = "Manual connection - Notification";
    private static final String MANUAL_CONNECTION_WIDGET = "Manual connection - Widget";

    private static final String MANUAL_DISCONNECTION_IN_APP = "Manual disconnect - In App";
    private static final String MANUAL_DISCONNECTION_NOTIFICAITON = "Manual disconnect - Notification";
    private static final String MANUAL_DISCONNECTION_WIDGET = "Manual disconnect - Widget";

    private static final String AUTO_CONNECTION_BOOT = "Auto Connect - Boot";
    private static final String AUTO_CONNECTION_PER_APPTRIGGER = "Auto Connect - Per App Trigger";
    private static final String AUTO_CONNECTION_CELLULAR = "Auto Connect - Cellular";
    private static final String AUTO_CONNECTION_WIFI = "Auto Connect - Untrusted Wi-Fi";
    private static final String AUTO_CONNECTION_RECONNECT = "Auto Connect - Auto Reconnect";
    private static final String AUTO_CONNECTION_APPSTART = "Auto Connect - App Start";

    /**
     * Each constant overrides toString to return its display label, so Enum.valueOf, which matches
     * the constant name, cannot turn the label back into a constant.
     */
    public enum ConnectionEvent {
        MANUAL_CONNECT_IN_APP {
            @Override
            public String toString() {
                return MANUAL_CONNECTION_IN_APP;
            }
        },
        MANUAL_CONNECT_NOTIFICATION {
            @Override
            public String toString() {
                return MANUAL_CONNECTION_NOTIFICAITON;
            }
        },
        MANUAL_CONNECT_WIDGET {
            @Override
            public String toString() {
                return MANUAL_CONNECTION_WIDGET;
            }
        },
        MANUAL_DISCONNECT_IN_APP {
            @Override
            public String toString() {
                return MANUAL_DISCONNECTION_IN_APP;
            }
        },
        MANUAL_DISCONNECT_NOTIFICATION {
            @Override
            public String toString() {
                return MANUAL_DISCONNECTION_NOTIFICAITON;
            }
        },
        MANUAL_DISCONNECT_WIDGET {
            @Override
            public String toString() {
                return MANUAL_DISCONNECTION_WIDGET;
            }
        },
        AUTO_BOOT {
            @Override
            public String toString() {
                return AUTO_CONNECTION_BOOT;
            }
        },
        AUTO_PERAPP {
            @Override
            public String toString() {
                return AUTO_CONNECTION_PER_APPTRIGGER;
            }
        },
        AUTO_WIFI {
            @Override
            public String toString() {
                return AUTO_CONNECTION_WIFI;
            }
        },
        AUTO_CEL {
            @Override
            public String toString() {
                return AUTO_CONNECTION_CELLULAR;
            }
        },
        AUTO_RECONNECT {
            @Override
            public String toString() {
                return AUTO_CONNECTION_RECONNECT;
            }
        },
        AUTO_APPSTART {
            @Override
            public String toString() {
                return AUTO_CONNECTION_APPSTART;
            }
        }
    }

    /**
     * A field that a helper does not set stays null; the database row then holds null and toJSON
     * skips the key.
     */
    private String name;

    private String cause;
    private String server;
    private String protocol;
    private String vyprIp;
    private String userIp;
    private String user;
    private String state;
    /**
     * Duration in seconds; it is not stored in the database and only updateDurationInList fills it
     * in, so it is zero until then.
     */
    private int duration;

    /**
     * Column order for the Cursor constructor: a column's position in this array is used as its
     * index in the cursor, so the query's projection must list the columns in exactly this order.
     * For example Name is read from index 1 and Time from index 2; index 0, _id, is never read.
     */
    private static final String[] columnStringArray = {
            "_id",
            "Name",
            "Time",
            "Server",
            "Protocol",
            "VyprIp",
            "UserIp",
            "User",
            "Cause",
            "State"
    };

    /**
     * The timestamp comes from the LogEvent constructor, so it is the time the event object was
     * built, not the time register() stores it.
     */
    public ConnectionLogEvent(String name) {
        this.name = name;
    }

    /**
     * Rebuilds a stored event; duration is not a column, so it stays zero, and the timestamp set
     * by the superclass constructor is overwritten with the stored Time.
     */
    public ConnectionLogEvent(Cursor c) {
        List<String> listOfLogColumns = Arrays.asList(columnStringArray);
        this.name = c.getString(listOfLogColumns.indexOf("Name"));
        this.timestamp = c.getLong(listOfLogColumns.indexOf("Time"));
        this.cause = c.getString(listOfLogColumns.indexOf("Cause"));
        this.server = c.getString(listOfLogColumns.indexOf("Server"));
        this.protocol = c.getString(listOfLogColumns.indexOf("Protocol"));
        this.vyprIp = c.getString(listOfLogColumns.indexOf("VyprIp"));
        this.userIp = c.getString(listOfLogColumns.indexOf("UserIp"));
        this.user = c.getString(listOfLogColumns.indexOf("User"));
        this.state = c.getString(listOfLogColumns.indexOf("State"));
    }

    /**
     * Entry point for the chained style log(name).setX(...).register(); every static helper below
     * is built this way.
     */
    public static ConnectionLogEvent log(String name) {
        return new ConnectionLogEvent(name);
    }

    /**
     * Registering this event also clears the stored log first (see register), so each application
     * start begins a fresh log.
     */
    public static void applicationStart() {
        log(ConnectionLogEvent.APPLICATION_START)
                .register();
    }

    public static void logOn(String user) {
        log(ConnectionLogEvent.LOG_ON)
                .setUser(user)
                .register();
    }

    public static void logonSuccess() {
        log(ConnectionLogEvent.LOGON_SUCCESS)
                .register();
    }

    public static void logonFailure(String cause) {
        log(ConnectionLogEvent.LOGON_FAILURE)
                .setCause(cause)
                .register();
    }

    public static void logOff() {
        log(ConnectionLogEvent.LOG_OFF)
                .register();
    }

    /**
     * The protocol enum is turned into its display label before storing; a null protocol throws
     * NullPointerException in protocolToString's switch.
     */
    public static void connectionStart(String server, AppConstants.VpnProtocol protocol, String userIp, String cause) {
        log(ConnectionLogEvent.CONNECTION_START)
                .setServer(server)
                .setProtocol(protocolToString(protocol))
                .setUserIp(userIp)
                .setCause(cause)
                .register();
    }

    public static void connectionState(String state) {
        log(ConnectionLogEvent.CONNECTION_STATE)
                .setState(state)
                .register();
    }

    public static void connected(String server, String vyprIp) {
        log(ConnectionLogEvent.CONNECT_SUCCESS)
                .setServer(server)
                .setVyprIp(vyprIp)
                .register();
    }

    public static void connectFailure(String cause) {
        log(ConnectionLogEvent.CONNECT_FAILURE)
                .setCause(cause)
                .register();
    }

    public static void disconnect(String server, AppConstants.VpnProtocol protocol, String cause) {
        log(ConnectionLogEvent.DISCONNECT)
                .setCause(cause)
                .setServer(server)
                .setProtocol(protocolToString(protocol))
                .register();
    }

    public static void logChangedNetworks(String state) {
        log(ConnectionLogEvent.NETWORK_CHANGE)
                .setState(state)
                .register();
    }


    /**
     * Private because duration is derived rather than set by callers; only
     * lookBackForStartEventAndUpdate calls it.
     */
    private void setDuration(int duration) {
        this.duration = duration;
    }

    public ConnectionLogEvent setServer(String server) {
        this.server = server;
        return this;
    }

    public ConnectionLogEvent setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public ConnectionLogEvent setVyprIp(String vyprIp) {
        this.vyprIp = vyprIp;
        return this;
    }

    public ConnectionLogEvent setUserIp(String userIp) {
        this.userIp = userIp;
        return this;
    }

    public ConnectionLogEvent setCause(String cause) {
        this.cause = cause;
        return this;
    }

    public ConnectionLogEvent setUser(String user) {
        this.user = user;
        return this;
    }

    public ConnectionLogEvent setState(String state) {
        this.state = state;
        return this;
    }

	public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public String getServer() {
        return server;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getVyprIp() {
        return vyprIp;
    }

    public String getUserIp() {
        return userIp;
    }

    public String getCause() {
        return cause;
    }

    public String getUser() {
        return user;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns at once; the storing runs later on the LocalOperation pool. The logging setting is
     * checked when the task runs, not when register() is called, and when it is off the event is
     * dropped.
     */
    @Override
    public void register() {
        MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.LocalOperation).execute(new Runnable() {
            @Override
            public void run() {
                Context context = VpnApplication.getInstance().getBaseContext();
                if (VpnApplication.getInstance().getUserSettingsWrapper().isConnectionLoggingOn()) {
                    DatabaseWrapper dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();

                    // An application start event clears older log entries.
                    if(name.equals(APPLICATION_START)){
                        dbWrapper.clearLog();
                    }
                    // Clearing comes before the insert, so the application start row itself
                    // survives and becomes the first entry of the new log.
                    context.getContentResolver().insert(getContentUri(), getContentValuesForDb());

                    // Sent only after the insert, through LocalBroadcastManager so it stays inside
                    // this process; receivers of LOG_EVENT learn that a row was added.
                    Intent intent = new Intent(BroadcastEventConstants.LOG_EVENT);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Optional fields are written only when set: null strings and a zero duration are left out, so
     * an event whose duration rounded to 0 seconds has no duration key. The date is the timestamp
     * wrapped in a Date.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject eventJSON = new JSONObject();
        eventJSON.put(jsonNameKey, name);
        eventJSON.put(jsonDateKey, new Date(getTime()));
        if (duration != 0) {
            eventJSON.put(jsonDurationKey, duration);
        }
        if (cause != null) {
            eventJSON.put(jsonCauseKey, cause);
        }
        if (server != null) {
            eventJSON.put(jsonServerKey, server);
        }
        if (userIp != null) {
            eventJSON.put(jsonUserIPKey, userIp);
        }
        if (vyprIp != null) {
            eventJSON.put(jsonVyprIPKey, vyprIp);
        }
        if (user != null) {
            eventJSON.put(jsonUserKey, user);
        }
        if (state != null) {
            eventJSON.put(jsonStateKey, state);
        }
        return eventJSON;
    }

    /**
     * Fills in durations in place for end events. LOGON_FAILURE and LOGON_SUCCESS are measured
     * from the nearest earlier LOG_ON, and CONNECT_CANCEL and CONNECT_SUCCESS from the nearest
     * earlier CONNECTION_START. The list must be in ascending time order, since only lower indexes
     * are searched. Other events keep their duration.
     */
    public static void updateDurationInList(List<ConnectionLogEvent> eventsList) {

        for (int i = 0, size = eventsList.size(); i < size; i++) {
            ConnectionLogEvent event = eventsList.get(i);
            if (event.getName().equals(LOGON_FAILURE) || event.getName().equals(LOGON_SUCCESS)) {
                lookBackForStartEventAndUpdate(eventsList, i, LOG_ON);
            }
            else if (event.getName().equals(CONNECT_CANCEL) || event.getName().equals(CONNECT_SUCCESS)) {
                lookBackForStartEventAndUpdate(eventsList, i, CONNECTION_START);
            }
        }
    }

    /**
     * Walks backward from the event to the nearest earlier entry named eventName and stores the
     * gap in whole seconds; if there is none, the duration stays zero. Example: LOG_ON at 10,000
     * ms and LOGON_SUCCESS at 12,600 ms give 2,600 ms, which is 2.6 s and rounds to 3.
     */
    private static void lookBackForStartEventAndUpdate(List<ConnectionLogEvent> eventsList, int currentEventIndex, String eventName) {
        ConnectionLogEvent start;
        final ConnectionLogEvent event = eventsList.get(currentEventIndex);
        for (int j = currentEventIndex - 1; j >= 0; j--) {
            start = eventsList.get(j);
            if (start.getName().equals(eventName)) {
                float millis = event.getTime() - start.getTime();
                int sec = Math.round(millis/1000);
                event.setDuration(sec);
                // Stopping at the first match pairs each end event with its closest start, so a
                // repeated log-on is measured from the latest attempt.
                break;
            }
        }
    }

    /**
     * Maps the three known protocols to their display labels; any other value falls back to the
     * enum's own toString.
     */
    private static String protocolToString(AppConstants.VpnProtocol protocol) {
        switch (protocol) {
            case CHAMELEON:
                return CHAMELEON_256;
            case OPENVPN160:
                return OPENVPN_160;
            case OPENVPN256:
                return OPENVPN_256;
            default:
                return protocol.toString();
        }
    }

    /**
     * Leaves out _id and duration; the keys must match the columnStringArray names used when the
     * row is read back.
     */
    @Override
    public ContentValues getContentValuesForDb() {
        ContentValues values = new ContentValues();
        values.put("Name", getName());
        values.put("Time", getTime());
        values.put("Cause", getCause());
        values.put("Server", getServer());
        values.put("Protocol", getProtocol());
        values.put("UserIp", getUserIp());
        values.put("VyprIp", getVyprIp());
        values.put("User", getUser());
        values.put("State", getState());
        return values;
    }

    /**
     * register() inserts every connection event at this provider URI.
     */
    @Override
    public Uri getContentUri() {
        return VyprDataProvider.CONNECTION_LOG_URI;
    }
}
