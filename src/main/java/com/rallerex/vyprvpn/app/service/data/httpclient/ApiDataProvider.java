package com.rallerex.vyprvpn.app.service.data.httpclient;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Raw GET, JSON POST, multipart and account calls against the API.
 */
public interface ApiDataProvider {

    /**
     * Executes a single GET request to the given URL with the given headers.
     * Expect 200 response otherwise will throw ApiUnexpectedStatusException
     *
     * @param fullUrlString complete URL
     * @param headers       HTTP headers to send in the request, may be null
     * @return Response in string
     */
    String get(String fullUrlString, List<NameValuePair> headers) throws ApiException;

    /**
     * This method will use the uri specified as the endpoint URI,
     * inject the localization headers and call that to
     * execute the request. Expect 200 response otherwise
     * will throw ApiUnexpectedStatusException
     *
     * @param fullUrl      complete URL with query parameters
     * @param customHeaders a list of NameValuePair which will be taken as HTTP headers to send in the request
     * @return  Response in string
     */
    String getResponse(String fullUrl, List<NameValuePair> customHeaders) throws ApiException;


    /**
     * This method will use the uri specified as the endpoint URI,
     * inject the user related auth headers and call that to
     * execute the request. Expect 200 response otherwise
     * will throw ApiUnexpectedStatusException
     * @param fullUrl complete URL
     * @param userName name
     * @param userPass password
     * @return http request data
     * @throws ApiException
     */
    String getResponse(String fullUrl, String userName, String userPass) throws ApiException;

    /**
     * Sends a POST with localization and user auth headers. HttpDataProvider uses a 5000 ms
     * timeout for this form.
     */
    String postResponse(String fullApiPath, String userName, String userPass, List<NameValuePair> postParameters)
            throws ApiException;

    /**
     * timeoutTime applies to both the connect and the read timeout, in milliseconds.
     */
    String postResponse(String fullApiPath, String userName, String userPass,
                        List<NameValuePair> postParameters, int timeoutTime)
            throws ApiException;

    /**
     * Sends a JSON body with username, password and hmac. Any status other than 200 throws
     * ApiUnexpectedStatusException.
     */
    String postToCreateAccount(String fullUrl, String userName, String userPass, String hmac)
            throws ApiUnexpectedStatusException, ApiIOException;

    /**
     * Only the status code matters here; the response body is ignored.
     */
    void getResendConfirmationEmail(String fullUrl) throws ApiIOException, ApiUnexpectedStatusException;

    /**
     * Returns true only when url + "/ping" answers 200. Never throws.
     */
    boolean sendTestRequest(String url);

    /**
     * Returns true only on a 200 response. I/O failures give false instead of an exception.
     */
    boolean sendMultiPartEntity(MultipartEntity entity, String fullApiPath, String username, String password);
}
