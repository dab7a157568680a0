/*
 * Gathers app-wide constants: a default alternative DNS set, analytics event names with their
 * property names and values, app feedback event names, and enums for connection state, protocol,
 * DNS type, per-app VPN settings, notification and widget actions, lock codes and screens. Several
 * enums convert outside values back to constants: PerAppSetting, PerAppSort and LockCode index
 * values() by ordinal, LockCode and ScreenConfiguration match text, and VpnConnectionState turns
 * itself into a localized label through the application resources. The DNS set is the one static
 * field that is not final; the static initializer fills it when the class loads.
 */
package com.rallerex.vyprvpn.app.common;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Useful constants
 */
public class AppConstants {

    /**
     * Holds one address once the class has loaded; because the field is public, non-final and a
     * mutable HashSet, every reader sees whatever other code has since added or assigned.
     */
    public static 	Set<String> DEFAULT_ALTERNATIVE_DNS = new HashSet<>();

    static {
        DEFAULT_ALTERNATIVE_DNS.add("123.123.123.123");
    }

    /**
     * The connection type
     */
    public enum ConnectType {
        /**
         * Records what started a connection: the in-app UI, the notification, a widget, device
         * boot or app start.
         */
        UI_IN_APP, 
        UI_NOTIFICATION,
        UI_WIDGET,
        BOOT,
        APP_START
    }

    /**
     * VPN Event names in Mixpanel
     */
    public static final String MIXPANEL_NOTIFICATION_SHADE = "notification shade";
    public static final String MIXPANEL_BOOT = "boot";
    public static final String MIXPANEL_SPEED_TEST = "Speed Test";
    public static final String MIXPANEL_CONNECTION_PER_APP_OFF = "Off";
    public static final String MIXPANEL_CONNECTION_PER_APP_ON = "On";
    public static final String MIXPANEL_CONNECTION_PER_APP_SETTING = "Setting";
    public static final String MIXPANEL_CONNECTION_PER_APP_BYPASS_VPN = "Bypass VPN";
    public static final String MIXPANEL_CONNECTION_PER_APP_AUTOMATIC_CONNECT = "Automatic Connect";

    /**
     * VPN connect event name in Mixpanel
     */
    public static final String MIXPANEL_CONNECT_EVENT_NAME = "Connecting";

    /**
     * VPN connect and disconnect cause values in Mixpanel
     */
    public static final String MIXPANEL_CONNECTION_BUTTON = "connect button";
    public static final String MIXPANEL_SERVER_LIST_CONNECT = "server list";
    public static final String MIXPANEL_FASTEST_SERVER = "fastest server";
    public static final String MIXPANEL_DISCONNECT_EVENT = "Disconnect";
    public static final String MIXPANEL_DISCONNECTION_BUTTON = "disconnect button";
    /**
     * Holds the same text, "auto reconnect", as MIXPANEL_SETTINGS_AUTO_RECONNECT; a string
     * comparison cannot tell the two apart, and editing one leaves the other unchanged.
     */
    public static final String MIXPANEL_AUTO_RECONNECT = "auto reconnect";

    /**
     * Readable failure descriptions sent as analytics values, each naming where the error was
     * detected, for example a readline() on the socket thread that threw versus one that returned
     * null.
     */
    public static final String MIXPANEL_VPN_EVENT_TLS_ERROR = "TLS Error";
    public static final String MIXPANEL_VPN_EVENT_ERROR_SERVICE_OPERATOR = "VpnServiceOperator failed to become available during waitForService()";
    public static final String MIXPANEL_VPN_EVENT_ERROR_OPEN_TUN = "unable to create virtual network interface with parameters";
    public static final String MIXPANEL_VPN_EVENT_ERROR_NFE = "NumberFormatException during daemon message parse";
    public static final String MIXPANEL_VPN_EVENT_ERROR_IOEXCEPTION_MGMT = "IOException while switching management thread";
    public static final String MIXPANEL_VPN_EVENT_ERROR_IOEXCEPTION_HOLD = "IOException from reactHold";
    public static final String MIXPANEL_VPN_EVENT_ERROR_IOEXCEPTION_PASS = "IOexception while responding to auth need ";
    public static final String MIXPANEL_VPN_EVENT_ERROR_EXCEPTION_NEEDOK = "caught exception while reacting to daemon message";
    public static final String MIXPANEL_VPN_EVENT_ERROR_BODY_ARGS = "expected additional argument while parsing daemon message";
    public static final String MIXPANEL_VPN_EVENT_ERROR_DAEMON_DOWNLOAD = "Downloading VPN binaries failed, not due to SSLException";
    public static final String MIXPANEL_VPN_EVENT_ERROR_SOCKET_READLINE_IOEXCEPT = "readline() call on CommOperator socket thread threw IOException";
    public static final String MIXPANEL_VPN_EVENT_ERROR_SOCKET_READLINE_NULL = "readline() call on CommOperator socket thread returned null";
    public static final String MIXPANEL_VPN_EVENT_ERROR_STDOUT_READLINE_IOEXCEPT = "readline() call on CommOperator stdout thread threw IOException";
    public static final String MIXPANEL_VPN_EVENT_ERROR_STDOUT_READLINE_NULL = "readline() call on CommOperator stdout thread returned null";
    public static final String MIXPANEL_VPN_EVENT_PERMISSION_THREAD_DISCONNECT = "VPN Disconnect detected in permission thread";
    public static final String MIXPANEL_VPN_EVENT_STATE_RECONNECTING = "Non-specific STATE_RECONNECTING error";
    public static final String MIXPANEL_VPN_EVENT_ONREVOKE_DISCONNECT = "VPN Disconnect detected in onRevoke()";
    public static final String MIXPANEL_VPN_SSLHANDSHAKE = "SSLHandshake Exception";

