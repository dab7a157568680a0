/*
 * Sends GET, JSON POST and multipart form POST requests through OkHttp, creating a new
 * OkHttpClient for each request with the call's timeouts applied in milliseconds. Before
 * executing, each method takes a sequence number from user settings, stamps it and a start time on
 * the call, logs the start, and then increments the stored counter. Every request therefore uses
 * up one number, even if it later fails. The status check logs success or failure under that
 * number before throwing or reading the body, which is joined line by line without line breaks.
 * The call is cancelled in a finally block once it has been created.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiDNSException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiIOException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiUnexpectedStatusException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * HTTP communication class.
 */
public class OkHttpApiProvider implements ApiProviderInteface {

    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * "identity" asks the server to send the response without content coding.
     */
    private static final String HEADER_ACCEPT_ENCODING_VALUE = "identity";

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Every File part is sent under this single field name, and the map key is used as the part's
     * file name.
     */
    private static final String FORM_ATTACHMENT_KEY = "attachment";

    /**
     * Media type of the JSON request body, declaring UTF-8 as its charset.
     */
    protected static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Performs a GET and returns the body with its line terminators removed. An unknown host or a
     * refused connection is reported as ApiDNSException.
     */
    @Override
    public String get(GFApiCall apiCall) throws ApiException {
        StringBuilder result = new StringBuilder();
        Call call = null;
        try {
            URL url = new URL(apiCall.getApiUrl());
            OkHttpClient client = new OkHttpClient();

            // The call's timeout values are interpreted as milliseconds.
            client.setConnectTimeout(apiCall.connectTimeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(apiCall.getReadTimeout(), TimeUnit.MILLISECONDS);

            Request.Builder requestBuilder = new Request.Builder().url(url);

            // addHeader appends rather than replaces, so a name that repeats in the call's header
            // list is sent once for each entry.
            for (NameValuePair nv : apiCall.getHttpHeaders()) {
                requestBuilder.addHeader(nv.getName(), nv.getValue());
            }

            // The number is read before the counter is incremented, so all of this request's logs
            // use the old value: a stored 7 tags the call as 7 and leaves 8 in settings.
            apiCall.setApiCallNumber(VpnApplication.getInstance().getUserSettingsWrapper().getApiCallNumber());
            apiCall.setApiCallStartTime(new Date());
            Logger.apiCallStart(apiCall.getClass().getSimpleName(),
                    apiCall.getApiCallNumber(),
                    apiCall.getApiUrl());
            VpnApplication.getInstance().getUserSettingsWrapper().incrementApiCallNumber();

            Request request = requestBuilder.build();
            call = client.newCall(request);
            // execute() blocks the calling thread until the response headers arrive; network
            // failures surface as IOException.
            Response response = call.execute();
            int httpStatusCode = response.code();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String mes = response.message();
                // The last argument is the elapsed time in milliseconds: a start at 1000 and a
                // failure at 1350 gives 350.
                Logger.apiCallFailure(apiCall.getClass().getSimpleName(),
                        apiCall.getApiCallNumber(),
                        mes,
                        httpStatusCode,
                        new Date().getTime() - apiCall.getApiCallStartTime().getTime());
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            } else {
                // Unlike the failure log, this passes the start time itself in epoch milliseconds.
                Logger.apiCallSuccess(apiCall.getClass().getSimpleName(),
                        apiCall.getApiCallNumber(),
                        apiCall.getApiCallStartTime().getTime());
            }

            // The body is decoded with the platform default charset, and its line breaks are
            // dropped.
            BufferedReader br = new BufferedReader(new InputStreamReader(response.body().byteStream()));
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
            // Cancelling here stops a call that is still in progress when an exception leaves the
            // try.
            if (call != null)
                call.cancel();
        }
        return result.toString();
    }

