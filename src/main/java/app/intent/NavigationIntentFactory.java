/*
 * Builds every intent declared by IntentFactory. Navigation-graph methods use NavDeepLinkBuilder
 * to open launchFragment in nav_graph, optionally with nextDestination and destination_after_login
 * arguments. Plain-intent methods target MainActivity directly, and the store method picks a
 * target by what the device can resolve. No state is kept between calls, so each method can be
 * called alone and in any order.
 */
package app.intent;

import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.MainActivity;
import com.rallerex.vyprvpn.app.ui.WebViewActivity;

import androidx.core.app.TaskStackBuilder;
import androidx.navigation.NavDeepLinkBuilder;

public final class NavigationIntentFactory implements IntentFactory {

    @Override
    public PendingIntent getHomePendingIntent(Hilt_VpnApplication context) {
        // No component name is set here, unlike getLaunchPendingIntent, so the builder targets its
        // default launch activity.
        NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(context);
        deepLinkBuilder.setGraph(R.navigation.nav_graph);
        deepLinkBuilder.setDestination(R.id.launchFragment);
        return deepLinkBuilder.createPendingIntent();
    }

    @Override
    public PendingIntent getMainActivityPendingIntent(Hilt_VpnApplication context) {
        Intent intent = new Intent(context, MainActivity.class);

        // Request code 0 with an equal intent means repeated calls yield the same PendingIntent
        // rather than separate ones; FLAG_IMMUTABLE keeps the receiver from altering the intent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        return pi;
    }

    @Override
    public PendingIntent getDeepLinkPendingIntent(Hilt_VpnApplication context) {
        NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(context);
        deepLinkBuilder.setComponentName(MainActivity.class);
        deepLinkBuilder.setGraph(R.navigation.nav_graph);
        // Only nextDestination is passed from the launch args, and destination_after_login is fixed at 4.
        // The login variant differs only in passing 2 first.
        Bundle bundle = new Bundle();
        bundle.putInt("nextDestination", 1);
        bundle.putInt("destination_after_login", 4);
        deepLinkBuilder.setArguments(bundle);
        deepLinkBuilder.setDestination(R.id.launchFragment);
        return deepLinkBuilder.createPendingIntent();
    }

    @Override
    public Intent getMainIntent(Hilt_VpnApplication context) {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required when starting an activity from a non-activity context such as the
        // application; SINGLE_TOP and REORDER_TO_FRONT bring an existing MainActivity forward
        // instead of stacking a new one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return notifyIntent;
    }

    @Override
    public Intent getMainIntentWithCommand(Hilt_VpnApplication context, int command) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TOP removes activities above an existing MainActivity; the command value travels
        // as the int extra "command".
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("command", command);
        return intent;
    }

    @Override
    public PendingIntent getLaunchPendingIntent(Hilt_VpnApplication context) {
        NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(context);
        deepLinkBuilder.setComponentName(MainActivity.class);
        deepLinkBuilder.setGraph(R.navigation.nav_graph);
        deepLinkBuilder.setDestination(R.id.launchFragment);
        return deepLinkBuilder.createPendingIntent();
    }

    @Override
    public PendingIntent getUniquePendingIntent(ContextWrapper context) {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setAction(Intent.ACTION_VIEW);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The cast keeps the low 32 bits of the millisecond clock, so the code can be negative. A
        // fresh code per call stops the system from reusing an earlier PendingIntent for the same
        // intent, though two calls within the same millisecond still share one code.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, requestCode, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }

    @Override
    public PendingIntent getMarketPendingIntent(Hilt_VpnApplication context) {
        Intent intent;
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
        // first, check for market://details
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            // A non-null result means some installed app handles the market scheme.
            intent = marketIntent;
        } else {
            // fall back to a browser
            if (context.getResources().getBoolean(R.bool.no_external_browser)) {
                // no external browser: open the link in the in-app web view
                        intent = new Intent(context, WebViewActivity.class);
                // The store web address is passed to WebViewActivity under the uri_key extra.
                intent.putExtra("uri_key", "https://play.google.com/store/apps/details?id=com.example.app");
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
            }
        }

        TaskStackBuilder pendingIntentBuilder = TaskStackBuilder.create(context);
        // addNextIntentWithParentStack also adds any parent activities declared for the target, so
        // Back leads to them rather than out of the app.
        pendingIntentBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 again: as long as the resolved intent is equal, calls share one
        // PendingIntent.
        PendingIntent pendingIntent = pendingIntentBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }

    @Override
    public PendingIntent getLoginDeepLinkPendingIntent(Hilt_VpnApplication context) {
        NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(context);
        deepLinkBuilder.setComponentName(MainActivity.class);
        deepLinkBuilder.setGraph(R.navigation.nav_graph);
        Bundle bundle = new Bundle();
        bundle.putInt("nextDestination", 2);
        bundle.putInt("destination_after_login", 4);
        deepLinkBuilder.setArguments(bundle);
        deepLinkBuilder.setDestination(R.id.launchFragment);
        return deepLinkBuilder.createPendingIntent();
    }
}
