package com.rallerex.vyprvpn.app.frontend.ui.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/**
 * One page of WizardActivity: a feature's title and a switch that turns its setting on and off
 * (the activity reads the settings when the wizard is left). Each page names its title and setting.
 */
public abstract class WizardPageFragment extends Fragment {

    protected abstract int getTitle();

    protected abstract boolean isOn(AppSettings settings);

    protected abstract void setOn(AppSettings settings, boolean on);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_page, container, false);
        ((TextView) view.findViewById(R.id.textViewFeatureTitle)).setText(getTitle());
        final AppSettings settings = VpnApplication.getInstance().settings;
        SwitchCompat toggle = view.findViewById(R.id.switchToggle);
        toggle.setChecked(isOn(settings));
        toggle.setOnCheckedChangeListener((button, isChecked) -> setOn(settings, isChecked));
        return view;
    }
}
