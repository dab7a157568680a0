/*
 * Gathers a support, feedback or error report and turns it into the named multipart parts sent
 * with a contact request. The constructor and setters fill the message, optional email and ticket
 * number, form type and three log flags. getMultipartMap then reads those fields together with
 * device build data and account values from the application object, and attaches the log files the
 * flags select. Each call builds a new map, so field changes made before the call are reflected in
 * it.
 */
package com.rallerex.vyprvpn.app.apimodel;

import android.os.Build;

import com.rallerex.vyprvpn.app.VpnApplication;

import f.a.a.a.c.r_2;
import f.a.a.a.c.x.c;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import q.y.w_2;

/**
 * Class containing information to be sent with contact support request, such as text message and log info.
 */
public class ContactFormInfo {
    public ContactFormInfo(String message, String optionalEmail, String optionalTicketNumber, boolean includeConnectionLog,
                           boolean includeApplicationLog, ContactFormType contactFormType, boolean includeTroubleshootLog) {
        this.message = message;
        this.optionalEmail = optionalEmail;
        this.optionalTicketNumber = optionalTicketNumber;
        this.includeConnectionLog = includeConnectionLog;
        this.includeApplicationLog = includeApplicationLog;
        this.includeTroubleshootLog = includeTroubleshootLog;
        this.contactFormType = contactFormType;
    }

    /**
     * Wraps a string as a text/plain body; every plain text part of the multipart map goes through
     * here.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public enum ContactFormType {
        ERROR, FEEDBACK, SUPPORT
    }

    /**
     * Keys of the multipart map; Retrofit's PartMap uses each key as the part name.
     */
    public static final String PARAM_CONTACT_USER_ID_KEY = "uid";
    public static final String PARAM_CONTACT_TYPE_KEY = "type";
    public static final String PARAM_CONTACT_MESSAGE_KEY = "message";
    public static final String PARAM_CONTACT_PRODUCT_KEY = "product";
    public static final String PARAM_CONTACT_PLATFORM_KEY = "platform";
    public static final String PARAM_CONTACT_OS_VERSION_KEY = "os_version";
    public static final String PARAM_CONTACT_DEVICE_NAME_KEY = "device_name";
    public static final String PARAM_APP_VERSION_KEY = "app_version";
    public static final String PARAM_OPTIONAL_USER_EMAIL_KEY = "user_email";
    public static final String PARAM_FILE_ATTACHMENT_KEY = "attachment";
    public static final String PARAM_APP_LOG_ATTACHMENT_KEY = "application_log";
    public static final String PARAM_OPTIONAL_TICKET_NUMBER = "ticket_number";

    public static final String PARAM_CONTACT_TYPE_ERROR = "error";
    public static final String PARAM_CONTACT_TYPE_FEEDBACK = "feedback";
    public static final String PARAM_CONTACT_TYPE_SUPPORT = "support";

    public static final String VYPR_PRODUCT_NAME = "vyprvpn";
    public static final String ANDROID_PLATFORM = "android";

    public ContactFormType contactFormType;
    public String message;
    public String optionalEmail;
    public String optionalTicketNumber;

    /**
     * Troubleshoot logs are attached only when includeApplicationLog is also true; on its own this
     * flag adds nothing.
     */
    public boolean includeTroubleshootLog; // troubleshooting tool logs
    public boolean includeConnectionLog;
    public boolean includeApplicationLog;

