/*
 * Ties one wizard switch to the per app VPN setting: the base page shows this title, checks the
 * switch from isOn, and passes each toggle to setOn.
 */
package com.rallerex.vyprvpn.app.frontend.ui.wizard;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The wizard's page for connection per app. */
public class CpaFragment extends WizardPageFragment {
    @Override
    protected int getTitle() {
        return R.string.connection_per_app;
    }

    @Override
    protected boolean isOn(AppSettings settings) {
        return settings.isPerAppVpnActive();
    }

    @Override
    protected void setOn(AppSettings settings, boolean on) {
        settings.setPerAppVpnActive(on);
    }
}
