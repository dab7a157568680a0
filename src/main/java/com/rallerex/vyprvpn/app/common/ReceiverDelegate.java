/*
 * Declares every event callback a screen must handle to get app notifications. VpnDialogFragment
 * and UpdatedActivity implement it, and each passes itself to a ReceiverHelper that it registers
 * on resume and deregisters on pause.
 */
package com.rallerex.vyprvpn.app.common;

import android.content.Intent;

import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;

/**
 * Callbacks delivered to a screen whose receivers are registered through {@link ReceiverHelper}.
 */
public interface ReceiverDelegate {
    void finishActivityToLogOut();

    void LogUpdate();

    void closeMainWindow();

    void UserSessionUpdate();

    void ServerPingTimeUpdate(ServerObject server, double pingTime);

    void ServerListUpdate();

    void getFeedback(String feedback);

    void getFeedbackSendingResult(boolean isOk, String err);

    void getStateAndUpdate();

    /**
     * UpdatedActivity answers by starting a non-null intent for result. The outcome returns to the
     * business logic through VpnActivity.onActivityResult.
     */
    void requestPermission(Intent intent);

    void setMapLocation();

    void setMapUrl();

    void requestCloseUI();

    void updateLoginData();

    void updateBusy();

    void updateIps();

    void showAuthenticationError(String error);

    void requestUserLogin();

    void onCreateAccountSuccess();

    void onResendConfirmationResponse(boolean response);

    void onUserAccountExpired();

    void onWebPanelUriResponse(String uri);

    void onWebPanelUpgradeUriResponse(String uri);

    void showUbaStatus();

    void onAccountUnconfirmed();

    void onAccountConfirmed();
}
