/*
 * Talks to a remote account API through an ApiDataProvider, reading the stored login and password
 * from UserSettingsWrapper and writing parsed JSON results back into user settings and the server
 * database. getUserData is the main sync path: it fetches the settings document, checks that the
 * account is confirmed, builds the server list with getServersFromJsonString and
 * getVpnDescriptorFromJsonObject, resets the allowed protocols, and stores firewall, account and
 * usage-limit values. The other public methods each make one request: connection info, usage
 * refresh, disconnecting the last connection, the contact form with an optional log, account
 * creation with a digest token, resending the confirmation email, the registry terms link and the
 * control panel links. Most request URLs pass through UriConverter before use. Settings also carry
 * state between calls: updateConnectionInformation stores the external IP that
 * KillLastKnownConnection later reads.
 */
package com.rallerex.vyprvpn.app.service.data;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.datamodel.database.DBHelper;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiAccountUnconfirmedException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiBadFormatException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiDataProvider;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.HttpDataProvider;
import com.rallerex.vyprvpn.app.common.log.LogEvent;
import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request state between calls apart from its collaborators; results are either returned
 * to the caller or written into the settings and database wrappers.
 */
public class ApiDataSource {

    /**
     * Transport for every request here, set once by the private constructor.
     */
    private ApiDataProvider mDataProvider;
    /**
     * Supplies the credentials for authenticated calls and receives most parsed values.
     */
    private UserSettingsWrapper mUserSettingsWrapper;
    /**
     * Receives the parsed server list from getUserData.
     */
    private DatabaseWrapper mDataBaseWrapper;
    private UserSession mUserSession;

    // API host and endpoints
    private static final String API_HOST = "api.vpnvendor.example";
    /**
     * Ends in a slash because KillLastKnownConnection appends the last known external IP directly
     * after it.
     */
    private static final String API_ENDPOINT_GET_KILL = "/vyprvpn/connections/";
    private static final String API_ENDPOINT_CONNECTION = "/vyprvpn/connections/self";
    private static final String API_ENDPOINT_GET_SETTINGS = "/settings";
    private static final String API_ENDPOINT_GET_USAGE = "/vyprvpn/usage";
    private static final String API_ENDPOINT_CREATE_ACCOUNT = "/vyprvpn/accounts/new";
    private static final String API_ENDPOINT_CONTACT_API = "/contact";
    private static final String API_ENDPOINT_CONTACT_RESEND_CONFIRMATION = "/utilities/sendconfirmationemail";

    /**
     * Used only for the control panel auth POST in getWebPanelUri and getWebPanelUpgradeUri.
     */
    private static final int WEB_PANEL_REQUEST_TIMEOUT_MS = 20000;

    private static final String REGISTRY_TERMS_OF_SERVICE_JSON_KEY = "terms_of_service";

    // API main body components
    private static final String JSON_VPN_KEY = "vpn";
    private static final String JSON_LOCATIONS_KEY = "locations";
    private static final String JSON_PROTOCOLS_KEY = "protocol";
    /**
     * Read per location entry with optString, so a missing region becomes an empty string.
     */
    private static final String JSON_REGIONS_KEY = "region";
    private static final String JSON_REGISTRY_KEY = "registry";

    // Misc Settings
    private static final String JSON_FAQ_URL_KEY = "faq";
    private static final String JSON_USERID_KEY = "userid";
    private static final String JSON_USER_EMAIL_KEY = "user_email";
    private static final String JSON_ACCOUNT_TYPE_KEY = "account_level_display";
    private static final String JSON_NONRECURRING_KEY = "nonrecurring";
    private static final String JSON_EXPIRED_KEY = "expired";
    private static final String JSON_EXPIRED_DATE_KEY = "expired_date";

    /**
     * Optional per location; a missing basename is stored as an empty string.
     */
    private static final String JSON_BASENAME_KEY = "basename";

    // UBA Keys
    private static final String JSON_USAGE_BASED_KEY = "usage_based";
    private static final String JSON_USAGE_MAX_KEY = "usage_max";
    private static final String JSON_USAGE_MAX_BREAKDOWN_KEY = "usage_max_breakdown";
    private static final String JSON_REMAINING_BYTES_KEY = "remaining_bytes";

    // Locations Specific Keys
    private static final String JSON_LOCATIONS_NAME_KEY = "name";
    private static final String JSON_LOCATIONS_HOSTNAME_KEY = "hostname";
    private static final String JSON_LOCATIONS_IP_KEY = "ip";
    private static final String JSON_LOCATIONS_RANK_KEY = "rank";
    private static final String JSON_LOCATIONS_PROTOCOLS_KEY = "protocols";

