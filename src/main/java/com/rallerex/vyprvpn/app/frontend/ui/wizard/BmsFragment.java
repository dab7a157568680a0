/*
 * Maps one wizard switch onto the content blocking setting: WizardPageFragment reads getTitle and
 * isOn when it builds its view, and calls setOn on each toggle.
 */
package com.rallerex.vyprvpn.app.frontend.ui.wizard;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The wizard's page for block malicious sites. */
public class BmsFragment extends WizardPageFragment {
    @Override
    protected int getTitle() {
        return R.string.block_malicious_sites;
    }

    @Override
    protected boolean isOn(AppSettings settings) {
        return settings.isContentBlocking();
    }

    @Override
    protected void setOn(AppSettings settings, boolean on) {
        settings.setContentBlocking(on);
    }
}
