/*
 * Shows the current user settings as a list of rows, each opening its own screen or dialog, and
 * writes the auto-connect switch straight to settings. onCreate wires the views and click handlers
 * once. onResume rereads every displayed value from the settings singleton, so edits made on the
 * child screens appear when the user returns. The notification dialog reports back through
 * notificationStateChanged and the unlink screen through onActivityResult, and the protocol row is
 * disabled while the VPN is connected.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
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
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.fragments.NotificationStateDialogFragment;
import com.rallerex.vyprvpn.app.service.businesslogic.UserSession;

public class SettingsActivity extends UpdatedActivity implements NotificationStateDialogFragment.Listener {

    /**
     * unlink activity result code
     */
    private final int UNLINK_ACTIVITY_RESULT_CODE = 1;
    private Switch mAutoConnect;
    private TextView mUserName;
    private TextView mProtocol;
    /**
     * getStateAndUpdate enables or disables this title together with mProtocolBar.
     */
    private TextView mProtocolTitle;
    private LinearLayout mProtocolBar;
    private TextView mDnsValue;
    private LinearLayout mDNSBar;
    /**
     * Holds the text of the selected entry of the notification_state string array.
     */
    private TextView mNotificationState;
    private TextView mConnectionLogging;
    private TextView mAnalytics;
    private TextView mCrashReporting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        mAutoConnect = (Switch) findViewById(R.id.settings_automatic_connect_switch);
        // Each toggle is saved at once, with no confirm step. onResume also sets the switch from
        // settings, which fires this listener when the switch's state changes.
        mAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettingsWrapper.getInstance(SettingsActivity.this).setAutoConnect(isChecked);
            }
        });
        // The bar around the switch opens the full auto-connect screen instead of toggling the
        // switch.
        RelativeLayout autoConnectBar = (RelativeLayout) findViewById(R.id.settings_automatic_connect_bar);
        autoConnectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, AutoConnectActivity.class);
                startActivity(intent);
            }
        });

        mUserName = (TextView) findViewById(R.id.settings_username);
        mProtocol = (TextView) findViewById(R.id.settings_protocol_value);
        mProtocolTitle = (TextView) findViewById(R.id.settings_protocol_title);
        mProtocolBar = (LinearLayout) findViewById(R.id.settings_protocol_bar);
        mProtocolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }
        });
        // ICE_CREAM_SANDWICH_MR1 is API 15, so on API 15 and lower the protocol row and its
        // separator are hidden and the protocol cannot be changed from here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mProtocolBar.setVisibility(View.GONE);
            findViewById(R.id.protocol_separator).setVisibility(View.GONE);
        }

        mDnsValue = (TextView) findViewById(R.id.settings_dns_value);
        mDNSBar = (LinearLayout) findViewById(R.id.settings_dns_bar);
        mDNSBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, DNSActivity.class);
                startActivity(intent);
            }
        });

        mNotificationState = (TextView) findViewById(R.id.settings_notification_substate);
        LinearLayout notificationBar = (LinearLayout) findViewById(R.id.settings_notification_bar);
        notificationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's choice comes back through notificationStateChanged, via the
                // Listener interface this activity implements.
                DialogFragment newFragment = new NotificationStateDialogFragment();
                newFragment.show(getFragmentManager(), "notification state dialog");
            }
        });

        LinearLayout connectionLoggingBar = (LinearLayout) findViewById(R.id.settings_connection_logging_bar);
        connectionLoggingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, ConnectionLoggingActivity.class);
                startActivity(intent);
            }
        });
        mConnectionLogging = (TextView) findViewById(R.id.settings_connection_logging);

        LinearLayout analyticsBar = (LinearLayout) findViewById(R.id.settings_improve_vyprvpn_bar);
        analyticsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, MixPanelActive.class);
                startActivity(intent);
            }
        });
        mAnalytics = (TextView) findViewById(R.id.settings_improve_vyprvpn);

        LinearLayout crashReportingBar = (LinearLayout) findViewById(R.id.settings_crash_reporting_bar);
        crashReportingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, CrashReportingActivity.class);
                startActivity(intent);
            }
        });
        mCrashReporting = (TextView) findViewById(R.id.settings_crash_reporting_status);

        TextView unlinkDeviceBar = (TextView) findViewById(R.id.settings_unlink_device);
        unlinkDeviceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, UnlinkDeviceActivity.class);
                // Started for a result so that a successful unlink can close this screen as well;
                // see onActivityResult.
                startActivityForResult(intent, UNLINK_ACTIVITY_RESULT_CODE);
            }
        });

        // the version of the running application is shown on this screen
        TextView versionCode = (TextView) findViewById(R.id.settings_screen_version_code);
        versionCode.setText(Utils.getAppVersion(this,true));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All values are reread here rather than in onCreate, so changes made on the screens this
        // one opens are shown when the user comes back.
        final UserSettingsWrapper settings = UserSettingsWrapper.getInstance(this);
        mConnectionLogging.setText(settings.isConnectionLoggingOn() ? R.string.on : R.string.off);
        mAnalytics.setText(settings.AnalyticsOn() ? R.string.on : R.string.off);
        mCrashReporting.setText(settings.getCrashReporting() ? R.string.on : R.string.off);

        String name = settings.getLogin();
        // TextUtils.isEmpty covers both a null and an empty login; in either case the
        // not-logged-in text is shown.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.not_logged_in_email_info);
        }
        mUserName.setText(name);
        showNotificationState(settings.getNotificationState());
        showProtocol();
        showDNS();

        // The same singleton is fetched again. setChecked only fires the switch listener, and so a
        // settings write, when the shown state differs from the saved one.
        final UserSettingsWrapper settingsWrapper = UserSettingsWrapper.getInstance(SettingsActivity.this);
        mAutoConnect.setChecked(settingsWrapper.isAutoConnect());

        // Runs last, so the protocol row's enabled state reflects the current connection state.
        getStateAndUpdate();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so a cancelled unlink screen leaves settings open. For request
        // code 1, this screen finishes as well.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UNLINK_ACTIVITY_RESULT_CODE:
                    finish();

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow enabled in onCreate closes the screen; other items are left to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration, boolean addToBackStack,
                                       boolean popFromBackStack) {
    }

    @Override
    public void notificationStateChanged(int newStateId) {
        UserSettingsWrapper.getInstance(this).setNotificationState(newStateId);
        showNotificationState(newStateId);
        dispatchUiEvent(AppConstants.UiEventType.UI_NOTIFICATION_STATE_CHANGED, null);
    }

    /**
     * stateId indexes the notification_state array directly, so it must lie within the array's
     * range; for example, 0 shows the first entry.
     */
    private void showNotificationState(int stateId) {
        mNotificationState.setText(getResources().getStringArray(R.array.notification_state)[stateId]);
    }

    /**
     * Maps the saved protocol to its label. Any value other than OPENVPN160 and CHAMELEON falls
     * back to the OpenVPN 256 label.
     */
    private void showProtocol() {
        final AppConstants.VpnProtocol currentProtocol = UserSettingsWrapper.getInstance(this).getVpnProtocol();
        switch (currentProtocol) {
            case OPENVPN160:
                mProtocol.setText(getString(R.string.settings_protocol_openvpn160));
                break;
            case CHAMELEON:
                mProtocol.setText(getString(R.string.settings_protocol_chameleon));
                break;
            case OPENVPN256:
            default:
                mProtocol.setText(getString(R.string.settings_protocol_openvpn256));
                break;
        }
    }

    /**
     * Only VYPRDNS gets the Vypr label; every other DNS type is shown with the alternative label.
     */
    private void showDNS() {
        final AppConstants.DNSType current = UserSettingsWrapper.getInstance(this).getDNSType();
        switch (current) {
            case VYPRDNS:
                mDnsValue.setText(getString(R.string.settings_DNS_Vypr_v2));
                break;
            default:
                mDnsValue.setText(getString(R.string.settings_DNS_Alt_v2));
                break;
        }
    }

    /**
     * Only the CONNECTED state disables the protocol row and its title; any other connection state
     * enables them. onResume calls this at its end.
     */
    @Override
    public void getStateAndUpdate() {
        final AppConstants.VpnConnectionState csm = UserSession.getInstance().getConnectionState();
        if (csm == AppConstants.VpnConnectionState.CONNECTED) {
            mProtocolBar.setEnabled(false);
            mProtocolTitle.setEnabled(false);
        } else {
            mProtocolBar.setEnabled(true);
            mProtocolTitle.setEnabled(true);
        }
    }
}