    // Fields for Firewall and VPN
    private static final String JSON_VPN_PROTOCOLS_KEY = "protocols";
    /**
     * Names an object inside the vpn object; its available and enabled flags are combined into one
     * stored firewall setting.
     */
    private static final String JSON_VPNFW_KEY = "opt_vpnfw";
    private static final String JSON_VPNFW_AVAILABLE_KEY = "available";
    private static final String JSON_VPNFW_ENABLED_KEY = "enabled";
    private static final String JSON_FEATURES_KEY = "features";
    private static final String JSON_FEATURES_AVAILABLE_KEY = "available";
    private static final String JSON_COUNTRY_CODE_KEY = "country_code";
    private static final String JSON_CONFIRMED_KEY = "confirmed";
    /**
     * A missing key makes getBoolean throw, so getUserData reports bad format rather than an
     * unconfirmed account.
     */
    private static final String JSON_ACCOUNT_CONFIRMED_KEY = "confirmed";
    private static final String JSON_PING_CONNECTED_KEY = "connected";

    /**
     * Keys inside the registry object read by the two web panel methods.
     */
    private static final String CP_URI_KEY = "control_panel";
    private static final String CP_AUTH_URI_KEY = "control_panel_auth";
    private static final String CP_UPGRADE_URI_KEY = "vpn_upgrade";

    // Fields for parsing platform descriptors of locations
    private static final String JSON_PROTOCOL_OPENVPN256_NAME = "OpenVpn-256";
    private static final String JSON_PROTOCOL_OPENVPN160_NAME = "OpenVpn-160";
    private static final String JSON_PROTOCOL_CHAMELEON_NAME = "Chameleon";
    private static final String JSON_PROTOCOL_ANDROID = "Android";

    // Request parameters
    private static final String ANDROID_PLATFORM = "android";
    private static final String VYPR_PRODUCT_NAME = "vyprvpn";
    private static final String PARAM_APP_VERSION_KEY = "app_version";
    private static final String PARAM_CONTACT_DEVICE_NAME_KEY = "device_name";
    private static final String PARAM_CONTACT_MESSAGE_KEY = "message";
    private static final String PARAM_CONTACT_OS_VERSION_KEY = "os_version";
    private static final String PARAM_CONTACT_PLATFORM_KEY = "platform";
    private static final String PARAM_CONTACT_PRODUCT_KEY = "product";
    private static final String PARAM_CONTACT_TYPE_ERROR = "error";
    private static final String PARAM_CONTACT_TYPE_FEEDBACK = "feedback";
    private static final String PARAM_CONTACT_TYPE_KEY = "type";
    private static final String PARAM_CONTACT_TYPE_SUPPORT = "support";
    private static final String PARAM_CONTACT_USER_ID_KEY = "uid";
    private static final String PARAM_FILE_ATTACHMENT_KEY = "attachment";
    private static final String PARAM_IP_ADDRESS = "ip";
    private static final String PARAM_KEY_LOG = "log";
    private static final String PARAM_KEY_MESSAGE = "message";
    private static final String PARAM_KEY_SUBJECT = "subject";
    public static final String PARAM_OPTIONAL_TICKET_NUMBER = "ticket_number";
    public static final String PARAM_OPTIONAL_USER_EMAIL_KEY = "user_email";
    private static final String PARAM_SERVER_COUNTRY_CODE = "country_code";
    private static final String PARAM_SERVER_LOCATION = "name";

    private static final String TAG = ApiDataSource.class.getName();

    /**
     * Used for both the maximum and the remaining bytes when the settings response lacks usage
     * data.
     */
    private static final long UBA_DATA_USAGE_MAX_DEFAULT = 500000000L; // used as fall back value

    /**
     * Builds an HttpDataProvider first through the private constructor, then fills the other
     * fields from their shared instances.
     */
    public ApiDataSource(Context c) {
        this(new HttpDataProvider(c));
        mUserSettingsWrapper = UserSettingsWrapper.getInstance(c);
        mDataBaseWrapper = DatabaseWrapper.getInstance(c);
        mUserSession = UserSession.getInstance();
    }

    /**
     * Only the public constructor calls this, so the wrapper fields are always set afterwards by
     * it.
     */
    private ApiDataSource(ApiDataProvider dataProvider) {
        mDataProvider = dataProvider;
    }

    /**
     * Posts disconnect=true to the connections endpoint for the IP stored by
     * updateConnectionInformation, using the stored credentials. An ApiException is logged and
     * swallowed, so callers cannot tell a failed request from a successful one.
     */
    public void KillLastKnownConnection() {
        // The bare host goes through UriConverter and the endpoint path is appended to whatever it
        // returns.
        String host = UriConverter.getInstance().convertUri(API_HOST);
        SystemLogEvent.v("ip kill", "beginning kill with host: " + host);
        try {
            List<NameValuePair> additionalParams = new ArrayList<>();
            additionalParams.add(new BasicNameValuePair("disconnect", "true"));
            String login = mUserSettingsWrapper.getLogin();
            String password = mUserSettingsWrapper.getPassword();
            mDataProvider.postResponse(host + API_ENDPOINT_GET_KILL
                    + mUserSettingsWrapper.getLastKnownExternalIp(), login, password,
                    additionalParams);
        } catch (ApiException e) {
            SystemLogEvent.printStackTrace(e);
        }
    }

