/*
 * Creates API call objects and hands each one the single provider given at construction. Every
 * getter returns a new call that has not run yet, and callers run it themselves. Nothing but the
 * provider is kept or shared between calls. The feedback and web-panel getters pass their
 * arguments to the call constructors unchanged.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.frontend.ui.activities.BaseContactActivity;

public class ApiCallFactory implements ApiCallFactoryInterface
{
    /**
     * Set once in the constructor and passed to every call built here.
     */
    private ApiProviderInteface mApiProvider;

    public ApiCallFactory(ApiProviderInteface apiProvider) {
        mApiProvider = apiProvider;
    }

    @Override
    public ConnectionInfoApiCall getConnectionInfoApiCall() {
        return new ConnectionInfoApiCall(mApiProvider);
    }

    @Override
    public CreateUbaAccountAPICall getCreateUbaAccountAPICall() {
        return new CreateUbaAccountAPICall(mApiProvider);
    }

    @Override
    public ContactApiCall getFeedbackApiCall(BaseContactActivity.ContactType type,
                                             boolean includeConnectionLog,
                                             boolean includeApplicationLog,
                                             String optionalEmail,
                                             String optionalTicketNumber,
                                             String message) {
        return new ContactApiCall(mApiProvider, type, includeConnectionLog, includeApplicationLog, optionalEmail, optionalTicketNumber, message);
    }

    @Override
    public GlobalSettingsAPICall getGlobalSettingsAPICall() {
        return new GlobalSettingsAPICall(mApiProvider);
    }

    @Override
    public GlobalSettingsAPICall getGlobalSettingsAPICall(String username, String password) {
        // This overload passes explicit credentials; the no-argument overload uses the call's
        // single-argument constructor.
        return new GlobalSettingsAPICall(mApiProvider, username, password);
    }

    @Override
    public ResendConfirmationEmailAPICall getResendConfirmationEmailAPICall() {
        return new ResendConfirmationEmailAPICall(mApiProvider);
    }

    @Override
    public SendRegistryApiCall getSendRegistryApiCall() {
        return new SendRegistryApiCall(mApiProvider);
    }

    @Override
    public SendTestRequestApiCall getSendTestRequestApiCall() {
        return new SendTestRequestApiCall(mApiProvider);
    }

    @Override
    public UbaUsageAPICall getUbaUsageAPICall() {
        return new UbaUsageAPICall(mApiProvider);
    }

    @Override
    public WebPanelUriApiCall getWebPanelUriApiCall(String uriKey) {
        return new WebPanelUriApiCall(mApiProvider, uriKey);
    }
}
