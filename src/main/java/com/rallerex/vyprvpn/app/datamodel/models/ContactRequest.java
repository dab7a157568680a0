package com.rallerex.vyprvpn.app.datamodel.models;

import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;

/**
 * What a contact form of the older screens sends (bug report, support, feedback): the fields that
 * ApiCallFactory.getFeedbackApiCall takes, and whether a troubleshooting log is made first.
 */
public class ContactRequest {

    public final String message;
    public final String optionalEmail;
    public final String optionalTicketNumber;
    public final boolean includeConnectionLog;
    public final boolean includeApplicationLog;
    public final BaseContactActivity.ContactType type;
    public final boolean createTroubleshootingLog;

    public ContactRequest(String message, String optionalEmail, String optionalTicketNumber,
                          boolean includeConnectionLog, boolean includeApplicationLog,
                          BaseContactActivity.ContactType type, boolean createTroubleshootingLog) {
        this.message = message;
        this.optionalEmail = optionalEmail;
        this.optionalTicketNumber = optionalTicketNumber;
        this.includeConnectionLog = includeConnectionLog;
        this.includeApplicationLog = includeApplicationLog;
        this.type = type;
        this.createTroubleshootingLog = createTroubleshootingLog;
    }
}
