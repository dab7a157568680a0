/*
 * Specializes the shared port screen of SettingsPortActivity for the OPENVPN256 protocol. Each
 * override reads or writes that protocol's entry in the settings object reached through
 * VpnApplication.getInstance(). Port 443 is accepted even outside the min–max range.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants.PortProtocol;

public class SettingsPortVpn256Activity extends SettingsPortActivity
{
    @Override
    protected final void setPortEnabled(boolean isEnabled) {
        VpnApplication.getInstance().settings.setPortEnabled(PortProtocol.OPENVPN256, isEnabled);
    }

    /**
     * Because && binds tighter than ||, 443 passes even outside the bounds, and both bounds are
     * inclusive; for example, with a range of 1000 to 2000, 443 and 2000 pass while 2001 fails.
     */
    @Override
    protected final boolean isPortValid(int portNumber) {
        // inside the allowed range, or the default port 443
        return portNumber <= VpnApplication.getInstance().settings.getMaxPort(PortProtocol.OPENVPN256)
                && portNumber >= VpnApplication.getInstance().settings.getMinPort(PortProtocol.OPENVPN256)
                || portNumber == 443;
    }

    @Override
    protected final void savePort(int portNumber) {
        VpnApplication.getInstance().settings.setPortNumber(PortProtocol.OPENVPN256, portNumber);
    }

    /**
     * Both range labels receive the same text: settings_port_range filled with 443, then the
     * current minimum and maximum.
     */
    @Override
    protected final void setupToolbar() {
        autoRangeView.setText(getString(R.string.settings_port_range, 443,
                VpnApplication.getInstance().settings.getMinPort(PortProtocol.OPENVPN256),
                VpnApplication.getInstance().settings.getMaxPort(PortProtocol.OPENVPN256)));
        manualRangeView.setText(getString(R.string.settings_port_range, 443,
                VpnApplication.getInstance().settings.getMinPort(PortProtocol.OPENVPN256),
                VpnApplication.getInstance().settings.getMaxPort(PortProtocol.OPENVPN256)));
    }

    @Override
    protected final void refreshDnsState() {
        // Only manual mode writes the input: the saved manual port, or an empty string when none
        // is stored. Automatic mode leaves it untouched.
        if (VpnApplication.getInstance().settings.isManualPort(PortProtocol.OPENVPN256)) {
            portInput.setText(VpnApplication.getInstance().settings.hasManualPortNumber(PortProtocol.OPENVPN256) ?
                    String.valueOf(VpnApplication.getInstance().settings.getManualPort(PortProtocol.OPENVPN256)) : "");
        }
        // Only one bar is active at a time, and it follows the radio that is checked.
        if (VpnApplication.getInstance().settings.isManualPort(PortProtocol.OPENVPN256)) {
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
