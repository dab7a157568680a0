/*
 * Shows the user's settings as a list of bars, each opening a sub-screen or dialog, plus a switch
 * that writes auto-connect straight to UserSettingsWrapper. onCreate only finds views and attaches
 * click handlers. onResume reads every displayed value back from UserSettingsWrapper, so changes
 * made on a sub-screen appear on return. The unlink bar starts UnlinkDeviceActivity for a result,
 * and this screen finishes when that returns RESULT_OK. getStateAndUpdate greys out protocol
 * selection while the VPN is connected.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.activities.AutoConnectActivity;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ConnectionLoggingActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.CrashReportingActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.DNSActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.MixPanelActive;
import com.rallerex.vyprvpn.app.frontend.ui.activities.UnlinkDeviceActivity;
import com.rallerex.vyprvpn.app.frontend.ui.activities.UpdatedActivity;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.NotificationStateDialogFragment;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;

public class SettingsActivity extends UpdatedActivity implements
        NotificationStateDialogFragment.Listener {

    /**
     * Request code passed when starting UnlinkDeviceActivity. onActivityResult matches on it, so
     * results from other requests are ignored.
     */
    private final int UNLINK_ACTIVITY_RESULT_CODE = 1;

    /**
     * View references are assigned in onCreate and filled in onResume, so they are null before
     * onCreate runs.
     */
    private Switch mAutoConnect;
    private TextView mNotificationState;
    private TextView mConnectionLogging;
    private TextView mAnalytics;
    private TextView mCrashReporting;
    private TextView mUserName;
    private LinearLayout mProtocolBar;
    private TextView mProtocol;
    private LinearLayout mDNSBar;
    private TextView mDnsValue;
    private TextView mProtocolTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        mAutoConnect = (Switch) findViewById(R.id.settings_automatic_connect_switch);
        // Writes the setting on every toggle. This includes toggles caused by setChecked in
        // onResume when the stored value differs from the switch.
        mAutoConnect.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettingsWrapper.getInstance(SettingsActivity.this).setAutoConnect(isChecked);
            }
        });

        RelativeLayout autoConnectBar = (RelativeLayout) findViewById(R.id.settings_automatic_connect_bar);
        // Tapping the row opens AutoConnectActivity, while the switch inside it toggles the
        // setting directly.
        autoConnectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AutoConnectActivity.class);
                startActivity(intent);
            }
        });

        mUserName = (TextView) findViewById(R.id.settings_username);

        mProtocol = (TextView) findViewById(R.id.settings_protocol_value);
        // Kept so it can be enabled and disabled together with the bar in getStateAndUpdate.
        mProtocolTitle = (TextView) findViewById(R.id.settings_protocol_title);

        mProtocolBar = (LinearLayout) findViewById(R.id.settings_protocol_bar);
        mProtocolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SettingsProtocolActivity.class);
                startActivity(intent);
            }
        });

        // hiding protocol selection on devices up to Ice Cream Sandwich MR1
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mProtocolBar.setVisibility(View.GONE);
            findViewById(R.id.protocol_separator).setVisibility(View.GONE);
        }

        mDnsValue = (TextView) findViewById(R.id.settings_dns_value);
        mDNSBar = (LinearLayout) findViewById(R.id.settings_dns_bar);
        mDNSBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, DNSActivity.class);
                startActivity(intent);
            }
        });

        mNotificationState = (TextView) findViewById(R.id.settings_notification_substate);
        LinearLayout notificationBar = (LinearLayout) findViewById(R.id.settings_notification_bar);
        notificationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new NotificationStateDialogFragment();
                // This activity implements NotificationStateDialogFragment.Listener, and its
                // notificationStateChanged method below handles the chosen state.
                newFragment.show(SettingsActivity.this.getFragmentManager(), "notification state dialog");
            }
        });

        LinearLayout connectionLoggingBar = (LinearLayout) findViewById(R.id.settings_connection_logging_bar);
        connectionLoggingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ConnectionLoggingActivity.class);
                startActivity(intent);
            }
        });
        mConnectionLogging = (TextView) findViewById(R.id.settings_connection_logging);

        LinearLayout analyticsBar = (LinearLayout) findViewById(R.id.settings_improve_vyprvpn_bar);
        analyticsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, MixPanelActive.class);
                startActivity(intent);
            }
        });
        mAnalytics = (TextView) findViewById(R.id.settings_improve_vyprvpn);

        LinearLayout crashReportingBar = (LinearLayout) findViewById(R.id.settings_crash_reporting_bar);
        crashReportingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, CrashReportingActivity.class);
                startActivity(intent);
            }
        });
        mCrashReporting = (TextView) findViewById(R.id.settings_crash_reporting_status);

        TextView unlinkDevice = (TextView) findViewById(R.id.settings_unlink_device);
        unlinkDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, UnlinkDeviceActivity.class);
                // Started for a result, unlike the other bars, so a completed unlink can close
                // this screen too.
                startActivityForResult(intent, UNLINK_ACTIVITY_RESULT_CODE);
            }
        });

        TextView versionCode = (TextView) findViewById(R.id.settings_screen_version_code);
        // Set once here, since the app version does not change while the screen exists.
        versionCode.setText(Utils.getAppVersion(this, true));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every shown value is reread on each resume, because the sub-screens started from
        // onCreate change these settings while this screen is paused.
        UserSettingsWrapper settings = UserSettingsWrapper.getInstance(this);

        mConnectionLogging.setText(settings.isConnectionLoggingOn() ? R.string.on : R.string.off);
        mAnalytics.setText(settings.AnalyticsOn() ? R.string.on : R.string.off);
        // The condition is negated but the outcome matches the lines above: off when crash
        // reporting is false, on otherwise.
        mCrashReporting.setText(!settings.getCrashReporting() ? R.string.off : R.string.on);

        String name = settings.getLogin();
        // TextUtils.isEmpty is true for both null and "", so a missing login shows the
        // not-logged-in text.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.not_logged_in_email_info);
        }
        mUserName.setText(name);

        showNotificationState(settings.getNotificationState());

        showProtocol();
        showDNS();

        // setChecked notifies the listener only when the state actually changes, and in that case
        // the same stored value is written back.
        mAutoConnect.setChecked(UserSettingsWrapper.getInstance(this).isAutoConnect());

        // Applies the current connection state right away instead of waiting for the next update,
        // so the protocol bar matches it as soon as the screen shows.
        getStateAndUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       // Only an unlink that ends with RESULT_OK closes settings. Pressing Up in
       // UnlinkDeviceActivity finishes it without setting a result, so settings stays open.
       if (resultCode == RESULT_OK && requestCode == UNLINK_ACTIVITY_RESULT_CODE) {
            // user unlinked the device
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // Up closes settings with no other action.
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

    /**
     * Left empty: screen configuration requests have no effect here.
     */
    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration,
            boolean addToBackStack, boolean popFromBackStack) {
    }

    /**
     * Saves first, then updates the label, then dispatches UI_NOTIFICATION_STATE_CHANGED, so a
     * handler of that event that reads the settings sees the new state.
     */
    @Override
    public void notificationStateChanged(int newStateId) {
        UserSettingsWrapper.getInstance(this).setNotificationState(newStateId);
        showNotificationState(newStateId);
        dispatchUiEvent(AppConstants.UiEventType.UI_NOTIFICATION_STATE_CHANGED, null);
    }

    private void showNotificationState(int stateId) {
        String[] notificationStates = getResources().getStringArray(R.array.notification_state);
        // stateId indexes the notification_state string array directly, so it must lie within that
        // array. For example, 0 shows the first entry.
        mNotificationState.setText(notificationStates[stateId]);
    }

    private void showProtocol() {
            AppConstants.VpnProtocol currentProtocol = UserSettingsWrapper.getInstance(this).getVpnProtocol();

            // Only OPENVPN160 and CHAMELEON get their own labels; any other protocol shows the
            // OpenVPN 256 label.
            switch (currentProtocol) {
                case OPENVPN160:
                    mProtocol.setText(getString(R.string.settings_protocol_openvpn160));
                    break;
                case CHAMELEON:
                    mProtocol.setText(getString(R.string.settings_protocol_chameleon));
                    break;
                default:
                    mProtocol.setText(getString(R.string.settings_protocol_openvpn256));
                    break;
            }
    }

    private void showDNS() {
                AppConstants.DNSType current = UserSettingsWrapper.getInstance(this).getDNSType();

                // VYPRDNS shows its own label; every other DNS type shows the alternative DNS
                // label.
                switch (current) {
                    case VYPRDNS:
                        mDnsValue.setText(getString(R.string.settings_DNS_Vypr_v2));
                        break;
                    default:
                        mDnsValue.setText(getString(R.string.settings_DNS_Alt_v2));
                        break;
                }
    }
    @Override
    public void getStateAndUpdate() {
        final AppConstants.VpnConnectionState connectionState = UserSession.getInstance()
                .getConnectionState();
        // Protocol selection is disabled only while CONNECTED; every other state leaves the bar
        // and its title enabled.
        if (connectionState == AppConstants.VpnConnectionState.CONNECTED) {
            mProtocolBar.setEnabled(false);
            mProtocolTitle.setEnabled(false);
        }
        else {
            mProtocolBar.setEnabled(true);
            mProtocolTitle.setEnabled(true);
        }
    }

}
