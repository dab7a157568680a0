/*
 * Base home-screen widget provider that rebuilds each widget's RemoteViews on enable, on update
 * and on every broadcast it receives, leaving layout, click targets, labels, time text and extras
 * to subclasses. Each subclass's views pass through updateViews, which shows exactly one of three
 * state views, picked from TrafficStats2.connectionState and the global connection substate. A
 * repeating 500 ms alarm aimed back at the concrete provider class keeps broadcasts arriving, so
 * onReceive re-pushes fresh views to every instance of that subclass while the alarm runs.
 */
package com.rallerex.vyprvpn.app.widgets;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState;

import app.tasks.TrafficStats2;

/**
 * Provides update methods and utility methods for the VyprVPN Widget Implementations
 */

public abstract class VyprWidgetProvider extends AppWidgetProvider {

    /**
     * Widget States for determining their state
     */

    public enum WidgetState {
        ON,
        OFF,
        UNSTABLE
    }

    /*** ALARM DATA ***/
    public PendingIntent alarmIntent;

    /**
     * Builds a broadcast PendingIntent for this concrete subclass with request code 0, so alarm
     * ticks land in this class's onReceive; VpnApplication.instance must already be set when the
     * provider is constructed.
     */
    public VyprWidgetProvider() {
        Intent intent = new Intent(VpnApplication.instance, this.getClass());
        alarmIntent = PendingIntent.getBroadcast(VpnApplication.instance, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /*** METHODS ***/

    // Child Methods

    public abstract RemoteViews createViews(Context context);

    public abstract void bindClickActions(Context context, RemoteViews views);

    public abstract void updateConnectedTime(Context context, RemoteViews views);

    public abstract void updateLabels(Context context, RemoteViews views);

    public abstract void resetExtras(Context context, RemoteViews views);

    // Parent Methods

    @SuppressLint("ShortAlarm")
    public void startAlarm(Context context, PendingIntent intent) {
        // A null intent schedules nothing.
        if (intent == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Fires immediately, then every 500 ms, waking the device; the ShortAlarm suppression
            // only silences the lint warning about intervals this short.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 500, intent);
        }
    }

    /**
     * Cancels whatever alarm matches this PendingIntent; it does nothing when the intent is null
     * or the alarm service is unavailable.
     */
    public void cancelAlarm(Context context, PendingIntent intent) {
        if (intent == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(intent);
        }
    }

    /**
     * Click bindings and the state view come first, then labels and time, and subclass extras are
     * applied last.
     */
    public void updateViews(Context context, RemoteViews views) {
        // Bind connect/disconnect intent
        bindClickActions(context, views);

        // Update the state of the widget views
        updateStateViews(views);

        // Update views for desired labels
        updateLabels(context, views);

        // Update connected/down time labels
        updateConnectedTime(context, views);

        // Reset any widget specific extras
        resetExtras(context, views);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Pushes current views to every instance as soon as the first one is added.
        updateWidgets(context, AppWidgetManager.getInstance(context));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes standard widget actions to onUpdate, onEnabled and onDisabled, so
        // a standard update broadcast rebuilds the views twice; alarm ticks carry no action and
        // reach only the two calls below.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidgets(VpnApplication.instance.getApplicationContext(), appWidgetManager);
        // Builds a second fresh set of views that recomputes the connected time before pushing it.
        refreshWidgets(context, appWidgetManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager);
    }

    public void updateWidgets(Context context, AppWidgetManager appWidgetManager) {
        // Once created or updated, (widgets) should call the child's create views and update the context
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, createViews(context));
        }
    }

    public void refreshWidgets(Context context, AppWidgetManager appWidgetManager) {
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);
            updateConnectedTime(context, views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Updates the State of the Widget
     */
    public void updateStateViews(RemoteViews views) {
        // The mapping depends on the declaration order of the connection state enum, so inserting
        // or reordering its constants silently changes which widget state appears.
        int stateOrdinal = TrafficStats2.connectionState.ordinal();

        switch (stateOrdinal) {

            // Transitional connection states
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setViewsForState(views, WidgetState.UNSTABLE);
                break;

            // Connected
            case 4:
                setViewsForState(views, WidgetState.ON);
                break;

            default:
                // Any other ordinal shows OFF, except when the global substate is
                // DISCONNECTED_FAILED, which shows UNSTABLE; a null state value here would throw.
                if (VpnApplication.instance.globalStateManager.getConnectionState().getValue().getSubState() != ConnectionSubState.DISCONNECTED_FAILED)
                    setViewsForState(views, WidgetState.OFF);
                else
                    setViewsForState(views, WidgetState.UNSTABLE);
                break;
        }
    }

    /**
     * Every case sets all three views, so exactly one is visible and a previous state never shows
     * through.
     */
    public void setViewsForState(RemoteViews views, WidgetState state) {
        switch (state) {
            case ON:
                views.setViewVisibility(R.id.widget_on, View.VISIBLE);
                views.setViewVisibility(R.id.widget_off, View.GONE);
                views.setViewVisibility(R.id.widget_unstable, View.GONE);
                break;

            case OFF:
                views.setViewVisibility(R.id.widget_on, View.GONE);
                views.setViewVisibility(R.id.widget_off, View.VISIBLE);
                views.setViewVisibility(R.id.widget_unstable, View.GONE);
                break;

            case UNSTABLE:
                views.setViewVisibility(R.id.widget_on, View.GONE);
                views.setViewVisibility(R.id.widget_off, View.GONE);
                views.setViewVisibility(R.id.widget_unstable, View.VISIBLE);
                break;
        }
    }
}
