package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.AppConstants.DNSType;
import com.rallerex.vyprvpn.app.common.AppConstants.PerAppSetting;
import com.rallerex.vyprvpn.app.common.AppConstants.PerAppSort;
import com.rallerex.vyprvpn.app.common.AppConstants.VpnProtocol;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.Cryptography;
import com.rallerex.vyprvpn.app.common.MixPanelManager;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.Settings;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.ui.activities.login.RequestPasswordActivity;
import com.rallerex.vyprvpn.app.frontend.ui.serverselector.RegionVisible;
import com.rallerex.vyprvpn.app.service.VpnApplicationService;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The UserSettingsWrapper class is responsible for abstracting the access to several
 * user settings and preferences.
 * <p/>
 * All settings that do not belong in the central database are saved with
 * this class.
 * <p/>
 * This is a singleton.
 */
public class UserSettingsWrapper {

    /**
     * App First Open settings key
     */
    private static final String APP_FIRST_OPEN = "AppFirstOpen";
    /**
     * Crash reporting settings key
     */
    private static final String CRASH_REPORTING_KEY = "CrashReports";
    /**
     * Notification State settings key
     */
    private static final String NOTIFICATION_STATE = "NotificationState";
    /**
     * Request review timestamp settings key
     */
    private static final String REQUEST_REVIEW_TS_KEY = "TequestReviewTs";
    /**
     * VPN Protocol key in phone preferences
     */
    private static final String PROTOCOL = "VpnProtocol";
    private static final String ALLOWED_PROTOCOLS = "AllowedProtocols";
    /**
     * Chameleon start time in phone preferences
     */
    private static final String CHAMELEON_START_TIME = "ChameleonStartTime";
    /**
     * Whether to show Chameleon Dialog again
     */
    private static final String CHAMELEON_NO_SHOW_AGAIN = "ChameleonNoShowAgain";
    /**
     * Auto reconnect setting key
     */
    private static final String AUTO_RECONNECT = "SettingsAutoReConnect";
    /**
     * Connect on Android starting up key
     */
    private static final String CONNECT_ON_ANDROID_START = "SettingsConnectOnAndroidStart";
    /**
     * Connect on VyprApplication starting up key
     */
    private static final String CONNECT_ON_APP_START = "SettingsConnectOnApplicationStart";
    /**
     * Connect on phone moving to cellular internet key
     */
    private static final String CONNECT_ON_CELLULAR = "SettingsConnectOnCellular";
    /**
     * Connect on phone acquiring new unknown WiFi networks key
     */
    private static final String CONNECT_ON_WIFI = "SettingsConnectOnUnknownWiFi";
    /**
     * The Preferences file that holds all of the user's setting and preferences
     */
    private static final String USER_SETTINGS_PREFERENCES_FILE = "VyprUserPrefs";
    /**
     * True/False depending on whether settings have been successfully transferred to this file
     */
    private static final String SETTINGS_MIGRATED = "settings_migrated";
    /**
     * Flag keys in the persistent file that record which migration steps have completed.
     */
    private static final String SETTINGS_MIGRATED2 = "settings_migrated2";
    private static final String SETTINGS_MIGRATED3 = "settings_migrated3";
    /**
     * Key in the common file, so it is cleared on logout.
     */
    private static final String SERVER_FAQ_URL = "faq_url";
    /**
     * Login Preferences info
     */
    private static final String USER_LOGIN = "User";
    /**
     * These keys live in the persistent file. USER_LOGIN, USER_PASSWORD and VALID_SESSION are also
     * read from the old files during migration.
     */
    private static final String USER_LAST_LOGIN = "UserLast";
    private static final String USER_PASSWORD = "Pass";
    private static final String VALID_SESSION = "SessionValid";
    private static final String USER_LOCK_CODE = "lock_code";
    /**
     * Remember the time of the first RatingPrompt
     */
    private static final String FIRST_RATING_PROMPT_TIMESTAMP = "FirstRatingPromptTimestamp";
    /**
     * Remember the time of the second RatingPrompt
     */
    private static final String SECOND_RATING_PROMPT_TIMESTAMP = "SecondRatingPromptTimestamp";
    /**
     * Remember the fist time a fastest server has been saved
     */
    private static final String FASTEST_SERVER_SELECTED = "FastestServerSelected";
    /**
     * Saved Api host names
     */
    private static final String API_HOST_NAME = "ApiHostName";
    private static final String DL_HOST_NAME = "DlHostName";
    /**
     * Last Known External IP key
     */
    private static final String EXTERNAL_IP = "ExternalIp";
    private static final String EXTERNAL_IP_RESOLVED = "externalip_resolved";
    /**
     * First Time Connection Time Stamp
     */
    private static final String FIRST_CONNECTION_TIMESTAMP = "FirstConnectionUnixTimestamp";
    /**
     * Remember the last time the settings were sent to mixpanel
     */
    private static final String MIXPANEL_SETTINGS_REPORT_TIMESTAMP = "MixpanelSettingsTimestamp";
    /**
     * Api call number.
     */
    private static final String API_CALL_NUMBER = "api_call_number";
    private static final String SERVER_LIST_SORT_BY_COUNTRY = "ServerListSortByCountry";
    /**
     * Regions hidden in the server list
     */
    private static final String SERVER_LIST_INVISIBLE_REGIONS = "ServerListVisibleRegions";
    /**
     * This is the country code reported by the server
     */
    private static final String SERVER_REPORTED_COUNTRY_CODE = "CountryCode";
    /**
     * This is the IP location reported by the server
     */
    private static final String SERVER_REPORTED_IP_LOCATION = "IpLocation";
    /**
     * Last used support email address
     */
    private static final String SERVER_USER_ID_REALM_PLACEHOLDER_UNUSED = null;
    private static final String SUPPORT_EMAIL_KEY = "SupportEmail";
    /**
     * User id reported by the server
     */
    private static final String SERVER_USER_ID_REALM = "UserId";
    /**
     * Is Analytics Logging on switch
     */
    private static final String ANALYTICS_LOGGING = "AnalyticsLogging";
    /**
     * Is UBA Account Switch
     */
    private static final String ACCOUNT_IS_UBA = "accountIsUBA";
    /**
     * Most recent remaining UBA threshold
     */
    private static final String MOST_RECENT_UBA_THRESHOLD = "mostRecentThreshold";
    /**
     * Remaining UBA data
     */
    private static final String REMAINING_UBA_DATA = "remainingUBAData";
    /**
     * Maximum UBA data
     */
    private static final String MAX_UBA_DATA = "maxUBAData";
    private static final String ACCOUNT_LEVEL_DISPLAY = "accountLevelDisplay";
    private static final String ACCOUNT_EXPIRED_DATE = "accountExpiredDate";
    private static final String ACCOUNT_IS_EXPIRED = "accountIsExpired";
    /**
     * True/False depending on whether the purchase is of a one-time nonrecurring type
     */
    private static final String ACCOUNT_IS_NONRECURRING = "accountIsNonrecurring";
    /**
     * The full URL to the terms of service as supplied by the registry API
     */
    private static final String TERMS_OF_SERVICE_URL = "termsOfServiceUrl";
    private static final String TERMS_OF_SERVICE_URL_DEFAULT = "http://www.provider.example/terms-of-service";
    /**
     * Is Nat Firewall On switch
     */
    private static final String NAT_FIREWALL_STATUS = "NatFireWall";
    /**
     * Key representing the current network connection
     */
    private static final String NETINFO_SSID = "NetInfoType";
    /**
     * DNS Type
     */
    private static final String DNS_TYPE = "DnsType";
    /**
     * Old preferences file whose login details are migrated
     */
    private static final String USER_PREFS = "UserPrefs";
    private static final String ALTERNATIVE_DNS1 = "AlternativeDns1";
    private static final String ALTERNATIVE_DNS2 = "AlternativeDns2";
    /**
     * Holds the last connected port, defaulting to PORT_DEFAULT.
     */
    private static final String PORT_LAST_CONNECTED = "lastPortConnected";
    /**
     * The Preferences file that holds the login details and settings that are kept on logout
     */
    private static final String USER_SETTINGS_PREFERENCES_PERSIST_FILE = "VyprUserPrefsPersist";
    private static final String PER_APP_ENABLED = "perAppEnabled";
    private static final String PER_APP_VIEW_SHOW_AUTO_CONNECT = "perAppViewShowAutoConnect";
    private static final String PER_APP_VIEW_SHOW_BYPASS = "perAppViewShowBypass";
    private static final String PER_APP_VIEW_SHOW_DEFAULT = "perAppViewShowDefault";
    private static final String PER_APP_SORT = "perAppSort";
    private static final String PER_APP_SETTING_DEFAULT = "perAppSettingDefault";
    private static final String PAUSED_RECCONECT = "paused_reconect";
    private static final String PAUSED_AUTO_CONNECT = "paused_autoconnect";
    private static final String REQUEST_PASSWORD_DIMISSED = "requestPasswordDismissed";
    private static final String DONT_SAVE_PASSWORD_ENABLED = "dontSavePasswordEnabled";
    private static final String PER_APP_FEATURE_SHOWN = "perapp_feature_shown";
    private static final String PER_APP_FIRST_SETTING_CHANGED = "perapp_first_setting_changed";
    /**
     * Base keys for the port settings. The protocol's settings code is appended to each one to
     * form the key actually stored.
     */
    private static final String PORT_MIN = "port_min";
    private static final String PORT_MAX = "port_max";
    private static final String PORT_CUSTOM = "port_custom";
    private static final String PORT_AUTO = "port_random";
    private static final String PORT_SETTING_CUSTOM = "isPortCustom";
    /**
     * Holds a JSON array string, or null when the list is empty.
     */
    private static final String PER_APP_DISCONNECT_STATE_LIST = "perapp_disconnect_state_list";
    private static final String PER_APP_LAST_APP_TRIGGERED = "last_app_trigered";
    private static final String MIX_PANEL_SETTINGS_ACTIVATED = "mixpanel_settings_activated";
    /**
     * Holds a comma-separated list of event names.
     */
    private static final String APPTENTIVE_EVENTS = "apptenvive_events";
    /**
     * Targeted server host name key in phone preferences
     */
    private static final String TARGET_SERVER_HOST_NAME = "HostName";
    private static final String CONNECTION_LOGGING = "ConnectionLogging";
    /**
     * Default port
     */
    private static final int PORT_DEFAULT = 443;
    /**
     * The Java Singleton Class Instance
     */
    private static volatile UserSettingsWrapper instance_;
    /**
     * The Preferences file
     */
    private PreferenceFile mPreferences;
    /**
     * The Persistant Preferences file
     */
    private PreferenceFile mPersistantPreferences;
    /**
     * Implements the MixpanelAPI to track interactions with user
     */
    private MixPanelManager mMixPanel;
    /**
     * The Context
     */
    private Context context;

