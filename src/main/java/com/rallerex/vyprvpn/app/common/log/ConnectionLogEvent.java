/*
 * Models one connection log entry: an event name plus optional server, protocol, addresses, user,
 * cause, state, firewall, DNS, backoff, reconnect attempt, daemon message and disconnect reason,
 * filled through chained setters. register writes it on a background pool when connection logging
 * is on, clearing the log first for an application start, and then broadcasts LOG_EVENT. Rows read
 * back through the cursor constructor can be paired with earlier start events by
 * updateDurationInList to get elapsed seconds, and toJSON exports only the fields that are set.
 */
package com.rallerex.vyprvpn.app.common.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.util.MultiThreadPool;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information for each of the given connection related log events.
 */
public class ConnectionLogEvent extends LogEvent {

    /**
     * Event names stored in the Name column; APPLICATION_START makes register clear the log, and
     * LOG_ON, LOGON_FAILURE, LOGON_SUCCESS, CONNECTION_START, CONNECT_SUCCESS and CONNECT_CANCEL
     * are the names updateDurationInList pairs up. Comparisons are exact string matches, so
     * changing this text stops rows already stored under the old text from matching.
     */
    public static final String APPLICATION_START = "Application start";
    public static final String NETWORK_CHANGE = "Connectivity change";
    public static final String LOGON_FAILURE = "Logon failure";
    public static final String LOGON_SUCCESS = "Logon success";
    public static final String CONNECTION_START = "Connection start";
    public static final String CONNECTION_STATE = "Connection state";
    public static final String ASSIGNING_IP = "Assigning IP";
    public static final String AUTHENTICATING = "Authenticating";
    public static final String CONNECT_SUCCESS = "Connect success";
    public static final String CONNECT_FAILURE = "Connect failure";
    public static final String CONNECT_CANCEL = "Connect cancel";
    public static final String DISCONNECT = "Disconnect";
    public static final String LOG_ON = "Log on";
    public static final String LOG_OFF = "Log off";

    /**
     * Display text for the automatic connection triggers; only the enum below returns these,
     * through toString.
     */
    private static final String AUTO_CONNECTION_BOOT = "Auto Connect - Boot";
    private static final String AUTO_CONNECTION_PER_APPTRIGGER = "Auto Connect - Per App Trigger";
    private static final String AUTO_CONNECTION_APPSTART = "Auto Connect - App Start";
    private static final String AUTO_CONNECTION_WIFI = "Auto Connect - Untrusted Wi-Fi";
    private static final String AUTO_CONNECTION_CELLULAR = "Auto Connect - Cellular";

    private static final String AUTO_CONNECTION_RECONNECT = "Auto Connect - Auto Reconnect";

