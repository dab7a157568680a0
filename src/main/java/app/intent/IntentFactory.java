/*
 * Declares how the app builds the intents and pending intents that open its main screen, deep-link
 * into the navigation graph, or open the store listing. Every method but one takes the
 * Hilt_VpnApplication context.
 */
package app.intent;

import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;

public interface IntentFactory {


    PendingIntent getHomePendingIntent(Hilt_VpnApplication context);

    PendingIntent getMainActivityPendingIntent(Hilt_VpnApplication context);

    PendingIntent getDeepLinkPendingIntent(Hilt_VpnApplication context);

    Intent getMainIntent(Hilt_VpnApplication context);

    Intent getMainIntentWithCommand(Hilt_VpnApplication context, int command);

    PendingIntent getLaunchPendingIntent(Hilt_VpnApplication context);

    /**
     * Accepts any ContextWrapper, unlike its siblings.
     */
    PendingIntent getUniquePendingIntent(ContextWrapper context);

    PendingIntent getMarketPendingIntent(Hilt_VpnApplication context);

    PendingIntent getLoginDeepLinkPendingIntent(Hilt_VpnApplication context);
}