    /**
     * VPN Connect events parameter names in Mixpanel
     */
    public static final String MIXPANEL_VPN_PROTOCOL_PROPERTY = "protocol";
    public static final String MIXPANEL_CONNECTION_PER_APP_PROPERTY = "connection per app";


    public static final String MIXPANEL_CANCEL_CONNECTION_EVENT = "Connect Cancel";
    public static final String MIXPANEL_CONNECTION_SUCCESS_EVENT = "Connect Success";
    public static final String MIXPANEL_CONNECTION_FAILURE = "Connect Failure";
    //Next names describing cause in Connection Failure event in Mixpanel
    public static final String MIXPANEL_CONNECTION_FAILURE_REASON = "failure reason";
    /**
     * Values for the failure reason key declared just above, each naming one category of
     * connection failure.
     */
    public static final String MIXPANEL_CONNECTION_FAILURE_AUTH = "auth failure";
    public static final String MIXPANEL_CONNECTION_FAILURE_GENERIC = "generic failure";
    public static final String MIXPANEL_CONNECTION_FAILURE_SSL = "ssl failure";

    public static final String MIXPANEL_CONNECTION_FAILURE_UPGRADE = "connection upgrade failure";

    /**
     * Event names in Mixpanel
     */
    public static final String MIXPANEL_APP_NAME = "vyprvpn";
    public static final String MIXPANEL_START_APP = "start app";
    public static final String MIXPANEL_TEST_EXECUTION = "test execution";
    public static final String MIXPANEL_ACCOUNT_EXPIRED = "account expired";
    public static final String MIXPANEL_UNKNOWN_WIFI = "unknown wifi";
    public static final String MIXPANEL_REVIEW_RESPONSE = "response";

    public static final String MIXPANEL_ACTION = "Action";
    public static final String MIXPANEL_SETTINGS = "Settings";
    public static final String MIXPANEL_CHAMELEON = "Chameleon";
    public static final String MIXPANEL_ANDROID = "Android";
    public static final String MIXPANEL_CONNECT = "connect";
    public static final String MIXPANEL_DISCONNECT = "disconnect";

    /**
     * Event parameter names in Mixpanel
     */
    public static final String MIXPANEL_ACTIVITY_PROPERTY = "activity";
    public static final String MIXPANEL_DURATION = "duration";
    public static final String MIXPANEL_PORT = "port";
    public static final String MIXPANEL_SERVER = "server";
    public static final String MIXPANEL_CAUSE_PROPERTY = "cause";
    public static final String MIXPANEL_STATUS = "status";
    /**
     * Same text as MIXPANEL_SETTINGS_PROTOCOL_VPN; they are separate constants, so changing one
     * does not change the other.
     */
    public static final String MIXPANEL_OPEN_VPN_256 = "OpenVPN-256";
    public static final String MIXPANEL_DAEMON_MESSAGE_JSON_KEY = "DaemonMessage";
    public static final String MIXPANEL_CONNECTION_FAILURE_STATE = "SM state at conn fail";

