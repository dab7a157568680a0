/*
 * Asks the API over HTTPS to resend the account confirmation email for the stored login, and
 * records the outcome as an ApiResult. The constructor captures the login and resolves the API
 * host, also storing that host in user settings. run() performs the GET and maps status 400 to an
 * already-confirmed result and every other failure to a generic error.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiUnexpectedStatusException;

/**
 * Resend registration confirmation email call.
 */
public class ResendConfirmationEmailAPICall extends GFApiCall {

    protected static final String TAG = ResendConfirmationEmailAPICall.class.getSimpleName();
    private String errorMessage;
    /**
     * Stays null until run() finishes, so getAPIResult() returns null before then.
     */
    private ApiResult callResult;

    public ResendConfirmationEmailAPICall(ApiProviderInteface apiProvider) {
        super(apiProvider);
        username = mUserSettingsWrapper.getLogin();
        hostname = UriConverter.getInstance().convertUri("api.provider.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        // The path ends with "user=" so that the encoded login can be appended directly.
        path = "/utilities/sendconfirmationemail?user=";
    }

    @Override
    public void run() {
        // The login is URL-encoded before it is appended after "user=".
        String apiURI = getRequestUrlHTTPS(hostname + path + encodeQueryValue(username));
        try {
            setApiUrl(apiURI);
            get();
            // Any 200 response counts as success; the body is ignored.
            callResult = ApiResult.RESULT_OK;
        } catch(ApiUnexpectedStatusException e) {
            switch (e.getErrorCode()) {
                // A 400 status is read as meaning the account is already confirmed.
                case 400:
                    callResult = ApiResult.RESULT_ACCOUNT_ALREADY_CONFIRMED;
                    break;
                default:
                    callResult = ApiResult.RESULT_ERROR;
                    break;
            }
        } catch (ApiException e) {
            Logger.printStackTrace(e);
            callResult = ApiResult.RESULT_ERROR;
        }
    }

    @Override
    public ApiResult getAPIResult() {
        return callResult;
    }

    /**
     * String.valueOf turns a null login into the text "null" before encoding. If UTF-8 is reported
     * as unsupported, the value is returned unencoded.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