    /**
     * Fetches the current connection without credentials (null second argument) and stores
     * location name, country code and external IP. Each getString throws when its key is missing,
     * so writes stop at the first absent key: with name and country_code present but no ip, the
     * first two are stored and the previous IP stays.
     */
    public void updateConnectionInformation() {
        String host = UriConverter.getInstance().convertUri(API_HOST);
        try {
            String response = mDataProvider.getResponse(host + API_ENDPOINT_CONNECTION, null);
            if (response != null) {
                JSONObject objResponse = new JSONObject(response);
                mUserSettingsWrapper.setServerReportedIpLocation(objResponse.getString("name"));
                mUserSettingsWrapper.setServerReportedCountryCode(objResponse.getString("country_code"));
                mUserSettingsWrapper.setLastKnownExternalIp(objResponse.getString("ip"));
            }
        } catch (JSONException e) {
            SystemLogEvent.printStackTrace(e);
        } catch (ApiException e) {
            SystemLogEvent.printStackTrace(e);
            SystemLogEvent.v("ip address", "ip error: " + e.toString());
        }
    }

    /**
     * Returns null for a null or empty string or on a JSON error, otherwise a sorted list that is
     * empty when there is no locations array. A location whose fields fail to parse is skipped,
     * but an array element that is not an object aborts the whole list.
     */
    private static List<ServerObject> getServersFromJsonString(String jsonString) {

        List<ServerObject> vpnDescriptors = null;

        if (jsonString != null && !jsonString.equals("")) {
            vpnDescriptors = new ArrayList<>();
            try {
                JSONObject jsonObjectTmp = new JSONObject(jsonString);
                JSONArray locationDescriptors = jsonObjectTmp.optJSONArray(JSON_LOCATIONS_KEY);

                if (locationDescriptors != null) {
                    for (int i = 0; i < locationDescriptors.length(); i++) {
                        List<ServerObject> newServers =
                                getVpnDescriptorFromJsonObject(locationDescriptors.getJSONObject(i));
                        if (newServers != null) {
                            vpnDescriptors.addAll(newServers);
                        }
                    }
                }

            } catch (JSONException e) {
                // Discards any servers collected so far, so a partial list is never returned.
                vpnDescriptors = null;
            }
        }
        if (vpnDescriptors != null) {
            // Collections.sort orders by ServerObject's own compareTo.
            Collections.sort(vpnDescriptors);
        }
        return vpnDescriptors;
    }

    /**
     * Builds one ServerObject from a location entry and returns it in a one-element list, an empty
     * list for null input, or null when name, hostname, ip or protocols is missing or mistyped.
     */
    private static List<ServerObject> getVpnDescriptorFromJsonObject(JSONObject jsonObjectTmp) {
        List<ServerObject> allServers = new ArrayList<>();
        try {
            if (jsonObjectTmp != null) {
                // Parse all fields
                String name = jsonObjectTmp.getString(JSON_LOCATIONS_NAME_KEY);
                String hostname = jsonObjectTmp.getString(JSON_LOCATIONS_HOSTNAME_KEY);
                String basename = jsonObjectTmp.optString(JSON_BASENAME_KEY);
                String ip = jsonObjectTmp.getString(JSON_LOCATIONS_IP_KEY);
                String stringRank = jsonObjectTmp.optString(JSON_LOCATIONS_RANK_KEY, "");
                String region = jsonObjectTmp.optString(JSON_REGIONS_KEY, "");
                String country_code = jsonObjectTmp.optString(JSON_COUNTRY_CODE_KEY, "");

                // Rank defaults to 0 when absent; optString turns a JSON number into text, so
                // "rank": 3 arrives as "3" and parses to 3.
                Integer rank = 0;
                if (!stringRank.equals("")) {
                    rank = Integer.parseInt(stringRank);
                }
                JSONArray protocolsTmp = jsonObjectTmp.getJSONArray(JSON_LOCATIONS_PROTOCOLS_KEY);

                ServerObject newServer =
                        new ServerObject();

                newServer.setName(name);
                newServer.setHostName(hostname);
                newServer.setIpAddress(ip);
                newServer.setRank(rank);
                newServer.setRegion(region);
                newServer.setCountryCode(country_code);
                newServer.setBaseName(basename);
                // The flag image name is the lowercased country code, e.g. "US" gives "us.png";
                // Locale.ROOT keeps the case mapping independent of the device language.
                newServer.setFlagUrl("http://www.vpnvendor.example/images/vpn_flags/64/" +
                        country_code.toLowerCase(Locale.ROOT)+".png");

                List<DBHelper.VpnType> supported_vpn_types = new ArrayList<>();

                // Protocol names that getTypeForNameString does not recognise return null and are
                // left out, so a server can end up with an empty supported list.
                for (int i = 0; i < protocolsTmp.length(); i++) {
                    String protocol_string = protocolsTmp.getString(i);
                    DBHelper.VpnType vpn = DBHelper.VpnType.getTypeForNameString(protocol_string);
                    if (vpn != null) {
                        supported_vpn_types.add(vpn);
                    }
                }
                newServer.setSupportedTypes(supported_vpn_types);

                allServers.add(newServer);

            }
        } catch (JSONException e) {
            allServers = null;
        }
        return allServers;
    }

