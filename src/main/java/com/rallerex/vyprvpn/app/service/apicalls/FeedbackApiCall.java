/*
 * Sends a contact message (feedback, error report or support request) to the API as a multipart
 * HTTPS POST. The constructor stores the form inputs and sets the inherited hostname and path. run
 * appends the optional email and ticket number to the message, maps the contact type to its form
 * value, fills a MultipartEntity with user, device and app fields plus an optional log file, and
 * passes it to postMultiPartEntity. That method's boolean becomes callResult, which getAPIResult
 * returns, so the result stays null until run has finished.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import android.os.Build;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.common.log.LogEvent;
import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * API class for the contact API endpoint
 */
public class FeedbackApiCall extends GFApiCall {
    private static final String VYPR_PRODUCT_NAME                      = "vyprvpn";
    private static final String ANDROID_PLATFORM                       = "android";

    //Parameter keys
    private static final String PARAM_CONTACT_TYPE_KEY                 = "type";
    public static final String  PARAM_OPTIONAL_USER_EMAIL_KEY          = "user_email";
    public static final String  PARAM_OPTIONAL_TICKET_NUMBER           = "ticket_number";

    private static final String PARAM_CONTACT_MESSAGE_KEY              = "message";
    private static final String PARAM_CONTACT_USER_ID_KEY              = "uid";
    private static final String PARAM_CONTACT_PRODUCT_KEY              = "product";
    private static final String PARAM_CONTACT_PLATFORM_KEY             = "platform";
    private static final String PARAM_APP_VERSION_KEY                  = "app_version";
    private static final String PARAM_CONTACT_OS_VERSION_KEY           = "os_version";
    private static final String PARAM_CONTACT_DEVICE_NAME_KEY          = "device_name";
    private static final String PARAM_FILE_ATTACHMENT_KEY              = "attachment";

    //Contact type values
    private static final String PARAM_CONTACT_TYPE_ERROR               = "error";
    private static final String PARAM_CONTACT_TYPE_FEEDBACK            = "feedback";
    private static final String PARAM_CONTACT_TYPE_SUPPORT             = "support";

    /**
     * Decides the "type" form value in run.
     */
    private final BaseContactActivity.ContactType type;
    private final boolean includeConnectionLog;
    /**
     * Not final because run appends the email and ticket number to it, so calling run a second
     * time appends them again.
     */
    private       String  message;
    private final String  optionalEmail;
    private final String  optionalTicketNumber;

    /**
     * Null until run completes, then RESULT_OK or RESULT_ERROR.
     */
    private ApiResult callResult;