    /**
     * Opens both files, then runs the three migrations in order 1, 2, 3. Each one sets its flag in
     * the persistent file, so it runs once per install. Reordering them would change which login
     * the password is encrypted under.
     */
    private UserSettingsWrapper(Context appContext) {
        context = appContext;
        mPreferences = new PreferenceFile(context, USER_SETTINGS_PREFERENCES_FILE);
        mPersistantPreferences = new PreferenceFile(context, USER_SETTINGS_PREFERENCES_PERSIST_FILE);
        if (!isSettingsMigrated()) {
            migrateOldSettings();
        }
        if (!isSettingsMigrated2()) {
            migrateOldSettings2();
        }
        if (!isSettingsMigrated3()) {
            migrateOldSettings3();
        }
    }

    /**
     * Gets the instance of the Java Singleton
     *
     * @return the current instance of the singleton
     */
    public static UserSettingsWrapper getInstance(Context appContext) {
        // The Context is used only by the first call. Later calls return the existing instance and
        // ignore the argument.
        if (instance_ == null) {
            synchronized (UserSettingsWrapper.class) {
                if (instance_ == null) {
                    instance_ = new UserSettingsWrapper(appContext);
                }
            }
        }

        return instance_;
    }

    private void migrateOldSettings() {
        SharedPreferences oldPreferences = (context.getSharedPreferences(USER_PREFS, 0));
        String oldLogin = oldPreferences.getString(USER_LOGIN, "");
        String oldPassword = oldPreferences.getString(USER_PASSWORD, "");
        boolean oldSessionValid = oldPreferences.getBoolean(VALID_SESSION, false);

        // setLogin comes first so that setPassword encrypts with the migrated login rather than
        // with whatever is already stored.
        setLogin(oldLogin);
        setPassword(oldPassword);
        setSessionValid(oldSessionValid);

        // The flag is written before the old file is cleared. If clearing fails, the migration is
        // still not repeated.
        setSettingsMigrated();
        SharedPreferences.Editor editOld = (context.getSharedPreferences(USER_PREFS, 0)).edit();
        editOld.clear().commit();
    }

    private void migrateOldSettings2() {
        // The login must be copied into the persistent file before the password is decrypted,
        // because decrypt and setPassword both key on getLogin(). Swapping these steps would
        // decrypt and re-encrypt under the empty default login.
        String loginFromCommonSettings = mPreferences.getString(USER_LOGIN, "");
        setLogin(loginFromCommonSettings);

        String passFromCommonSettings = mPreferences.getString(USER_PASSWORD, "");
        passFromCommonSettings = Cryptography.decrypt(passFromCommonSettings, getLogin());
        setPassword(passFromCommonSettings);

        boolean isValid = mPreferences.getBoolean(VALID_SESSION, false);
        setSessionValid(isValid);

        setSettingsMigrated2();
        // Only the login and session keys are removed from the common file here. The old password
        // entry stays in it.
        SharedPreferences.Editor edit = context.getSharedPreferences(USER_SETTINGS_PREFERENCES_FILE, 0).edit();
        edit.remove(USER_LOGIN);
        edit.remove(VALID_SESSION);
        edit.commit();
    }

    private void migrateOldSettings3() {
        // Reads the persistent password with the old key and passes it through setPassword, which
        // re-encrypts it under the current scheme and login.
        String passFromCommonSettings = Cryptography.decryptWithOldKey(mPersistantPreferences.getString(USER_PASSWORD, ""));

        setPassword(passFromCommonSettings);

        setSettingsMigrated3();
    }

    private void setSettingsMigrated() {
        Logger.d("Settings Migrated");
        mPersistantPreferences.putBoolean(SETTINGS_MIGRATED, true);
    }

    private boolean isSettingsMigrated() {
        return mPersistantPreferences.getBoolean(SETTINGS_MIGRATED, false);
    }

