/*
 * Settings screen for automatic VPN connection options, each kept in the UserSettingsWrapper
 * singleton. Five checkboxes mirror separate flags: onResume reloads their state, and the shared
 * onCheckedChanged writes each user change straight back. An action-bar switch, wired in
 * onPrepareOptionsMenu, does the same for the auto-connect flag, and the known-networks label
 * opens KnownNetworksActivity.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.VpnActivity;

public class AutoConnectActivity extends VpnActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox autoReconnect;
    private CheckBox connectWhenAndroidStarts;
    private CheckBox connectWhenAppStarts;
    private CheckBox connectOnCellular;
    private CheckBox connectOnUnknownWiFi;
    private UserSettingsWrapper mUserSettingsWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_connect);
        // Fetched once and used by every read and write on this screen, so the checkboxes and the
        // switch all act on the same settings object.
        mUserSettingsWrapper = UserSettingsWrapper.getInstance(this);

        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        autoReconnect = (CheckBox) findViewById(R.id.settings_automatic_reconnect_checkbox);
        // All five checkboxes share this activity as their listener, and onCheckedChanged tells
        // them apart by identity.
        autoReconnect.setOnCheckedChangeListener(this);
        connectWhenAndroidStarts = (CheckBox) findViewById(R.id.settings_connect_when_android_starts_checkbox);
        connectWhenAndroidStarts.setOnCheckedChangeListener(this);
        connectWhenAppStarts = (CheckBox) findViewById(R.id.settings_connect_when_app_starts_checkbox);
        connectWhenAppStarts.setOnCheckedChangeListener(this);
        connectOnCellular = (CheckBox) findViewById(R.id.settings_connect_on_cellular_checkbox);
        connectOnCellular.setOnCheckedChangeListener(this);
        connectOnUnknownWiFi = (CheckBox) findViewById(R.id.settings_connect_on_unknown_wifi_checkbox);
        connectOnUnknownWiFi.setOnCheckedChangeListener(this);

        TextView knownWiFi = (TextView)findViewById(R.id.settings_known_wifi_networks);
        knownWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of known Wi-Fi networks; returning here triggers onResume, which
                // reloads the checkbox states.
                Intent i = new Intent(AutoConnectActivity.this, KnownNetworksActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Reloading on each resume picks up settings changed while this screen was away. Listeners are
     * already attached, so setChecked on a box whose state changes fires onCheckedChanged, which
     * writes back only the value just read.
     */
    protected void onResume() {
        super.onResume();
        setupCheckBox();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_connection_logging, menu);
        return true;
    }

    /**
     * Runs each time the menu is prepared. The state is set before this call's listener is
     * attached, so the new listener does not echo it; a listener left from an earlier call would
     * fire on a change but store the same value.
     */
    protected void setupSwitch(Menu menu) {
        MenuItem item = menu.findItem(R.id.myswitch);
        // The switch sits inside the menu item's action view, so it is looked up there rather than
        // through the activity's findViewById.
        Switch onOff = (Switch) item.getActionView().findViewById(R.id.action_bar_switch);

        // Set the initial state
        boolean SwitchOn = mUserSettingsWrapper.isAutoConnect();
        onOff.setChecked(SwitchOn);

        // Attach a listener to check for changes in state
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUserSettingsWrapper.setAutoConnect(isChecked);
            }
        });

    }

    protected void setupCheckBox() {
        autoReconnect.setChecked(mUserSettingsWrapper.isAutoReconnect());
        connectWhenAndroidStarts.setChecked(mUserSettingsWrapper.isConnectOnAndroidStart());
        connectWhenAppStarts.setChecked(mUserSettingsWrapper.isConnectOnAppStart());
        connectOnCellular.setChecked(mUserSettingsWrapper.isConnectOnCellular());
        connectOnUnknownWiFi.setChecked(mUserSettingsWrapper.isConnectOnWifi());
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Binding the switch here rather than in onCreateOptionsMenu re-reads the auto-connect
        // flag every time the menu is prepared.
        setupSwitch(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Identity comparison against the five fields; a button that is not one of them falls
        // through and nothing is stored.
        if (buttonView == autoReconnect) {
            mUserSettingsWrapper.setAutoReconnect(isChecked);
        } else if(buttonView == connectWhenAndroidStarts) {
            mUserSettingsWrapper.setConnectOnAndroidStart(isChecked);
        } else if(buttonView == connectWhenAppStarts) {
            mUserSettingsWrapper.setConnectOnAppStart(isChecked);
        }  else if(buttonView == connectOnCellular) {
            mUserSettingsWrapper.setConnectOnCellular(isChecked);
        } else if(buttonView == connectOnUnknownWiFi) {
            mUserSettingsWrapper.setConnectOnWifi(isChecked);
        }
    }

    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration, boolean addToBackStack, boolean popFromBackStack) {
    }
}