    public ContactFormType getContactFormType() {
        return contactFormType;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds a fresh HashMap on each call. A later put replaces an earlier one with the same key,
     * which is how an optional email overrides the stored login name. Attachments all share the
     * part name attachment but use distinct keys, because a filename is appended to each key, so
     * none of them overwrites another.
     */
    public Map<String, RequestBody> getMultipartMap() {
        Map<String, RequestBody> bodyMap = new HashMap<>();

        r_2 npSingleton = VpnApplication.r.k;

        Settings user = npSingleton.h();
        // The uid part is left out entirely when no Settings object is available.
        if (user != null) {
            bodyMap.put(PARAM_CONTACT_USER_ID_KEY, toRequestBody(user.getUserId()));
        }
        // The user_email part is always set here, with the empty string passed as the fallback to
        // the lookup; it may be replaced below.
        String loginName = npSingleton.b(r_2.b.EMAIL.e, "");
        bodyMap.put(PARAM_OPTIONAL_USER_EMAIL_KEY, toRequestBody(loginName));


        String typeStr;
        // A null contactFormType makes this switch throw NullPointerException, so the type must be
        // set before calling. For example ERROR gives "error" and FEEDBACK gives "feedback", and
        // the default branch falls back to "error".
        switch (contactFormType) {
            case ERROR:
                typeStr = PARAM_CONTACT_TYPE_ERROR;
                break;
            case FEEDBACK:
                typeStr = PARAM_CONTACT_TYPE_FEEDBACK;
                break;
            case SUPPORT:
                typeStr = PARAM_CONTACT_TYPE_SUPPORT;
                break;
            default:
                typeStr = PARAM_CONTACT_TYPE_ERROR;
                break;
        }

        bodyMap.put(PARAM_CONTACT_TYPE_KEY, toRequestBody(typeStr));
        bodyMap.put(PARAM_CONTACT_MESSAGE_KEY, toRequestBody(message));
        bodyMap.put(PARAM_CONTACT_PRODUCT_KEY, toRequestBody(VYPR_PRODUCT_NAME));
        bodyMap.put(PARAM_CONTACT_PLATFORM_KEY, toRequestBody(ANDROID_PLATFORM));
        // Null build fields are replaced by UNKNOWN, so these parts are always present.
        bodyMap.put(PARAM_CONTACT_OS_VERSION_KEY, toRequestBody(Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "UNKNOWN"));
        bodyMap.put(PARAM_CONTACT_DEVICE_NAME_KEY, toRequestBody(Build.MODEL != null ? Build.MODEL : "UNKNOWN"));
        bodyMap.put(PARAM_APP_VERSION_KEY, toRequestBody(w_2.a(VpnApplication.s().getApplicationContext(), true, true)));

        // A non-null optional email replaces the user_email part set above; an empty string still
        // counts as non-null and replaces it.
        if (optionalEmail != null) {
            bodyMap.put(PARAM_OPTIONAL_USER_EMAIL_KEY, toRequestBody(optionalEmail));
        }
        if (optionalTicketNumber != null) {
            bodyMap.put(PARAM_OPTIONAL_TICKET_NUMBER, toRequestBody(optionalTicketNumber));
        }

        if (includeConnectionLog) {
            File connectionLogFile =
                    VpnApplication.s().p.a(
                            VpnApplication.r.getApplicationContext());
            RequestBody fileBody = RequestBody.create(MediaType.parse("text/plain"), connectionLogFile);
            // Appending the quote-delimited filename to the key makes Retrofit write the
            // Content-Disposition header as name="attachment"; filename="Vyprlog.txt", so the
            // server receives a file part rather than a plain field.
            bodyMap.put(PARAM_FILE_ATTACHMENT_KEY + "\"; filename=\"Vyprlog.txt", fileBody);
        }

        if (includeApplicationLog) {
            File appLogFile =
                    c.a(
                            VpnApplication.r.getApplicationContext());
            // The application log part is skipped when no file is returned.
            if (appLogFile != null) {
                bodyMap.put(PARAM_FILE_ATTACHMENT_KEY + "\"; filename=\"Application.txt",
                        RequestBody.create(MediaType.parse("text/plain"), appLogFile));
            }

            // The OpenVPN log depends on includeApplicationLog, not on includeConnectionLog.
            File openVpnLogFile =
                    VpnApplication.s().q_4.get().a(
                            VpnApplication.r.getApplicationContext());
            bodyMap.put(PARAM_FILE_ATTACHMENT_KEY + "\"; filename=\"OpenVpnLog.txt",
                    RequestBody.create(MediaType.parse("text/plain"), openVpnLogFile));
        }

        if (includeApplicationLog && includeTroubleshootLog) {
            File troubleshootLogFile =
                    w_2.d(
                            VpnApplication.r.getApplicationContext());
            // The troubleshoot log is attached only if the file exists on disk; otherwise no part
            // is added.
            if (troubleshootLogFile.exists()) {
                bodyMap.put(PARAM_FILE_ATTACHMENT_KEY + "\"; filename=\"TroubleshootTesting.log",
                        RequestBody.create(MediaType.parse("text/plain"), troubleshootLogFile));
            }
        }

        return bodyMap;
    }

    public String getOptionalEmail() {
        return optionalEmail;
    }

    public String getOptionalTicketNumber() {
        return optionalTicketNumber;
    }

    public boolean isIncludeApplicationLog() {
        return includeApplicationLog;
    }

    public boolean isIncludeConnectionLog() {
        return includeConnectionLog;
    }

    public boolean isIncludeTroubleshootLog() {
        return includeTroubleshootLog;
    }

    public void setContactFormType(ContactFormType contactFormType) {
        this.contactFormType = contactFormType;
    }

    public void setIncludeApplicationLog(boolean includeApplicationLog) {
        this.includeApplicationLog = includeApplicationLog;
    }

    public void setIncludeConnectionLog(boolean includeConnectionLog) {
        this.includeConnectionLog = includeConnectionLog;
    }

    public void setIncludeTroubleshootLog(boolean includeTroubleshootLog) {
        this.includeTroubleshootLog = includeTroubleshootLog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOptionalEmail(String optionalEmail) {
        this.optionalEmail = optionalEmail;
    }

    public void setOptionalTicketNumber(String optionalTicketNumber) {
        this.optionalTicketNumber = optionalTicketNumber;
    }
}