    /**
     * Event parameter values in Mixpanel
     */
    public static final String MIXPANEL_SETTINGS_ACTION = "settings";
    public static final String MIXPANEL_SETTINGS_AUTO_RECONNECT = "auto reconnect";
    public static final String MIXPANEL_SETTINGS_PROTOCOL = "protocol";
    public static final String MIXPANEL_SETTINGS_PROTOCOL_VPN = "OpenVPN-256";
    public static final String MIXPANEL_SETTINGS_PORT256 = "openvpn port setting 256";
    public static final String MIXPANEL_SETTINGS_PORT_CHAMELEON = "chameleon port setting";
    public static final String MIXPANEL_SETTINGS_PORT_VALUE_AUTO = "Automatic";
    public static final String MIXPANEL_SETTINGS_PORT_VALUE_MANUAL = "Manual";
    public static final String MIXPANEL_SETTINGS_PROTOCOL_CHAMELEON = "Chameleon";
    public static final String MIXPANEL_SETTINGS_CONNECT_ON_WIFI = "connect on unknown wifi";
    public static final String MIXPANEL_SETTINGS_ALTERNATIVE_DNS = "alternate dns";
    public static final String MIXPANEL_SETTINGS_CONNECT_ON_CELL = "connect on cell";
    public static final String MIXPANEL_SETTINGS_ANALYTICS = "analytics";
    public static final String MIXPANEL_SETTINGS_CRASH_REPORTING = "crash reporting";
    public static final String MIXPANEL_SETTINGS_LOG_ENABLED = "log enabled";
    public static final String MIXPANEL_SETTINGS_CONNECT_ON_BOOT = "connect on boot";
    public static final String MIXPANEL_SETTINGS_CONNECT_ON_LAUNCH = "connect on launch";
    public static final String MIXPANEL_SETTINGS_VYPR_DNS = "VyprDNS";
    public static final String MIXPANEL_SETTINGS_LANGUAGE = "language selector";
    public static final String	MIXPANEL_PREFS_TRACKING = "track";
    public static final String	MIXPANEL_UNLINK = "unlink";
    public static final String	MIXPANEL_BUILD_MODE = "build mode";

    public static final String MIXPANEL_WIDGET_SMALL = "widget1x1";
    public static final String MIXPANEL_WIDGET_LARGE = "widget1x4";

    /**
     * Apptentive event names
     */
    public static final String APPTENTIVE_LOGIN = "user_successful_login";
    public static final String APPTENTIVE_SETTINGS = "user_settings_click";
    public static final String APPTENTIVE_SETTINGS_ADVANCED = "user_advanced_settings_click";
    public static final String APPTENTIVE_SETTINGS_HELP = "user_help_settings_click";
    public static final String APPTENTIVE_USER_UI_OPEN_CONNECTION_PER_APP = "user_open_connection_per_app_event";
    public static final String APPTENTIVE_USER_UI_CONNECTED = "user_in_app_connection_event";
    public static final String APPTENTIVE_USER_UI_DISCONNECTED = "user_in_app_disconnect_event";
    public static final String APPTENTIVE_PERAPP_BYPASS = "user_perapp_bypass";
    public static final String APPTENTIVE_PERAPP_AUTOMATIC = "user_perapp_automatic";

    /**
     * Shared preferences
     */
    public static final String MIXPANEL_SHARED_PREFS_NAME = "sharingPrefs";


    // states in connection state machine
    public enum VpnConnectionState {
        /**
         * DISCONNECTED and CONNECTED carry 0, meaning no label resource, so toString falls back to
         * the enum name for them.
         */
        DISCONNECTED(0),
        CONNECTING(R.string.btn_connecting_label),
        RESOLVING(R.string.btn_resolving_label),
        AUTHENTICATING(R.string.btn_authenticating_label),
        CONFIGURING(R.string.btn_configuring_label),
        ASSIGNING_IP(R.string.btn_assigning_ip_label),
        CONNECTED(0),
        DISCONNECTING(R.string.btn_disconnecting_label);

        int string_res;

        VpnConnectionState(int s) {
            this.string_res = s;
        }

        @Override
        public String toString() {
            String result;
            // A non-zero id is resolved through the application singleton, so toString needs
            // VpnApplication running; CONNECTING returns the btn_connecting_label text in the
            // current locale, while DISCONNECTED returns "DISCONNECTED".
            if (string_res != 0) {
                result = VpnApplication.getInstance().getApplicationContext().getResources().getString(string_res);
            } else {
                result = super.toString();
            }
            return result;
        }
    }

    // Available VPN protocols
    public enum VpnProtocol {
        CHAMELEON,
        OPENVPN256,
        OPENVPN160,
        ANDROID;

        /**
         * Every case returns the constant's own name, so OPENVPN160 gives "OPENVPN160"; the empty
         * starting value would only survive for a constant added without a case.
         */
        public String getSettingsCode() {
            String code = "";
            switch(this) {
                case CHAMELEON:
                    code = "CHAMELEON";
                    break;
                case OPENVPN256:
                    code = "OPENVPN256";
                    break;
                case OPENVPN160:
                    code = "OPENVPN160";
                    break;
                case ANDROID:
                    code = "ANDROID";
                    break;
            }
            return code;
        }
    }

    public enum DNSType{
        VYPRDNS,
        ALTERNATIVE
    }

