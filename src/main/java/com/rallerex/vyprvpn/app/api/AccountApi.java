package com.rallerex.vyprvpn.app.api;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;
import com.rallerex.vyprvpn.app.datamodel.objects.AccountResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The older screens' account requests: the signed-in account (GET settings on the current API
 * host, with the stored username and password), asked for at start, again from the retry dialog,
 * and polled while the e-mail address waits for confirmation.
 */
public final class AccountApi {

    interface Service {
        @GET("settings")
        Call<AccountResponse> getAccount();
    }

    private AccountApi() {
    }

    /** retry: a request that can't reach the host is tried twice more. */
    private static Call<AccountResponse> account(boolean retry) {
        AppSettings settings = VpnApplication.getInstance().appSettings;
        ApiClient.Builder builder = new ApiClient.Builder(settings.getApiHost());
        builder.username = settings.getUsername();
        builder.password = settings.getPassword();
        builder.useCredentials = true;
        builder.retryCount = retry ? 2 : 0;
        return builder.create(Service.class).getAccount();
    }

    public static Call<AccountResponse> fetchAccount(boolean retry) {
        return account(retry);
    }

    public static Call<AccountResponse> requestAccount(boolean retry) {
        return account(retry);
    }

    public static Call<AccountResponse> pollAccountConfirmed(boolean retry) {
        return account(retry);
    }
}
