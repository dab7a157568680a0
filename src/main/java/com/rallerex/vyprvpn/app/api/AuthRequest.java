/*
 * Builds a password-reset call for one username. The builder's fields are copied into the request,
 * and resetPassword makes a client for the current API host that sends the username in the
 * credential headers.
 */
package com.rallerex.vyprvpn.app.api;

import com.rallerex.vyprvpn.app.VpnApplication;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * A password-reset request of the older screens: POST /accounts/password_reset on the current API
 * host for the given username.
 */
public final class AuthRequest {

    public final String username;
    public final boolean passwordResetFlag;
    public final boolean resetFlag;

    private AuthRequest(AuthRequestBuilder builder) {
        this.username = builder.username;
        this.passwordResetFlag = builder.passwordResetFlag;
        this.resetFlag = builder.resetFlag;
    }

    public Call<ResponseBody> resetPassword() {
        ApiClient.Builder builder =
                new ApiClient.Builder(VpnApplication.getInstance().appSettings.getApiHost());
        builder.username = username;
        // No password is set here, so the password header is sent as an empty string.
        builder.useCredentials = true;
        // The call is returned unexecuted, and the caller has to run or enqueue it.
        return builder.build().resetPassword();
    }

    public static final class AuthRequestBuilder {
        public String username;
        public boolean passwordResetFlag;
        public boolean resetFlag;

        public AuthRequestBuilder(String username) {
            this.username = username;
        }

        public AuthRequest build() {
            return new AuthRequest(this);
        }
    }
}