    private void setSettingsMigrated2() {
        Logger.d("Settings Migrated 2");
        mPersistantPreferences.putBoolean(SETTINGS_MIGRATED2, true);
    }

    private boolean isSettingsMigrated2() {
        return mPersistantPreferences.getBoolean(SETTINGS_MIGRATED2, false);
    }

    private void setSettingsMigrated3() {
        Logger.d("Settings Migrated 3");
        mPersistantPreferences.putBoolean(SETTINGS_MIGRATED3, true);
    }

    private boolean isSettingsMigrated3() {
        return mPersistantPreferences.getBoolean(SETTINGS_MIGRATED3, false);
    }

    /**
     * Gets the server currently selected by the user
     */
    public ServerObject getCurrentlyTargettedServer() {
        //The HostName can be used to retrieve the ServerObject representation
        String hostName = mPreferences.getString(TARGET_SERVER_HOST_NAME, null);
        DatabaseWrapper dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
        ServerObject server;
        // A missing host name, or one the database no longer knows, falls through to the server
        // with the minimum rank. Callers get null only if that lookup also returns null.
        if (hostName != null) {
            server = dbWrapper.getServerForHostName(hostName);
            if (server != null) {
                return server;
            } else {
                // An unknown host name is reported as a debug event. It is tagged "no servers"
                // when the server table is empty, otherwise with the stale host name.
                mMixPanel = new MixPanelManager(context);
                int server_count = dbWrapper.getAllServers().size();
                if (server_count == 0) {
                    mMixPanel.postActionToMixpanel("DEBUG: Null Target", "no servers");
                } else {
                    mMixPanel.postActionToMixpanel("DEBUG: Null Target", "server: " + hostName);
                }

            }
        }
        //Fall back to the server with the minimum rank
        server = dbWrapper.getServerWithMinimumRank();

        return server;
    }

