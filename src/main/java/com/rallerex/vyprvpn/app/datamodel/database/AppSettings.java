/*
 * Holds the older screens' settings and reads or writes each one in one of two places: through
 * UserSettingsWrapper, or directly in the "VyprUserPrefs" preference file that every public file
 * field points to. Setters write at once, so callers never need a later save step. Enum settings
 * pass between the screens' VpnConstants enums and AppConstants enums by constant name or by
 * ordinal, so those enum pairs must stay aligned. The SettingsStore methods at the end answer the
 * wizard's feature questions with the same getters the settings screens use, so both always see
 * one stored value.
 */
package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.Context;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.states.ConnectionState;
import com.rallerex.vyprvpn.app.common.VpnConstants.DnsMode;
import com.rallerex.vyprvpn.app.common.VpnConstants.PortProtocol;
import com.rallerex.vyprvpn.app.common.VpnConstants.SortOrder;
import com.rallerex.vyprvpn.app.service.notifications.VyprNotifications;

import connection.ConnectionStatus;

import java.util.EnumSet;
import java.util.Set;

/**
 * The older screens' settings (VpnApplication.appSettings, also read as .settings), written from
 * their callers. What UserSettingsWrapper already keeps is read and written through it, the fullest
 * copy; the rest is kept in the same preference file ("VyprUserPrefs", exposed as prefs and
 * preferences), so keys the screens use directly ("NotificationState",
 * "FirstConnectionUnixTimestamp") are the wrapper's own.
 */
public class AppSettings implements SettingsStore {
    public final PreferenceFile prefs;
    public final PreferenceFile preferences;
    /** The same file under the names the start and login screens read it by. */
    public final PreferenceFile appPrefs;
    public final PreferenceFile loginPrefs;
    private final Context context;

    /** Made with the application; the wrapper is reached on each call, once the app is up. */
    public AppSettings(Context context) {
        this.context = context;
        this.prefs = new PreferenceFile(context, "VyprUserPrefs");
        // The other three names are given the same PreferenceFile object, not a second file, so a
        // value put through loginPrefs is read back through prefs or appPrefs.
        this.preferences = prefs;
        this.appPrefs = prefs;
        this.loginPrefs = prefs;
    }

    /**
     * The wrapper is looked up on each call rather than kept in a field, so the constructor does
     * not need the wrapper to be ready. Each call uses whatever getInstance returns at that
     * moment.
     */
    private UserSettingsWrapper wrapper() {
        return UserSettingsWrapper.getInstance(context);
    }

