/*
 * Sends a GET with no headers to a chosen server's "/ping" path and reports whether a 200 response
 * came back.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Send queries to ping server API.
 */
public class SendTestRequestApiCall extends GFApiCall {

    /**
     * Shared by all instances and returned by getHttpHeaders, so the ping carries none of the base
     * call's headers.
     */
    private static final List<NameValuePair> emptyHeaders = new ArrayList<>();
    private boolean success;
    private ApiResult callResult;

    public SendTestRequestApiCall(ApiProviderInteface apiProvider) {
        super(apiProvider);
        path = "/ping";
    }

    public void setHostname(String hostname, boolean ssl) {
        this.hostname = (ssl ? "https://" : "http://") + hostname;
    }

    @Override
    public void run() {
        // Reset at the start so that a repeated run reports only its own outcome.
        success = false;
        String apiURI = hostname + path;
        try {
            setApiUrl(apiURI);
            get();
            success = true;
            callResult = ApiResult.RESULT_OK;
        } catch (ApiException e) {
            callResult = ApiResult.RESULT_ERROR;
        }
    }

    @Override
    protected List<NameValuePair> getHttpHeaders() {
        return emptyHeaders;
    }

    @Override
    public ApiResult getAPIResult()
    {
        return callResult;
    }

    public boolean isSuccess() {
        return success;
    }
}
