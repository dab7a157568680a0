/*
 * Specializes the shared port screen of SettingsPortActivity for the OPENVPN160 protocol. Each
 * override reads or writes that protocol's entry in the settings object reached through
 * VpnApplication.getInstance(). Port 1194 is accepted even outside the min–max range.
 */
package com.rallerex.vyprvpn.app.frontend.ui.activities.settings;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.VpnConstants.PortProtocol;

public class SettingsPortVpn160Activity extends SettingsPortActivity
{

    @Override
    protected final void setPortEnabled(boolean isEnabled) {
        VpnApplication.getInstance().settings.setPortEnabled(PortProtocol.OPENVPN160, isEnabled);
    }
    /**
     * Because && binds tighter than ||, 1194 passes even outside the bounds, and both bounds are
     * inclusive; for example, with a range of 2000 to 3000, 1194 and 2500 pass while 1999 fails.
     */
    @Override
    protected final boolean isPortValid(int portNumber) {
        // inside the allowed range, or the default port 1194
        return portNumber <= VpnApplication.getInstance().settings.getMaxPort(PortProtocol.OPENVPN160)
                && portNumber >= VpnApplication.getInstance().settings.getMinPort(PortProtocol.OPENVPN160)
                || portNumber == 1194;
    }
    @Override
    protected final void savePort(int portNumber) {
        VpnApplication.getInstance().settings.setPortNumber(PortProtocol.OPENVPN160, portNumber);
    }

    /**
     * Both range labels get identical text: settings_port_range filled with 1194, then the current
     * minimum and maximum.
     */
    @Override
    protected final void setupToolbar() {
        autoRangeView.setText(getString(R.string.settings_port_range, 1194,
                VpnApplication.getInstance().settings.getMinPort(PortProtocol.OPENVPN160),
                VpnApplication.getInstance().settings.getMaxPort(PortProtocol.OPENVPN160)));
        manualRangeView.setText(getString(R.string.settings_port_range, 1194,
                VpnApplication.getInstance().settings.getMinPort(PortProtocol.OPENVPN160),
                VpnApplication.getInstance().settings.getMaxPort(PortProtocol.OPENVPN160)));
    }

    @Override
    protected final void refreshDnsState() {
        // Only manual mode touches the input: it shows the saved manual port, or an empty string
        // when none is stored. Automatic mode leaves the input as it is.
        if (VpnApplication.getInstance().settings.isManualPort(PortProtocol.OPENVPN160)) {
            portInput.setText(VpnApplication.getInstance().settings.hasManualPortNumber(PortProtocol.OPENVPN160) ?
                    String.valueOf(VpnApplication.getInstance().settings.getManualPort(PortProtocol.OPENVPN160)) : "");
        }
        // The checked radio decides which bar is active; the other bar is always made inactive.
        if (VpnApplication.getInstance().settings.isManualPort(PortProtocol.OPENVPN160)) {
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
