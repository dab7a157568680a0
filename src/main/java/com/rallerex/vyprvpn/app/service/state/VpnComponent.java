package com.rallerex.vyprvpn.app.service.state;

/** The older widgets' view of the VPN side (VpnApplication.component). */
public class VpnComponent {
    public final VpnConnectionInfo connectionInfo = new VpnConnectionInfo();
}