    // PerApp VPN setting
    public enum PerAppSetting {
        DEFAULT,
        AUTO_CONNECT,
        BYPASS_VPN;

        /**
         * Turns a stored int back into a setting by ordinal: 0 gives DEFAULT, 1 AUTO_CONNECT, 2
         * BYPASS_VPN; any index outside 0..2 throws ArrayIndexOutOfBoundsException, and reordering
         * or inserting constants changes what saved numbers mean.
         */
        public static PerAppSetting getValue(int i) {
            return PerAppSetting.values()[i];
        }
    }

    // PerApp VPN sort
    public enum PerAppSort {
        ALPHABETICAL,
        BY_SETTING;

        /**
         * Same ordinal lookup: 0 gives ALPHABETICAL, 1 BY_SETTING, and anything else throws
         * ArrayIndexOutOfBoundsException.
         */
        public static PerAppSort getValue(int i) {
            return PerAppSort.values()[i];
        }
    }
    
    /*
     * Autoconnect Events (for user notification)
     */
    public enum AutoconnectEvent {
        TRIGGER_CONNECT_WIFI,
        TRIGGER_CONNECT_CEL,
        TRIGGER_CONNECT_APP,
        BOOT_CONNECT,
        RECONNECT_CONNECT,
        BACKOFF_RECONNECT_EVENT,
        BACKOFF_TRIGGER_EVENT,
    }
    
    public enum NotificationEvent {
    	NOTIFICATION_BODY_CLICKED,
        NOTIFICATION_DISCONNECTED_CONNECT,
    	NOTIFICATION_CONNECTING_CANCEL,
    	NOTIFICATION_CONNECTED_DISCONNECT,
        NOTIFICATION_CONNECTION_FAILED_RETRY,
        NOTIFICATION_DISMISS,
    }
    
    public enum WidgetEvent {
    	WIDGET_CONNECT_DISCONNECT_LARGE,
    	WIDGET_CONNECT_DISCONNECT_SMALL,
    	WIDGET_LAUNCH_APP,
    }
    
    public enum BlCommandType {
    	CMD_VPN_BYTECOUNT_SPEED;
    	
    	private Class defaultPayloadType = null;
    	
    	public Class getDefaultPayloadType() {
    		return this.defaultPayloadType;
    	}
    }
    
    /**
     * Each lock pairs with a text code; NONE has null text, which equalsIgnoreCase never matches,
     * so fromString reaches NONE only through a null argument.
     */
    public enum LockCode {
        NONE(null),
        UPDATE_BILLING("UpdateBilling"),
        CONTACT_SUPPORT("ContactSupport"),
        CONTACT_SALES("ContactSales"),
        CONFIRMATION_REQUIRED("ConfirmationRequired"),
        AFFIRMATION_NEEDED("AffirmationNeeded");

        private String text;

        private LockCode(String text) {
            this.text = text;
        }

        /**
         * Ordinal lookup over the six locks: 0 gives NONE, 5 gives AFFIRMATION_NEEDED, and any
         * other index throws ArrayIndexOutOfBoundsException.
         */
        public static LockCode getValue(int i) {
            return LockCode.values()[i];
        }

        /**
         * Matching ignores case, so "updatebilling" and "UPDATEBILLING" both give UPDATE_BILLING;
         * a null argument gives NONE, while non-null text matching no code falls through the loop
         * and returns null, so callers must handle both results.
         */
        public static LockCode fromString(String text) {
            if (text != null) {
                for (LockCode lc : LockCode.values()) {
                    if (text.equalsIgnoreCase(lc.text)) {
                        return lc;
                    }
                }
            } else {
                return LockCode.NONE;
            }
            return null;
        }
    }

    public enum ScreenConfiguration {
        LOGIN,
        CONNECTION,
        HELP;

        /**
         * Compares against name() exactly and case-sensitively: "LOGIN" gives LOGIN, but "login"
         * or null gives null, where valueOf would throw instead.
         */
        public static ScreenConfiguration getByName(String str) {
            for (ScreenConfiguration c : values()) {
                if (c.name().equals(str)) {
                    return c;
                }
            }
            return null;
        }
    }

    /** Events the older screens dispatch to the service (UiEventPOJO, DialogData keep the ordinal). */
    public enum UiEventType {
        /**
         * Because other types keep the ordinal, UI_ACKNOWLEGE is 0 and
         * UI_NOTIFICATION_STATE_CHANGED is 4; new constants belong at the end so stored values
         * keep their meaning.
         */
        UI_ACKNOWLEGE,
        UI_CONNECT,
        UI_DISCONNECT,
        UI_LOGOUT,
        UI_NOTIFICATION_STATE_CHANGED
    }
}