    // reads the availability flag of the first entry in the features array
    private Boolean checkNatFirewallAvailability(String jsonObjectString) {
        // Null stands for any parse failure, including an empty features array, so callers can
        // tell it apart from a reported false.
        Boolean availability = null;
        try {
            JSONObject settingsBody = new JSONObject(jsonObjectString);
            JSONArray featuresArray = settingsBody.getJSONArray(JSON_FEATURES_KEY);
            JSONObject singleFeature = featuresArray.getJSONObject(0);
            availability = singleFeature.getBoolean(JSON_FEATURES_AVAILABLE_KEY);
        } catch (JSONException e) {
            // Error, pass null back
        }
        return availability;
    }

    /**
     * Returns the connected flag of a ping response, or null when the text is not JSON or lacks a
     * boolean under that key.
     */
    private Boolean checkPingConnection(String jsonStringResponse) {
        Boolean pingConnected = null;
        try {
            JSONObject obj = new JSONObject(jsonStringResponse);
            pingConnected = obj.getBoolean(JSON_PING_CONNECTED_KEY);
        } catch (JSONException e) {
            // Error, pass null back
        }
        return pingConnected;
    }

    /**
     * Fetches the settings document with the stored credentials. Throws
     * ApiAccountUnconfirmedException when confirmed is false and ApiBadFormatException for a null
     * response or a missing required key. The required keys are read before the first write at
     * setAllowedProtocols, but the later optional blocks can still throw after some settings have
     * been stored.
     */
    public void getUserData(String apiHost)
            throws ApiException {

        String login;
        String password;

        login = mUserSettingsWrapper.getLogin();
        password = mUserSettingsWrapper.getPassword();

        String jsonStringResponse = mDataProvider.getResponse(apiHost + API_ENDPOINT_GET_SETTINGS,
                login, password);
        if (jsonStringResponse != null) {
            try {
                JSONObject topLevelObj = new JSONObject(jsonStringResponse);

                Boolean confirmed = false;
                // The false default is overwritten at once; getBoolean throws if the key is
                // missing.
                confirmed = topLevelObj.getBoolean(JSON_ACCOUNT_CONFIRMED_KEY);
                if (!confirmed) {
                    throw new ApiAccountUnconfirmedException();
                }

                String userId;
                userId = topLevelObj.getString(JSON_USERID_KEY);
                String userEmail = topLevelObj.getString(JSON_USER_EMAIL_KEY);

                JSONObject vpnObj = topLevelObj.getJSONObject(JSON_VPN_KEY);
                JSONObject vpnFwObject = vpnObj.getJSONObject(JSON_VPNFW_KEY);

                boolean natAvailable = vpnFwObject.getBoolean(JSON_VPNFW_AVAILABLE_KEY);
                // Only an explicit enabled=false turns the firewall off: available=true with no
                // enabled key stores true, and available=true with enabled=false stores false.
                boolean natEnabled = true;

                if (vpnFwObject.has(JSON_VPNFW_ENABLED_KEY) &&
                        !vpnFwObject.getBoolean(JSON_VPNFW_ENABLED_KEY)) {
                    natEnabled = false;
                }

                String faqUrl = topLevelObj.getString(JSON_FAQ_URL_KEY);

                // The vpn object is turned back into text because getServersFromJsonString parses
                // from a string and reads its locations array.
                String vpn = vpnObj.toString();

                JSONArray protocols = vpnObj.getJSONArray(JSON_VPN_PROTOCOLS_KEY);

                List<ServerObject> serverListTmp = getServersFromJsonString(vpn);

                // Besides storing the set, this may switch the selected protocol.
                setAllowedProtocols(protocols);

                mUserSettingsWrapper.setCurrentServerUserId(userId);
                mUserSettingsWrapper.setNatFireWall(natAvailable && natEnabled);
                mUserSettingsWrapper.setSupportEmailAddress(userEmail);
                mUserSettingsWrapper.setFaqUri(faqUrl);
                mDataBaseWrapper.updateServersToList(serverListTmp);

                if(vpnObj.has(JSON_ACCOUNT_TYPE_KEY)) {
                    String jsonAccountLevelDisplay = vpnObj.getString(JSON_ACCOUNT_TYPE_KEY);
                    mUserSettingsWrapper.setAccountLevelDisplay(jsonAccountLevelDisplay);
                }

                // The nonrecurring object's presence alone marks the account nonrecurring; expiry
                // needs an explicit expired=true inside it.
                boolean accountIsNonrecurring = vpnObj.has(JSON_NONRECURRING_KEY);
                mUserSettingsWrapper.setAccountIsNonrecurring(accountIsNonrecurring);
                boolean accountIsExpired = false;
                if (vpnObj.has(JSON_NONRECURRING_KEY)) {
                    JSONObject nonrecurringObj = vpnObj.getJSONObject(JSON_NONRECURRING_KEY);
                    accountIsExpired = nonrecurringObj.has(JSON_EXPIRED_KEY)
                        && nonrecurringObj.getBoolean(JSON_EXPIRED_KEY);
                    if (nonrecurringObj.has(JSON_EXPIRED_DATE_KEY)) {
                        // Stored in seconds as received, and only when present; otherwise the
                        // earlier stored date stays.
                        long expiredDateSeconds = nonrecurringObj.getLong(
                                JSON_EXPIRED_DATE_KEY);
                        mUserSettingsWrapper.setAccountExpiredDate(expiredDateSeconds);
                    }
                }

                mUserSettingsWrapper.setAccountIsExpired(accountIsExpired);

                // Handle UBA information
                boolean accountIsUBA = false;
                // Without usage_based, the account is stored as not usage based and both limits
                // are reset to the default. With it, remaining falls back to the max:
                // usage_based=true and usage_max=1000 without remaining_bytes stores 1000 for
                // both.
                long ubaUsageMax = UBA_DATA_USAGE_MAX_DEFAULT;
                long ubaRemainingBytes = UBA_DATA_USAGE_MAX_DEFAULT;
                if (vpnObj.has(JSON_USAGE_BASED_KEY)) {
                    accountIsUBA = vpnObj.getBoolean(JSON_USAGE_BASED_KEY);
                    if (vpnObj.has(JSON_USAGE_MAX_KEY)) {
                        ubaUsageMax = vpnObj.getLong(JSON_USAGE_MAX_KEY);
                    }
                    // even if we don't know the max, try to set the remaining bytes
                    ubaRemainingBytes = ubaUsageMax;
                    if (vpnObj.has(JSON_REMAINING_BYTES_KEY)) {
                        ubaRemainingBytes = vpnObj.getLong(JSON_REMAINING_BYTES_KEY);
                    }
                }

                mUserSettingsWrapper.setAccountIsUBA(accountIsUBA);
                mUserSettingsWrapper.setMaxUBAData(ubaUsageMax);
                mUserSettingsWrapper.setRemainingUBAData(ubaRemainingBytes);

            } catch (JSONException e) {
                SystemLogEvent.printStackTrace(e);
                // Any JSON error in this block, including one after earlier writes, reaches
                // callers as a bad-format ApiException.
                throw new ApiBadFormatException(e);
            }
        } else {
            // A null response is reported as bad format with code -1.
            throw new ApiBadFormatException(-1, "Error parsing");
        }
    }

