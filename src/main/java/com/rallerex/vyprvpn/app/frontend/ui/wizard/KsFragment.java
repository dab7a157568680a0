/*
 * Binds one wizard switch to the kill switch setting; the base page sets the switch from isOn once
 * at view creation and writes each later toggle through setOn.
 */
package com.rallerex.vyprvpn.app.frontend.ui.wizard;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The wizard's page for the kill switch. */
public class KsFragment extends WizardPageFragment {
    @Override
    protected int getTitle() {
        return R.string.kill_switch;
    }

    @Override
    protected boolean isOn(AppSettings settings) {
        return settings.isKillSwitchEnabled();
    }

    @Override
    protected void setOn(AppSettings settings, boolean on) {
        settings.setKillSwitchEnabled(on);
    }
}
