/*
 * Sends a feedback, support or error message as a multipart form POST, optionally attaching
 * connection and application log files. The constructor stores the message details and resolves
 * the host. run composes the final message, collects device, app and user fields into a form map,
 * and posts it. getAPIResult reports RESULT_ERROR after a request failure.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import android.os.Build;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.log.LogEvent;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;

import java.io.File;
import java.util.HashMap;

public class ContactApiCall extends GFApiCall{

    public static final String PARAM_OPTIONAL_USER_EMAIL_KEY = "user_email";
    public static final String PARAM_OPTIONAL_TICKET_NUMBER = "ticket_number";

    private static final String PARAM_APP_VERSION_KEY = "app_version";
    private static final String PARAM_APP_LOG_ATTACHMENT_KEY = "application_log";
    private static final String PARAM_FILE_ATTACHMENT_KEY = "attachment";
    private static final String PARAM_CONTACT_TYPE_KEY = "type";
    private static final String PARAM_CONTACT_TYPE_FEEDBACK = "feedback";
    private static final String PARAM_CONTACT_TYPE_SUPPORT = "support";
    private static final String PARAM_CONTACT_TYPE_ERROR = "error";
    private static final String PARAM_CONTACT_MESSAGE_KEY = "message";
    private static final String PARAM_CONTACT_DEVICE_NAME_KEY = "device_name";
    private static final String PARAM_CONTACT_OS_VERSION_KEY = "os_version";
    private static final String PARAM_CONTACT_USER_ID_KEY = "uid";
    private static final String PARAM_CONTACT_PRODUCT_KEY = "product";
    private static final String VYPR_PRODUCT_NAME = "vyprvpn";
    private static final String PARAM_CONTACT_PLATFORM_KEY = "platform";
    private static final String ANDROID_PLATFORM = "android";

    private static final int CONNECTION_TIMEOUT = 60000;
    private static final int READ_TIMEOUT = 60000;

    private final BaseContactActivity.ContactType type;

    private final boolean includeConnectionLog;
    private final boolean includeApplicationLog;
    private final String optionalEmail;
    private final String optionalTicketNumber;
    /**
     * Not final because run appends the email and ticket lines to it before sending.
     */
    private String message;
    private ApiResult result;

    public ContactApiCall(ApiProviderInteface apiProvider, BaseContactActivity.ContactType type,
                          boolean includeConnectionLog, boolean includeApplicationLog,
                          String optionalEmail, String optionalTicketNumber, String message) {
        super(apiProvider);

        this.type = type;

        this.includeConnectionLog = includeConnectionLog;
        this.includeApplicationLog = includeApplicationLog;
        this.optionalEmail = optionalEmail;
        this.optionalTicketNumber = optionalTicketNumber;
        this.message = message;
        hostname = UriConverter.getInstance().convertUri("api.vendor.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        path = "/contact";
    }

    @Override
    public void run() {
        // Read when run starts, so the user id sent is the one current at send time, not at
        // construction.
        String userId = mUserSettingsWrapper.getCurrentServerUserId();
        String typeString;

        // The email and the ticket line are each added only when the value is non-null and
        // non-empty.
        if (optionalEmail != null && !optionalEmail.isEmpty()) {
            // With message "Hi" and ticket "42", the sent text is "Hi", a blank line, then
            // "Support Ticket Number: 42"; when both values are given, the email line comes before
            // the ticket line.
            message += "\n\n" + optionalEmail;
        }

        if (optionalTicketNumber != null && !optionalTicketNumber.isEmpty()) {
            message += "\n\nSupport Ticket Number: " + optionalTicketNumber;
        }

        // A null type throws here; any enum value outside the three listed cases is sent as
        // "error".
        switch (this.type) {
            case SUPPORT: typeString = PARAM_CONTACT_TYPE_SUPPORT;
                break;
            case FEEDBACK: typeString = PARAM_CONTACT_TYPE_FEEDBACK;
                break;
            case ERROR: typeString = PARAM_CONTACT_TYPE_ERROR;
                break;
            default: typeString = PARAM_CONTACT_TYPE_ERROR;
                break;
        }

        setConnectTimeout(CONNECTION_TIMEOUT);
        setReadTimeout(READ_TIMEOUT);

        // The map's values mix strings and File objects, and files are stored under their own file
        // names as keys.
        HashMap<String, Object> formFields = new HashMap<>();
        formFields.put(PARAM_OPTIONAL_USER_EMAIL_KEY, mUserSettingsWrapper.getSupportEmailAddress());

        formFields.put(PARAM_CONTACT_TYPE_KEY, typeString);
        formFields.put(PARAM_CONTACT_MESSAGE_KEY, message);
        formFields.put(PARAM_CONTACT_USER_ID_KEY, userId);
        formFields.put(PARAM_CONTACT_PRODUCT_KEY, VYPR_PRODUCT_NAME);
        formFields.put(PARAM_CONTACT_PLATFORM_KEY, ANDROID_PLATFORM);

        // Null build fields are replaced by "UNKNOWN", so the form never carries a null for them.
        String osVersion = (Build.VERSION.RELEASE == null) ? "UNKNOWN" : Build.VERSION.RELEASE;
        formFields.put(PARAM_CONTACT_OS_VERSION_KEY, osVersion);

        String model = (Build.MODEL == null) ? "UNKNOWN" : Build.MODEL;
        formFields.put(PARAM_CONTACT_DEVICE_NAME_KEY, model);

        String version = Utils.getAppVersion(VpnApplication.getInstance().getApplicationContext(), true, true);
        formFields.put(PARAM_APP_VERSION_KEY, version);

        formFields.put(PARAM_OPTIONAL_USER_EMAIL_KEY, optionalEmail);

        if (includeConnectionLog) {
            // Stored under its file name; if two entries share a key, HashMap keeps only the later
            // one.
            File file = LogEvent.makeLogFile(VpnApplication.getInstance().getApplicationContext());
            formFields.put(file.getName(), file);
        }

        if (includeApplicationLog) {
            File file = Logger.createApplicationLogFile(VpnApplication.getInstance().getApplicationContext());
            // A null result means no application log was produced, and the form is sent without
            // it.
            if (file != null) {
                formFields.put(file.getName(), file);
            }
        }

        // Built outside the try, so only an ApiException from the three calls below is turned into
        // RESULT_ERROR.
        String apiPath = getRequestUrlHTTPS(hostname + path);
        try {
            setApiUrl(apiPath);
            setFormFields(formFields);
            postFormMultiPart();
        } catch (ApiException e) {
            result = ApiResult.RESULT_ERROR;
            Logger.v("ApiException", e);
        }
    }

    @Override
    public ApiResult getAPIResult() {
        return result;
    }
}