    /**
     * Sets the currently targetted server of choice
     *
     * @param newServerObject the ServerObject the user wishes to the VPN server to target
     */
    public void setCurrentlyTargettedServer(ServerObject newServerObject) {
        String targetHostName;
        // A null server stores a null host name, which makes the getter fall back to the
        // minimum-rank server.
        if (newServerObject == null) {
            targetHostName = null;
        } else {
            targetHostName = newServerObject.getHostName();
        }
        Logger.d("Targeted Server set to: " + targetHostName);
        mPreferences.putString(TARGET_SERVER_HOST_NAME, targetHostName);
        // The change broadcast is sent on every call, even if the host name is unchanged. It goes
        // out after the write, so receivers read the new value.
        Intent intent = new Intent(BroadcastEventConstants.TARGET_SERVER_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Checks if Connection Logging is on
     */
    public boolean isConnectionLoggingOn() {
        // Connection logging defaults to on.
        return mPreferences.getBoolean(CONNECTION_LOGGING, true);
    }

    /**
     * Sets the Connection Logging
     */
    public void setConnectionLogging(boolean currentLoggingStatus) {
        Logger.d("Connection Logging set to: " + currentLoggingStatus);
        mPreferences.putBoolean(CONNECTION_LOGGING, currentLoggingStatus);
    }

    /**
     * Checks if Analytics Logging is on
     */
    public boolean AnalyticsOn() {
        // Analytics logging defaults to on until the user sets it.
        return mPreferences.getBoolean(ANALYTICS_LOGGING, true);
    }

    /**
     * Sets the Analytics Logging
     */
    public void setAnalyticsOn(boolean currentAnalyticsStatus) {
        Logger.d("Analytics Logging set to: " + currentAnalyticsStatus);
        mPreferences.putBoolean(ANALYTICS_LOGGING, currentAnalyticsStatus);
    }

    public String getCurrentServerUserId() {
        return mPreferences.getString(SERVER_USER_ID_REALM, "");
    }

    /**
     * This method sets the UserId reported by the server.
     */
    public void setCurrentServerUserId(String currentUserId) {
        mPreferences.putString(SERVER_USER_ID_REALM, currentUserId);
    }

    /**
     * Sets whether Nat Firewall is on
     */
    public void setNatFireWall(boolean NatFireWallStatus) {
        Logger.d("NAT Firewall set to: " + NatFireWallStatus);
        mPreferences.putBoolean(NAT_FIREWALL_STATUS, NatFireWallStatus);
    }

    /**
     * Checks if Nat Firewall is on
     *
     * @return true if it is on
     */
    public boolean getNatFireWall() {
        return mPreferences.getBoolean(NAT_FIREWALL_STATUS, false);
    }

    /* ************************************
    Api call number Methods
    ************************************* */

    /**
     * Retrieves api call number.
     *
     * @return the number of API calls made by the application since last install.
     */
    public long getApiCallNumber() {
        // Kept in the persistent file, so the count survives logout and is reset only when the
        // app's data is cleared.
        return mPersistantPreferences.getLong(API_CALL_NUMBER, 0);
    }

    /**
     * Add 1 to the call number. To be called right after an API call.
     */
    public void incrementApiCallNumber() {
        long callNumber = getApiCallNumber();
        // Read-then-write, starting from 0 when no count is stored.
        mPersistantPreferences.putLong(API_CALL_NUMBER, callNumber + 1);
    }

    /* ************************************
    Support Email methods
    ************************************* */

    /**
     * Gets the email address used for Support
     */
    public String getSupportEmailAddress() {
        return mPreferences.getString(SUPPORT_EMAIL_KEY, "");
    }

    /**
     * Helper method for persisting the last support email address used.
     */
    public void setSupportEmailAddress(String addr) {
        mPreferences.putString(SUPPORT_EMAIL_KEY, addr);
    }

    /**
     * Sets the IP location reported to the product by the VPN Server
     */
    public void setServerReportedIpLocation(String ipLocation) {
        Logger.d("Server Reported Ip Location set to: " + ipLocation);
        mPreferences.putString(SERVER_REPORTED_IP_LOCATION, ipLocation);
    }

    /**
     * Returns the location provided for this user by the server
     */
    public String getServerReportedLocation() {
        return mPreferences.getString(SERVER_REPORTED_IP_LOCATION, "");
    }

    /**
     * This accesses the two letter country code that the server has provided for the
     * user's current IP
     */
    public String getServerReportedCountryCode() {
        return mPreferences.getString(SERVER_REPORTED_COUNTRY_CODE, "");
    }

    /**
     * Sets the country code reported to the product by the VPN Server
     */
    public void setServerReportedCountryCode(String countryCode) {
        Logger.d("Support Reported Country Code set to: " + countryCode);
        mPreferences.putString(SERVER_REPORTED_COUNTRY_CODE, countryCode);
    }

    /**
     * Sets the Uri for the FAQ accessible from the help menu
     */
    public void setFaqUri(String faqUri) {
        Logger.d("FAQ Uri set to: " + faqUri);
        mPreferences.putString(SERVER_FAQ_URL, faqUri);
    }

    /**
     * Gets the Uri for the FAQ accessible from the help menu
     */
    public String getFaqUri() {
        return mPreferences.getString(SERVER_FAQ_URL, "");
    }

    /**
     * Saves the login detail
     */
    public void setLogin(String login) {
        // Stored in the persistent file. The password encryption is keyed on this value.
        mPersistantPreferences.putString(USER_LOGIN, login);
    }

    /**
     * Gets the login detail
     */
    public String getLogin() {
        return mPersistantPreferences.getString(USER_LOGIN, "");
    }

    /**
     * Saves the last login prior to user logging out
     */
    public void setLastLogin(String login) {
        // Persistent, so the previous login is still available after logout.
        mPersistantPreferences.putString(USER_LAST_LOGIN, login);
    }

    /**
     * Gets the last login prior to user logging out
     */
    public String getLastLogin() {
        return mPersistantPreferences.getString(USER_LAST_LOGIN, "");
    }

    /**
     * Saves the password detail
     */
    public void setPassword(String password) {
        // With the don't-save option on, the encrypted password is kept in memory on the
        // application object and handed to the service. It is never written to the preferences.
        // With the option off, it is stored encrypted in the persistent file, which survives
        // logout.
        if (getDontSavePasswordEnabled()) {
            // The ciphertext is keyed by getLogin(). The login must be stored before this call,
            // and changing the login afterwards makes getPassword decrypt with a different key.
            VpnApplication.getInstance().setPassword(Cryptography.encrypt(password, getLogin()));
            Intent intent = VpnApplicationService.createStartIntent(context,
                    Cryptography.encrypt(password, getLogin()));
            VpnApplication.getInstance().startService(intent);
        } else {
            mPersistantPreferences.putString(USER_PASSWORD, Cryptography.encrypt(password, getLogin()));
        }
    }

    /**
     * Gets the password detail
     */
    public String getPassword() {
        String password;

        // There are three sources in don't-save mode: the in-memory copy, then the service
        // holder's copy (cached back onto the application), then nothing. In the last case this
        // returns null, so callers must handle a null password.
        if (getDontSavePasswordEnabled()) {
            BusinessLogic businessLogic = BusinessLogic.getInstance(VpnApplication.getInstance());

            if (VpnApplication.getInstance().getPassword() != null) {
                password = Cryptography.decrypt(VpnApplication.getInstance().getPassword(), getLogin());
            } else if (businessLogic.getVpnApplicationServiceHolder() != null) {
                VpnApplication.getInstance().setPassword(businessLogic.getVpnApplicationServiceHolder().getPassword());
                password = Cryptography.decrypt(VpnApplication.getInstance().getPassword(), getLogin());
            } else {
                // The password prompt only appears when a session was valid at some point. Either
                // way the result is null.
                if (isSessionValid()) {
                    Intent openRequestPassIntent = new Intent(VpnApplication.getInstance(), RequestPasswordActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    openRequestPassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openRequestPassIntent.putExtra("ShownOutsideApp", true);
                    VpnApplication.getInstance().startActivity(openRequestPassIntent);
                }
                password = null;
            }
        } else {
            // When nothing is stored, the empty default is passed to decrypt.
            password = mPersistantPreferences.getString(USER_PASSWORD, "");
            password = Cryptography.decrypt(password, getLogin());
        }

        return password;
    }

    public void clearPassword() {
        // Only the persistent copy is cleared. An in-memory copy held on the application object is
        // left as it is.
        mPersistantPreferences.putString(USER_PASSWORD, null);
    }

    /**
     * Records with the user has been successfully authenticated at some point in the past
     */
    public void setSessionValid(boolean valid) {
        // getPassword checks this flag to decide whether to prompt for the password when none is
        // available.
        mPersistantPreferences.putBoolean(VALID_SESSION, valid);
    }

    /**
     * Informs whether the user has been successfully authenticated at some point in the past
     */
    public boolean isSessionValid() {
        // Kept in the persistent file, so it survives logoutClearAll.
        return mPersistantPreferences.getBoolean(VALID_SESSION, false);
    }

    /**
     * Gets typeset by Settings for if the Server list should be sorted by
     * country
     *
     * @return true if it should be sorted by country false if it is sorted
     * alphabetically
     */
    public boolean isServerListSortedByCountry() {
        // Sorting by country is the default.
        return mPreferences.getBoolean(SERVER_LIST_SORT_BY_COUNTRY, true);
    }

    /**
     * Sets typeset by user for if the Server list should be sorted by
     * country
     *
     * @param flag true if it should be sorted by country false if it is sorted
     *             alphabetically
     */
    public void setServerListSortedByCountry(boolean flag) {
        Logger.d("Server List Sorted By Country set to: " + flag);
        mPreferences.putBoolean(SERVER_LIST_SORT_BY_COUNTRY, flag);
    }

    /**
     * Gets a list of invisible regions
     */
    public Set<String> getServerListInvisibleRegions() {
        return mPreferences.getStringSet(SERVER_LIST_INVISIBLE_REGIONS, new HashSet<String>());
    }

    /**
     * Saves the regions that are not visible
     */
    public void setServerListInvisibleRegions(Collection<RegionVisible> regionNames) {

        // Only regions whose visibility flag is false are kept, so the saved set lists hidden
        // regions. A null collection saves an empty set, which leaves every region visible.
        HashSet<String> setOfInvisible = new HashSet<>();
        if (regionNames != null) {
            for (RegionVisible regionVisible : regionNames) {
                if (!regionVisible.getRegionVisible()) {
                    setOfInvisible.add(regionVisible.getRegionName());
                }
            }
        }
        Logger.d("Server List invisible Regions set to: " + setOfInvisible.toString());
        mPreferences.putStringSet(SERVER_LIST_INVISIBLE_REGIONS, setOfInvisible);
    }

    /**
     * Sets typset by user for if crash reports should be sent
     *
     * @param reporting true if crash reports should be sent
     */
    public void setCrashReporting(boolean reporting) {
        Logger.d("Crash Reporting set to: " + reporting);
        mPreferences.putBoolean(CRASH_REPORTING_KEY, reporting);
    }

    /**
     * Retrieves typset by user for if crash reports should be sent
     *
     * @return true if it should be enabled
     */
    public boolean getCrashReporting() {
        // Crash reporting defaults to on.
        return mPreferences.getBoolean(CRASH_REPORTING_KEY, true);
    }

    /**
     * To be 'true' at the first open of the app, 'false' after.
     *
     * @param setAppFirstOpen boolean to say if the app is first opened
     */
    public void setAppFirstOpen(boolean setAppFirstOpen) {
        Logger.d("App First Open set to: " + setAppFirstOpen);
        mPreferences.putBoolean(APP_FIRST_OPEN, setAppFirstOpen);
    }

    public boolean getAppFirstOpen() {
        // Defaults to true until the flag is explicitly cleared. Being in the common file, it
        // reads true again after logoutClearAll.
        return mPreferences.getBoolean(APP_FIRST_OPEN, true);
    }

    /**
     * Last notification State
     *
     * @return the State
     */
    public int getNotificationState() {
        // Without a stored value, the state is 1.
        return mPreferences.getInt(NOTIFICATION_STATE, 1);
    }

    public void setNotificationState(int state) {
        Logger.d("Notification State set to: " + state);
        mPreferences.putInt(NOTIFICATION_STATE, state);
    }

    /**
     * Sets the protocol to use for vpn connections
     *
     * @param protocol the new protocol to use
     */
    public void setVpnProtocol(VpnProtocol protocol) {
        Logger.d("Vpn Protocol set to: " + protocol.toString());
        mPreferences.putString(PROTOCOL, protocol.toString());
    }

    /**
     * Gets the current protocol to use for vpn connections
     *
     * @return the user selected protocol
     */
    public VpnProtocol getVpnProtocol() {
        String value = mPreferences.getString(PROTOCOL, VpnProtocol.OPENVPN256.toString());
        // Written with toString() and read back with valueOf(), so this round-trips only while
        // toString returns the constant name. An unrecognized stored value makes valueOf throw
        // IllegalArgumentException.
        return VpnProtocol.valueOf(value);
    }

    /**
     * @return the chameleon start time
     */
    public long getChameleonStartTime() {
        return mPreferences.getLong(CHAMELEON_START_TIME, 0);
    }

    /**
     * @param time the chameleon start time
     */
    public void setChameleonStartTime(long time) {
        mPreferences.putLong(CHAMELEON_START_TIME, time);
    }

    /**
     * @return whether the Chameleon Dialog should not be shown again
     */
    public boolean getChameleonNoShowAgain() {
        return mPreferences.getBoolean(CHAMELEON_NO_SHOW_AGAIN, false);
    }

    /**
     * Sets that the Chameleon Dialog should not be shown again
     */
    public void setChameleonNoShowAgain() {
        mPreferences.putBoolean(CHAMELEON_NO_SHOW_AGAIN, true);
    }

    public void setAllowedProtocols(@NonNull Set<VpnProtocol> protocols) {
        // Protocols are stored by toString() so that getAllowedProtocols can map them back with
        // valueOf().
        Set<String> setToSave = new HashSet<>();
        for (VpnProtocol protocol : protocols) {
            setToSave.add(protocol.toString());
        }
        Logger.d("Allowed Protocols set to: " + setToSave.toString());
        mPreferences.putStringSet(ALLOWED_PROTOCOLS, setToSave);
    }

    public Set<VpnProtocol> getAllowedProtocols() {
        // Returns an empty set if nothing was ever saved. Stored names that no longer match a
        // constant are dropped rather than thrown.
        Set<String> restored = mPreferences.getStringSet(ALLOWED_PROTOCOLS, new HashSet<String>());
        Set<VpnProtocol> setToReturn = new HashSet<>();
        for (String protocolName : restored) {
            try {
                VpnProtocol temp = VpnProtocol.valueOf(protocolName);
                setToReturn.add(temp);
            } catch (Exception e) {
                // unknown protocol names are skipped
            }
        }
        return setToReturn;
    }

    /**
     * @return Auto Reconnect flag
     */
    public boolean isAutoReconnect() {
        // Auto reconnect defaults to on. The other connect triggers below default to off.
        return mPreferences.getBoolean(AUTO_RECONNECT, true);
    }

    /**
     * @param value the new value of the Reconnect status
     */
    public void setAutoReconnect(boolean value) {
        Logger.d("Auto Reconnect set to: " + value);
        mPreferences.putBoolean(AUTO_RECONNECT, value);
    }

    /**
     * @return the automatic connect switch (its screen lists the known networks)
     */
    public boolean isAutoConnect() {
        return mPreferences.getBoolean("auto_connect", false);
    }

    public void setAutoConnect(boolean value) {
        Logger.d("Auto Connect set to: " + value);
        mPreferences.putBoolean("auto_connect", value);
    }

    //Connect when Android Device Starts

    /**
     * @return State if Auto connect when android device starts up
     */
    public boolean isConnectOnAndroidStart() {
        return mPreferences.getBoolean(CONNECT_ON_ANDROID_START, false);
    }

    /**
     * @param value the new value of Auto connect when android device starts up
     */
    public void setConnectOnAndroidStart(boolean value) {
        Logger.d("Connect On Android Start set to: " + value);
        mPreferences.putBoolean(CONNECT_ON_ANDROID_START, value);
    }


    //Connect When Application Starts

    /**
     * @return State if Auto connect when App Starts
     */
    public boolean isConnectOnAppStart() {
        return mPreferences.getBoolean(CONNECT_ON_APP_START, false);
    }

    /**
     * @param value the new value of Auto connect When App starts
     */
    public void setConnectOnAppStart(boolean value) {
        Logger.d("Connect On App Start set to: " + value);
        mPreferences.putBoolean(CONNECT_ON_APP_START, value);
    }


    //Connect on Cellular

    /**
     * @return State if Auto connect when moved to cellular network
     */
    public boolean isConnectOnCellular() {
        return mPreferences.getBoolean(CONNECT_ON_CELLULAR, false);
    }

    /**
     * @param value the new value of whether Auto connect when moved to cellular network
     */
    public void setConnectOnCellular(boolean value) {
        Logger.d("Connect On Cellular set to: " + value);
        mPreferences.putBoolean(CONNECT_ON_CELLULAR, value);
    }


    //Connect on Any Unknown WIFI

    /**
     * @return State if Auto connect when connect to Unknown Wifis
     */
    public boolean isConnectOnWifi() {
        return mPreferences.getBoolean(CONNECT_ON_WIFI, false);
    }

    /**
     * @param value the new value of whether Auto connect when connect to
     *              Unknown Wifis
     */
    public void setConnectOnWifi(boolean value) {
        Logger.d("Connect on Wifi set to: " + value);
        mPreferences.putBoolean(CONNECT_ON_WIFI, value);
    }

    /**
     * Gets the currently used Api Host Name
     *
     * @return the current Api Host Name
     */
    public String getCurrentApiHostName() {
        // Defaults to the first entry of the configured API host array when nothing is stored.
        return mPreferences.getString(API_HOST_NAME, Settings.GOLDEN_FROG_API_HOSTS[0]);
    }

    /**
     * Sets the current Api Host Name to use
     *
     * @param newHostName
     */
    public void setCurrentApiHostName(String newHostName) {
        // Logs only on an actual change, but the value is written on every call.
        if (!getCurrentApiHostName().equals(newHostName)) {
            Logger.d("Current Api Host Name set to: " + newHostName);
        }
        mPreferences.putString(API_HOST_NAME, newHostName);
    }

    /**
     * Gets the currently used Dl Host Name
     *
     * @return the current Dl Host Name
     */
    public String getCurrentDlHostName() {
        // Defaults to the first entry of the configured download host array when nothing is
        // stored.
        return mPreferences.getString(DL_HOST_NAME, Settings.GOLDEN_FROG_DL_HOSTS[0]);
    }

    /**
     * Sets the current Dl Host Name to use
     *
     * @param newHostName
     */
    public void setCurrentDlHostName(String newHostName) {
        Logger.d("Current DL Host Name set to: " + newHostName);
        mPreferences.putString(DL_HOST_NAME, newHostName);
    }

    /**
     * Clears all saved client info from the user's phone settings. Intended to be used when a user is
     * logging out and we need to clear various components of user specific data being held on the
     * phone.
     */
    public void logoutClearAll() {
        synchronized (UserSettingsWrapper.class) {
            // Clears only the common file. The persistent file keeps the login, last login,
            // password, session flag, migration flags and API call counter across logout.
            mPreferences.clear();
        }
    }

    /**
     * Sets the key representing the current network connection
     *
     * @param currentKey
     */
    public void setNetworkInfoKey(String currentKey) {
        // Shares the class lock with getInstance and logoutClearAll, so this write cannot
        // interleave with a clear.
        synchronized (UserSettingsWrapper.class) {
            mPreferences.putString(NETINFO_SSID, currentKey);
        }
    }

    /**
     * Gets the current key representing the current network connection
     */
    public String getNetworkInfoKey() {
        // Returns null when no network key has been recorded.
        synchronized (UserSettingsWrapper.class) {
            return mPreferences.getString(NETINFO_SSID, null);
        }
    }

    /**
     * Save the new external Ip Address
     */
    public void setLastKnownExternalIp(String externalIp) {
        // The address is stored and marked resolved before the refresh broadcast, so receivers see
        // both.
        mPreferences.putString(EXTERNAL_IP, externalIp);
        setExternalIpResolved(true);
        Intent refreshIntent = new Intent(BroadcastEventConstants.CMD_UPDATE_IPS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
    }

    /**
     * Get the last known external Ip Address
     */
    public String getLastKnownExternalIp() {
        // Until an address is saved, this returns the localized resolving placeholder text instead
        // of an empty string.
        return mPreferences.getString(EXTERNAL_IP, context.getString(R.string.ip_resolving));
    }

    /**
     * Sets the current DNS type
     */
    public void setDNSType(DNSType dns) {
        Logger.d("DNS type set to: " + dns.toString());
        mPreferences.putString(DNS_TYPE, dns.toString());
    }

    /**
     * Gets the current DNS type
     */
    public DNSType getDNSType() {
        String value = mPreferences.getString(DNS_TYPE, DNSType.VYPRDNS.toString());
        // Uses the same toString/valueOf round trip as the protocol. An unrecognized stored name
        // throws instead of falling back to the default.
        return DNSType.valueOf(value);
    }

    /**
     * Set the first custom DNS (empty if nothing was introduced)
     */
    public void setAlternativeDNS1(String customDNS) {
        Logger.d("Alternative DNS 1 set to: " + customDNS);
        mPreferences.putString(ALTERNATIVE_DNS1, customDNS);
    }

    /**
     * Get the first custom DNS (empty if doesnt exist)
     */
    public String getAlternativeDNS1() {
        return mPreferences.getString(ALTERNATIVE_DNS1, "");
    }

    /**
     * Get the first custom DNS (a default address if doesnt exist)
     */
    public String getAlternativeDNS1Default() {
        // Falls back to a fixed address instead of an empty string when the first custom DNS has
        // not been set.
        return mPreferences.getString(ALTERNATIVE_DNS1, "203.0.113.123");
    }

    /**
     * Set the second custom DNS (empty if nothing was introduced)
     */
    public void setAlternativeDNS2(String customDNS) {
        Logger.d("Alternative DNS 2 set to: " + customDNS);
        mPreferences.putString(ALTERNATIVE_DNS2, customDNS);
    }

    /**
     * Get the second alternative DNS (empty if doesnt exist)
     */
    public String getAlternativeDNS2() {
        return mPreferences.getString(ALTERNATIVE_DNS2, "");
    }

    /**
     * Get the second alternative DNS (a default address if doesnt exist)
     */
    public String getAlternativeDNS2Default() {
        // Falls back to the same fixed address as the first DNS when the second is not set.
        return mPreferences.getString(ALTERNATIVE_DNS2, "203.0.113.123");
    }

    /**
     * get First Connection Time Stamp of the User
     */
    public long getFirstConnectionTimeStamp() {
        // -1 means no first connection has been recorded.
        return mPreferences.getLong(FIRST_CONNECTION_TIMESTAMP, -1L);
    }

    /**
     * set First Connection Time Stamp of the User
     */
    public void setFirstConnectionTimeStamp(long firstConnectionTime) {
        Logger.d("First Connection Time Stamp set to: " + firstConnectionTime);
        mPreferences.putLong(FIRST_CONNECTION_TIMESTAMP, firstConnectionTime);
    }

    /**
     * Get full time stamp of first rating promt
     */
    public long getFirstRatingPromptTimeStamp() {
        // -1 means the first rating prompt has not been recorded.
        return mPreferences.getLong(FIRST_RATING_PROMPT_TIMESTAMP, -1L);
    }

    /**
     * Set full time stamp of first rating promt
     */
    public void setFirstRatingPromptTimeStamp(long firstRatingPromptTimeStamp) {
        Logger.d("First Rating Prompt Time Stamp set to: " + firstRatingPromptTimeStamp);
        mPreferences.putLong(FIRST_RATING_PROMPT_TIMESTAMP, firstRatingPromptTimeStamp);
    }

    /**
     * Get full time stamp of second rating promt
     */
    public long getSecondRatingPromptTimeStamp() {
        // -1 means the second rating prompt has not been recorded.
        return mPreferences.getLong(SECOND_RATING_PROMPT_TIMESTAMP, -1L);
    }

    /**
     * Set full time stamp of second rating promt
     */
    public void setSecondRatingPromptTimeStamp(long secondRatingPromptTimeStamp) {
        Logger.d("Second Rating Prompt Time Stamp set to: " + secondRatingPromptTimeStamp);
        mPreferences.putLong(SECOND_RATING_PROMPT_TIMESTAMP, secondRatingPromptTimeStamp);
    }

    /**
     * Is the fastest server already selected/saved?
     */
    public boolean getFastestServerSelected() {
        return mPreferences.getBoolean(FASTEST_SERVER_SELECTED, false);
    }

    /**
     * set if fastest server already selected/saved
     */
    public void setFastestServerSelected(boolean firstSaved) {
        Logger.d("Fastest Server Selected set to: " + firstSaved);
        mPreferences.putBoolean(FASTEST_SERVER_SELECTED, firstSaved);
    }

    /**
     * Get the date of the last time the settings were sent to Mixpanel
     */
    public long getMixpanelSettingsReportTimeStamp() {
        // 0 means the settings have not been reported yet.
        return mPreferences.getLong(MIXPANEL_SETTINGS_REPORT_TIMESTAMP, 0);
    }

    /**
     * Set the date of the last time the settings were sent to Mixpanel
     */
    public void setMixpanelSettingsReportTimeStamp(long timeStamp) {
        mPreferences.putLong(MIXPANEL_SETTINGS_REPORT_TIMESTAMP, timeStamp);
    }

    /**
     * Checks whether the analytics setting has been saved
     */
    public boolean getAnalyticsSettingsSaved() {
        // True once the key exists, whatever its value. It becomes false again after
        // logoutClearAll.
        return mPreferences.contains(ANALYTICS_LOGGING);
    }

    public boolean isAccountUBA() {
        return mPreferences.getBoolean(ACCOUNT_IS_UBA, false);
    }

    /**
     * Sets whether the account is a UBA account
     */
    public void setAccountIsUBA(boolean isUBA) {
        Logger.d("Account Is UBA set to: " + isUBA);
        mPreferences.putBoolean(ACCOUNT_IS_UBA, isUBA);
    }

    /**
     * Sets the maximum UBA data allowance
     */
    public void setMaxUBAData(long maxUBA) {
        Logger.d("Max UBA Data set to: " + maxUBA);
        mPreferences.putLong(MAX_UBA_DATA, maxUBA);
    }

    public long getMaxUBAData() {
        // 0 is returned until a maximum has been saved.
        return mPreferences.getLong(MAX_UBA_DATA, 0);
    }

    /**
     * Sets the remaining UBA data allowance
     */
    public void setRemainingUBAData(long remainingUBAData) {
        Logger.d("Remaining UBA Data set to: " + remainingUBAData);
        mPreferences.putLong(REMAINING_UBA_DATA, remainingUBAData);
    }

    public long getRemainingUBAData() {
        // 0 is returned until a remaining amount has been saved.
        return mPreferences.getLong(REMAINING_UBA_DATA, 0);
    }

    public boolean isAccountNonrecurring() {
        return mPreferences.getBoolean(ACCOUNT_IS_NONRECURRING, false);
    }

    public void setAccountIsNonrecurring(boolean isNonrecurring) {
        Logger.d("Account Is Non-Recurring set to: " + isNonrecurring);
        mPreferences.putBoolean(ACCOUNT_IS_NONRECURRING, isNonrecurring);
    }

    /**
     * Checks whether the account is recorded as being expired
     */
    public boolean isAccountExpired() {
        return mPreferences.getBoolean(ACCOUNT_IS_EXPIRED, false);
    }

    /**
     * Boolean is true if the account is recorded as being expired.
     */
    public void setAccountIsExpired(boolean isExpired) {
        Logger.d("Account Is Expired set to: " + isExpired);
        mPreferences.putBoolean(ACCOUNT_IS_EXPIRED, isExpired);
    }

    /**
     * @return the expired date of the account
     */
    public long getAccountExpiredDate() {
        // 0 means no expiry date is stored.
        return mPreferences.getLong(ACCOUNT_EXPIRED_DATE, 0L);
    }

    public void setAccountExpiredDate(long dateAsLong) {
        Logger.d("Account Expired Date set to: " + dateAsLong);
        mPreferences.putLong(ACCOUNT_EXPIRED_DATE, dateAsLong);
    }

    public void setAccountLevelDisplay(String accountLevelDisplay) {
        Logger.d("Account Level Display set to: " + accountLevelDisplay);
        mPreferences.putString(ACCOUNT_LEVEL_DISPLAY, accountLevelDisplay);
    }

    /**
     * @return human readable account name
     */
    public String getAccountLevelDisplay() {
        return mPreferences.getString(ACCOUNT_LEVEL_DISPLAY, "");
    }

    public void setMostRecentUBAThreshold(int threshold) {
        Logger.d("Most Recent UBA Threshold set to: " + threshold);
        mPreferences.putInt(MOST_RECENT_UBA_THRESHOLD, threshold);
    }

    /**
     * @return the most recently seen threshold of remaining data
     */
    public int getMostRecentUBAThreshold() {
        return mPreferences.getInt(MOST_RECENT_UBA_THRESHOLD, 0);
    }

    /**
     * Sets the full URL string to the most up to date terms of service
     */
    public void setRegistryTermsOfServiceUrl(String tosUrl) {
        mPreferences.putString(TERMS_OF_SERVICE_URL, tosUrl);
    }

    /**
     * Gets the full URL for up to date terms of service
     */
    public String getRegistryTermsOfServiceUrl() {
        // The built-in terms URL is returned until a URL has been stored from the registry.
        return mPreferences.getString(TERMS_OF_SERVICE_URL, TERMS_OF_SERVICE_URL_DEFAULT);
    }

    public void setExternalIpResolved(boolean externalIpResolved) {
        mPreferences.putBoolean(EXTERNAL_IP_RESOLVED, externalIpResolved);

    }

    public boolean isExternalIpResolved() {
        // False until setLastKnownExternalIp marks the address resolved. Like the address itself,
        // it is cleared on logout.
        return mPreferences.getBoolean(EXTERNAL_IP_RESOLVED, false);
    }

    // Per App
    public boolean isPerAppEnabled() {
        return mPreferences.getBoolean(PER_APP_ENABLED, false);
    }

    public void setPerAppEnabled(boolean state) {
        Logger.d("Per App Enabled set to: " + state);
        mPreferences.putBoolean(PER_APP_ENABLED, state);
    }

    public boolean getPerAppViewShowDefault() {
        return mPreferences.getBoolean(PER_APP_VIEW_SHOW_DEFAULT, true);
    }

    public void setPerAppViewShowDefault(boolean state) {
        Logger.d("Per App Show Default set to: " + state);
        mPreferences.putBoolean(PER_APP_VIEW_SHOW_DEFAULT, state);
    }

    public boolean getPerAppViewShowAutoConnect() {
        return mPreferences.getBoolean(PER_APP_VIEW_SHOW_AUTO_CONNECT, true);
    }

    public void setPerAppViewShowAutoConnect(boolean state) {
        Logger.d("Per App Show Auto Connect set to: " + state);
        mPreferences.putBoolean(PER_APP_VIEW_SHOW_AUTO_CONNECT, state);
    }

    public boolean getPerAppViewShowBypass() {
        return mPreferences.getBoolean(PER_APP_VIEW_SHOW_BYPASS, true);
    }

    public void setPerAppViewShowBypass(boolean state) {
        Logger.d("Per App Show Bypass set to: " + state);
        mPreferences.putBoolean(PER_APP_VIEW_SHOW_BYPASS, state);
    }

    public PerAppSort getPerAppSort() {
        // The stored ordinal is mapped back through getValue, with a default of 0.
        return PerAppSort.getValue(mPreferences.getInt(PER_APP_SORT, 0));
    }

    public void setPerAppSort(PerAppSort perAppSort) {
        Logger.d("Per App Sort set to: " + perAppSort.toString());
        // Stored by ordinal, so reordering or inserting PerAppSort constants changes the meaning
        // of values already saved. The getter's default 0 is whatever constant comes first.
        mPreferences.putInt(PER_APP_SORT, perAppSort.ordinal());
    }

    public PerAppSetting getPerAppSettingDefault() {
        return PerAppSetting.getValue(mPreferences.getInt(PER_APP_SETTING_DEFAULT, 0));
    }

    public void setPerAppSettingDefault(PerAppSetting perAppSettingDefault) {
        Logger.d("Per App Default set to: " + perAppSettingDefault.toString());
        // Also stored by ordinal, with the same rule: the order of PerAppSetting constants is part
        // of the saved format.
        mPreferences.putInt(PER_APP_SETTING_DEFAULT, perAppSettingDefault.ordinal());
    }

    public void setPausedReconnect(boolean mPausedReconnect) {
        Logger.d("Paused Reconnect set to: " + mPausedReconnect);
        mPreferences.putBoolean(PAUSED_RECCONECT, mPausedReconnect);
    }

    public boolean isPausedReconnect() {
        return mPreferences.getBoolean(PAUSED_RECCONECT, false);
    }

    public void setPausedAutoConnect(boolean mPausedReconnect) {
        Logger.d("Paused Auto Reconnect set to: " + mPausedReconnect);
        mPreferences.putBoolean(PAUSED_AUTO_CONNECT, mPausedReconnect);
    }

    public boolean isPausedAutoConnect() {
        return mPreferences.getBoolean(PAUSED_AUTO_CONNECT, false);
    }

    public void setPerAppFeatureShown() {
        Logger.d("Per App Feature Shown set to: true");
        mPreferences.putBoolean(PER_APP_FEATURE_SHOWN, true);
    }

    public boolean isPerAppFeatureShown() {
        return mPreferences.getBoolean(PER_APP_FEATURE_SHOWN, false);
    }

    public void setHasPerAppFirstSettingChanged() {
        Logger.d("Has Per App First Setting Changed set to: true");
        mPreferences.putBoolean(PER_APP_FIRST_SETTING_CHANGED, true);
    }

    public boolean hasPerAppFirstSettingChanged() {
        return mPreferences.getBoolean(PER_APP_FIRST_SETTING_CHANGED, false);
    }

    // Port Settings

    public int getPortMin(VpnProtocol protocol) {
        // Every port key is the base key plus the protocol's settings code, so each protocol has
        // its own min, max, manual port and mode. Without a stored value the port is PORT_DEFAULT
        // (443).
        int value = mPreferences.getInt(PORT_MIN + protocol.getSettingsCode(), PORT_DEFAULT);
        return value;
    }

    public void setPortMin(VpnProtocol protocol, int value) {
        Logger.d("Port Minimum for " + protocol.toString() + " set to: " + value);
        mPreferences.putInt(PORT_MIN + protocol.getSettingsCode(), value);
    }

    public int getPortMax(VpnProtocol protocol) {
        return mPreferences.getInt(PORT_MAX + protocol.getSettingsCode(), PORT_DEFAULT);
    }

    public void setPortMax(VpnProtocol protocol, int value) {
        Logger.d("Port Maximum for " + protocol.toString() + " set to: " + value);
        mPreferences.putInt(PORT_MAX + protocol.getSettingsCode(), value);
    }

    public int getPortManual(VpnProtocol protocol) {
        return mPreferences.getInt(PORT_CUSTOM + protocol.getSettingsCode(), PORT_DEFAULT);
    }

    public void setPortManual(VpnProtocol protocol, int value) {
        Logger.d("Port Manual for " + protocol.toString() + " set to: " + value);
        mPreferences.putInt(PORT_CUSTOM + protocol.getSettingsCode(), value);
    }

    public void setPortTypeManual(VpnProtocol protocol, boolean value) {
        Logger.d("Port Manual Type for " + protocol.toString() + " set to: " + value);
        mPreferences.putBoolean(PORT_SETTING_CUSTOM + protocol.getSettingsCode(), value);
    }

    public boolean isPortTypeManual(VpnProtocol protocol) {
        return mPreferences.getBoolean(PORT_SETTING_CUSTOM + protocol.getSettingsCode(), false);
    }

    public int getPortAuto(VpnProtocol protocol) {
        // -1 is the default here, so callers can tell that no automatic port has been saved for
        // this protocol.
        return mPreferences.getInt(PORT_AUTO + protocol.getSettingsCode(), -1);
    }

    public void setPortAuto(VpnProtocol protocol, int value) {
        Logger.d("Port Auto for " + protocol.toString() + " set to: " + value);
        mPreferences.putInt(PORT_AUTO + protocol.getSettingsCode(), value);
    }

    public void setPerAppDisconnectStateList(Set<String> perAppTriggerList) {
        // A null or empty set removes the value by storing null. The getter then returns an empty
        // set.
        if (perAppTriggerList == null || perAppTriggerList.isEmpty()) {
            mPreferences.putString(PER_APP_DISCONNECT_STATE_LIST, null);
        } else {
            // Saved as a JSON array string; for example, the set {"a", "b"} is stored as ["a","b"]
            // in set iteration order.
            JSONArray jsonArray = new JSONArray();
            for (String item : perAppTriggerList) {
                jsonArray.put(item);
            }
            mPreferences.putString(PER_APP_DISCONNECT_STATE_LIST, jsonArray.toString());
        }
    }

    public Set<String> getPerAppDisconnectStateList() {
        //get pre-stored preference
        String preferenceAppTriggerList = mPreferences.getString(PER_APP_DISCONNECT_STATE_LIST, null);

        //create hashset to return from this method
        Set<String> triggerApps = new HashSet<>();

        if (preferenceAppTriggerList != null) {
            //get from String to JsonArray
            try {
                // If the stored text is not a valid array, the constructor throws before the loop
                // and an empty set is returned. Repeated entries collapse into one set element.
                JSONArray jsonArray = new JSONArray(preferenceAppTriggerList);
                String app;
                for (int i = 0; i < jsonArray.length(); i++) {
                    app = jsonArray.optString(i);
                    triggerApps.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return triggerApps;
    }

    //Per App get Last app triggered

    public String getPerAppLastAppTriggered() {
        return mPreferences.getString(PER_APP_LAST_APP_TRIGGERED, "");
    }

    public void setPerAppLastAppTriggered(String pkgName) {
        mPreferences.putString(PER_APP_LAST_APP_TRIGGERED, pkgName);
    }


    public void setMixPanelOnActivated() {
        mPreferences.putBoolean(MIX_PANEL_SETTINGS_ACTIVATED, true);
    }

    public boolean isMixPanelOnActivated() {
        return mPreferences.getBoolean(MIX_PANEL_SETTINGS_ACTIVATED, false);
    }

    public void addApptentiveEvent(String event) {
        // Appends to the end of the comma-separated list, so events keep the order they were added
        // in.
        List<String> existing = mPreferences.getStringList(APPTENTIVE_EVENTS, new ArrayList<String>(), ",");
        existing.add(event);
        mPreferences.putStringList(APPTENTIVE_EVENTS, existing, ",");
    }

    public List<String> getApptentiveEvents() {
        List<String> existing = mPreferences.getStringList(APPTENTIVE_EVENTS, new ArrayList<String>(), ",");
        return existing;
    }

    public void clearApptentiveEvents() {
        // Writes an empty list rather than removing the key.
        mPreferences.putStringList(APPTENTIVE_EVENTS, new ArrayList<String>(), ",");
    }

    public boolean isLocked() {
        // Locked means the stored code maps to anything other than NONE. With no code stored,
        // getValue(0) is used.
        return AppConstants.LockCode.getValue(
                mPreferences.getInt(USER_LOCK_CODE, 0)) != AppConstants.LockCode.NONE;
    }

    public AppConstants.LockCode getLockCode() {
        return AppConstants.LockCode.getValue(mPreferences.getInt(USER_LOCK_CODE, 0));
    }

    public void setUserLockCode(AppConstants.LockCode lockCode) {
        // Stored by ordinal and read back through getValue. The order of LockCode constants must
        // stay fixed for saved codes to keep their meaning.
        mPreferences.putInt(USER_LOCK_CODE, lockCode.ordinal());
    }

    public void setRequestPasswordDismissed(boolean isDismissed) {
        mPreferences.putBoolean(REQUEST_PASSWORD_DIMISSED, isDismissed);
    }

    public boolean getRequestPasswordDismissed() {
        return mPreferences.getBoolean(REQUEST_PASSWORD_DIMISSED, false);
    }

    public void setDontSavePasswordEnabled(boolean isEnabled) {
        mPreferences.putBoolean(DONT_SAVE_PASSWORD_ENABLED, isEnabled);
    }

    public boolean getDontSavePasswordEnabled() {
        // This flag decides where setPassword and getPassword keep the password. Changing it while
        // a password is stored does not move the existing value.
        return mPreferences.getBoolean(DONT_SAVE_PASSWORD_ENABLED, false);
    }

    public int getPortLastConnected() {
        return mPreferences.getInt(PORT_LAST_CONNECTED, PORT_DEFAULT);
    }

    public void setPortLastConnected(int value) {
        Logger.d("Port Last Connected set to: " + value);
        mPreferences.putInt(PORT_LAST_CONNECTED, value);
    }
}
