/*
 * Shared base for the home-screen widget providers. Every refresh rebuilds views through the
 * subclass's createViews, which calls populateViews. populateViews binds clicks, picks which of
 * three status icons is visible from the connection state, and fills the time text. Subclasses
 * supply the layout, the click targets and the time formatting through the three abstract methods.
 * The constructor prepares a broadcast back to the concrete subclass, which a subclass can
 * schedule to force periodic refreshes.
 */
package com.rallerex.vyprvpn.app.frontend.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;

public abstract class VyprWidgetProvider extends AppWidgetProvider {

    public enum IconState {
        ON,
        OFF,
        UNSTABLE
    }

    protected PendingIntent updateIntent;

    /**
     * getClass() is the concrete subclass, so this broadcast reaches that provider. With request
     * code 0 and flags 0, an equal existing PendingIntent is reused.
     */
    public VyprWidgetProvider(){
        Intent updateService = new Intent(VpnApplication.getInstance(), getClass());
        updateIntent = PendingIntent.getBroadcast(VpnApplication.getInstance(), 0, updateService, 0);
    }

    // Fired when the first widget instance is added
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        refreshWidgets(context, appWidgetManager);
    }

    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager){
        // The ids come from the manager, not the caller, so every placed instance of this provider
        // is refreshed.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        // Update each of the widgets with freshly created views
        for (int i : ids) {
            // createViews runs once per id, so each widget gets its own views.
            appWidgetManager.updateAppWidget(i, createViews(context));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidgets(context, appWidgetManager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions, so update broadcasts already refreshed
        // through onUpdate are refreshed again below.
        super.onReceive(context, intent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        refreshWidgets(VpnApplication.getInstance().getApplicationContext(), appWidgetManager);


        // A second pass builds the views again and writes the time text once more, on top of what
        // populateViews already wrote.
        ComponentName component = new ComponentName(context, getClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(component);
        for (int widgetId : allWidgetIds)
        {
            RemoteViews remoteViews = createViews(context);
            updateTimeText(context, remoteViews);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }


    protected abstract RemoteViews createViews(Context context);
    /**
     * Order of steps: bind clicks, choose the icon, then write the time text.
     */
    protected final void populateViews(Context context, RemoteViews remoteViews) {
        bindClickIntents(context, remoteViews);

        switch (VpnApplication.getInstance().component.connectionInfo.state){
            case RESOLVING:
            case CONNECTING:
            case AUTHENTICATING:
            case CONFIGURING:
            case ASSIGNING_IP:
                setIconState(remoteViews, IconState.UNSTABLE);
                break;
            case CONNECTED:
                setIconState(remoteViews, IconState.ON);
                break;
            // States not listed, including DISCONNECTING, show the unstable icon if an error is
            // pending and the off icon otherwise.
            default:
                if (VpnApplication.getInstance().component.connectionInfo.pendingError != null){
                    setIconState(remoteViews, IconState.UNSTABLE);
                } else {
                    setIconState(remoteViews, IconState.OFF);
                }
                break;
        }

        updateTimeText(context, remoteViews);
    }

    protected abstract void bindClickIntents(Context context, RemoteViews remoteViews);

    protected abstract void updateTimeText(Context context, RemoteViews remoteViews);

    /**
     * Leaves exactly one of the three icons visible; the others are GONE, so they take no space.
     */
    private static void setIconState(RemoteViews remoteViews, IconState iconState) {
        switch(iconState) {
            case ON:
                remoteViews.setViewVisibility(R.id.widget_on, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_off, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_unstable, View.GONE);
                break;
            case UNSTABLE:
                remoteViews.setViewVisibility(R.id.widget_on, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_off, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_unstable, View.VISIBLE);
                break;
            case OFF:
            default:
                remoteViews.setViewVisibility(R.id.widget_on, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_off, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_unstable, View.GONE);
                break;
        }
    }
}
