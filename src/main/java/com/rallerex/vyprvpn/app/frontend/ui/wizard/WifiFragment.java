/*
 * Backs one wizard switch with the connect on untrusted Wi-Fi setting, held in the application's
 * shared AppSettings; the base page reads it with isOn and writes toggles via setOn.
 */
package com.rallerex.vyprvpn.app.frontend.ui.wizard;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The wizard's page for auto-connect on untrusted Wi-Fi. */
public class WifiFragment extends WizardPageFragment {
    @Override
    protected int getTitle() {
        return R.string.public_wifi_protection;
    }

    @Override
    protected boolean isOn(AppSettings settings) {
        return settings.isConnectOnUntrustedWifi();
    }

    @Override
    protected void setOn(AppSettings settings, boolean on) {
        settings.setConnectOnUntrustedWifi(on);
    }
}
