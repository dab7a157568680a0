package com.rallerex.vyprvpn.app.common;

/**
 * Broadcast action and argument names
 */

public class BroadcastEventConstants {
    /**
     * Broadcast constants
     */
//    user events and tasks
    public static String USER_SESSION_UPDATE = "UserSessionUpdate";
    /**
     * Senders and receivers match on these string values, not on the field names, so a changed
     * value must change on both sides. The fields are not final, so reassigning one at run time
     * changes the action every later caller uses.
     */
    public static String CONNECTION_STATE_UPDATE = "ConnectionStateUpdate";
    public static String SERVER_PING_TIME_UPDATE = "ServerPingUpdate";
    public static String SERVER_HOST_NAME = "ServerHostName";
    public static String TARGET_SERVER_CHANGED = "TargetServerChanged";
    public static String SERVER_LIST_UPDATED = "ServerListUpdated";
    public static String PING_RESULT = "PingResult";
    public static String FEEDBACK_SENDING_RESULT = "FeedbackSendingResult";
    public static String LOG_EVENT = "LogEvent";
    /**
     * Extras are read back by this exact value, which differs from the field name, so keep the
     * text unchanged and always refer to it through the constant.
     */
    public static final String ARG_SUCCESS = "AgrumentSuccess";
    public static String GET_PERMISSION = "GetPermission";
    public static String SHOW_UBA_STATUS="ShowUbaStatus";
    public static String CREATE_ACCOUNT_SUCCESS = "CreateAccountSuccess";
    public static String RESEND_CONFIRMATION_RESPONSE = "ResendConfirmationResponse";
    public static String USER_ACCOUNT_EXPIRED = "UserAccountExpired";
    public static String DEVICE_NOT_CONNECTED_TO_NETWORK = "DeviceNotConnectedToNetwork";
    public static String WEB_PANEL_URI_RESPONSE = "WebPanelUriResponse";
    public static String WEB_PANEL_UPGRADE_URI_RESPONSE = "WebPanelUpgradeToUnlimitedResponse";

//    error and common events
    public static String SETTINGS_API_ACCOUNT_UNCONFIRMED = "AccountUnconfirmed";
    public static String SETTINGS_API_ACCOUNT_CONFIRMED = "AccountConfirmed";
    public static String ERR_CREATING_VIRTUAL_INTERFACE = "ErrCreatingVirtualInterface";
    public static String ERROR_ACCOUNT_LOCKED = "AccountLockedError";

    /**
     * CMD broadcast constants
     */
//    daemon sends request to close UI Activity
    public static String CMD_REQUEST_CLOSE_UI = "CmdRequestCloseUI";
    //    daemon sends login data
    public static String CMD_UPDATE_LOGIN_DATA = "UpdateLoginData";
    //    UI activity
    public static String CMD_UPDATE_BUSY = "UpdateBusy";
    //    back end sends updated IP to daemon
    public static String CMD_UPDATE_IPS = "UpdateIPs";
    /**
     * The values of these CMD constants do not follow their field names. Use the constants rather
     * than writing the strings out by hand.
     */
    public static String CMD_REQUEST_USER_ACKNOWLEDGE_TOAST = "CmdAsknowledgeToast";
    public static String CMD_REQUEST_USER_ACKNOWLEDGE_DIALOG = "CmdAsknowledgeDialog";
    public static String CMD_REQUEST_ACCOUNT_ALREADY_CONFIRMED_DIALOG = "CmdAccountAlreadyConfirmedDialog";
    public static String CMD_REQUEST_USER_LOGIN = "CmdUserLogin";
//    daemon sends VPN byte count aggregate
    public static String CMD_VPN_BYTECOUNT_SPEED = "VpnByteCountSpeed";
    //    display logout dialog
    public static String LOGOUT_BROADCAST = "LogoutBroadcast";
    public static String CMD_403_ERROR = "Error403";

    /**
     * Network constants
     */
//    network information sent to OpenVPN Core Daemon
    public static String NETWORK_STATE_UPDATE = "NetworksStateUpdate";

    /**
     * Backend and UI constants
     */
    //    returns request success
    public static String USER_AUTH_SUCCESS = "UserAuthSuccess";
    public static String USER_AUTH_FAILURE = "UserAuthFailure";
    //    returns user password
    public static String USER_AUTH_ARG_PASSWORD = "UserAuthArgPassword";
    //    passes VPN service reference to UI
    public static String VPN_APPLICATION_SERVICE_REFERENCE_UPDATE = "VpnApplicationServiceReferenceUpdate";

    //    returns confirmation status
    public static final String ARG_CONFIRMATION_RESULT = "ConfirmationResult";
    public static final String ARG_ACTION_INTENT = "ActionIntent";
    //    sends message to CMD
    public static final String ARG_ASKNOWLEDGE_MESSAGE = "CmdAsknowledgeMessage";
    //    sends user acknowledge result to UI
    public static final String ARG_CONNECTED = "Connected";
    //    sends error code
    public static final String ARG_LOCK_ERROR = "LockError";
    //    daemon passes VPN permission intent to UI
    public static final String ARG_PERM_INTENT = "ArgumentPermissionIntent";
    /**
     * The value of ARG_URI does not mention a URI. Readers must use the constant, because a
     * literal written after the field name will not find the extra.
     */
    public static final String ARG_URI = "AgrumentMessage";
}
