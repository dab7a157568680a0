/*
 * Drives the large home-screen widget. Each broadcast makes the provider pick one of three render
 * states from the application's connection state and build fresh RemoteViews from that state's
 * layout. The state fills in its text, the toggle click intents are bound, and the same views are
 * pushed to every placed widget id. The rendered views and the id list are static, so every
 * provider object shares them. The states write into that shared field, so a new RemoteViews must
 * be assigned before a state's refresh runs.
 */
package com.rallerex.vyprvpn.app.frontend.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.datamodel.model.ServerInfo;
import com.rallerex.vyprvpn.app.service.VyprNotificationService;

import java.util.ArrayList;

import debug.log.DebugLog;

public class NewWidgetLarge extends AppWidgetProvider {

    /**
     * Only the chronometer update takes this lock.
     */
    protected static final Object lock = new Object();

    /**
     * Ids that updateAllWidgets pushes to. setWidgetIds replaces the whole list, and updateWidget
     * re-reads it from the manager on every call.
     */
    private static ArrayList<Integer> widgetIds = new ArrayList<>();

    /**
     * Rendered views of the widget, used to refresh the state of all widgets
     */
    private static RemoteViews remoteViews;


    private final long refreshIntervalMs = 1000L;

    /**
     * Refers to the current state used for internal processing
     */
    private WidgetState currentState;

    /**
     * Provides a common pattern for rendering a specific type of widget
     */
    private abstract class WidgetState {
        /**
         * Each subclass's instance initializer sets this, and updateWidget reads it to inflate the
         * matching layout.
         */
        protected int layoutId;

        public final int getLayoutId() {
            return layoutId;
        }

        /**
         * Fills the IP line, then the server name. ConnectingState replaces this whole method, and
         * ConnectedState adds the chronometer after it.
         */
        public void refresh(final Context context) {
            updateIpText(context);
            updateServerName();
        }

        /**
         * Empty by default; the disconnected and connected states supply the label prefix.
         */
        public void updateIpText(Context context) {
        }

        public void updateServerName() {
            ServerInfo currentServer = VpnApplication.getInstance().serverManager.getCurrentServer();
            // With no current server, the label keeps whatever the freshly inflated layout holds.
            if (currentServer != null) {
                remoteViews.setTextViewText(R.id.widget_server_name, currentServer.name);
            }
        }

        /**
         * Writes text such as "prefix: address". When the server manager reports no address, the
         * text view is left as inflated.
         */
        protected static void setIpText(String prefix) {
            String ipAddress = VpnApplication.getInstance().serverManager.getIpAddress();
            if (ipAddress != null) {
                remoteViews.setTextViewText(R.id.widget_ip_textview, prefix + ": " + ipAddress);
            }
        }

        protected static void updateChronometer() {
            synchronized (lock) {
                final long connectedTime = VpnApplication.getInstance().component.connectionInfo.connectedTime;
                // The chronometer counts up from connectedTime as its base and is started, so it
                // ticks between widget updates.
                remoteViews.setChronometer(R.id.widget_chronometer, connectedTime, "%s", true);
            }
        }
    }

    /**
     * Default state, used when the connection is neither established nor in progress
     */
    private final class DisconnectedState extends WidgetState {
        {
            layoutId = R.layout.vypr_widget_large_disconnected;
        }

        @Override
        public final void updateIpText(final Context context) {
            setIpText(context.getString(R.string.public_ip));
        }
    }

    /**
     * Indicates that a connection is not yet complete/established
     */
    private final class ConnectingState extends WidgetState {
        {
            layoutId = R.layout.vypr_widget_large_connecting;
        }

        @Override
        public final void refresh(final Context context) {
            // Shows the state's name, for example CONNECTING. No IP or server name is written
            // because super.refresh is not called.
            final String stateString = VpnApplication.getInstance().component.connectionInfo.state.toString();
            remoteViews.setTextViewText(R.id.vpn_connection_state, stateString);
        }

        @Override
        public final void updateServerName() {
            //No server name update in connecting state
        }
    }

    /**
     * Indicates a connected state, which has the provided connection-time UI
     */
    private final class ConnectedState extends WidgetState {

        {
            layoutId = R.layout.vypr_widget_large_connected;
        }