    /**
     * Refreshes only the usage maximum and remaining bytes, leaving the usage-based flag from
     * getUserData unchanged. Throws ApiBadFormatException on a null response or when userid,
     * usage_max or remaining_bytes is missing.
     */
    public void getUsageInfo(String apiHost) throws ApiException {

        String login;
        String password;

        login = mUserSettingsWrapper.getLogin();
        password = mUserSettingsWrapper.getPassword();

        String jsonStringResponse = mDataProvider.getResponse(apiHost + API_ENDPOINT_GET_USAGE,
                login, password);
        if (jsonStringResponse != null) {
            try {

                JSONObject topLevelObj = new JSONObject(jsonStringResponse);

                // fails the parse when the user id is missing
                topLevelObj.getString(JSON_USERID_KEY);
                // Both values are parsed before either is stored, so a missing remaining_bytes
                // leaves both stored values unchanged.
                long ubaMax = topLevelObj.getLong(JSON_USAGE_MAX_KEY);
                long ubaRemaining = topLevelObj.getLong(JSON_REMAINING_BYTES_KEY);

                mUserSettingsWrapper.setMaxUBAData(ubaMax);
                mUserSettingsWrapper.setRemainingUBAData(ubaRemaining);
            } catch (JSONException e) {
                SystemLogEvent.printStackTrace(e);
                throw new ApiBadFormatException(e);
            }
        } else {
            throw new ApiBadFormatException(-1, "Error parsing");
        }
    }

