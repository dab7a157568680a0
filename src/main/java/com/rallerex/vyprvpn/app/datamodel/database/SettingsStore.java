package com.rallerex.vyprvpn.app.datamodel.database;

/**
 * The privacy features the wizard (WizardActivity) reports on, read from the settings
 * (VpnApplication.settings, an AppSettings): untrusted-Wi-Fi auto-connect, connection per app,
 * block malicious sites and the kill switch.
 */
public interface SettingsStore {
    boolean isCouwEnabled();

    boolean isCpaEnabled();

    boolean isBmsEnabled();

    boolean isKsEnabled();
}
