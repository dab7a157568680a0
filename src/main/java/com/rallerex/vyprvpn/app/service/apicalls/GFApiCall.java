/*
 * Base for one-shot API requests that run as Runnables: a subclass constructor fills in
 * credentials, host, path and the authenticated flag, and its run builds the request and calls
 * get, post or postFormMultiPart. Those three pass this object itself to the ApiProviderInteface,
 * so the URL, JSON body, form fields and timeouts must be set on the object before the call.
 * getHttpHeaders derives the header list from the same fields, adding credentials and a hashed
 * agent suffix only when authenticated is true. User settings are fetched once at construction and
 * shared with subclasses through mUserSettingsWrapper.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import android.os.Build;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.Settings;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiIOException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiUnexpectedStatusException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class GFApiCall implements Runnable {
    protected final static String TAG = GFApiCall.class.getSimpleName();

    protected static final int MAX_NUM_CONNECTIONS = 10;
    protected static final int MAX_NUM_CONNECTIONS_PER_ROUTE = 10;
    protected static final int MAX_NUMBER_OF_RETRIES = 3;

    protected static final int TIMEOUT_CONNECTION = 30000;
    protected static final int TIMEOUT_SOCKET = 2000;

    private static final String HEADER_KEY_PASSWORD = "password";
    private static final String HEADER_KEY_USERNAME = "username";
    private static final String HEADER_X_GF_AGENT = "X-GF-Agent";
    private static final String HEADER_X_GF_PRODUCT = "X-GF-PRODUCT";
    private static final String HEADER_X_GF_PRODUCT_VERSION = "X-GF-PRODUCT-VERSION";
    private static final String HEADER_X_GF_PLATFORM = "X-GF-PLATFORM";
    private static final String HEADER_X_GF_PLATFORM_VERSION = "X-GF-PLATFORM-VERSION";
    private static final String HEADER_X_GF_AGENT_PREFIX_INFO = "VyprVPN Android v";
    private static final String HEADER_X_GF_PRODUCT_VYPR = "VyprVPN";
    private static final String HEADER_X_GF_PLATFORM_ANDROID = "Android";
    private static final String CONNECTION_HEADER = "Connection";
    private static final String CONNECTION_HEADER_CLOSE = "close";
    private static final String LOCALE_HEADER_KEY = "locale";
    private static final String HEADER_X_GF_BETA = "X-GF-BETA";
    private static final String HEADER_X_GF_BETA_TRUE = "1";

    /**
     * Number and start time are only stored and returned here; nothing in this class sets them, so
     * they stay 0 and null unless a caller uses the setters.
     */
    protected long apiCallNumber;
    protected Date apiCallStartTime;
    protected String username;
    protected String password;
    protected String path;
    protected String hostname;
    protected String apiUrl;
    protected JSONObject jsonToPost;
    protected HashMap<String, Object> formFields;
    protected ApiProviderInteface apiProvider;

    /**
     * Two timeout pairs in milliseconds: 60000 for multipart uploads and 5000 for other requests;
     * only the 5000 pair has getters and setters here.
     */
    protected int connectTimeoutForMultipart = 60000;
    protected int readTimeoutForMultiPart = 60000;

    protected int connectTimeout = 5000;
    protected int readTimeout = 5000;

    /**
     * False by default; a subclass sets it true to have username and password sent as headers and
     * folded into the agent hash.
     */
    protected boolean authenticated = false;
    protected UserSettingsWrapper mUserSettingsWrapper;

    public GFApiCall(ApiProviderInteface apiProvider) {
        this.apiProvider = apiProvider;
        // Settings come from the application singleton, so the application must already exist
        // before any call is constructed.
        mUserSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();
    }

    /**
     * Based on the type(GET,POST) of request, URL, JsonObject the request is sent to the server
     * and a json string is retrieved
     */
    protected final String get() throws ApiException {
        return apiProvider.get(this);
    }

    protected final String post() throws ApiException {
        String responseString;
        responseString = apiProvider.post(this);
        return responseString;
    }

    protected final String postFormMultiPart() throws ApiException {
        String responseString = apiProvider.postFormMultiPart(this);
        return responseString;
    }

    /**
     * Retries the GET request on I/O errors, up to MAX_NUMBER_OF_RETRIES times.
     */
    protected String tryToGetSeveralTimes() throws ApiException {
        String result = null;
        for (int i =0;  i < MAX_NUMBER_OF_RETRIES; i++) {
            try {
                result = get();
                break;
            } catch (ApiIOException ex) {
                if (i == MAX_NUMBER_OF_RETRIES - 1) {
                    throw ex;
                }
                continue;
            } catch (ApiUnexpectedStatusException ex) {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Generates a list of HTTPHeaders. These are sent out with the request.
     */
    protected List<NameValuePair> getHttpHeaders() {
        List<NameValuePair> headers = new ArrayList<>();
        String deviceAgentString;

        if (authenticated) {
            // Null credentials become empty strings so neither the headers nor the agent hash ever
            // carry a null.
            String userName = username != null ? username : "";
            String password = this.password != null ? this.password : "";

            headers.add(new BasicNameValuePair(HEADER_KEY_USERNAME, userName));
            headers.add(new BasicNameValuePair(HEADER_KEY_PASSWORD, password));

            deviceAgentString = xfAgentStringGen(true, userName, password);

        } else {
            deviceAgentString = xfAgentStringGen(false, "", "");
        }
        Logger.v( "useragent header", "sending: " + deviceAgentString + " for header: " + "User-Agent");
        headers.add(new BasicNameValuePair(HEADER_X_GF_AGENT, deviceAgentString));

        // beta app header
        if (VpnApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.beta)) {
            Logger.v("attaching beta header");
            headers.add(new BasicNameValuePair(HEADER_X_GF_BETA, HEADER_X_GF_BETA_TRUE));
        }
        else
        {
            Logger.v("no beta header");
        }

        // construct the following headers
        headers.add(new BasicNameValuePair(HEADER_X_GF_PRODUCT, HEADER_X_GF_PRODUCT_VYPR));
        // getAppVersion is called with false, false here but with true, true for the agent string,
        // so the two headers may carry differently formatted versions.
        headers.add(new BasicNameValuePair(HEADER_X_GF_PRODUCT_VERSION, Utils.getAppVersion(VpnApplication.getInstance().getBaseContext(), false, false)));
        headers.add(new BasicNameValuePair(HEADER_X_GF_PLATFORM, HEADER_X_GF_PLATFORM_ANDROID));
        headers.add(new BasicNameValuePair(HEADER_X_GF_PLATFORM_VERSION, Build.VERSION.RELEASE));
        headers.add(new BasicNameValuePair(LOCALE_HEADER_KEY, Settings.getLangugeLocal()));
        headers.add(new BasicNameValuePair(CONNECTION_HEADER, CONNECTION_HEADER_CLOSE));

        return headers;
    }

    /**
     * Always starts with the prefix plus the app version; with wantAuthHash it appends a space and
     * the last 8 characters of Utils.md5 over prefix, version, user name and password, wrapped in
     * parentheses, e.g. ending in " (a1b2c3d4)". The md5 result must be at least 8 characters long
     * or substring throws.
     */
    private String xfAgentStringGen(boolean wantAuthHash, String userName, String userPass){

        final String STRING_CONNECTOR = " ";  // joining character strings
        final String STRING_LEFT_WRAP = "(";  // wrapping character hash results
        final String STRING_RIGHT_WRAP = ")";

        String reportAgent;

        String vypr_info = HEADER_X_GF_AGENT_PREFIX_INFO +
                Utils.getAppVersion(VpnApplication.getInstance().getApplicationContext(), true, true );
        reportAgent = vypr_info;

        if (wantAuthHash) {

            String to_encrypt = vypr_info +
                    userName +
                    userPass;
            String enc_string = Utils.md5(to_encrypt);
            String hash_bit = STRING_CONNECTOR +
                    STRING_LEFT_WRAP +
                    enc_string.substring(enc_string.length()-8) +
                    STRING_RIGHT_WRAP;

            reportAgent = vypr_info + hash_bit;
        }

        return reportAgent;
    }

    protected String getRequestUrlHTTPS(String mainUri) {
        String uriString = mainUri;

        if (!uriString.startsWith("https://")) {
            uriString = String.format("%1$s%2$s%3$s", "https", "://", uriString);
        }
        return uriString;
    }

    /**
     * In both subclasses here this returns null until run has assigned a result.
     */
    public abstract ApiResult getAPIResult();

    public long getApiCallNumber() {
        return apiCallNumber;
    }

    public void setApiCallNumber(long apiCallNumber) {
        this.apiCallNumber = apiCallNumber;
    }

    public Date getApiCallStartTime() {
        return apiCallStartTime;
    }

    public void setApiCallStartTime(Date apiCallTime) {
        this.apiCallStartTime = apiCallTime;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public JSONObject getJsonToPost() {
        return jsonToPost;
    }

    public void setJsonToPost(JSONObject jsonToPost) {
        this.jsonToPost = jsonToPost;
    }

    public HashMap<String, Object> getFormFields() {
        return formFields;
    }

    public void setFormFields(HashMap<String, Object> formFields) {
        this.formFields = formFields;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
