/*
 * Unlinks the device from a screen with a single button. When the VPN is already disconnected it
 * logs out and closes at once; otherwise it asks for a disconnect and waits. The
 * waitingForDisconnected flag links the click to getStateAndUpdate, which performs the logout once
 * the connection state reads DISCONNECTED. Closing returns RESULT_OK to the caller together with
 * the UNLINKED_KEY extra.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.frontend.ui.VpnActivity;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;
import com.rallerex.vyprvpn.app.service.log.LogHelper;

public class UnlinkDeviceActivity extends UpdatedActivity {

    /**
     * Extra name that is set to true on the result intent after an unlink.
     */
    public static final String UNLINKED_KEY = "unliked";
    /**
     * Set by a click that requested a disconnect and cleared on the next onResume.
     * getStateAndUpdate unlinks only while it is set, so ordinary state updates never trigger a
     * logout.
     */
    private boolean waitingForDisconnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unlink_device);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        Button unlinkDeviceButton = (Button) findViewById(R.id.unlink_device_button);
        unlinkDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserSession userSession = UserSession.getInstance();
                final AppConstants.VpnConnectionState connectionState = userSession.getConnectionState();
                // Any state other than DISCONNECTED, including one still in progress, needs a
                // disconnect before logging out.
                if (connectionState != AppConstants.VpnConnectionState.DISCONNECTED) { // VPN not yet disconnected
                    UnlinkDeviceActivity.this.waitingForDisconnected = true;
                    VpnActivity.dispatchUiEvent(AppConstants.UiEventType.UI_DISCONNECT, null);
                    LogHelper.getInstance(UnlinkDeviceActivity.this).logAction("disconnect", "unlink");
                } else {
                    unlinkAndFinish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing here drops a pending unlink whenever the screen returns to the foreground, so
        // the user must press the button again.
        this.waitingForDisconnected = false;
    }

    private void unlinkAndFinish() {
        // Logout is dispatched first. The result is set before finish() so the caller's
        // onActivityResult receives RESULT_OK.
        dispatchUiEvent(AppConstants.UiEventType.UI_LOGOUT, null);
        final Intent i = getIntent();
        setResult(RESULT_OK, i);
        i.putExtra(UnlinkDeviceActivity.UNLINKED_KEY, true);
        finish();
    }

    /**
     * Left empty: screen configuration requests have no effect on this screen.
     */
    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration, boolean addToBackStack, boolean popFromBackStack) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The action bar Up button only closes the screen, without unlinking.
            case android.R.id.home:
                finish();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;

    }

    @Override
    public void ServerListUpdate() {
    }

    @Override
    public void getStateAndUpdate() {
        final UserSession userSession = UserSession.getInstance();
        final AppConstants.VpnConnectionState connectionState = userSession.getConnectionState();
        // Both checks are needed: the state must have reached DISCONNECTED, and the disconnect
        // must have been requested from this screen.
        if ((connectionState == AppConstants.VpnConnectionState.DISCONNECTED) && this.waitingForDisconnected) {
            unlinkAndFinish();
        }
    }
}
