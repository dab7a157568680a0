/*
 * Sends the app's API calls with HttpURLConnection and returns response bodies as strings. Public
 * methods build headers from getLocalizationHttpHeaders (locale, product, platform, optional beta
 * flag, user agent) and, for calls with credentials, getAuthenticationHttpHeaders. They then open
 * a connection, write any body, and read the reply line by line. getResponse, postResponse,
 * postToCreateAccount and getResendConfirmationEmail first force an https URL through
 * getRequestUrlHTTPS, while get, sendTestRequest and sendMultiPartEntity use the URL as given. The
 * throwing methods turn a non-200 status into ApiUnexpectedStatusException and I/O failures into
 * ApiIOException, and getResponse retries get on I/O errors.
 */
package com.rallerex.vyprvpn.app.service.data.httpclient;

import android.content.Context;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.util.Settings;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataProvider implements ApiDataProvider {

    /**
     * Pool limits for the Apache clients: at most 10 pooled connections in total and 10 per route,
     * so a single host can take the whole pool.
     */
    private final static int MAX_NUM_CONNECTIONS_PER_ROUTE = 10;
	private final static int MAX_NUM_CONNECTIONS           = 10;
    /**
     * Socket read timeout for the Apache clients, in milliseconds; a response that stalls for more
     * than 2 s fails.
     */
    private static final int TIMEOUT_SOCKET =  2000;
    /**
     * Connect timeout for getDefaultHttpClient, in milliseconds (30 s); getTestHttpClient uses 10
     * s instead.
     */
    private static final int TIMEOUT_CONNECTION = 30000;
    /**
     * Connect and read timeouts, in milliseconds, for the HttpURLConnection in get, so each
     * attempt, including a sendTestRequest ping, gives up after about 2 s of connecting or of
     * silence while reading.
     */
    private static final int HTTP_URL_CONN_CONNECT_TIMEOUT = 2000;
    private static final int HTTP_URL_CONN_READ_TIMEOUT = 2000;

    private final static String TAG = "HttpDataProvider";
    /**
     * Header names that carry the user name and password on authenticated calls.
     */
    private static final String HEADER_KEY_USERNAME = "username";
    private static final String HEADER_KEY_PASSWORD = "password";
    private static final String LOCALE_HEADER_KEY = "locale";
    /**
     * Number of attempts getResponse makes when get fails with an I/O error; status errors are not
     * retried.
     */
    private static final int MAX_NUMBER_OF_RETRIES = 3;

    /**
     * Custom header names added by the localization and authentication header builders.
     */
    private static final String HEADER_X_GF_AGENT = "X-GF-Agent";
    private static final String HEADER_X_GF_PRODUCT = "X-GF-PRODUCT";
    private static final String HEADER_X_GF_PLATFORM = "X-GF-PLATFORM";
    private static final String CONNECTION_HEADER = "Connection";
    private static final String HEADER_X_GF_BETA = "X-GF-BETA";

    /**
     * Used for the app version in the agent string and for the beta flag resource.
     */
    private Context mContext;

    /**
     * Pooled Apache client built once in the constructor and used by executePostRequest.
     */
    private HttpClient mHttpClient;

    public HttpDataProvider(Context context) {
        mContext = context;

        mHttpClient = getDefaultHttpClient();
    }

    private HttpClient getDefaultHttpClient() {
        HttpClient httpClient;
        try {
            // Sets the process-wide http.keepAlive system property, which also stops connection
            // reuse for the HttpURLConnection requests this class makes.
            System.setProperty("http.keepAlive", "false");

            HttpParams params = new BasicHttpParams();
            // 30 s to connect and 2 s of socket inactivity allowed while reading.
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

            // Set the maximum number of connections in the pool
            ConnManagerParams.setMaxTotalConnections(params, MAX_NUM_CONNECTIONS);

            // Gives every route the same cap, equal to the total pool size.
            ConnPerRoute connPerRoute = new ConnPerRoute() {
                public int getMaxForRoute(HttpRoute httphost) {
                    return MAX_NUM_CONNECTIONS_PER_ROUTE;
                }
            };
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

            // Maps https to the library's default TLS socket factory on port 443 and http to plain
            // sockets on port 80.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(
                    new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            schemeRegistry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            // The thread-safe manager lets the one client serve requests from several threads at
            // once.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);
        } catch(Exception e) {
            // Any failure during setup falls back to a client with library defaults, so the caller
            // still gets a client.
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }

    /**
     * Same setup as getDefaultHttpClient except for a 10 s connection timeout.
     */
    private HttpClient getTestHttpClient() {
        HttpClient httpClient;
        try {
            System.setProperty("http.keepAlive", "false");

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

            // Set the maximum number of connections in the pool
            ConnManagerParams.setMaxTotalConnections(params, MAX_NUM_CONNECTIONS);

            ConnPerRoute connPerRoute = new ConnPerRoute() {
                public int getMaxForRoute(HttpRoute httphost) {
                    return MAX_NUM_CONNECTIONS_PER_ROUTE;
                }
            };
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(
                    new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            schemeRegistry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);
        } catch(Exception e) {
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }

    private HttpGet createHttpGetRequest(String url, List<NameValuePair> customHttpHeaders) {
        HttpGet httpGetRequest = new HttpGet(url);
        // Copies each pair onto the request as a header; a null list gives a request with no
        // custom headers.
        if (customHttpHeaders != null)
            for (NameValuePair customHttpHeader : customHttpHeaders)
                httpGetRequest.addHeader(
                        new BasicHeader(customHttpHeader.getName(), customHttpHeader.getValue()));
        return httpGetRequest;
    }

    private HttpPost createHttpPostRequest(String uri, List<NameValuePair> customHttpHeaders) {
        HttpPost httpPostRequest = new HttpPost(uri);
        // Same header copying as createHttpGetRequest; a null list adds nothing.
        if (customHttpHeaders != null)
            for (NameValuePair customHttpHeader : customHttpHeaders) {
                httpPostRequest.addHeader(new BasicHeader(customHttpHeader.getName(),
                        customHttpHeader.getValue()));
            }
        return httpPostRequest;
    }

    /**
     * Returns a new list with username, password and the hashed agent header. Null credentials are
     * sent as empty strings, so all three headers are present even without an account.
     */
    private List<NameValuePair> getAuthenticationHttpHeaders(String userName, String password) {
        List<NameValuePair> authenticationHttpHeaders = new ArrayList<NameValuePair>();
        if (userName == null) {
            userName = "";
        }
        if (password == null) {
            password = "";
        }
        authenticationHttpHeaders.add(new BasicNameValuePair(HEADER_KEY_USERNAME, userName));
        authenticationHttpHeaders.add(new BasicNameValuePair(HEADER_KEY_PASSWORD, password));
        authenticationHttpHeaders.add(new BasicNameValuePair(HEADER_X_GF_AGENT, xfAgentStringGen(true,
                userName, password)));
        return authenticationHttpHeaders;
    }

    /**
     * Builds the agent string from a fixed prefix and the version from Utils.getAppVersion. With
     * generateHash true it appends, in parentheses, the last eight characters of Utils.md5 applied
     * to the agent string, user name and password joined together, so the suffix changes with the
     * credentials.
     */
    private String xfAgentStringGen(boolean generateHash, String userName, String password) {
        String xf_agent = "VyprVPN Android v" + Utils.getAppVersion(mContext, true);

        if(generateHash) {
            String unique = xf_agent + userName + password;
            String lastFourDigits = Utils.md5(unique);
            lastFourDigits = lastFourDigits.substring(lastFourDigits.length() - 8);
            xf_agent = xf_agent + " ("
                    + lastFourDigits + ")";
        }
        return xf_agent;
    }

    /**
     * Returns a fresh mutable list on each call, which lets postResponse and sendMultiPartEntity
     * append authentication headers to it and lets getResponse append it to a caller's list.
     */
    private List<NameValuePair> getLocalizationHttpHeaders() {
        List<NameValuePair> authenticationHttpHeaders = new ArrayList<NameValuePair>();
        authenticationHttpHeaders.add(
                new BasicNameValuePair(LOCALE_HEADER_KEY, Settings.getLangugeLocal()));
        // The beta header is added only when the build's R.bool.beta resource is true.
        boolean isBeta = mContext.getResources().getBoolean(R.bool.beta);
        if (isBeta){
            SystemLogEvent.v("beta bug","attaching beta header");
            authenticationHttpHeaders.add(new
                    BasicNameValuePair(HEADER_X_GF_BETA, "1"));
        }else{
            SystemLogEvent.v("beta bug","no beta header");
        }
        authenticationHttpHeaders.add(new BasicNameValuePair(HEADER_X_GF_PRODUCT, "vyprvpn"));
        authenticationHttpHeaders.add(new BasicNameValuePair(HEADER_X_GF_PLATFORM, "android"));
        // Asks the server to close the connection after the response.
        authenticationHttpHeaders.add(new BasicNameValuePair(CONNECTION_HEADER, "close"));
        String android_agent = xfAgentStringGen(false,"","");
        SystemLogEvent.v("useragent", "sending: " + android_agent + " for header: " + HTTP.USER_AGENT);
        // User-Agent carries the unhashed agent string, which is the prefix and app version only.
        authenticationHttpHeaders.add(new BasicNameValuePair(HTTP.USER_AGENT, xfAgentStringGen(false,"","")));
        return authenticationHttpHeaders;
    }

    public String getRequestUrlHTTPS(String mainUri)
    {
        if (!mainUri.startsWith("https://")) {
            String urlStringFormat = "%1$s%2$s%3$s";
            mainUri = String.format(urlStringFormat, "https", "://", mainUri);
        }
        return mainUri;
    }


    /**
     * Builds a new pooled client on every call, while executePostRequest reuses mHttpClient.
     */
    private HttpResponse executeGetRequest(HttpGet httpGetRequest) throws IOException {
        HttpClient httpclient = getDefaultHttpClient();
        return httpclient.execute(httpGetRequest);
    }

    private HttpResponse executePostRequest(HttpPost httpPostRequest) throws IOException {
        return mHttpClient.execute(httpPostRequest);
    }

    /**
     * Makes a single GET attempt. Each header is applied with setRequestProperty, so when the list
     * repeats a name the later value replaces the earlier one. Any IOException, including a
     * timeout or a malformed URL, is wrapped in ApiIOException, and the connection is disconnected
     * on every path.
     */
    @Override
    public String get(String fullUrlString, List<NameValuePair> headers) throws ApiException {

        HttpURLConnection urlConnection = null;

        StringBuilder result = new StringBuilder();

        SystemLogEvent.d(TAG, "URI   " + fullUrlString);
        try {
            URL url = new URL(fullUrlString);


            //create either HttpUrlConncection or HttpsUrlConnection
            //depending on the protocol
            if(url.getProtocol() == "https"){
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            if (headers != null && headers.size() > 0) {
                for (NameValuePair nvp : headers) {
                    urlConnection.setRequestProperty(nvp.getName(), nvp.getValue());
                }
            }
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(HTTP_URL_CONN_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_URL_CONN_READ_TIMEOUT);
            urlConnection.connect();

            int httpStatusCode = urlConnection.getResponseCode();
            SystemLogEvent.v("TAG", String.valueOf(httpStatusCode));

            // The status is checked before reading, so the body of a non-200 response is never
            // read; the server's reason phrase goes into the exception.
            if (httpStatusCode != 200) {
                String mes = urlConnection.getResponseMessage();
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;

            // Lines are joined without separators, so a body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            reader.close();

            return result.toString();
        } catch (java.io.IOException ioexception) {
            throw new ApiIOException(ioexception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Appends the localization headers, to the caller's list when one is given, which changes that
     * list. It then calls get up to MAX_NUMBER_OF_RETRIES times: an ApiIOException uses up one
     * attempt and retries at once, and an ApiUnexpectedStatusException is rethrown immediately. If
     * all three attempts fail with I/O errors, the loop ends with urlStringResponse still null,
     * and null is returned instead of an exception.
     */
    @Override
    public String getResponse(String fullUrl, List<NameValuePair> customHttpHeaders)
            throws ApiException
    {
        String fullUrlS = getRequestUrlHTTPS(fullUrl);

        //Locale Header
        if (customHttpHeaders == null) {
            customHttpHeaders = getLocalizationHttpHeaders();
        } else {
            customHttpHeaders.addAll(getLocalizationHttpHeaders());
        }

        String urlStringResponse = null;
        int tries = 0;

        while(tries < MAX_NUMBER_OF_RETRIES){
            try {
                urlStringResponse = get(fullUrlS, customHttpHeaders);
                break;
            } catch (ApiIOException ioexception){
                tries += 1;
                continue;
            } catch (ApiUnexpectedStatusException uStatusException){
                throw uStatusException;
            }
        }

        return urlStringResponse;
    }

    /**
     * Authenticated variant: the credential headers go through getResponse, so the request carries
     * both authentication and localization headers and gets the same retries.
     */
    @Override
    public String getResponse(String fullUrl, String userName, String userPass)
            throws ApiException
    {
        List<NameValuePair> customHttpHeaders = getAuthenticationHttpHeaders(userName, userPass);

        return getResponse(fullUrl, customHttpHeaders);
    }

    /**
     * Uses a 5000 ms connect and read timeout.
     */
    @Override
    public String postResponse(String fullApiPath, String userName, String userPass,
                               List<NameValuePair> postParameters)
            throws ApiException {

        return postResponse(fullApiPath, userName, userPass, postParameters, 5000);
    }

    /**
     * Makes one POST with no retries. It sends the localization headers, the authentication
     * headers and a JSON Content-Type, each added with addRequestProperty, so repeated names are
     * all sent. A non-200 status raises ApiUnexpectedStatusException and I/O failures raise
     * ApiIOException.
     */
    @Override
    public String postResponse(String fullApiPath, String userName, String userPass,
                               List<NameValuePair> postParameters, int timeoutTime) throws ApiException {
        String fullUrlString = getRequestUrlHTTPS(fullApiPath);

        List<NameValuePair> headers = getLocalizationHttpHeaders();
        if (headers != null) {
            headers.addAll(getAuthenticationHttpHeaders(userName, userPass));
        } else {
            headers = getAuthenticationHttpHeaders(userName, userPass);
        }
        // The JSON Content-Type matches the body that getQuery builds.
        headers.add(new BasicNameValuePair("Content-Type", "application/json"));

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(fullUrlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (headers != null && headers.size() > 0) {
                for (NameValuePair nvp : headers) {
                    urlConnection.addRequestProperty(nvp.getName(), nvp.getValue());
                }
            }
            // timeoutTime covers both connecting and reading, e.g. 5000 ms from the four-argument
            // overload.
            urlConnection.setReadTimeout(timeoutTime);
            urlConnection.setConnectTimeout(timeoutTime);
            urlConnection.setUseCaches(false);
            // These settings must be in place before getOutputStream below, which opens the
            // connection, after which they can no longer be changed.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            // When postParameters is null, no body is written and the POST is sent empty.
            if (postParameters != null) {
                OutputStream os = urlConnection.getOutputStream();
                // The body is encoded as UTF-8.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(getQuery(postParameters));

                writer.flush();
                writer.close();
                os.close();
            }

            urlConnection.connect();

            int httpStatusCode = urlConnection.getResponseCode();

            if (httpStatusCode != 200) {
                String mes = urlConnection.getResponseMessage();
                throw new ApiUnexpectedStatusException(httpStatusCode, mes);
            }

            BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String output;

            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            br.close();

            SystemLogEvent.v("ip kill","response was: " + sb.toString());
            return sb.toString();

        } catch (java.io.IOException e) {
            SystemLogEvent.v("ip kill", "IOException: " + e.toString());
            throw new ApiIOException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    // Builds a flat JSON object body from the parameters, with URL-encoded names and values
    private String getQuery(List<NameValuePair> postParameters) throws UnsupportedEncodingException {
        // Example: the pairs (a, "1") and (b, "x y") give {"a":"1","b":"x+y"}, because URLEncoder
        // turns the space into '+'; an empty list gives {}.
        StringBuilder result = new StringBuilder("{");
        boolean first = true;

        for (NameValuePair pair : postParameters)
        {
            // The first pair gets no leading comma, and every later pair is preceded by one.
            if (first) {
                first = false;
            } else {
                result.append(",");
            }

            result.append("\"" + URLEncoder.encode(pair.getName(), "UTF-8") + "\"");
            result.append(":");
            result.append("\"" + URLEncoder.encode(pair.getValue(), "UTF-8") + "\"");
        }

        result.append("}");
        return result.toString();
    }

    /**
     * Reachability check that makes one GET to url + "/ping" with no headers, the 2 s timeouts of
     * get, and the URL used as given. It returns true on a 200 response; any ApiException, whether
     * from a bad status or an I/O failure, gives false.
     */
    @Override
    public boolean sendTestRequest(String url) {
        String pingUri = url + "/ping";
        try {
            get(pingUri, null);
            SystemLogEvent.d("+++D  send Test +++", "OK " + pingUri);
            return true;
        } catch (ApiException e) {
            SystemLogEvent.d("+++D  send Test +++", "failed " + pingUri);
            return false;
        }
    }

    /**
     * Uploads a multipart entity to fullApiPath as given, with localization and authentication
     * headers, taking Content-Type and Content-Length from the entity. It returns true only for a
     * 200 response, whose body is read and discarded. Any other status, or an IOException (which
     * is logged), gives false, so callers cannot tell the two apart.
     */
    @Override
    public boolean sendMultiPartEntity(MultipartEntity entity, String fullApiPath, String userName,
                                       String pass) {
        HttpURLConnection urlConnection = null;
        List<NameValuePair> headers = getLocalizationHttpHeaders();
        headers.addAll(getAuthenticationHttpHeaders(userName, pass));
        SystemLogEvent.v(TAG,"send multipart entity to " + fullApiPath);

        try {

            URL url = new URL(fullApiPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (headers != null && headers.size() > 0) {
                for (NameValuePair nvp : headers) {
                    urlConnection.addRequestProperty(nvp.getName(), nvp.getValue());
                }
            }
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            Header contentType = entity.getContentType();
            if (null != contentType) {
                urlConnection.setRequestProperty(contentType.getName(), contentType.getValue());
            }
            // The length must be set as a header before the entity streams its parts into the
            // output.
            urlConnection.addRequestProperty("Content-Length",
                    Long.toString(entity.getContentLength()));
            urlConnection.setRequestProperty("Accept-Encoding", "*");

            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            entity.writeTo(outputStream);
            // Closing flushes the buffer, so the whole entity is sent before the status is read.
            outputStream.close();

            urlConnection.connect();

            int httpStatusCode = urlConnection.getResponseCode();
            SystemLogEvent.v(TAG, "Response code: " + httpStatusCode + ", message: " + urlConnection.getResponseMessage());
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;

                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                br.close();
                return true;
            }
        } catch (IOException e) {
            SystemLogEvent.printStackTrace(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Creates an account by POSTing a JSON object with username, password and hmac to the https
     * form of fullUrl. No headers besides Content-Type and no explicit timeouts are set. It
     * returns the body on 200, and every failure other than a bad status is wrapped in
     * ApiIOException.
     */
    @Override
    public String postToCreateAccount(String fullUrl, String userName, String userPass, String hmac)
            throws ApiUnexpectedStatusException, ApiIOException {
        String fullUrlString = getRequestUrlHTTPS(fullUrl);

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(fullUrlString);
            // The cast to HttpsURLConnection relies on getRequestUrlHTTPS having given the URL the
            // https scheme.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Type", "application/json");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userName);
            jsonObject.put("password", userPass);
            jsonObject.put("hmac", hmac);
            // JSONObject.toString escapes quotes and control characters in the values, which
            // getQuery does not do.
            urlConnection.getOutputStream().write(jsonObject.toString().getBytes());

            urlConnection.connect();

            int httpStatusCode = urlConnection.getResponseCode();
            SystemLogEvent.v("ip kill", "Response code: " + httpStatusCode + ", message: " + urlConnection.getResponseMessage());
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                String message = urlConnection.getResponseMessage();
                throw new ApiUnexpectedStatusException(httpStatusCode, message);
            }

            BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String output;

            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            br.close();

            SystemLogEvent.v("ip kill","response was: " + sb.toString());
            return sb.toString();

        } catch (MalformedURLException e) {
            throw new ApiIOException(e);
        } catch (ProtocolException e) {
            throw new ApiIOException(e);
        } catch (JSONException e) {
            throw new ApiIOException(e);
        } catch (IOException e) {
            throw new ApiIOException(e);
        }  finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Requests the https form of fullUrl and only checks the status. getResponseCode opens the
     * connection and sends a GET, the default method, and the body is never read. A non-200 status
     * raises ApiUnexpectedStatusException with the reason phrase read beforehand, and I/O errors
     * become ApiIOException.
     */
    @Override
    public void getResendConfirmationEmail(String fullUrl)
            throws ApiIOException, ApiUnexpectedStatusException {
        String fullUrlString = getRequestUrlHTTPS(fullUrl);

        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(fullUrlString);
            urlConnection = (HttpsURLConnection) url.openConnection();

            int httpStatusCode = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                throw new ApiUnexpectedStatusException(httpStatusCode, message);
            }
        } catch (IOException e) {
            throw new ApiIOException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
