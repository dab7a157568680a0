/*
 * Fetches the account's settings with authenticated headers and records whether the request
 * succeeded, failed on credentials, or found the account unconfirmed. Either constructor fixes
 * host, path and credentials, taken from user settings or passed in, and turns on authentication.
 * run retries the GET, falls back to DNSTumbler server searches when name resolution fails, then
 * parses the body and checks its confirmed flag. getSettingsAPIData turns the stored response into
 * a POJO only after a RESULT_OK run.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.MultiThreadPool;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.SettingsApiReturnPOJO;
import com.rallerex.vyprvpn.app.service.data.DNSTumbler;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiDNSException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiIOException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiUnexpectedStatusException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call used to retrieve the VyprVPN global settings from the VyprVPN API.
 */
public class GlobalSettingsAPICall extends GFApiCall {
    protected final static String TAG = GlobalSettingsAPICall.class.getSimpleName();

    private static final String JSON_CONFIRMED_KEY = "confirmed";

    private ApiResult callResult;
    private String errorMessage;
    private JSONObject responseJSONObject;

    public GlobalSettingsAPICall(ApiProviderInteface apiProvider) {
        super(apiProvider);

        this.username = mUserSettingsWrapper.getLogin();
        this.password = mUserSettingsWrapper.getPassword();
        this.hostname = UriConverter.getInstance().convertUri("api.vendor.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        this.path = "/settings";
        this.authenticated = true;
    }

    /**
     * Takes credentials from the caller rather than user settings; nothing else differs from the
     * no-argument constructor.
     */
    public GlobalSettingsAPICall(ApiProviderInteface apiProvider, String username, String password) {
        super(apiProvider);

        this.username = username;
        this.password = password;
        this.hostname = UriConverter.getInstance().convertUri("api.vendor.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        this.path = "/settings";
        this.authenticated = true;
    }

    public void run() {
        String jsonStringResponse = null;

        for (int i = 0; i < GFApiCall.MAX_NUMBER_OF_RETRIES; i++) {
            try {
                String apiURI = getRequestUrlHTTPS(hostname + path);
                setApiUrl(apiURI);
                jsonStringResponse = get();
                break;
            } catch (ApiDNSException ex) {
                // On a DNS failure the TYPE_DL search is handed to the fast network pool and not
                // awaited, while the TYPE_API search runs on this thread and decides the outcome:
                // false ends the call with RESULT_ERROR.
                final DNSTumbler dnsTumbler = new DNSTumbler(new ApiCallFactory(apiProvider));
                // first run through the list of server locations
                MultiThreadPool.getThreadPoolExecutor(MultiThreadPool.ThreadPoolType.FastNetworkOperation).execute(new Runnable() {
                    @Override
                    public void run() {
                        dnsTumbler.runTumblerSearch(DNSTumbler.ServerListType.TYPE_DL);
                    }
                });

                // then run through the list of back-up list of servers.
                if (!dnsTumbler.runTumblerSearch(DNSTumbler.ServerListType.TYPE_API)) {
                    callResult = ApiResult.RESULT_ERROR;
                    return;
                }
                // The reset to 0 is followed by the loop's own i++, so after a successful search
                // the next attempt has i = 1 and, with 3 retries, two more tries remain; the
                // hostname is then converted afresh.
                i = 0;
                // totally disregard the server location and goes through the hostname
                hostname = UriConverter.getInstance().convertUri("api.vendor.example");
            } catch (ApiIOException ex) {
                // Early I/O failures fall through to the next attempt; on the last one, an
                // SSLPeerUnverifiedException cause gets a localized message and any other cause
                // keeps the exception's own message.
                if (i < (GFApiCall.MAX_NUMBER_OF_RETRIES - 1)) {
                } else {
                    if (ex.getCause() instanceof SSLPeerUnverifiedException) {
                        errorMessage = (VpnApplication.getInstance().getString(R.string.app_login_ssl_peer_unverified));
                    } else {
                        errorMessage = (ex.getMessage());
                    }
                    callResult = ApiResult.RESULT_ERROR;
                    return;
                }
            } catch (ApiUnexpectedStatusException e) {
                // Status errors end the call at once: 403 means bad credentials, and anything else
                // carries the server's error string.
                switch (e.getErrorCode()) {
                    case 403:
                        // Error : Bad user/password
                        errorMessage = VpnApplication.getInstance().getString(R.string.app_login_bad_user_pass);
                        callResult = ApiResult.RESULT_ERROR_CREDENTIALS;
                        return;
                    default:
                        errorMessage = e.getErrorString();
                        callResult = ApiResult.RESULT_ERROR;
                        return;
                }
            } catch (ApiException e) {
                errorMessage = e.getErrorString();
                callResult = ApiResult.RESULT_ERROR;
                return;
            }
        }

        try {
            // A body that fails to parse or lacks the confirmed key throws JSONException and gives
            // RESULT_ERROR. A false flag stops at RESULT_ACCOUNT_UNCONFIRMED, which keeps
            // getSettingsAPIData returning null even though the response was stored.
            responseJSONObject = new JSONObject(jsonStringResponse);
            if (responseJSONObject.getBoolean(JSON_CONFIRMED_KEY) == false) {
                callResult = ApiResult.RESULT_ACCOUNT_UNCONFIRMED;
                return;
            }
            callResult = ApiResult.RESULT_OK;
        } catch (JSONException e) {
            callResult = ApiResult.RESULT_ERROR;
        }
    }

    public ApiResult getAPIResult() {
        return callResult;
    }

    /**
     * Gets the SettingsApiReturnPOJO which encapsulates the values retrieved
     * from the response json string retrieved by the api call if it was
     * successful, else returns null
     */
    public SettingsApiReturnPOJO getSettingsAPIData() {
        SettingsApiReturnPOJO retval = null;

        if (callResult == ApiResult.RESULT_OK) {
            try {
                retval = new SettingsApiReturnPOJO(responseJSONObject);
            } catch (JSONException ex) {
                Logger.printStackTrace(ex);
            }
        }

        return retval;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
