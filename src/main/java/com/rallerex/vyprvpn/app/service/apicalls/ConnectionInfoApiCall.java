/*
 * Fetches connection information over HTTPS and parses the JSON reply into a
 * ConnectionInfoApiReturnPOJO. The constructor resolves the host and records it in user settings.
 * run then performs the request, and callers read getAPIResult and getConnectionInfo afterwards.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.ConnectionInfoApiReturnPOJO;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionInfoApiCall extends GFApiCall
{
    private ApiResult result;
    private ConnectionInfoApiReturnPOJO connectionInfo;

    public ConnectionInfoApiCall(ApiProviderInteface apiProvider) {
        super(apiProvider);

        hostname = UriConverter.getInstance().convertUri("api.vendor.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        path = "/vyprvpn/connections/self";
    }


    @Override
    public ApiResult getAPIResult() {
        return result;
    }

    @Override
    public void run() {
        try {
            setApiUrl(getRequestUrlHTTPS(hostname + path));
            String jsonString = tryToGetSeveralTimes();
            // A null reply assigns neither field, so result and connectionInfo keep their earlier
            // values, which are null on a fresh call.
            if (jsonString != null) {
                JSONObject response = new JSONObject(jsonString);
                connectionInfo = new ConnectionInfoApiReturnPOJO(response);
                result = ApiResult.RESULT_OK;
            }
        } catch (JSONException e) {
            result = ApiResult.RESULT_ERROR;
            Logger.w("Api JSON parse error", e);
        } catch (ApiException e) {
            result = ApiResult.RESULT_ERROR;
            Logger.v("ApiException", e);
        }
    }

    public ConnectionInfoApiReturnPOJO getConnectionInfo() {
        return connectionInfo;
    }
}
