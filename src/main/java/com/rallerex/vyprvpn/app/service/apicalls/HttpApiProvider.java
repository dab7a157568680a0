/*
 * Sends GET, JSON POST and multipart form POST requests through HttpURLConnection for a GFApiCall,
 * taking the URL, headers and timeouts from the call object and returning the response body as one
 * string. Each method opens a new connection and applies the call's headers before its own
 * method-specific settings. It then checks for status 200 and reads the body line by line,
 * dropping the line breaks. A non-200 status becomes ApiUnexpectedStatusException and an I/O
 * failure becomes ApiIOException; only get maps unknown-host and refused-connection errors to
 * ApiDNSException. Whenever a connection was opened, it is disconnected in a finally block.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiDNSException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiIOException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiUnexpectedStatusException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * HTTP communication class.
 */
public class HttpApiProvider implements ApiProviderInteface {

    protected static final String HTTPS_PROTOCOL_PREFIX = "https";
    protected static final String HTTP_POST_METHOD = "POST";
    protected static final String HTTP_GET_METHOD = "GET";

    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * Sent only by the multipart request, telling the server that any content coding of the
     * response is acceptable.
     */
    private static final String HEADER_ACCEPT_ENCODING_VALUE = "*";

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Issues a GET to the call's URL and returns the body with its line terminators removed, so a
     * body of "a\nb" comes back as "ab".
     */
    @Override
    public String get(GFApiCall apiCall) throws ApiException {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiCall.getApiUrl());
            // An https URL is cast to HttpsURLConnection and any other URL to HttpURLConnection;
            // after this both are used only through the HttpURLConnection type.
            if (url.getProtocol().equals(HTTPS_PROTOCOL_PREFIX)) {
                connection = (HttpsURLConnection)url.openConnection();
            } else {
                connection = (HttpURLConnection)url.openConnection();
            }

            // Headers must be set before connect(). setRequestProperty replaces any earlier value
            // with the same name, so when a header name repeats in the list only its last value is
            // sent.
            for (NameValuePair nv : apiCall.getHttpHeaders()) {
                connection.setRequestProperty(nv.getName(), nv.getValue());
            }
            connection.setRequestMethod(HTTP_GET_METHOD);
            connection.setConnectTimeout(apiCall.getConnectTimeout());
            connection.setReadTimeout(apiCall.getReadTimeout());
            connection.connect();
            // getResponseCode() blocks until the status arrives, up to the read timeout. Any
            // status other than exactly 200, including 201 or 204, is treated as a failure.
            int httpStatusCode = connection.getResponseCode();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String mes = connection.getResponseMessage();
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            }
            // No charset is given, so the reader decodes the body with the platform default
            // charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            while ((input = br.readLine()) != null){
                result.append(input);
            }
            br.close();
        } catch (UnknownHostException e) {
            throw new ApiDNSException(e);
        } catch (ConnectException e) {
            throw new ApiDNSException(e);
        } catch (IOException e) {
            throw new ApiIOException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Sends a POST. When the call has a JSON payload, its string form is written as the body with
     * a JSON content type; otherwise the request has no body.
     */
    @Override
    public String post(GFApiCall apiCall) throws ApiException {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiCall.getApiUrl());
            connection = (HttpsURLConnection)url.openConnection();
            for (NameValuePair nv : apiCall.getHttpHeaders()) {
                connection.setRequestProperty(nv.getName(), nv.getValue());
            }
            // setDoOutput(true) has to be set before getOutputStream() is called to write the JSON
            // body.
            connection.setDoOutput(true);
            connection.setRequestMethod(HTTP_POST_METHOD);
            connection.setConnectTimeout(apiCall.getConnectTimeout());
            connection.setReadTimeout(apiCall.getReadTimeout());
            connection.setUseCaches(false);

            if (apiCall.getJsonToPost() != null) {
                // The header is added before getOutputStream(), which opens the connection;
                // request properties can't be changed after that. getBytes() encodes the JSON with
                // the platform default charset.
                connection.addRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);
                connection.getOutputStream().write(apiCall.getJsonToPost().toString().getBytes());
            }

            // If getOutputStream() has already opened the connection, this connect() call is
            // ignored.
            connection.connect();
            int httpStatusCode = connection.getResponseCode();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String mes = connection.getResponseMessage();
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            while ((input = br.readLine()) != null){
                result.append(input);
            }
            br.close();
        } catch (IOException e) {
            throw new ApiIOException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Sends a multipart form POST built from the call's form fields. A File value becomes a file
     * part and any other value is cast to String, so a value of any other type fails the cast and
     * aborts the request.
     */
    @Override
    public String postFormMultiPart(GFApiCall apiCall) throws ApiException {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiCall.getApiUrl());
            connection = (HttpsURLConnection) url.openConnection();
            for (NameValuePair nv : apiCall.getHttpHeaders()) {
                connection.setRequestProperty(nv.getName(), nv.getValue());
            }
            connection.setDoOutput(true);
            connection.setRequestMethod(HTTP_POST_METHOD);
            connection.setConnectTimeout(apiCall.getConnectTimeout());
            connection.setReadTimeout(apiCall.getReadTimeout());

            connection.setUseCaches(false);

            MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            //build multipart body
            if (apiCall.getFormFields() != null) {
                for (Map.Entry<String, Object> entry : apiCall.getFormFields().entrySet()) {
                    if (entry.getValue() instanceof File) {
                        mpe.addPart(entry.getKey(), new FileBody((File)entry.getValue()));
                    } else {
                        mpe.addPart(entry.getKey(), new StringBody((String)entry.getValue()));
                    }
                }
            } else {
                // With no fields the entity stays empty and is still sent; only this warning marks
                // the case.
                Logger.w("No Form Fields were added to Api call");
            }

            // The entity's content type carries the generated part boundary, so it has to be
            // copied onto the connection for the server to split the parts.
            Header header = mpe.getContentType();
            if (header != null) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // The length is the total encoded size computed by the entity from all its parts.
            connection.addRequestProperty(HEADER_CONTENT_LENGTH, Long.toString(mpe.getContentLength()));
            connection.setRequestProperty(HEADER_ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING_VALUE);

            // Getting the output stream opens the connection, so every header above must be set
            // first. Closing the stream flushes the buffer so the whole body is sent before the
            // status is read.
            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
            mpe.writeTo(out);
            out.close();

            connection.connect();
            int httpStatusCode = connection.getResponseCode();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String mes = connection.getResponseMessage();
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String input;
            while ((input = br.readLine()) != null){
                result.append(input);
            }
            br.close();
        } catch (IOException e) {
            throw new ApiIOException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }
}
