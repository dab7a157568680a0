/*
 * Specializes the shared port screen of SettingsPortActivity for the CHAMELEON protocol. Each
 * override reads or writes that protocol's entry in the settings object reached through
 * VpnApplication.getInstance(). Port 443 is accepted even outside the min–max range.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants.PortProtocol;

public class SettingsPortChameleonActivity extends SettingsPortActivity
{
    @Override
    protected final void setPortEnabled(boolean isEnabled) {
        VpnApplication.getInstance().settings.setPortEnabled(PortProtocol.CHAMELEON, isEnabled);
    }

	@Override
    protected final void savePort(int portNumber) {
    	VpnApplication.getInstance().settings.setPortNumber(PortProtocol.CHAMELEON, portNumber);
    }

    /**
     * Because && binds tighter than ||, 443 passes even outside the bounds, and both bounds are
     * inclusive; for example, with a range of 1000 to 2000, 443 and 1500 pass while 999 fails.
     */
    @Override
    protected final boolean isPortValid(int portNumber) {
        // inside the allowed range, or the default port 443
        return portNumber <= VpnApplication.getInstance().settings.getMaxPort(PortProtocol.CHAMELEON)
                && portNumber >= VpnApplication.getInstance().settings.getMinPort(PortProtocol.CHAMELEON)
                || portNumber == 443;
    }

    @Override
    protected final void setupToolbar() {
        // Both range labels get the same text: settings_port_range filled with 443, then the
        // current minimum and maximum.
        autoRangeView.setText(getString(R.string.settings_port_range, 443,
                VpnApplication.getInstance().settings.getMinPort(PortProtocol.CHAMELEON),
                VpnApplication.getInstance().settings.getMaxPort(PortProtocol.CHAMELEON)));
        manualRangeView.setText(getString(R.string.settings_port_range, 443,
                VpnApplication.getInstance().settings.getMinPort(PortProtocol.CHAMELEON),
                VpnApplication.getInstance().settings.getMaxPort(PortProtocol.CHAMELEON)));
    }

    @Override
    protected final void refreshDnsState() {
        // In automatic mode the input keeps whatever it holds. In manual mode it shows the saved
        // manual port, or an empty string when none is stored.
        if (VpnApplication.getInstance().settings.isManualPort(PortProtocol.CHAMELEON)) {
            portInput.setText(VpnApplication.getInstance().settings.hasManualPortNumber(PortProtocol.CHAMELEON) ?
                    String.valueOf(VpnApplication.getInstance().settings.getManualPort(PortProtocol.CHAMELEON)) : "");
        }
        // Only one of the two bars is active at a time, matching the radio that gets checked.
        if (VpnApplication.getInstance().settings.isManualPort(PortProtocol.CHAMELEON)) {
            altRadio.setChecked(true);
            vyprDnsBar.setViewGroupIsActive(false);
            altDnsBar.setViewGroupIsActive(true);
        } else {
            vyprRadio.setChecked(true);
            vyprDnsBar.setViewGroupIsActive(true);
            altDnsBar.setViewGroupIsActive(false);
        }
    }
}
