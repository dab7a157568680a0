/*
 * Small widget variant with its own layout; all three status icons point at one connect/disconnect
 * service intent. It shows connection uptime as hours:minutes:seconds. While connected, it
 * schedules a repeating alarm that re-sends the base class's broadcast every 500 ms, so onReceive
 * redraws the uptime. Any other state shows a placeholder and cancels that alarm. A static flag
 * records whether the alarm was scheduled and is shared across provider objects.
 */
package com.rallerex.vyprvpn.app.frontend.ui.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.service.VyprNotificationService;
import com.rallerex.vyprvpn.app.service.state.VpnConnectionInfo;

public class VyprWidgetProviderSmall extends VyprWidgetProvider {


    /**
     * Static, so it outlives any single provider object and stops each connected refresh from
     * re-arming the alarm.
     */
    private static boolean alarmScheduled = false;

    @Override
    public final RemoteViews createViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.vypr_widget_layout_small);
        populateViews(context, remoteViews);
        return remoteViews;
    }

    @Override
    public final void bindClickIntents(Context context, RemoteViews remoteViews) {
        // One PendingIntent serves all three icons, so a tap toggles the connection whichever icon
        // is visible.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, VyprNotificationService.createActionIntent(context, VpnConstants.WidgetAction.WIDGET_CONNECT_DISCONNECT_SMALL), 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_on, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_off, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_unstable, pendingIntent);
    }


    @Override
    protected final void updateTimeText(Context context, RemoteViews remoteViews) {
        VpnConnectionInfo connectionInfo = VpnApplication.getInstance().component.connectionInfo;
        switch(connectionInfo.state) {
            case CONNECTED:
                // Both values are on the elapsedRealtime clock, so millis is the time since
                // connecting.
                long millis = SystemClock.elapsedRealtime() - connectionInfo.connectedTime;


                String strSeconds;
                String strMinutes;
                String strHours;

                // Example: 3,725,000 ms is 3725 s. Seconds are 3725 % 60 = 5, giving "05"; minutes
                // are 62 % 60 = 2, giving "02"; hours are 1, giving "01".
                int seconds = (int) (millis / 1000) % 60;
                if (seconds < 10) {
                    strSeconds = "0" + String.valueOf(millis / 1000 % 60);
                } else {
                    strSeconds = String.valueOf(millis / 1000 % 60);
                }

                int minutes = (int) (millis / (1000 * 60)) % 60;
                if (minutes < 10) {
                    strMinutes = "0" + String.valueOf(millis / (60 * 1000) % 60);
                } else {
                    strMinutes = String.valueOf(millis / (60 * 1000) % 60);
                }
                strHours = "";
                // Hours are not wrapped, so from 100 hours on they show three digits.
                int hours = (int) ((millis / (1000 * 60 * 60)));
                if (hours < 10) {
                    strHours = "0";
                }
                strHours += hours;

                remoteViews.setTextViewText(R.id.vpn_widget_connected_time, context.getString(R.string.vpn_up_time_hourly_value, strHours, strMinutes, strSeconds));

                if(!alarmScheduled) {
                    if(updateIntent != null) {
                        // Refresh the displayed uptime every half second
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // Starts now and repeats every 500 ms on the elapsed clock, waking the
                        // device. Each firing reaches onReceive, which calls this method again.
                        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 500, updateIntent);
                    }
                    // Set even when updateIntent is null, so no scheduling is tried again until a
                    // non-connected refresh clears the flag.
                    alarmScheduled = true;
                }
                break;
            case DISCONNECTING:
            case CONNECTING:
            case RESOLVING:
            case AUTHENTICATING:
            case CONFIGURING:
            case ASSIGNING_IP:
            default:
                remoteViews.setTextViewText(R.id.vpn_widget_connected_time,  context.getString(R.string.widget_time_null));
                // True whenever updateIntent exists, so cancel runs on every non-connected
                // refresh, even if no alarm was set.
                if(alarmScheduled || updateIntent != null) {
                    if (updateIntent != null) {
                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(updateIntent);
                    }
                    alarmScheduled = false;
                }
                break;
        }
    }

    // The last small widget is gone, so nothing shows the up time any more: the alarm stops.
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (updateIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(updateIntent);
        }
        // Reset so a later connected refresh schedules the alarm again.
        alarmScheduled = false;
    }
}