    /**
     * Performs a POST. Without a JSON payload no body is attached, so the request builder keeps
     * its default GET method.
     */
    @Override
    public String post(GFApiCall apiCall) throws ApiException {
        StringBuilder result = new StringBuilder();
        Call call = null;
        try {
            URL url = new URL(apiCall.getApiUrl());
            OkHttpClient client = new OkHttpClient();

            client.setConnectTimeout(apiCall.getConnectTimeout(), TimeUnit.MILLISECONDS);
            client.setReadTimeout(apiCall.getReadTimeout(), TimeUnit.MILLISECONDS);

            Request.Builder requestBuilder = new Request.Builder().url(url);

            for (NameValuePair nv : apiCall.getHttpHeaders()) {
                requestBuilder.addHeader(nv.getName(), nv.getValue());
            }

            if (apiCall.getJsonToPost() != null) {
                requestBuilder.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);
                // The body's bytes come from getBytes() with the platform default charset, while
                // the media type declares UTF-8.
                requestBuilder.post(RequestBody.create(JSON, apiCall.getJsonToPost().toString().getBytes()));
            }

            apiCall.setApiCallNumber(VpnApplication.getInstance().getUserSettingsWrapper().getApiCallNumber());
            apiCall.setApiCallStartTime(new Date());
            Logger.apiCallStart(apiCall.getClass().getSimpleName(),
                    apiCall.getApiCallNumber(),
                    apiCall.getApiUrl());
            VpnApplication.getInstance().getUserSettingsWrapper().incrementApiCallNumber();

            Request request = requestBuilder.build();
            call = client.newCall(request);
            Response response = call.execute();
            int httpStatusCode = response.code();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String mes = response.message();
                Logger.apiCallFailure(apiCall.getClass().getSimpleName(),
                        apiCall.getApiCallNumber(),
                        mes,
                        httpStatusCode,
                        (new Date().getTime()) - apiCall.getApiCallStartTime().getTime());
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            } else {
                Logger.apiCallSuccess(apiCall.getClass().getSimpleName(),
                        apiCall.getApiCallNumber(),
                        apiCall.getApiCallStartTime().getTime());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            String input;
            while ((input = br.readLine()) != null){
                result.append(input);
            }
            br.close();
        } catch (IOException e) {
            // Only IOException is caught here, so unknown-host and refused-connection errors are
            // reported as ApiIOException rather than ApiDNSException.
            throw new ApiIOException(e);
        } finally {
            if (call != null) {
                call.cancel();
            }
        }
        return result.toString();
    }

    /**
     * Performs a multipart form POST built from the call's form fields. A null or empty field map
     * fails before any request is sent and is reported as ApiIOException.
     */
    @Override
    public String postFormMultiPart(GFApiCall apiCall) throws ApiException {
        StringBuilder result = new StringBuilder();
        Call call = null;
        try {
            URL url = new URL(apiCall.getApiUrl());
            OkHttpClient client = new OkHttpClient();

            client.setConnectTimeout(apiCall.getConnectTimeout(), TimeUnit.MILLISECONDS);
            client.setReadTimeout(apiCall.getReadTimeout(), TimeUnit.MILLISECONDS);

            Request.Builder requestBuilder = new Request.Builder().url(url);
            for (NameValuePair nv : apiCall.getHttpHeaders()) {
                requestBuilder.addHeader(nv.getName(), nv.getValue());
            }

            MultipartBuilder builder = new MultipartBuilder();
            // FORM gives the body the multipart/form-data type.
            builder.type(MultipartBuilder.FORM);

            //build multipart body
            if (apiCall.getFormFields() != null) {
                for (Map.Entry<String, Object> entry : apiCall.getFormFields().entrySet()) {
                    if (entry.getValue() instanceof File) {
                        // Each File is attached as a text/plain file part under "attachment", with
                        // the map key as its file name. Any other value is cast to String and
                        // added as a plain field.
                        builder.addFormDataPart(FORM_ATTACHMENT_KEY, entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), (File) entry.getValue()));
                    } else {
                        builder.addFormDataPart(entry.getKey(), (String) entry.getValue());
                    }
                }
            } else {
                Logger.w("No Form Fields were added to Api call");
            }

            // MultipartBuilder.build() throws IllegalStateException when no part was added, as
            // with a null or empty field map. That exception is rethrown as an IOException, so it
            // is caught below.
            RequestBody body;
            try {
                body = builder.build();
            } catch (IllegalStateException e) {
                throw new IOException("No form data parts to send", e);
            }

            // build() either returns a body or throws above, so a non-null body is expected here.
            if (body != null) {
                // The length is read from the built body and covers every part, including the
                // boundaries.
                requestBuilder.addHeader(HEADER_CONTENT_LENGTH, Long.toString(body.contentLength()));
                requestBuilder.addHeader(HEADER_ACCEPT_ENCODING, HEADER_ACCEPT_ENCODING_VALUE);
                requestBuilder.addHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);
                requestBuilder.post(body);
            }

            // The call is stamped and the counter advanced only after the body is built, so an
            // empty form uses up no sequence number.
            apiCall.setApiCallNumber(VpnApplication.getInstance().getUserSettingsWrapper().getApiCallNumber());
            apiCall.setApiCallStartTime(new Date());
            Logger.apiCallStart(apiCall.getClass().getSimpleName(),
                    apiCall.getApiCallNumber(),
                    apiCall.getApiUrl());
            VpnApplication.getInstance().getUserSettingsWrapper().incrementApiCallNumber();

            Request request = requestBuilder.build();
            call = client.newCall(request);
            Response response = call.execute();
            int httpStatusCode = response.code();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String mes = response.message();
                Logger.apiCallFailure(apiCall.getClass().getSimpleName(),
                        apiCall.getApiCallNumber(),
                        mes,
                        httpStatusCode,
                        (new Date().getTime()) - apiCall.getApiCallStartTime().getTime());
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            } else {
                Logger.apiCallSuccess(apiCall.getClass().getSimpleName(),
                        apiCall.getApiCallNumber(),
                        apiCall.getApiCallStartTime().getTime());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(response.body().byteStream()));
            String input;
            while ((input = br.readLine()) != null){
                result.append(input);
            }
            br.close();
        } catch (IOException e) {
            throw new ApiIOException(e);
        } finally {
            if (call != null) {
                call.cancel();
            }
        }
        return result.toString();
    }


}
