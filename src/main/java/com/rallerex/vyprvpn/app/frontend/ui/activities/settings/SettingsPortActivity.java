/*
 * Base screen for picking automatic or manual port, DNS choice and an MTU test, with subclasses
 * supplying how ports and DNS are stored and checked. Checking a radio button switches the port
 * field on or off; on back or Up, applyPortSetting parses the field, validates it with isPortValid
 * and saves it, or opens the invalidPort dialog whose negative button reverts to automatic and
 * finishes. The MTU button is enabled only while disconnected with a network available, checked on
 * resume and on each ConnectionStateEvent.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.frontend.ui.ToolbarActivity;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.AccountDialogs;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.DialogBuilder;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.MtuDialog;
import com.rallerex.vyprvpn.app.frontend.ui.widgets.DNSActivityLinearLayout;
import com.rallerex.vyprvpn.app.service.events.ConnectionStateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract: subclasses implement the five hooks at the end (toolbar, DNS refresh, save, validation
 * and port mode).
 */
public abstract class SettingsPortActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener, DialogBuilder.DialogHost {

    protected RadioButton vyprRadio, altRadio;
    protected RadioGroup vyprGroup, altGroup;
    protected Button mtuButton;
    protected DNSActivityLinearLayout vyprDnsBar, altDnsBar;
    protected TextView portInput, autoRangeView, manualRangeView;
    private View parentLayout;
    /**
     * Listener for the invalidPort dialog: positive leaves the screen open to re-enter the port,
     * negative calls setPortEnabled(false) and finishes without saving the typed port.
     */
    protected AccountDialogs.ConfirmDialogCallbacks dialogListener = new AccountDialogs.ConfirmDialogCallbacks() {

        @Override
        public void onPositive() {
            // do nothing
        }

        @Override
        public void onNegative() {
            setPortEnabled(false);
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ports);

        // enable up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        portInput = (TextView) findViewById(R.id.portText);
        autoRangeView = (TextView) findViewById(R.id.autoPortRangeView);
        manualRangeView = (TextView) findViewById(R.id.manualPortRangeView);

        vyprDnsBar = (DNSActivityLinearLayout) findViewById(R.id.bar_dns_vypr);
        altDnsBar = (DNSActivityLinearLayout) findViewById(R.id.bar_dns_alt);
        vyprRadio = (RadioButton) findViewById(R.id.radiobutton_dns_vypr);
        altRadio = (RadioButton) findViewById(R.id.radiobutton_dns_alt);
        vyprGroup = (RadioGroup) findViewById(R.id.radiogroup_dns_vypr);
        altGroup = (RadioGroup) findViewById(R.id.radiogroup_dns_alt);

        vyprRadio.setOnCheckedChangeListener(this);
        altRadio.setOnCheckedChangeListener(this);
        parentLayout = findViewById(R.id.parentLayout);

        // layout listeners
        vyprDnsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the radio button here fires onCheckedChanged, which switches the port
                // field.
                vyprRadio.setChecked(true);
                altDnsBar.setViewGroupIsActive(false);
                vyprDnsBar.setViewGroupIsActive(false);
            }
        });
        altDnsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                altRadio.setChecked(true);
                vyprDnsBar.setViewGroupIsActive(false);
                altDnsBar.setViewGroupIsActive(true);
            }
        });

        mtuButton = (Button) findViewById(R.id.mtu_button);
        mtuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPortActivity activity = SettingsPortActivity.this;
                // The test is marked running and any earlier result cleared before the dialog
                // opens.
                VpnApplication.getInstance().appSettings.setMtuTestRunning(true);
                VpnApplication.getInstance().appSettings.setMtuTestResult(null);
                // set the connection source to the in-app UI
                VpnApplication.getInstance().vpnManager.connectionController.setConnectionSource(VpnConstants.ConnectionSource.UI_IN_APP);
                // open MTU dialog
                MtuDialog.newInstance().show(activity.getSupportFragmentManager(), MtuDialog.TAG);
            }
        });

        setupToolbar();
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public final void lockOrientationIfNeeded() {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDnsState();
        // Enabled only when disconnected and a network is available.
        mtuButton.setEnabled(VpnApplication.getInstance().vpnManager.networkState.isDisconnected() && NetworkConnectivity.isNetworkAvailable(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        vyprGroup.clearCheck();
        altGroup.clearCheck();
        if (vyprRadio.isChecked()) {
            // The notice shows when the chosen mode differs from what is stored for the current
            // protocol, e.g. picking automatic while a custom port is stored; it is skipped if a
            // snackbar is already showing.
            if (VpnApplication.getInstance().appSettings.usesCustomPort(VpnApplication.getInstance().appSettings.getProtocol()) && !isSnackbarShown()) {
                showSnackbar(parentLayout, R.string.settings_port_notification_v2);
            }
            setPortEnabled(false);
            portInput.setEnabled(false);
        } else { // manual is checked
            if (!VpnApplication.getInstance().appSettings.usesCustomPort(VpnApplication.getInstance().appSettings.getProtocol()) && !isSnackbarShown()) {
                showSnackbar(parentLayout, R.string.settings_port_notification_v2);
            }
            setPortEnabled(true);
            portInput.setEnabled(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Opens the keyboard on the port field for manual entry.
            imm.showSoftInput(portInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(portInput.getWindowToken(), 0);
        // super is not called: leaving happens only through finish inside applyPortSetting, so an
        // invalid manual port keeps the screen open behind the error dialog.
        applyPortSetting();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(portInput.getWindowToken(), 0);
                applyPortSetting();

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void applyPortSetting() {
        String inputText = portInput.getText().toString();

        // Stays -1 when the field is empty and parsed stays true, so isPortValid decides whether
        // -1 is accepted.
        int newPort = -1;
        boolean parsed = true;

        if (!TextUtils.isEmpty(inputText)) {
            // Text that does not fit an int, such as 11 digits, makes Integer.valueOf throw
            // NumberFormatException; such text is treated as an invalid port.
            try {
                newPort = Integer.valueOf(portInput.getText().toString());
            } catch (NumberFormatException e) {
                parsed = false;
            }
        }
        // The typed port is checked only in manual mode; automatic ignores the field and just
        // saves the mode.
        if (altRadio.isChecked()) {
            if (parsed && isPortValid(newPort)) {
                savePort(newPort);
                setPortEnabled(true);
                finish();
            } else {
                AccountDialogs.newInstance(
                        getString(R.string.settings_port_range_error_title),
                        getString(R.string.settings_port_range_error),
                        getString(R.string.settings_port_reenter),
                        getString(R.string.settings_port_cancel)).show(this.getSupportFragmentManager(), "invalidPort");
            }
        } else {
            setPortEnabled(false);
            finish();
        }
    }

    @Override
    public final DialogBuilder.DialogListener getDialogListener(String listenerId) {
        DialogBuilder.DialogListener listener;
        switch (listenerId) {
            case "invalidPort": {
                listener = dialogListener;
                break;
            }
            default: {
                listener = null;
                break;
            }
        }
        return listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionStateUpdate(ConnectionStateEvent event) {
        // Same rule as onResume, run on the main thread for each connection state change.
        mtuButton.setEnabled(VpnApplication.getInstance().vpnManager.networkState.isDisconnected() && NetworkConnectivity.isNetworkAvailable(this));
    }

    /**
     * Sets up the toolbar; called at the end of onCreate after the views are bound.
     */
    protected abstract void setupToolbar();

    /**
     * Called on each resume to show the stored DNS choice.
     */
    protected abstract void refreshDnsState();

    /**
     * Called only with a port that isPortValid accepted.
     */
    protected abstract void savePort(int newPort);

    protected abstract boolean isPortValid(int newPort);

    /**
     * Passed true when a valid manual port is saved and false for automatic or a cancelled entry.
     */
    protected abstract void setPortEnabled(boolean autoDetect);
}
