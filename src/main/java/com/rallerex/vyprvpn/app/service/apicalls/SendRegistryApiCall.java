/*
 * Fetches the registry document over HTTPS through tryToGetSeveralTimes and extracts the
 * terms-of-service URL from its JSON. The no-argument constructor uses HttpApiProvider. After
 * run(), getAPIResult() and getTermsOfServiceUrl() expose the outcome.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRegistryApiCall extends GFApiCall {

    private static final String REGISTRY_TERMS_OF_SERVICE_JSON_KEY = "terms_of_service";

    private String termsOfServiceUrl;
    private ApiResult callResult;

    public SendRegistryApiCall() {
        this(new HttpApiProvider());
    }

    public SendRegistryApiCall(ApiProviderInteface apiProvider) {
        super(apiProvider);
        hostname = UriConverter.getInstance().convertUri("api.provider.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        path = "/registry";
    }

    @Override
    public ApiResult getAPIResult()
    {
        return callResult;
    }

    @Override
    public void run() {
        try {
            String apiURI = getRequestUrlHTTPS(hostname + path);
            setApiUrl(apiURI);
            // When this returns null, neither field is set, so the result keeps its previous
            // value, which is null on a first run.
            String jsonString = tryToGetSeveralTimes();
            if (jsonString != null) {
                JSONObject termsOfServiceJson = new JSONObject(jsonString);
                // getString throws JSONException when the key is missing. That yields RESULT_ERROR
                // and leaves termsOfServiceUrl unchanged.
                termsOfServiceUrl = termsOfServiceJson.getString(REGISTRY_TERMS_OF_SERVICE_JSON_KEY);
                Logger.d("returned from callRegistryApi:" + termsOfServiceUrl);
                callResult = ApiResult.RESULT_OK;
            }
        } catch (JSONException e) {
            callResult = ApiResult.RESULT_ERROR;
            e.printStackTrace();
        } catch (ApiException e) {
            callResult = ApiResult.RESULT_ERROR;
            e.printStackTrace();
        }
    }

    /**
     * Null until a run has parsed the key successfully.
     */
    public String getTermsOfServiceUrl() {
        return termsOfServiceUrl;
    }
}
