package com.rallerex.vyprvpn.app.service.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.component.VpnApplicationComponent;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The older screens' service controller (VpnApplication.services.controller,
 * VpnApplication.serviceController): connect/quit go to the current BusinessLogicUi, the account
 * side is the AccountController, the forms go to the FeedbackService.
 */
public class ServiceController {
    public final AccountController accountController;
    public final ConnectionStatus connectionStatus;
    public final FeedbackService contactRequestHandler;

    public ServiceController(AccountController accountController, ConnectionStatus connectionStatus,
                             FeedbackService contactRequestHandler) {
        this.accountController = accountController;
        this.connectionStatus = connectionStatus;
        this.contactRequestHandler = contactRequestHandler;
    }

    private static VpnApplicationComponent component() {
        return (VpnApplicationComponent) VpnApplication.instance.generatedComponent();
    }

    public void connect(VpnConstants.ConnectionSource source) {
        component().businessLogicUi.get().connect(source == VpnConstants.ConnectionSource.APP_START
                ? AppConstants.ConnectType.APP_START : AppConstants.ConnectType.UI_IN_APP);
    }

    /** A launch that does not connect refreshes the account data instead. */
    public void onLaunchWithoutAutoConnect() {
        BusinessLogic.getInstance().getBusinessLogicModel().refreshUserData();
    }

    /** The app was opened again from the launcher: the connection info is brought up to date. */
    public void onMainIntentReceived() {
        component().businessLogicVpn.get().updateConnectionInfo();
    }

    /** Quitting the app disconnects the VPN. */
    public void shutdown() {
        component().businessLogicUi.get().disconnect(AppConstants.ConnectType.UI_IN_APP);
    }

    public MaterialDialog.SingleButtonCallback getRateRemindLater(Activity activity) {
        return (dialog, which) -> VpnApplication.instance.appSettings.setRatingRemindLater(true);
    }

    /** Opens the app's store page. */
    public MaterialDialog.SingleButtonCallback getRateClick(final Activity activity) {
        return (dialog, which) -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        };
    }

    public MaterialDialog.SingleButtonCallback getRateDecline() {
        return (dialog, which) -> VpnApplication.instance.appSettings.setRatingRemindLater(false);
    }

    /** Starts the app afresh at its launcher screen, as a new task. */
    public static void reset() {
        VpnApplication app = VpnApplication.instance;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
        }
    }

    /** Per-app connection on: the current program's per-app setting. */
    public static void startPerAppService(boolean connectNow) {
        setPerApp(true);
    }

    public static void stopPerAppService() {
        setPerApp(false);
    }

    private static void setPerApp(boolean on) {
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    VpnApplication.instance.vyprPreferences.setDataStoreValue(
                            VyprPreferences.PreferenceKey.ConnectionPerAppTurnedOn.INSTANCE, on, continuation));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
