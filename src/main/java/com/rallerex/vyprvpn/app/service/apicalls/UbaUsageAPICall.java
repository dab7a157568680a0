/*
 * Fetches account usage data with an authenticated HTTPS GET, using the login and password from
 * user settings. run() stores the parsed JSON response and the result. getUsageAPIData() converts
 * that JSON on demand into a UsageAPIReturnPOJO.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.UsageAPIReturnPOJO;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class UbaUsageAPICall extends GFApiCall {

    protected static final String TAG = UbaUsageAPICall.class.getSimpleName();
    private JSONObject responseJSONObject;
    private ApiResult callResult;

    public UbaUsageAPICall(ApiProviderInteface apiProvider) {
        super(apiProvider);
        username = mUserSettingsWrapper.getLogin();
        password = mUserSettingsWrapper.getPassword();
        hostname = UriConverter.getInstance().convertUri("api.provider.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        path = "/vyprvpn/usage";
        authenticated = true;
    }

    @Override
    public void run() {
        String apiURI = getRequestUrlHTTPS(hostname + path);
        String jsonStringResponse;
        try {
            setApiUrl(apiURI);
            // A transport or status failure returns early and leaves responseJSONObject as it was.
            jsonStringResponse = get();
        } catch (ApiException e) {
            callResult = ApiResult.RESULT_ERROR;
            return;
        }

        try {
            // A body that isn't a JSON object gives RESULT_ERROR.
            responseJSONObject = new JSONObject(jsonStringResponse);
            callResult = ApiResult.RESULT_OK;
        } catch (JSONException e) {
            callResult = ApiResult.RESULT_ERROR;
        }
    }

    @Override
    public ApiResult getAPIResult()
    {
        return callResult;
    }

    /**
     * Builds a new POJO from the stored JSON each time it is called. It returns null unless the
     * last run succeeded, and also when conversion throws JSONException, which is logged.
     */
    public UsageAPIReturnPOJO getUsageAPIData() {
        UsageAPIReturnPOJO usageAPIReturnPOJO = null;

        if (callResult == ApiResult.RESULT_OK) {
            try {
                usageAPIReturnPOJO = new UsageAPIReturnPOJO(responseJSONObject);
            } catch (JSONException e) {
                Logger.e("oh no JSON", e);
            }
        }

        return usageAPIReturnPOJO;
    }
}
