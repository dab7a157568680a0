/*
 * Lets the user choose between the Chameleon and OpenVPN 256 protocols and saves the choice in the
 * user settings singleton. Each resume reloads the allowed protocols and the saved choice into the
 * radio buttons. Checks made on the buttons or on their surrounding bars go through
 * onCheckedChanged, which writes the result back. The Chameleon controls are disabled when the
 * allowed protocol set does not contain it.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

import java.util.Set;

public class ProtocolActivity extends UpdatedActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Settings singleton that this screen reads on resume and writes on every check change.
     */
    private UserSettingsWrapper mUserSettingsWrapper;
    private RadioButton mRadioButtonChameleon;
    private RadioButton mRadioButtonOpenVpn256;
    private RadioGroup mRadioGroupOpenVpn256;
    private RadioGroup mRadioGroupChameleon;
    private RelativeLayout mOpenVpn256Bar;
    private RelativeLayout mChameleonBar;
    private TextView mChameleonText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        mUserSettingsWrapper = UserSettingsWrapper.getInstance(this);

        ActionBar actionBar = getActionBar();
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        mChameleonBar = (RelativeLayout) findViewById(R.id.chameleon_bar);
        mOpenVpn256Bar = (RelativeLayout) findViewById(R.id.openvpn256_bar);
        mRadioButtonChameleon = (RadioButton) findViewById(R.id.radiobutton_chameleon);
        mRadioButtonOpenVpn256 = (RadioButton) findViewById(R.id.radiobutton_256);
        mRadioGroupChameleon = (RadioGroup) findViewById(R.id.radiogroup_chameleon);
        mRadioGroupOpenVpn256 = (RadioGroup) findViewById(R.id.radiogroup_256);
        mChameleonText = (TextView) findViewById(R.id.chameleonText);

        mRadioButtonChameleon.setOnCheckedChangeListener(this);
        mRadioButtonOpenVpn256.setOnCheckedChangeListener(this);

        // Tapping anywhere on a row checks that row's button, which in turn runs onCheckedChanged.
        mChameleonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioButtonChameleon.setChecked(true);
            }
        });

        mOpenVpn256Bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioButtonOpenVpn256.setChecked(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not only in onCreate, so the buttons match settings that
        // changed while this screen was in the background.
        setSelectToSettings();
    }

    @Override
    public void setScreenConfiguration(AppConstants.ScreenConfiguration newConfiguration, boolean addToBackStack, boolean popFromBackStack) {

    }

    @Override
    public void getStateAndUpdate() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Uncheck all at first
        mRadioGroupChameleon.clearCheck();
        mRadioGroupOpenVpn256.clearCheck();

        // The saved protocol is decided only by the Chameleon button's state: checked saves
        // CHAMELEON, anything else saves OPENVPN256.
        if (mRadioButtonChameleon.isChecked()) {
            mUserSettingsWrapper.setVpnProtocol(AppConstants.VpnProtocol.CHAMELEON);
            // The start time is recorded only while it is still 0, so it keeps the moment
            // Chameleon was first chosen; choosing it again later leaves the earlier timestamp
            // untouched.
            if (mUserSettingsWrapper.getChameleonStartTime() == 0) {
                mUserSettingsWrapper.setChameleonStartTime(System.currentTimeMillis());
            }
        } else {
            mUserSettingsWrapper.setVpnProtocol(AppConstants.VpnProtocol.OPENVPN256);

        }
    }

    /**
     * Mirrors the saved settings into the view. Chameleon's bar, label and button are enabled only
     * when CHAMELEON is in the allowed set, and then the button for the saved protocol is checked.
     */
    private void setSelectToSettings() {
        Set<AppConstants.VpnProtocol> allowedProtocols = mUserSettingsWrapper.getAllowedProtocols();
        final boolean chameleon_enabled = allowedProtocols.contains(AppConstants.VpnProtocol.CHAMELEON);
        Log.v("protocol debug", "found chameleon enabled: " + chameleon_enabled);

        mChameleonBar.setEnabled(chameleon_enabled);
        mChameleonText.setEnabled(chameleon_enabled);
        mRadioButtonChameleon.setEnabled(chameleon_enabled);

        final AppConstants.VpnProtocol current = mUserSettingsWrapper.getVpnProtocol();
        switch (current) {
            case CHAMELEON:
                mRadioButtonChameleon.setChecked(true);
                break;
            // Any protocol other than CHAMELEON, including OPENVPN160, is shown as OpenVPN 256. If
            // this setChecked changes the button's state, it fires onCheckedChanged, which saves
            // OPENVPN256.
            case OPENVPN256:
            default:
                mRadioButtonOpenVpn256.setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // The up arrow closes this screen; other items go to the superclass, and its result is
            // returned.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
