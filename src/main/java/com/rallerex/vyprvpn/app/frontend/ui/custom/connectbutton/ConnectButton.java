/*
 * Shows one of four faces for a VPN connection state and passes its clicks to listeners that the
 * host sets. Each updateToState call throws away the current face, inflates the layout for the
 * state and wires that face's buttons. The connect button reads connectListener and
 * shouldShowRenewDialog when it is clicked. The location, disconnect and cancel buttons capture
 * their listener when the face is built, so those setters only take effect at the next
 * updateToState. updateServer writes into the target-server text view that the connect and
 * connecting faces keep in targetServer.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.connectbutton;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.NonRecurringAccountExpiredDialog;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;

/**
 * The connection screen's button: shows the connect, connecting, connected or disconnecting face
 * (layouts connect_button_*) for the connection state and hands clicks to the listeners the
 * screen sets. While a renewal is due, connect opens the expired-account dialog instead.
 */
public class ConnectButton extends FrameLayout {

    private View.OnClickListener connectListener;
    private View.OnClickListener disconnectListener;
    private View.OnClickListener locationListener;
    private View.OnClickListener cancelListener;
    private boolean shouldShowRenewDialog;
    private TextView targetServer;

    public ConnectButton(Context context) {
        this(context, null);
    }

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The disconnected face is built here, before any listener can be set, so its location
        // button stays inert until the face is rebuilt.
        updateToState(AppConstants.VpnConnectionState.DISCONNECTED, true);
    }

    public void setConnectListener(View.OnClickListener listener) {
        connectListener = listener;
    }

    public void setDisconnectListener(View.OnClickListener listener) {
        disconnectListener = listener;
    }

    public void setLocationListener(View.OnClickListener listener) {
        locationListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setShouldShowRenewDialog(boolean show) {
        shouldShowRenewDialog = show;
    }

    /**
     * Shows the face for the current state of the user session.
     */
    public void updateToState() {
        // Network is taken as available here, so the connect button is always enabled on this
        // path.
        updateToState(UserSession.getInstance().getConnectionState(), true);
    }

    public void updateToState(AppConstants.VpnConnectionState state, boolean isNetworkConnected) {
        // The old face's views are removed before a new layout is inflated. Without this, every
        // state change would stack another layout on top. Clearing targetServer stops updateServer
        // from writing into a view that has been detached.
        removeAllViews();
        targetServer = null;
        switch (state) {
            case DISCONNECTED:
                inflate(getContext(), R.layout.connect_button_connect, this);
                View connect = findViewById(R.id.connect_button_connect_doconnect);
                // With no network the connect button is disabled, so neither the renew dialog nor
                // the connect listener can run.
                connect.setEnabled(isNetworkConnected);
                connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A due renewal takes precedence over connecting. The cast requires the
                        // view to sit in a FragmentActivity context.
                        if (shouldShowRenewDialog) {
                            NonRecurringAccountExpiredDialog.newInstance().show(
                                    ((FragmentActivity) getContext()).getSupportFragmentManager(),
                                    NonRecurringAccountExpiredDialog.FRAGMENT_TAG);
                        } else if (connectListener != null) {
                            connectListener.onClick(v);
                        }
                    }
                });
                // The listener's current value is captured now, so a later setLocationListener is
                // not seen until this face is rebuilt.
                forward(R.id.connect_button_connect_location, locationListener);
                targetServer = (TextView) findViewById(R.id.connect_button_target_server);
                break;
            case CONNECTED:
                inflate(getContext(), R.layout.connect_button_connected, this);
                forward(R.id.connect_button_disconnect, disconnectListener);
                break;
            case DISCONNECTING:
                inflate(getContext(), R.layout.connect_button_disconnecting, this);
                break;
            // Every state other than the three above gets the busy face. Its label is the enum
            // constant's toString, and it has a cancel button.
            default:
                inflate(getContext(), R.layout.connect_button_connecting, this);
                forward(R.id.connect_button_busy_cancel, cancelListener);
                ((TextView) findViewById(R.id.connect_state)).setText(state.toString());
                targetServer = (TextView) findViewById(R.id.connect_button_target_server);
                break;
        }
    }

    /**
     * Wires the view with this id in the current face so its clicks go to the listener captured at
     * this moment. A null listener makes the click do nothing. The id must exist in the layout
     * just inflated, or findViewById returns null.
     */
    private void forward(int id, final View.OnClickListener listener) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Writes the targeted server (or the fastest-server label) on the face that shows one.
     */
    public void updateServer(Context context) {
        UserSettingsWrapper usWrapper = UserSettingsWrapper.getInstance(context);
        // Does nothing while the connected or disconnecting face is up, since those leave
        // targetServer null, and also when no server is targeted.
        if (targetServer == null || usWrapper.getCurrentlyTargettedServer() == null) {
            return;
        }
        // When the fastest-server choice is on, its label replaces the targeted server's name.
        if (usWrapper.getFastestServerSelected()) {
            targetServer.setText(context.getString(R.string.fastestserver_fastest_server));
        } else {
            targetServer.setText(usWrapper.getCurrentlyTargettedServer().getName());
        }
    }
}
