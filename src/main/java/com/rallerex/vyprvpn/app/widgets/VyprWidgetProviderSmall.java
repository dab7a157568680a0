/*
 * Small widget variant: it inflates the small layout, sends taps on all three state views to the
 * notification service's connect/disconnect action, and shows the connected time as hours, minutes
 * and seconds. While connected it starts the base class's 500 ms alarm once, guarded by the static
 * updateScheduled flag; when not connected, or when the last small widget is removed, it cancels
 * the alarm. It sets no labels and has no extras.
 */
package com.rallerex.vyprvpn.app.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.service.VyprNotificationService;

import app.tasks.TrafficStats2;
import com.rallerex.vyprvpn.app.VpnApplication;

public class VyprWidgetProviderSmall extends VyprWidgetProvider {

    /**
     * Static so the flag outlives each provider instance the system creates for a broadcast; it
     * stays shared for the whole process.
     */
    public static boolean updateScheduled = false;

    @Override
    public RemoteViews createViews(Context context) {
        // Each rebuild runs the full updateViews pass, so state and time are always recomputed.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vypr_widget_layout_small);
        updateViews(context, views);
        return views;
    }

    @Override
    public void bindClickActions(Context context, RemoteViews views) {
        // Bind connect/disconnect intent
        PendingIntent pendingIntent =
                PendingIntent.getService(context, 0,
                        VyprNotificationService.createActionIntent(context,
                                VpnConstants.WidgetAction.WIDGET_CONNECT_DISCONNECT_SMALL), PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.widget_on, pendingIntent);
        // All three state views share one PendingIntent, so the tap acts the same in every state.
        views.setOnClickPendingIntent(R.id.widget_off, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_unstable, pendingIntent);
    }

    @Override
    public void updateConnectedTime(Context context, RemoteViews views) {
        // Ordinal 4 is the connected state
        if (TrafficStats2.connectionState.ordinal() == 4) {
            // Create alarm if not already created
            long millis = SystemClock.elapsedRealtime() - VpnApplication.instance.globalStateManager.getConnectionTimeState().getValue().getTime();
            // For millis 3,725,000: seconds 3725 % 60 gives 5 ("05"), minutes 62 % 60 gives 2
            // ("02"), and hours 1 gives "01", so the text reads 01:02:05; hours never wrap and can
            // exceed two digits.
            int seconds = (int) (millis / 1000) % 60;
            String secondsStr = (seconds < 10) ? "0" + String.valueOf(seconds % 60) : String.valueOf(seconds % 60);
            int minutes = (int) (millis / (1000 * 60)) % 60;
            String minutesStr = (minutes < 10) ? "0" + String.valueOf(minutes % 60) : String.valueOf(minutes % 60);
            int hours = (int) (millis / (1000 * 60 * 60));
            String hoursStr = (hours < 10) ? "0" + hours : String.valueOf(hours);
            views.setTextViewText(R.id.vpn_widget_connected_time, context.getString(R.string.vpn_up_time_hourly_value, hoursStr, minutesStr, secondsStr));
            // Only the first connected refresh starts the alarm.
            if (!updateScheduled) {
                startAlarm(context, alarmIntent);
                updateScheduled = true;
            }

        } else {
            // Update text with default label
            views.setTextViewText(R.id.vpn_widget_connected_time, context.getString(R.string.widget_time_null));
            // Remove alarm if required, also one left from before a process restart
            if (updateScheduled || alarmIntent != null) {
                // alarmIntent is set in the constructor, so this runs on every refresh while not
                // connected; cancelling an alarm that is not scheduled has no effect.
                cancelAlarm(context, alarmIntent);
                updateScheduled = false;
            }
        }
    }

    /**
     * The last small widget is gone, so nothing shows the up time any more: the alarm stops.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        cancelAlarm(context, alarmIntent);
        updateScheduled = false;
    }

    @Override
    public void updateLabels(Context context, RemoteViews views) {
    }

    @Override
    public void resetExtras(Context context, RemoteViews views) {
        // Small widget has no extras to reset
    }
}
