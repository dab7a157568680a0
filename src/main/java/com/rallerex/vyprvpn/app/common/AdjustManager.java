/*
 * Sends analytics events to the Adjust SDK, picking event and app tokens by build flavor and
 * tagging each event with the current user id when one is known. initialize must run first: it
 * configures Adjust with the beta or production app token and a sandbox or production environment
 * taken from BuildConfig. Each logEvent overload builds an AdjustEvent from the Event's toString,
 * adds optional revenue or callback parameters, then hands it to logAdjustEvent, which appends the
 * user id and tracks the event.
 */
package com.rallerex.vyprvpn.app.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.rallerex.vyprvpn.app.BuildConfig;
import com.rallerex.vyprvpn.app.VpnApplication;

import java.util.HashMap;
import java.util.Map;

public class AdjustManager {
    public static final String ADJUST_TOKEN =  "YOUR_ADJUST_APP_TOKEN";
    public static final String ADJUST_TOKEN_BETA = "YOUR_ADJUST_BETA_APP_TOKEN";
    private static final String ADJUST_USER_ID_PARAMETER = "userid";

    public static void initialize(Context context){
        // Any flavor other than "beta" takes the production token, so with flavor "full" and DEBUG
        // false Adjust is set up with ADJUST_TOKEN in the production environment.
        String token = "beta".equals(BuildConfig.FLAVOR) ? ADJUST_TOKEN_BETA : ADJUST_TOKEN;
        AdjustConfig config;
        if (BuildConfig.DEBUG) {
            config = new AdjustConfig(context, token, AdjustConfig.ENVIRONMENT_SANDBOX);
        } else {
            config = new AdjustConfig(context, token, AdjustConfig.ENVIRONMENT_PRODUCTION);
        }
        Adjust.onCreate(config);
    }

    public static void logEvent(Event event){
        logAdjustEvent(new AdjustEvent(event.toString()));
    }

    public static void logEvent(Event event, @Nullable Double revenueAmount, @Nullable String currencyCode){
        AdjustEvent adjustEvent = new AdjustEvent(event.toString());
        // Revenue is attached only when both amount and currency are given; if either is null the
        // event is still tracked, just without revenue.
        if(currencyCode != null && revenueAmount != null){
            adjustEvent.setRevenue(revenueAmount, currencyCode);
        }
        logAdjustEvent(adjustEvent);
    }

    public static void logEvent(Event event, @NonNull HashMap<String, String> parameters){
        AdjustEvent adjustEvent = new AdjustEvent(event.toString());
        // parameters must not be null, and since HashMap iteration order is unspecified the
        // callback parameters are added in no fixed order.
        for(Map.Entry<String, String> entry : parameters.entrySet()){
            adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        logAdjustEvent(adjustEvent);
    }

    private static void logAdjustEvent(AdjustEvent adjustEvent){
        // Reads the user id through the application singleton, so VpnApplication must be
        // initialized before any event is logged; a null id sends the event without the userid
        // parameter.
        if(VpnApplication.getInstance().getUserSettingsWrapper().getCurrentServerUserId() != null){
            adjustEvent.addCallbackParameter(ADJUST_USER_ID_PARAMETER, VpnApplication.getInstance().getUserSettingsWrapper().getCurrentServerUserId());
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Holds the two tokens one Event switches between; note the constructor takes the beta token
     * first and the production token second.
     */
    private static class GFAdjustEvent{
        private String productionToken;
        private String betaToken;
        private GFAdjustEvent(String betaToken, String productionToken){
            this.productionToken = productionToken;
            this.betaToken = betaToken;
        }
        public String getProductionToken() {
            return productionToken;
        }
        public String getBetaToken() {
            return betaToken;
        }
    }

    public enum Event {
        LOG_IN_BUTTON_1(new GFAdjustEvent("LOG_IN_BUTTON_1_BETA", "LOG_IN_BUTTON_1_PROD")),
        LOG_IN_BUTTON_2(new GFAdjustEvent("LOG_IN_BUTTON_2_BETA", "LOG_IN_BUTTON_2_PROD")),
        SIGN_UP_FREE_BUTTON(new GFAdjustEvent("SIGN_UP_FREE_BUTTON_BETA", "SIGN_UP_FREE_BUTTON_PROD")),
        CREATE_FREE_ACCOUNT(new GFAdjustEvent("CREATE_FREE_ACCOUNT_BETA", "CREATE_FREE_ACCOUNT_PROD")),
        CREATE_ACCOUNT_SUCCESS(new GFAdjustEvent("CREATE_ACCOUNT_SUCCESS_BETA", "CREATE_ACCOUNT_SUCCESS_PROD")),
        CONNECT_BUTTON(new GFAdjustEvent("CONNECT_BUTTON_BETA", "CONNECT_BUTTON_PROD")),
        SERVER_BUTTON(new GFAdjustEvent("SERVER_BUTTON_BETA", "SERVER_BUTTON_PROD")),
        SETTINGS_BUTTON(new GFAdjustEvent("SETTINGS_BUTTON_BETA", "SETTINGS_BUTTON_PROD")),
        UPGRADE_BUTTON_SETTINGS(new GFAdjustEvent("UPGRADE_BUTTON_SETTINGS_BETA", "UPGRADE_BUTTON_SETTINGS_PROD")),
        UPGRADE_BUTTON_USAGE_NOTIFICATION(new GFAdjustEvent("UPGRADE_BUTTON_USAGE_NOTIFICATION_BETA", "UPGRADE_BUTTON_USAGE_NOTIFICATION_PROD")),
        DISCONNECT_BUTTON(new GFAdjustEvent("DISCONNECT_BUTTON_BETA", "DISCONNECT_BUTTON_PROD"));

        private final GFAdjustEvent event;
        Event(GFAdjustEvent event) { this.event = event; }

        @Override
        public String toString() {
            // With flavor "beta", CONNECT_BUTTON yields "CONNECT_BUTTON_BETA"; any other flavor,
            // such as "full", yields "CONNECT_BUTTON_PROD".
            return "beta".equals(BuildConfig.FLAVOR)? event.getBetaToken() : event.getProductionToken();
        }
    }

}
