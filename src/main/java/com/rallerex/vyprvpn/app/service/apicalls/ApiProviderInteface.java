/*
 * Performs a call's request as GET, POST or multipart form POST, returning a string or throwing
 * ApiException.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

public interface ApiProviderInteface
{
    String get(GFApiCall caller) throws ApiException;

    String post(GFApiCall caller) throws ApiException;

    String postFormMultiPart(GFApiCall caller) throws ApiException;
}
