package com.rallerex.vyprvpn.app.service.apicalls;

import android.text.TextUtils;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in to control panel.
 * This involves:
 * 1. Getting the requested URI (e.g. 'control_panel') from settings
 * 2. Getting 'control_panel_auth' URI and logging in (authenticating) to this URI to get a session code
 * 3. Append the session code to the URI as the 'sul' parameter
 */
public class WebPanelUriApiCall extends GFApiCall {

    /**
     * These URIs are used for controlPanel requests
     */
    public static final String CP_UPGRADE_URI_KEY = "vpn_upgrade";

    public static final String CP_URI_KEY = "control_panel";
    private static final String CP_AUTH_URI_KEY = "control_panel_auth";
    private static final String JSON_REGISTRY_KEY = "registry";
    private ApiResult callResult;
    private String resultUri;
    private final String uriKey;

    private static final String TAG = "WebPanelUriApiCall";

    public WebPanelUriApiCall(String uriKey) {
        this(new HttpApiProvider(), uriKey);
    }

    /**
     * Credentials come from the user settings. The converted API host is recorded as the current
     * API host before any request is made.
     */
    public WebPanelUriApiCall(ApiProviderInteface apiProvider, String uriKey) {
        super(apiProvider);

        this.uriKey = uriKey;

        username = mUserSettingsWrapper.getLogin();
        password = mUserSettingsWrapper.getPassword();
        hostname = UriConverter.getInstance().convertUri("api.provider.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        path = "/settings";
        authenticated = true;
        connectTimeout = 20000;
        readTimeout = 20000;
    }

    @Override
    public void run() {
        // The settings request goes to the converted host plus "/settings", over HTTPS as set on
        // the next line.
        String targetHost = hostname + path;
        try {
            //Get the uri for the API
            setApiUrl(getRequestUrlHTTPS(targetHost));

            //Get settings from API
            String settingResponse = tryToGetSeveralTimes();
            String authUri;
            String targetUri;
            // A null response means no retry returned anything. resultUri then stays null and only
            // the result signals the failure.
            if (settingResponse == null) {
                callResult = ApiResult.RESULT_ERROR;
            } else {
                //Convert to JSON
                final JSONObject apiObject = (new JSONObject(settingResponse)).getJSONObject(
                        JSON_REGISTRY_KEY);
                // getString throws JSONException when either key is missing, and the catch below
                // turns that into RESULT_ERROR.
                authUri = apiObject.getString(CP_AUTH_URI_KEY);
                targetUri = apiObject.getString(uriKey);
                // This stays empty when there is no auth URI or the login response is empty. The
                // target URI is then returned without a session code.
                String sessionUri = "";
                if (!TextUtils.isEmpty(authUri)) {
                    authUri = UriConverter.getInstance().convertUri(authUri);

                    //Log in ("authorize") to get a session code which is used with the control panel URI
                    setApiUrl(authUri);
                    String response = post();
                    if (!TextUtils.isEmpty(response)) {
                        //the session code may be wrapped in quotes
                        response = stripLeadingAndTrailingQuotes(response);
                        // Example: a login response of "\"abc123\"" becomes "?sul=abc123".
                        sessionUri = "?sul=" + response;
                    }
                }
                if (!TextUtils.isEmpty(targetUri)) {
                    // The session suffix is appended after conversion, so convertUri only ever
                    // sees the bare target URI.
                    targetUri = UriConverter.getInstance().convertUri(targetUri) + sessionUri;
                    resultUri = targetUri;
                    callResult = ApiResult.RESULT_OK;
                } else {
                    Logger.e(TAG, "Empty URI returned");
                    callResult = ApiResult.RESULT_ERROR;
                }
            }
        } catch (JSONException e) {
            Logger.printStackTrace(e);
            callResult = ApiResult.RESULT_ERROR;
        } catch (ApiException e) {
            Logger.e(TAG, "error, code=" + e.getErrorCode() + ", message:" + e.getErrorString());
            Logger.printStackTrace(e);
            callResult = ApiResult.RESULT_ERROR;
        }
    }

    /**
     * Some responses include quotes around the value.
     * Putting such a value into a URI would encode the quotes as %22,
     * so the leading and trailing quotes are stripped.
     * @param uri   URI to remove leading and trailing quotes from
     * @return new string
     */
    private static String stripLeadingAndTrailingQuotes(String uri) {
        // At most one quote is removed from each end. A lone "\"" becomes an empty string, and
        // inner quotes are kept.
        if (uri.startsWith("\"")) {
            uri = uri.substring(1, uri.length());
        }
        if (uri.endsWith("\"")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        return uri;
    }

    @Override
    public ApiResult getAPIResult() {
        // Null until run() has finished.
        return callResult;
    }

    public String getResultUri() {
        return resultUri;
    }
}