    public FeedbackApiCall(ApiProviderInteface apiProvider, BaseContactActivity.ContactType type, boolean includeConnectionLog,
                           String optionalEmail, String optionalTicketNumber, String message) {
        super(apiProvider);
        this.type = type;
        this.includeConnectionLog = includeConnectionLog;
        this.optionalEmail = optionalEmail;
        this.optionalTicketNumber = optionalTicketNumber;
        this.message = message;

        // The host is passed through UriConverter and also saved as the current API host name in
        // the settings wrapper, before run is ever called.
        hostname = UriConverter.getInstance().convertUri("api.vpnvendor.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        path = "/contact";
    }

    @Override
    public void run() {
        String uid = mUserSettingsWrapper.getCurrentServerUserId();
        if (optionalEmail != null && !optionalEmail.isEmpty()) {
            message += "\n\n" + optionalEmail;
        }

        if (optionalTicketNumber != null && !optionalTicketNumber.isEmpty()) {
            // Added after the email, so with both present the message ends with a blank line, the
            // email, another blank line and "Support Ticket Number: 42".
            message += "\n\nSupport Ticket Number: " + optionalTicketNumber;
        }
        String typeText;
        switch (type) {
            case FEEDBACK:
                typeText = PARAM_CONTACT_TYPE_FEEDBACK;
                break;
            case ERROR:
                typeText = PARAM_CONTACT_TYPE_ERROR;
                break;
            case SUPPORT:
                typeText = PARAM_CONTACT_TYPE_SUPPORT;
                break;
            // Any other ContactType value is sent as "error", the same as ERROR.
            default:
                typeText = PARAM_CONTACT_TYPE_ERROR;
                break;
        }
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // StringBody declares UnsupportedEncodingException; if one is thrown, the parts after the
        // failing one are skipped but the request is still sent with the parts added so far.
        try {
            mpe.addPart(PARAM_OPTIONAL_USER_EMAIL_KEY, new StringBody(mUserSettingsWrapper.getSupportEmailAddress()));
            mpe.addPart(PARAM_CONTACT_TYPE_KEY, new StringBody(typeText));
            mpe.addPart(PARAM_CONTACT_MESSAGE_KEY, new StringBody(message));
            mpe.addPart(PARAM_CONTACT_USER_ID_KEY, new StringBody(uid));
            mpe.addPart(PARAM_CONTACT_PRODUCT_KEY, new StringBody(VYPR_PRODUCT_NAME));
            mpe.addPart(PARAM_CONTACT_PLATFORM_KEY, new StringBody(ANDROID_PLATFORM));
            // Build fields can be null, so "UNKNOWN" is sent instead of leaving the part out.
            String value = Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE;
            mpe.addPart(PARAM_CONTACT_OS_VERSION_KEY, new StringBody(value));
            value = Build.MODEL == null ? "UNKNOWN" : Build.MODEL;
            mpe.addPart(PARAM_CONTACT_DEVICE_NAME_KEY, new StringBody(value));
            value = Utils.getAppVersion(VpnApplication.getInstance().getApplicationContext(), true);
            mpe.addPart(PARAM_APP_VERSION_KEY, new StringBody(value));
            mpe.addPart(PARAM_OPTIONAL_USER_EMAIL_KEY, new StringBody(optionalEmail));
        } catch (UnsupportedEncodingException e) {
            SystemLogEvent.printStackTrace(e);
        }

        // Added outside the try block because FileBody's constructor throws no checked exception;
        // the file comes from LogEvent.makeLogFile for the application context.
        if (includeConnectionLog) {
            // attach the connection log file
            File file = LogEvent.makeLogFile(VpnApplication.getInstance().getApplicationContext());
            mpe.addPart(PARAM_FILE_ATTACHMENT_KEY, new FileBody(file));
        }

        // Hostname and path are joined before the HTTPS URL is formed, so the request goes to the
        // converted host plus "/contact".
        String requestUrl = getRequestUrlHTTPS(hostname + path);
        // Only an HTTP 200 counts as success; any other status or an IOException yields
        // RESULT_ERROR.
        boolean success = postMultiPartEntity(mpe, requestUrl);
        callResult = success ? ApiResult.RESULT_OK : ApiResult.RESULT_ERROR;
    }

    /**
     * Opens an HttpURLConnection to fullApiPath, applies the headers from getHttpHeaders, streams
     * the entity as the POST body and returns true only for a 200 response. Every failure path
     * returns false, and the connection is disconnected in all cases.
     */
    public boolean postMultiPartEntity(MultipartEntity multiPartEntity, String fullApiPath) {
        List<NameValuePair> headerParams = getHttpHeaders();

        HttpURLConnection connection = null;
        SystemLogEvent.v(TAG, "send multipart entity to " + fullApiPath);
        try {
            URL url = new URL(fullApiPath);
            connection = (HttpURLConnection)url.openConnection();

            // A null or empty header list just skips the base headers.
            if ((headerParams != null) && (headerParams.size() > 0)) {
                for (NameValuePair nv: headerParams) {
                    connection.addRequestProperty(nv.getName(), nv.getValue());
                }
            }

            //allow 10 seconds for data read
            connection.setReadTimeout(10000);
            // Connecting may take up to 15 seconds, longer than the 10-second read limit set
            // above.
            connection.setConnectTimeout(15000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            Header contentType = multiPartEntity.getContentType();
            // The entity's content type carries the multipart boundary; without this header the
            // server could not split the parts.
            if (contentType != null)
                connection.setRequestProperty(contentType.getName(), contentType.getValue());
            connection.addRequestProperty("Content-Length", Long.toString(multiPartEntity.getContentLength()));
            connection.setRequestProperty("Accept-Encoding", "*");
            // Getting the output stream opens the connection itself, so the later connect() call
            // has no further effect.
            BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
            multiPartEntity.writeTo(bos);
            bos.close();
            connection.connect();

            //check for 200 response code
            int httpStatusCode = connection.getResponseCode();
            SystemLogEvent.v(TAG,"Response code: " + httpStatusCode + ", message: " + connection.getResponseMessage());
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                // The response body is read to the end into sb, which is not used afterwards; only
                // the status code decides the result.
                BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = responseBuffer.readLine()) != null) {
                    sb.append(line);
                }
                responseBuffer.close();
                SystemLogEvent.v(TAG, "sent successfully");

                return true;
            }

        } catch (IOException e) {
            SystemLogEvent.printStackTrace(e);
        } finally {
            // Runs on success, on a non-200 status and after an IOException alike.
            if (connection != null) connection.disconnect();
        }
        return false;
    }

    /**
     * Returns null if run has not yet finished.
     */
    @Override
    public ApiResult getAPIResult() {
        return callResult;
    }
}
