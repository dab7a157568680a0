/*
 * Lets code that needs API calls be given an implementation other than ApiCallFactory. Each method
 * returns one call object for a single request type. The two global-settings methods differ only
 * in whether credentials are supplied.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;

public interface ApiCallFactoryInterface
{
    ConnectionInfoApiCall getConnectionInfoApiCall();
    CreateUbaAccountAPICall getCreateUbaAccountAPICall();
    ContactApiCall getFeedbackApiCall(BaseContactActivity.ContactType type,
                                      boolean includeConnectionLog,
                                      boolean includeApplicationLog,
                                      String optionalEmail,
                                      String optionalTicketNumber,
                                      String message);
    GlobalSettingsAPICall getGlobalSettingsAPICall();
    GlobalSettingsAPICall getGlobalSettingsAPICall(String username, String password);
    ResendConfirmationEmailAPICall getResendConfirmationEmailAPICall();
    SendRegistryApiCall getSendRegistryApiCall();
    SendTestRequestApiCall getSendTestRequestApiCall();
    UbaUsageAPICall getUbaUsageAPICall();
    WebPanelUriApiCall getWebPanelUriApiCall(String uriKey);
}