    private static AppConstants.VpnProtocol toVpnProtocol(PortProtocol protocol) {
        // A PortProtocol constant maps to the VpnProtocol constant spelled the same. valueOf
        // throws IllegalArgumentException if a PortProtocol has no such counterpart, so every
        // caller of this helper depends on the two enums sharing names.
        return AppConstants.VpnProtocol.valueOf(protocol.name());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveChanges() {
        // Every setter writes through at once; nothing is left to save.
    }

    // Account and session (UserSettingsWrapper)

    public String getUsername() {
        return wrapper().getLogin();
    }

    public String getPassword() {
        return wrapper().getPassword();
    }

    public boolean isSessionValid() {
        return wrapper().isSessionValid();
    }

    public boolean isLoggedIn() {
        // This gives the same answer as isSessionValid; both ask the wrapper.
        return wrapper().isSessionValid();
    }

    /** Whether the current program's connection state is CONNECTED. */
    public boolean isConnected() {
        // The state holder may not have a value yet. A null status counts as not connected rather
        // than throwing.
        ConnectionStatus status = VpnApplication.getInstance().globalStateManager.getConnectionState().getValue();
        return status != null && status.getState() == ConnectionState.CONNECTED;
    }

    public boolean isAccountExpired() {
        return wrapper().isAccountExpired();
    }

    public boolean isFreeAccount() {
        return wrapper().isAccountUBA();
    }

    public long getDataLimitBytes() {
        return wrapper().getMaxUBAData();
    }

    /** The free account's data used so far: the limit less what remains, never below 0. */
    public long getUsedBytes() {
        // Example: a limit of 1000 with 300 remaining gives 700 used. If 1200 remains, the
        // difference is -200, which is clamped to 0. This value feeds UsageCalculator's percent.
        return Math.max(0, getDataLimitBytes() - wrapper().getRemainingUBAData());
    }

    public void clearSessionData() {
        wrapper().logoutClearAll();
    }

    public void setAccountLocked(boolean locked) {
        // Unlocking writes NONE, which replaces any lock code. That includes
        // CONFIRMATION_REQUIRED, so isEmailUnconfirmed turns false after setAccountLocked(false).
        wrapper().setUserLockCode(locked ? AppConstants.LockCode.CONTACT_SUPPORT : AppConstants.LockCode.NONE);
    }

    public boolean isEmailUnconfirmed() {
        return wrapper().getLockCode() == AppConstants.LockCode.CONFIRMATION_REQUIRED;
    }

    public String getApiHost() {
        return wrapper().getCurrentApiHostName();
    }

    public String getEmail() {
        // Returns null when the key was never stored, as getUserIdHash and getRecentRegions also
        // do.
        return prefs.getString("email", null);
    }

    public String getUserIdHash() {
        return prefs.getString("userIdHash", null);
    }

    public int getAccountPlan() {
        return prefs.getInt("accountPlan", 0);
    }

    public boolean isTrial() {
        // When the plan was never stored it reads as 0, so the account does not count as a trial.
        return getAccountPlan() == 2;
    }

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public boolean isAccountPartial() {
        return prefs.getBoolean("accountPartial", false);
    }

    public boolean isFraudLocked() {
        return prefs.getBoolean("fraudLocked", false);
    }

    public int getLoginStep() {
        return prefs.getInt("loginStep", 0);
    }

    public void markAccountCreated() {
        prefs.putBoolean("AccountCreatedOnThisDevice", true);
    }

    public int getSessionCount() {
        return prefs.getInt("sessionCount", 0);
    }

    public void setSessionCount(int count) {
        prefs.putInt("sessionCount", count);
    }

    public long getFirstConnectionTimestamp() {
        return wrapper().getFirstConnectionTimeStamp();
    }

    public String getRecentRegions() {
        return prefs.getString("recentRegions", null);
    }

    public boolean isRatingRemindLater() {
        return prefs.getBoolean("ratingRemindLater", false);
    }

    public void setRatingRemindLater(boolean remindLater) {
        prefs.putBoolean("ratingRemindLater", remindLater);
    }

    public boolean isReferralHidden() {
        return prefs.getBoolean("referralHidden", false);
    }

    // Purchases

    public String getPurchaseToken() {
        // The product id also defaults to an empty string rather than null, so callers can test
        // for emptiness without a null check.
        return prefs.getString("purchaseToken", "");
    }

    public void setPurchaseToken(String token) {
        prefs.putString("purchaseToken", token);
    }

    public String getPurchaseProductId() {
        return prefs.getString("purchaseProductId", "");
    }

    public void setPurchaseProductId(String productId) {
        prefs.putString("purchaseProductId", productId);
    }

    public boolean isPurchaseCompletePending() {
        return prefs.getBoolean("purchasePending", false);
    }

    public void setPurchasePending(boolean pending) {
        prefs.putBoolean("purchasePending", pending);
    }

    public void setPurchased(boolean purchased) {
        prefs.putBoolean("purchased", purchased);
    }

    public void setSku(String sku) {
        prefs.putString("sku", sku);
    }

    public void setSubscriptionActive(boolean active) {
        // Writes the same "premium" key that isPremium reads, so the subscription flag and the
        // premium check always agree.
        prefs.putBoolean("premium", active);
    }

    // Connection settings (UserSettingsWrapper)

    public boolean isAutoReconnect() {
        return wrapper().isAutoReconnect();
    }

    public boolean isConnectOnBoot() {
        return wrapper().isConnectOnAndroidStart();
    }

    public boolean isConnectOnLaunch() {
        return wrapper().isConnectOnAppStart();
    }

    public boolean isConnectOnCell() {
        return wrapper().isConnectOnCellular();
    }

    public boolean isConnectOnUntrustedWifi() {
        return wrapper().isConnectOnWifi();
    }

    public void setConnectOnUntrustedWifi(boolean enabled) {
        wrapper().setConnectOnWifi(enabled);
    }

    public boolean isConnectionLoggingEnabled() {
        return wrapper().isConnectionLoggingOn();
    }

    public void setConnectionLoggingEnabled(boolean enabled) {
        wrapper().setConnectionLogging(enabled);
    }

    public boolean isCrashReportingEnabled() {
        return wrapper().getCrashReporting();
    }

    public void setCrashReportingEnabled(boolean enabled) {
        wrapper().setCrashReporting(enabled);
    }

    public boolean isImproveVyprEnabled() {
        return wrapper().AnalyticsOn();
    }

    public void setImproveVyprEnabled(boolean enabled) {
        wrapper().setAnalyticsOn(enabled);
    }

    public boolean isNotificationEnabled() {
        // Any notification state other than NONE counts as enabled.
        return wrapper().getNotificationState() != VyprNotifications.NONE;
    }

    public boolean isSoundOnConnect() {
        return prefs.getBoolean("SoundOnConnect", false);
    }

    public void setLogLevel(int level) {
        prefs.putInt("logLevel", level);
    }

    public int getReportPeriod() {
        return prefs.getInt("reportPeriod", 0);
    }

    public boolean isContentBlocking() {
        return prefs.getBoolean("contentBlocking", false);
    }

    public void setContentBlocking(boolean enabled) {
        prefs.putBoolean("contentBlocking", enabled);
    }

    public boolean isKillSwitchEnabled() {
        return prefs.getBoolean("killSwitch", false);
    }

    public boolean isKillSwitch() {
        return isKillSwitchEnabled();
    }

    public void setKillSwitchEnabled(boolean enabled) {
        prefs.putBoolean("killSwitch", enabled);
    }

    public DnsMode getDnsMode() {
        // Converts by position: DNSType ordinal 1 gives the second DnsMode. If DNSType has more
        // constants than DnsMode, values()[i] throws ArrayIndexOutOfBoundsException. setDnsMode
        // relies on the same order in the other direction.
        return DnsMode.values()[wrapper().getDNSType().ordinal()];
    }

    public void setDnsMode(DnsMode mode) {
        wrapper().setDNSType(AppConstants.DNSType.values()[mode.ordinal()]);
    }

    public void setAlternativeDns1(String dns) {
        wrapper().setAlternativeDNS1(dns);
    }

    public void setAlternativeDns2(String dns) {
        wrapper().setAlternativeDNS2(dns);
    }

    /** Stores the regions the server list hides (UserSettingsWrapper's invisible regions). */
    public void saveRegions(java.util.List<com.rallerex.vyprvpn.app.frontend.ui.serverlist.RegionItem> regions) {
        // Only the names of regions whose visible flag is false are stored, under the
        // "ServerListVisibleRegions" key. If the list is empty or every region is visible, an
        // empty set is stored. Regions with the same name collapse into one entry.
        java.util.Set<String> invisible = new java.util.HashSet<>();
        for (com.rallerex.vyprvpn.app.frontend.ui.serverlist.RegionItem region : regions) {
            if (!region.visible) {
                invisible.add(region.name);
            }
        }
        prefs.putStringSet("ServerListVisibleRegions", invisible);
    }

    /** The server the VPN connects to; null when none is chosen. */
    public com.rallerex.vyprvpn.app.datamodel.model.ServerInfo getServerInfo() {
        // Asks the application's serverManager directly rather than the preference file.
        return com.rallerex.vyprvpn.app.VpnApplication.instance.serverManager.getCurrentServer();
    }

    /** The links the screens open are full addresses already (the string resources). */
    public String buildUrl(String url) {
        return url;
    }

    public void setMtuTestRunning(boolean running) {
        prefs.putBoolean("mtuTestRunning", running);
    }

    public void setMtuTestResult(String result) {
        prefs.putString("mtuTestResult", result);
    }

    // Protocol and ports (UserSettingsWrapper, by protocol)

    public PortProtocol getProtocol() {
        // Converts by name with no filtering. getEnabledProtocols, by contrast, leaves out ANDROID
        // before converting.
        return PortProtocol.valueOf(wrapper().getVpnProtocol().name());
    }

    public void setProtocol(PortProtocol protocol) {
        wrapper().setVpnProtocol(toVpnProtocol(protocol));
    }

    /** The index of the protocol setting (PortProtocol order). */
    public void setProtocolIndex(int index) {
        // The index must be between 0 and PortProtocol.values().length - 1; otherwise
        // ArrayIndexOutOfBoundsException is thrown before anything is written.
        setProtocol(PortProtocol.values()[index]);
    }

    public Set<PortProtocol> getEnabledProtocols() {
        // The EnumSet iterates in PortProtocol declaration order, whatever order the wrapper
        // gives. If the only allowed protocol is ANDROID, the set is empty.
        Set<PortProtocol> enabled = EnumSet.noneOf(PortProtocol.class);
        for (AppConstants.VpnProtocol protocol : wrapper().getAllowedProtocols()) {
            if (protocol != AppConstants.VpnProtocol.ANDROID) {
                enabled.add(PortProtocol.valueOf(protocol.name()));
            }
        }
        return enabled;
    }

    public boolean isManualPort(PortProtocol protocol) {
        return wrapper().isPortTypeManual(toVpnProtocol(protocol));
    }

    public boolean usesCustomPort(PortProtocol protocol) {
        return isManualPort(protocol);
    }

    public void setPortEnabled(PortProtocol protocol, boolean manual) {
        // The flag chooses between a manual and an automatic port type for the protocol; it does
        // not switch the protocol itself on or off.
        wrapper().setPortTypeManual(toVpnProtocol(protocol), manual);
    }

    public int getManualPort(PortProtocol protocol) {
        return wrapper().getPortManual(toVpnProtocol(protocol));
    }

    public boolean hasManualPortNumber(PortProtocol protocol) {
        // Checks whether the wrapper's key for this protocol ("port_custom" followed by its
        // settings code) exists in the shared file. getManualPort returns a number in either case,
        // so it cannot tell whether a number was ever stored.
        return prefs.contains("port_custom" + toVpnProtocol(protocol).getSettingsCode());
    }

    public void setPortNumber(PortProtocol protocol, int port) {
        wrapper().setPortManual(toVpnProtocol(protocol), port);
    }

    public int getMinPort(PortProtocol protocol) {
        return wrapper().getPortMin(toVpnProtocol(protocol));
    }

    public int getMaxPort(PortProtocol protocol) {
        return wrapper().getPortMax(toVpnProtocol(protocol));
    }

    public int getAutoPort(PortProtocol protocol) {
        return wrapper().getPortAuto(toVpnProtocol(protocol));
    }

    // Per-app and server list

    public boolean isPerApp() {
        return wrapper().isPerAppEnabled();
    }

    public boolean isPerAppVpnActive() {
        return wrapper().isPerAppEnabled();
    }

    public void setPerAppVpnActive(boolean active) {
        wrapper().setPerAppEnabled(active);
    }

    public SortOrder getPerAppSortOrder() {
        // Like getDnsMode, this maps by ordinal, so SortOrder must list its constants in the same
        // order as the wrapper's sort enum.
        return SortOrder.values()[wrapper().getPerAppSort().ordinal()];
    }

    public boolean isPerAppShowAutoConnect() {
        return wrapper().getPerAppViewShowAutoConnect();
    }

    public boolean isPerAppShowAllApps() {
        return prefs.getBoolean("perAppShowAllApps", false);
    }

    public void setPerAppShowAllApps(boolean show) {
        prefs.putBoolean("perAppShowAllApps", show);
    }

    public boolean isPerAppShowSystemApps() {
        return prefs.getBoolean("perAppShowSystemApps", false);
    }

    public void setPerAppShowSystemApps(boolean show) {
        prefs.putBoolean("perAppShowSystemApps", show);
    }

    public boolean isSortAscending() {
        // This is the one flag in this group that defaults to true, so the list sorts ascending
        // until the user changes it.
        return prefs.getBoolean("sortAscending", true);
    }

    public void setSortAscending(boolean ascending) {
        prefs.putBoolean("sortAscending", ascending);
    }

    public boolean isPingTestOn() {
        return prefs.getBoolean("pingTestOn", false);
    }

    public void setPingTestOn(boolean on) {
        prefs.putBoolean("pingTestOn", on);
    }

    public boolean isSpeedTestOn() {
        return prefs.getBoolean("speedTestOn", false);
    }

    public void setSpeedTestOn(boolean on) {
        prefs.putBoolean("speedTestOn", on);
    }

    // SettingsStore: the wizard's four features, under the names it reads them by

    @Override
    public boolean isCouwEnabled() {
        // Each SettingsStore method delegates to the getter the settings screens use. Changing
        // where one of these settings is stored changes what the wizard sees as well.
        return isConnectOnUntrustedWifi();
    }

    @Override
    public boolean isCpaEnabled() {
        return isPerAppVpnActive();
    }

    @Override
    public boolean isBmsEnabled() {
        return isContentBlocking();
    }

    @Override
    public boolean isKsEnabled() {
        return isKillSwitchEnabled();
    }
}
