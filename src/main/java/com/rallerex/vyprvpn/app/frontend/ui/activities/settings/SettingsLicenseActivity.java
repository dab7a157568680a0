/*
 * Shows the licenses page as an expandable list. It sets the layout, sets the action bar title
 * when there is an action bar, and binds a LicenseListAdapter built with this activity to the list
 * view.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.ui.adapters.LicenseListAdapter;

public class SettingsLicenseActivity extends SettingsDrillDownActivity {
    /**
     * Package-private fields that hold the list view and its adapter once onCreate has run.
     */
    ExpandableListView licenseList;
    ExpandableListAdapter licenseAdapter;

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_license);

        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can return null, for example with a theme that has no action bar, so
        // the title is set only when one exists.
        if (supportActionBar != null) {
            supportActionBar.setTitle(getResources().getString(R.string.settings_about_licenses));
        }

        // get the listview
        licenseList = (ExpandableListView) findViewById(R.id.lvExp);
        licenseAdapter = new LicenseListAdapter(this);
        licenseList.setAdapter(licenseAdapter);
    }

}
