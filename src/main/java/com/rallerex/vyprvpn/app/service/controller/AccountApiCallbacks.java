package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;
import com.rallerex.vyprvpn.app.datamodel.objects.AccountResponse;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.app.service.events.AccountConfirmationEvent;
import com.rallerex.vyprvpn.app.service.events.CreateAccountSuccessEvent;
import com.rallerex.vyprvpn.app.service.events.PasswordResetEvent;
import com.rallerex.vyprvpn.app.service.events.PoorConnectionEvent;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answers of the older screens' account API calls: each is posted on the EventBus as the
 * event the screens subscribe to.
 */
public class AccountApiCallbacks {

    /** Whether the device has a network. */
    public static class Connectivity {
        public boolean isConnected() {
            return NetworkConnectivity.isNetworkAvailable(VpnApplication.instance);
        }
    }

    public final Connectivity connectivity = new Connectivity();

    /** The account is confirmed: the stored account data is refreshed from the settings call. */
    public void onAccountConfirmed() {
        BusinessLogic.getInstance().getBusinessLogicModel().checkAccountConfirmed();
    }

    /**
     * For a troubleshooting report: measures the latency to the server the VPN uses and writes it
     * to the application log that goes with the report.
     */
    public class ServerStatsTask implements Runnable {
        private final ServerInfo server;

        public ServerStatsTask(ServerInfo server) {
            this.server = server;
        }

        @Override
        public void run() {
            if (server == null) {
                return;
            }
            try {
                double latency = BusinessLogic.getInstance().getPingLatency(server.address);
                Logger.d("Server stats: " + server.hostname + " (" + server.address + ") latency " + latency + " ms");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static class PasswordResetCallback implements Callback<ResponseBody> {
        public PasswordResetCallback(AccountApiCallbacks callbacks) {
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            EventBus.getDefault().post(new PasswordResetEvent(response.isSuccessful()));
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            EventBus.getDefault().post(new PasswordResetEvent(false));
        }
    }

    /** A poll of the account: only a confirmed account is reported. */
    public static class AccountConfirmedCallback implements Callback<AccountResponse> {
        public AccountConfirmedCallback(AccountApiCallbacks callbacks) {
        }

        @Override
        public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
            AccountResponse account = response.body();
            if (response.isSuccessful() && account != null && account.confirmed) {
                EventBus.getDefault().post(new AccountConfirmationEvent(true));
            }
        }

        @Override
        public void onFailure(Call<AccountResponse> call, Throwable t) {
        }
    }

    public static class CreateAccountCallback implements Callback<ResponseBody> {
        public CreateAccountCallback(AccountApiCallbacks callbacks, Object request) {
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // A refused account is reported as a failed call: the screen stops waiting and offers
            // to try again.
            EventBus.getDefault().post(response.isSuccessful() ? new CreateAccountSuccessEvent() : new PoorConnectionEvent());
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            EventBus.getDefault().post(new PoorConnectionEvent());
        }
    }
}