    /**
     * toString gives the display text rather than the constant name, while name() still returns
     * the identifier such as AUTO_WIFI, so code that stores or compares these must use one form
     * consistently.
     */
    public enum ConnectionEvent {
        MANUAL_CONNECT_IN_APP {
            @Override
            public String toString() {
                return "Manual connection - In App";
            }
        },
        MANUAL_CONNECT_NOTIFICATION {
            @Override
            public String toString() {
                return "Manual connection - Notification";
            }
        },
        MANUAL_CONNECT_WIDGET {
            @Override
            public String toString() {
                return "Manual connection - Widget";
            }
        },
        MANUAL_DISCONNECT_IN_APP {
            @Override
            public String toString() {
                return "Manual disconnect - In App";
            }
        },
        MANUAL_DISCONNECT_NOTIFICATION {
            @Override
            public String toString() {
                return "Manual disconnect - Notification";
            }
        },
        MANUAL_DISCONNECT_WIDGET {
            @Override
            public String toString() {
                return "Manual disconnect - Widget";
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
     * Same text as the toString of the matching MANUAL_ enum constants; the two copies have to be
     * kept in step by hand.
     */
    private static final String MANUAL_CONNECTION_IN_APP = "Manual connection - In App";
    private static final String MANUAL_CONNECTION_NOTIFICAITON = "Manual connection - Notification";
    private static final String MANUAL_CONNECTION_WIDGET = "Manual connection - Widget";
    private static final String MANUAL_DISCONNECTION_IN_APP = "Manual disconnect - In App";
    private static final String MANUAL_DISCONNECTION_NOTIFICAITON = "Manual disconnect - Notification";
    private static final String MANUAL_DISCONNECTION_WIDGET = "Manual disconnect - Widget";

    /**
     * Column order of the cursor this class reads: the cursor constructor looks up each name's
     * position here and reads that index, so the cursor's columns must come in this same order.
     * For example Name is read from index 1, Time from 2 and Duration from 12.
     */
    private static final String[] columnStringArray = new String[]{"_id",
            "Name", "Time",
            "Server", "Protocol",
            "VyprIp", "UserIp",
            "User", "Cause",
            "State", "Firewall",
            "Dns", "Duration",
            "Backoff", "Attempt",
            "dreason",
            "dMessage"};

    // JSON keys.
    public static final String jsonNameKey = "name";
    /**
     * toJSON writes only the keys whose fields are set; the date is written under a literal key,
     * not one of these constants.
     */
    public static final String jsonServerKey = "server";
    public static final String jsonProtocolKey = "protocol";
    public static final String jsonUserIPKey = "user ip";
    public static final String jsonVyprIPKey = "vypr ip";
    public static final String jsonCauseKey = "cause";
    public static final String jsonUserKey = "user";
    public static final String jsonStateKey = "state";
    public static final String jsonDurationKey = "duration";
    public static final String jsonConnectionDuration = "connection duration";

    public static final String jsonDisconnectReason = "disconnect reason";
    public static final String jsonReconnectAttempt = "reconnect attempt";
    public static final String jsonBackoff = "backoff";
    public static final String jsonFirewall = "firewall";
    public static final String jsonDns = "dns";
    public static final String jsonDaemonMessage = "daemon message";

    @Override
    public void register() {
        // The write happens on the LocalOperation pool, so register returns at once and the row
        // and broadcast appear later; the settings check also runs there, at execution time.
        MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.LocalOperation).execute(new Runnable() {
            @Override
            public void run() {
                VpnApplication application = VpnApplication.getInstance();
                Context context = application.getBaseContext();

                boolean isConnectionLoggingOn = application.getUserSettingsWrapper().isConnectionLoggingOn();

                // Checking to see if the user has turned off the logging feature in settings.
                if (isConnectionLoggingOn) {
                    DatabaseWrapper dbWrapper = application.getDatabaseWrapper();

                    // The log is cleared whenever the application starts.
                    if (name.equals(APPLICATION_START)) {
                        // Clearing before the add keeps the application start event itself as the
                        // first row of the new log.
                        dbWrapper.clearLog();
                    }

                    // ConnectionLogEvent.this is the event being registered; a bare this here
                    // would be the Runnable.
                    dbWrapper.addConnectionLogEvent(ConnectionLogEvent.this);

                    // Informs listeners that there is a new log event.
                    Intent localIntent = new Intent(BroadcastEventConstants.LOG_EVENT);
                    // The broadcast carries no extras, so receivers have to read the log again to
                    // see the new entry.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }
            }
        });
    }

    @Override
    public ContentValues getContentValuesForDb() {
        // Keys match the column names in columnStringArray; _id is left out. The Duration column
        // takes connectionDuration through getDurationS, not the duration field, so the computed
        // start-to-result seconds are never stored and have to be rebuilt with
        // updateDurationInList after reading.
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", getName());
        contentValues.put("Time", getTime());
        contentValues.put("Cause", getCause());
        contentValues.put("Server", getServer());
        contentValues.put("Protocol", getProtocol());
        contentValues.put("UserIp", getUserIp());
        contentValues.put("VyprIp", getVyprIp());
        contentValues.put("User", getUser());
        contentValues.put("State", getState());
        contentValues.put("Firewall", getFirewall());
        contentValues.put("Dns", getDns());
        contentValues.put("Duration", getDurationS());
        contentValues.put("Backoff", getBackoff());
        contentValues.put("Attempt", getReconnectAttempt());
        contentValues.put("dMessage", getDaemonMessage());
        contentValues.put("dreason", getDisconnectReason());
        return contentValues;
    }

    @Override
    public Uri getContentUri() {
        return VyprDataProvider.CONNECTION_LOG_URI;
    }

    /**
     * Seconds since the matching start event, set only by lookBackForStartEventAndUpdate; stays 0
     * until then and is not persisted.
     */
    private int duration;
    private String name;
    private String server;
    private String protocol;
    private String userIp;
    private String vyprIp;
    private String cause;
    private String user;
    private String state;
    private String firewall;
    private String dns;
    /**
     * Stored in and read from the Duration column, and exported under connection duration.
     */
    private long connectionDuration;
    private String backoff;
    private String reconnectAttempt;
    private String daemonMessage;
    private String disconnectReason;

    /**
     * Only the name is set; every other field stays null or 0 until a setter fills it.
     */
    public ConnectionLogEvent(String eventName) {
        name = eventName;
    }

    /**
     * The duration field is not read from the row and stays 0 here.
     */
    public ConnectionLogEvent(Cursor cursor) {
        List<String> listOfLogColumns = Arrays.asList(columnStringArray);

        name = cursor.getString(listOfLogColumns.indexOf("Name"));
        timestamp = cursor.getLong(listOfLogColumns.indexOf("Time"));
        cause = cursor.getString(listOfLogColumns.indexOf("Cause"));
        server = cursor.getString(listOfLogColumns.indexOf("Server"));
        protocol = cursor.getString(listOfLogColumns.indexOf("Protocol"));
        vyprIp = cursor.getString(listOfLogColumns.indexOf("VyprIp"));
        userIp = cursor.getString(listOfLogColumns.indexOf("UserIp"));
        user = cursor.getString(listOfLogColumns.indexOf("User"));
        state = cursor.getString(listOfLogColumns.indexOf("State"));
        firewall = cursor.getString(listOfLogColumns.indexOf("Firewall"));
        dns = cursor.getString(listOfLogColumns.indexOf("Dns"));
        connectionDuration = cursor.getLong(listOfLogColumns.indexOf("Duration"));
        backoff = cursor.getString(listOfLogColumns.indexOf("Backoff"));
        reconnectAttempt = cursor.getString(listOfLogColumns.indexOf("Attempt"));
        daemonMessage = cursor.getString(listOfLogColumns.indexOf("dMessage"));
        disconnectReason = cursor.getString(listOfLogColumns.indexOf("dreason"));
    }

    /**
     * Private so only the look-back pairing sets it; returns this like the public setters.
     */
    private ConnectionLogEvent setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Setters return this so an event can be built in one chain, such as new
     * ConnectionLogEvent(CONNECT_SUCCESS).setServer(s).setProtocol(p), before register is called
     * on it.
     */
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
     * Name and date are always written; every other field is added only when non-null, or non-zero
     * for the two durations, so a missing key means unset. A duration that rounded to 0 seconds is
     * therefore omitted too.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject logJSON = new JSONObject();

        logJSON.put(ConnectionLogEvent.jsonNameKey, name);
        logJSON.put("date", new Date(getTime()));

        if (duration != 0) {
            logJSON.put(ConnectionLogEvent.jsonDurationKey, duration);
        }
        if (cause != null) {
            logJSON.put(ConnectionLogEvent.jsonCauseKey, cause);
        }
        if (server != null) {
            logJSON.put(ConnectionLogEvent.jsonServerKey, server);
        }
        if (protocol != null) {
            logJSON.put(ConnectionLogEvent.jsonProtocolKey, protocol);
        }
        if (userIp != null) {
            logJSON.put(ConnectionLogEvent.jsonUserIPKey, userIp);
        }
        if (vyprIp != null) {
            logJSON.put(ConnectionLogEvent.jsonVyprIPKey, vyprIp);
        }
        if (user != null) {
            logJSON.put(ConnectionLogEvent.jsonUserKey, user);
        }
        if (state != null) {
            logJSON.put(ConnectionLogEvent.jsonStateKey, state);
        }
        if (connectionDuration != 0) {
            logJSON.put(ConnectionLogEvent.jsonConnectionDuration, connectionDuration);
        }
        if (firewall != null) {
            logJSON.put(ConnectionLogEvent.jsonFirewall, firewall);
        }
        if (dns != null) {
            logJSON.put(ConnectionLogEvent.jsonDns, dns);
        }
        if (backoff != null) {
            logJSON.put(ConnectionLogEvent.jsonBackoff, backoff);
        }
        if (reconnectAttempt != null) {
            logJSON.put(ConnectionLogEvent.jsonReconnectAttempt, reconnectAttempt);
        }
        if (daemonMessage != null) {
            logJSON.put(ConnectionLogEvent.jsonDaemonMessage, daemonMessage);
        }
        if (disconnectReason != null) {
            logJSON.put(ConnectionLogEvent.jsonDisconnectReason, disconnectReason);
        }
        return logJSON;
    }

    /**
     * Pairs each result event with the nearest earlier start event and stores the elapsed seconds
     * on it in place: LOGON_FAILURE and LOGON_SUCCESS look back for LOG_ON, CONNECT_CANCEL and
     * CONNECT_SUCCESS for CONNECTION_START. The list has to be ordered oldest first for the
     * backward search to find the right start. CONNECT_FAILURE and all other names are left
     * unchanged.
     */
    public static void updateDurationInList(List<ConnectionLogEvent> logEvents) {
        int i;
        int eventCount = logEvents.size();
        for (i = 0; i < eventCount; i++) {
            ConnectionLogEvent logEvent = logEvents.get(i);
            if (logEvent.getName().equals(ConnectionLogEvent.LOGON_FAILURE) ||
                    logEvent.getName().equals(ConnectionLogEvent.LOGON_SUCCESS)) {
                lookBackForStartEventAndUpdate(logEvents, i,
                        ConnectionLogEvent.LOG_ON);
            } else {
                if (logEvent.getName().equals(ConnectionLogEvent.CONNECT_CANCEL) ||
                        logEvent.getName().equals(ConnectionLogEvent.CONNECT_SUCCESS)) {
                    lookBackForStartEventAndUpdate(logEvents, i,
                            ConnectionLogEvent.CONNECTION_START);
                }
            }
        }
    }

    /**
     * Walks from index - 1 down to 0 and stops at the first event named startName, so the closest
     * earlier start wins; when none exists, duration is left as it was.
     */
    private static void lookBackForStartEventAndUpdate(List<ConnectionLogEvent> logEvents,
                                                       int index, String startName) {
        int j;
        ConnectionLogEvent logEvent = logEvents.get(index);
        for (j = (index - 1); j >= 0; j--) {
            ConnectionLogEvent previousLogEvent = logEvents.get(j);
            if (previousLogEvent.getName().equals(startName)) {
                // Casting to float before dividing keeps the fraction for rounding: a start at
                // 10000 ms and a success at 12600 ms give 2600 / 1000 = 2.6, rounded to 3 seconds.
                int duration = Math.round((float) (logEvent.getTime() - previousLogEvent.getTime()) / 1000.0f);
                logEvent.setDuration(duration);
                break;
            }
        }
    }

    /**
     * Returns connectionDuration, the stored value, not the computed duration field.
     */
    public long getDurationS() {
        return connectionDuration;
    }

    /**
     * Sets the value stored in the Duration column and exported as connection duration.
     */
    public ConnectionLogEvent setConnectionDuration(long duration) {
        connectionDuration = duration;
        return this;
    }

    public String getFirewall() {
        return firewall;
    }

    public ConnectionLogEvent setFirewall(String firewall) {
        this.firewall = firewall;
        return this;
    }

    public String getDns() {
        return dns;
    }

    public ConnectionLogEvent setDns(String dns) {
        this.dns = dns;
        return this;
    }

    public String getBackoff() {
        return backoff;
    }

    public ConnectionLogEvent setBackoff(String backoff) {
        this.backoff = backoff;
        return this;
    }

    public String getReconnectAttempt() {
        return reconnectAttempt;
    }

    public ConnectionLogEvent setReconnectAttempt(String reconnectAttempt) {
        this.reconnectAttempt = reconnectAttempt;
        return this;
    }

    public String getDaemonMessage() {
        return daemonMessage;
    }

    public ConnectionLogEvent setDaemonMessage(String daemonMessage) {
        this.daemonMessage = daemonMessage;
        return this;
    }

    public String getDisconnectReason() {
        return disconnectReason;
    }

    public ConnectionLogEvent setDisconnectReason(String disconnectReason) {
        this.disconnectReason = disconnectReason;
        return this;
    }
}