        @Override
        public final void updateIpText(final Context context) {
            setIpText(context.getString(R.string.vypr_ip));
        }

        @Override
        public final void refresh(final Context context) {
            // The base refresh writes the IP and server name first, then the chronometer is set on
            // the same views.
            super.refresh(context);
            updateChronometer();
        }

    }

    /*
     * The render states of this widget; {@link WidgetState} and its subclasses control rendering.
     */
    private ConnectedState connectedState;
    private DisconnectedState disconnectedState;
    private ConnectingState connectingState;

    /**
     * One object per state for each provider. They hold only a layout id, so updateWidget just
     * switches which one is current.
     */
    public NewWidgetLarge() {
        connectedState = new ConnectedState();
        disconnectedState = new DisconnectedState();
        connectingState = new ConnectingState();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        updateWidget();
    }

    /**
     * Called to update the widgets
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        DebugLog.log("onUpdate");
        // updateWidget replaces these ids again with the full list from the manager.
        setWidgetIds(appWidgetIds);
        updateWidget();
    }

    /**
     * Builds a new list each time, so any id missing from the array is dropped.
     */
    private static void setWidgetIds(int[] appWidgetIds) {
        widgetIds = new ArrayList<>();
        for (int i = 0; i < appWidgetIds.length; i++) {
            widgetIds.add(appWidgetIds[i]);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Walks backwards so a removal doesn't shift indexes still to be visited. remove gets the
        // Integer object, so it removes by value, not by position.
        for (int i = widgetIds.size() - 1; i >= 0; i--) {
            for (int j = 0; j < appWidgetIds.length; j++) {
                if (widgetIds.get(i) == appWidgetIds[j]) {
                    widgetIds.remove(widgetIds.get(i));
                    break;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onEnabled and onDeleted. After
        // that, every broadcast, including those already handled there, triggers one more full
        // refresh.
        super.onReceive(context, intent);
        updateWidget();
    }

    /**
     * Refreshes all state and implementation logic related to the large widget
     */
    private void updateWidget() {
        final Context context = VpnApplication.getInstance().getApplicationContext();
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);

        //switch between various large widget types based on state
        switch (VpnApplication.getInstance().component.connectionInfo.state) {
            // DISCONNECTING counts as in progress here and shows the connecting layout.
            case RESOLVING:
            case CONNECTING:
            case DISCONNECTING:
            case AUTHENTICATING:
            case CONFIGURING:
            case ASSIGNING_IP:
                currentState = connectingState;
                break;
            case CONNECTED:
                currentState = connectedState;
                break;
            // Every state not listed above shows the disconnected layout.
            default:
                currentState = disconnectedState;
                break;
        }
        // Must come before refresh, because the states write into this static field; the new views
        // replace the previous render.
        remoteViews = new RemoteViews(context.getPackageName(), currentState.getLayoutId());
        currentState.refresh(context);

        // Clicking the on/off icons or the cancel box toggles the connection
        remoteViews.setOnClickPendingIntent(R.id.widget_on,
                PendingIntent.getService(
                        context,
                        0,
                        VyprNotificationService.createActionIntent(context, VpnConstants.WidgetAction.WIDGET_CONNECT_DISCONNECT_LARGE),
                        0));
        // All three targets send the same service intent with request code 0, so one toggle action
        // serves whichever of these ids the inflated layout contains.
        remoteViews.setOnClickPendingIntent(R.id.widget_off,
                PendingIntent.getService(
                        context,
                        0,
                        VyprNotificationService.createActionIntent(context, VpnConstants.WidgetAction.WIDGET_CONNECT_DISCONNECT_LARGE),
                        0));
        remoteViews.setOnClickPendingIntent(R.id.widget_cancel_box,
                PendingIntent.getService(
                        context,
                        0,
                        VyprNotificationService.createActionIntent(context, VpnConstants.WidgetAction.WIDGET_CONNECT_DISCONNECT_LARGE),
                        0));

        //updating widgetIds state
        setWidgetIds(manager.getAppWidgetIds(new ComponentName(context, getClass())));

        updateAllWidgets(context);
    }

    /**
     * Every id receives the same RemoteViews object, so all large widgets show identical content.
     */
    private static void updateAllWidgets(final Context context) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (final int widgetId: widgetIds) {
            manager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
