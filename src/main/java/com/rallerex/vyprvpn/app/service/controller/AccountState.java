package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.VpnApplication;

import app.component.VpnApplicationComponent;

/**
 * The older screens' account state (VpnApplication.userManager / accountState): whether a user is
 * signed in, as the current program's AccountManager knows it.
 */
public class AccountState {
    public boolean isLoggedIn() {
        VpnApplicationComponent component = (VpnApplicationComponent) VpnApplication.instance.generatedComponent();
        return component.accountManager.get().isLoggedIn(false);
    }
}