    /**
     * Replaces the stored allowed set entirely with the recognised names from the array. A null
     * array stores an empty set, which then always forces the selected protocol to OPENVPN256.
     */
    private void setAllowedProtocols(JSONArray jsonArray) {

        SystemLogEvent.v("protocol debug", "setting allowed protocols");

        Set<AppConstants.VpnProtocol> newAllowedProtocols = new HashSet<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // The try sits inside the loop, so one unreadable element is skipped without
                // losing the others.
                try {
                    String protocol = jsonArray.getString(i);
                    // make protocol desc into an enum
                    SystemLogEvent.v("protocol debug", "found protocol" + protocol);
                    AppConstants.VpnProtocol convertedProtocol = getProtocolFromString(protocol);
                    if (convertedProtocol != null) {
                        newAllowedProtocols.add(convertedProtocol);
                    }
                    else {
                        SystemLogEvent.v("protocol debug", "couldnt getprotocolfromstring for: " + protocol);
                    }

                } catch (JSONException e) {
                    // do nothing
                }
            }
        }
        mUserSettingsWrapper.setAllowedProtocols(newAllowedProtocols);

        // Keeps the selection valid: with allowed {CHAMELEON, OPENVPN160} and ANDROID selected,
        // the selection becomes OPENVPN256.
        AppConstants.VpnProtocol current = mUserSettingsWrapper.getVpnProtocol();
        if (!newAllowedProtocols.contains(current)) {
            mUserSettingsWrapper.setVpnProtocol(AppConstants.VpnProtocol.OPENVPN256);
        }
    }

    /**
     * Calls equals on the constants, so a null argument returns null instead of throwing.
     */
    private static AppConstants.VpnProtocol getProtocolFromString(String protocol) {
        AppConstants.VpnProtocol converted = null;
        if (JSON_PROTOCOL_CHAMELEON_NAME.equals(protocol)) {
            converted = AppConstants.VpnProtocol.CHAMELEON;

        } else if (JSON_PROTOCOL_OPENVPN256_NAME.equals(protocol)) {
            converted = AppConstants.VpnProtocol.OPENVPN256;

        } else if (JSON_PROTOCOL_OPENVPN160_NAME.equals(protocol)) {
            converted = AppConstants.VpnProtocol.OPENVPN160;

        } else if (JSON_PROTOCOL_ANDROID.equals(protocol)) {
            converted = AppConstants.VpnProtocol.ANDROID;
        }

        return converted;
    }

    public boolean pingServer(String serverHostName, boolean useHttps) {

        final String PING_PREFIX = "http";

        String begin = PING_PREFIX;
        if (useHttps) {
            begin +=  "s";
        }

        String trialRequestUrl = begin + "://" + serverHostName;

        return mDataProvider.sendTestRequest(trialRequestUrl);
    }

    /**
     * Sends a multipart contact form with the stored credentials and returns the provider's
     * success flag. The message body gets the reported email and ticket appended after blank
     * lines: message M, email E and ticket T give "M\n\nE\n\nSupport Ticket Number: T"; null or
     * empty extras are left out.
     */
    public boolean sendFeedBack(BaseContactActivity.ContactType type, boolean includeLog,
                                String message, String reportedEmail, String ticketNumber) {

        // Built with an explicit https scheme here and converted by UriConverter only just before
        // sending.
        String apiEndpoint = "https://" + API_HOST + API_ENDPOINT_CONTACT_API;
        String uid = mUserSettingsWrapper.getCurrentServerUserId();

        String mailBody = message;
        if (reportedEmail != null && !reportedEmail.isEmpty()) {
            mailBody += "\n\n" + reportedEmail;
        }

        if (ticketNumber != null && !ticketNumber.isEmpty()) {
            mailBody += "\n\nSupport Ticket Number: " + ticketNumber;
        }

        // Error is also the result when the switch matches no case.
        String requestType = PARAM_CONTACT_TYPE_ERROR;

        switch (type) {
            case ERROR:
                requestType = PARAM_CONTACT_TYPE_ERROR;
                break;
            case FEEDBACK:
                requestType = PARAM_CONTACT_TYPE_FEEDBACK;
                break;
            case SUPPORT:
                requestType = PARAM_CONTACT_TYPE_SUPPORT;

                break;
        }

        // Form fields and the optional log file are added to this one entity and sent in a single
        // request.
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // add user Email
            mpe.addPart(PARAM_OPTIONAL_USER_EMAIL_KEY,
                    new StringBody(mUserSettingsWrapper.getSupportEmailAddress()));

            // add request type string
            mpe.addPart(PARAM_CONTACT_TYPE_KEY, new StringBody(requestType));

            // add actual body of user's message
            mpe.addPart(PARAM_KEY_MESSAGE, new StringBody(mailBody));

            // add current user id
            mpe.addPart(PARAM_CONTACT_USER_ID_KEY, new StringBody(uid));

            // add product type
            mpe.addPart(PARAM_CONTACT_PRODUCT_KEY, new StringBody(VYPR_PRODUCT_NAME));

            // add client platform type
            mpe.addPart(PARAM_CONTACT_PLATFORM_KEY, new StringBody(ANDROID_PLATFORM));

            // add os version info
            mpe.addPart(PARAM_CONTACT_OS_VERSION_KEY, new StringBody((Build.VERSION.RELEASE == null)
                    ? "UNKNOWN" : Build.VERSION.RELEASE));

            // add device model
            mpe.addPart(PARAM_CONTACT_DEVICE_NAME_KEY, new StringBody((Build.MODEL == null)
                    ? "UNKNOWN" : Build.MODEL));

            // add app version
            mpe.addPart(PARAM_APP_VERSION_KEY, new StringBody(
                    Utils.getAppVersion(VpnApplication.getInstance().getApplicationContext(), true)
            ));

            //optional reported email
            mpe.addPart(PARAM_OPTIONAL_USER_EMAIL_KEY, new StringBody(reportedEmail));

        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; the request still goes out with the parts added
            // before it.
            SystemLogEvent.printStackTrace(e);
        }

        // attach log file if necessary
        if (includeLog) {
            // The log file is created at send time and attached as a file part named attachment.
            File toUploadAsAttachment = LogEvent.makeLogFile(
                    VpnApplication.getInstance().getApplicationContext());
            mpe.addPart(PARAM_FILE_ATTACHMENT_KEY, new FileBody(toUploadAsAttachment));
        }

        String fullEndpointString =
                UriConverter.getInstance().convertUri(apiEndpoint);

        String username = mUserSettingsWrapper.getLogin();
        String password = mUserSettingsWrapper.getPassword();
        return mDataProvider.sendMultiPartEntity(mpe, fullEndpointString, username, password);
    }

    /**
     * Reads the stored credentials, derives the token with generateCreateAccountApiHMAC and posts
     * all three to the account creation endpoint; provider errors propagate as ApiException.
     */
    public void callCreateAccountApi(String hostName) throws ApiException {

        String username = mUserSettingsWrapper.getLogin();
        String password = mUserSettingsWrapper.getPassword();

        // Generate the api_hmac for the post body passed to api

        String hmacGenerated = generateCreateAccountApiHMAC(username, password);

        mDataProvider.postToCreateAccount(hostName + API_ENDPOINT_CREATE_ACCOUNT, username, password, hmacGenerated);
    }

    /**
     * Hashes username+password with SHA-512, takes 8 bytes of that digest starting at an offset
     * from its first byte, then hashes username followed by those 8 bytes and returns the second
     * digest as 128 uppercase hex characters. Returns null if an encoding, algorithm or stream
     * exception occurs.
     */
    private String generateCreateAccountApiHMAC(String username, String password) {

        // The key is 8 bytes taken from the doubled digest, starting at an
        // offset given by the low 6 bits of the digest's first byte

        final int BYTES_TO_USE_COUNT = 8;

        String generatedHmac = null;

        String utf8SafeUsername;
        String utf8SafePassword;

        try {

            utf8SafeUsername = new String(username.getBytes("UTF-8"), "UTF-8");
            utf8SafePassword = new String(password.getBytes("UTF-8"), "UTF-8");

            byte[] concatenatedAuthBytes;

            String concatenatedInputString = utf8SafeUsername + utf8SafePassword;
            // getBytes() without a charset uses the platform default, which on Android is UTF-8.
            concatenatedAuthBytes = concatenatedInputString.getBytes();

            MessageDigest theDigester = MessageDigest.getInstance("SHA-512");

            byte[] concatenatedDigest;
            // digest() resets the MessageDigest afterwards, which is why the same instance can be
            // reused for the second hash.
            concatenatedDigest = theDigester.digest(concatenatedAuthBytes);

            // The mask gives an offset from 0 to 63: a first byte of 0xC5 gives 5, so bytes 5 to
            // 12 are taken.
            int oddIndex = concatenatedDigest[0] & 63;

            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            baos1.write(concatenatedDigest);
            baos1.write(concatenatedDigest);
            // Doubling the 64-byte digest to 128 bytes keeps the largest slice, offset 63 to 70,
            // inside the array.
            byte[] concatenatedDigests = baos1.toByteArray();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            baos.write(concatenatedDigests, oddIndex, BYTES_TO_USE_COUNT);

            byte[] interimBytes = baos.toByteArray();

            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            baos2.write(utf8SafeUsername.getBytes());
            baos2.write(interimBytes);

            byte[] currentConnectionBytes;
            byte[] currentConnectionDigest;

            currentConnectionBytes = baos2.toByteArray();
            currentConnectionDigest = theDigester.digest(currentConnectionBytes);

            String fullHexString = "";
            for (int i = 0; i < currentConnectionDigest.length; i++) {
                // The mask stops negative bytes from being sign-extended: byte -1 becomes "FF"
                // rather than "FFFFFFFF".
                fullHexString += String.format("%02X", currentConnectionDigest[i] & 0xFF);
            }

            generatedHmac = fullHexString;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return generatedHmac;
    }

    /**
     * Sends no credentials; the login goes in the user query parameter, encoded with Uri.encode
     * so, for example, a space becomes %20.
     */
    public void callResendConfirmationEmailApi(String endpoint) throws ApiException {
        String userName = mUserSettingsWrapper.getLogin();
        String url = endpoint + API_ENDPOINT_CONTACT_RESEND_CONFIRMATION + "?user=" + Uri.encode(userName);

        mDataProvider.getResendConfirmationEmail(url);
    }

    /**
     * Fetches the given URL unconverted and without credentials, then stores the converted
     * terms_of_service link. A null response does nothing, and a JSON error is only printed, so
     * the stored link keeps its old value in both cases.
     */
    public void callRegistryApi(String endpoint) throws ApiException {

        String url = endpoint;
        String responseString;
        String tosUrl;

        responseString = mDataProvider.getResponse(url, null);
        if (responseString != null) {
            try {
                JSONObject jsonRegistry = new JSONObject(responseString);
                tosUrl = jsonRegistry.getString(REGISTRY_TERMS_OF_SERVICE_JSON_KEY);
                SystemLogEvent.v("tos", "returned from callRegistryApi:" + tosUrl);
                String tosHttpsUrl = UriConverter.getInstance().convertUri(tosUrl);
                mUserSettingsWrapper.setRegistryTermsOfServiceUrl(tosHttpsUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the registry with the stored credentials, then, if control_panel_auth is non-empty,
     * posts the credentials there with the web panel timeout. A non-empty reply becomes a sul
     * query parameter: control panel X and reply "\"tok\"" give converted X + "?sul=tok". Returns
     * null when the first response is null; throws ApiBadFormatException on JSON errors or an
     * empty control_panel.
     */
    public String getWebPanelUri(String endPoint) throws ApiException {

        String url = null;
        String cpAuthUrl = null;
        String cpUrl = null;
        String authString = null;

        String url_params = "";

        String convertedEndpoint = UriConverter.getInstance().convertUri(endPoint);

        String userName = mUserSettingsWrapper.getLogin();
        String password = mUserSettingsWrapper.getPassword();
        String responseString;
        JSONObject jsonRegistry;

        responseString = mDataProvider.getResponse(convertedEndpoint, userName, password);

        if (responseString != null) {
            try {
                jsonRegistry = new JSONObject(responseString);
                jsonRegistry = jsonRegistry.getJSONObject(JSON_REGISTRY_KEY);
                if (jsonRegistry != null) {
                    // getString throws when either key is absent, so both must exist even if the
                    // auth URL is empty.
                    cpAuthUrl = jsonRegistry.getString(CP_AUTH_URI_KEY);
                    cpUrl = jsonRegistry.getString(CP_URI_KEY);

                    if (!TextUtils.isEmpty(cpAuthUrl)) {
                        String convertedCpAuthUrl = UriConverter.getInstance().convertUri(cpAuthUrl);
                        authString = mDataProvider.postResponse(convertedCpAuthUrl, userName, password,
                                null, WEB_PANEL_REQUEST_TIMEOUT_MS);
                        if (!TextUtils.isEmpty(authString)) {
                            url_params = "?sul=" + stripLeadingAndTrailingQuotes(authString);
                        }
                    }
                    // Checked after the auth POST, so an empty control panel link fails even when
                    // the auth request succeeded.
                    if (TextUtils.isEmpty(cpUrl)) {
                        throw new ApiBadFormatException(0, "");
                    }

                    String convertedCpUri = UriConverter.getInstance().convertUri(cpUrl);
                    String cpFullUrl = convertedCpUri;
                    url = cpFullUrl + url_params;
                }

            }  catch (JSONException e) {
                e.printStackTrace();
                throw new ApiBadFormatException(e);
            }
        }
        return url;
    }

    /**
     * Same flow as getWebPanelUri but builds the link from vpn_upgrade. control_panel_auth must
     * still exist, and an empty vpn_upgrade throws ApiBadFormatException.
     */
    public String getWebPanelUpgradeUri(String endPoint) throws ApiException {

        String url = null;
        String cpAuthUrl = null;
        String cpUpgradeUrl = null;
        String authString = null;

        String url_params = "";

        String convertedEndpoint = UriConverter.getInstance().convertUri(endPoint);
        String userName = mUserSettingsWrapper.getLogin();
        String password = mUserSettingsWrapper.getPassword();
        String responseString;
        JSONObject jsonRegistry;

        responseString = mDataProvider.getResponse(convertedEndpoint, userName, password);

        if (responseString != null) {
            try {
                jsonRegistry = new JSONObject(responseString);
                jsonRegistry = jsonRegistry.getJSONObject(JSON_REGISTRY_KEY);
                if (jsonRegistry != null) {
                    cpAuthUrl = jsonRegistry.getString(CP_AUTH_URI_KEY);
                    cpUpgradeUrl = jsonRegistry.getString(CP_UPGRADE_URI_KEY);

                    if (!TextUtils.isEmpty(cpAuthUrl)) {
                        String convertedCpAuthUrl = UriConverter.getInstance().convertUri(cpAuthUrl);
                        authString = mDataProvider.postResponse(convertedCpAuthUrl, userName, password,
                                null, WEB_PANEL_REQUEST_TIMEOUT_MS);
                        if (!TextUtils.isEmpty(authString)) {
                            url_params = "?sul=" + stripLeadingAndTrailingQuotes(authString);
                        }
                    }
                    if (TextUtils.isEmpty(cpUpgradeUrl)) {
                        throw new ApiBadFormatException(0, "");
                    }

                    String convertedCpUri = UriConverter.getInstance().convertUri(cpUpgradeUrl);
                    String cpFullUrl = convertedCpUri;
                    url = cpFullUrl + url_params;
                }

            }  catch (JSONException e) {
                e.printStackTrace();
                throw new ApiBadFormatException(e);
            }
        }
        return url;
    }

    /**
     * Removes at most one double quote from each end: "\"abc\"" gives "abc", "abc" is returned
     * unchanged, and a single "\"" becomes empty. Callers pass only strings they have already
     * checked are non-empty.
     */
    private static String stripLeadingAndTrailingQuotes(String str) {
        if (str.startsWith("\"")) {
            str = str.substring(1, str.length());
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
