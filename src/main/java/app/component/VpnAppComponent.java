package app.component;

import app.callbacks.ProtocolTestOverlayCallback;

import about.AboutFragmentInjector;

import account.ui.AccountFragmentInjector;

import advanced.AdvancedFragmentInjector;

import app.gallenia.BlockMaliciousSitesCallback;

import connection.ConnectionFragmentInjector;

import app.navigation.ConnectionDetailsInjector;

import connectionlog.ConnectionLogFragmentInjector;

import viewmodel.ConnectionSettingsFragmentInjector;

import countries.CountriesFragmentInjector;

import customdns.CustomDnsFragmentInjector;

import customize.CustomizeFragmentListener;

import app.dns.listener.DnsFragmentCallback;

import app.viewmodel.FeatureDetailsFragmentInjector;

import app.killswitch.KillSwitchFragmentListener;

import nav.args.LaunchFragmentInjector;

import app.license.LicenseComponent;

import login.LoginFragmentInjector;

import app.mainscreen.MainFragmentCallback;

import app.ui.callbacks.LocationPermissionAction;

import app.ui.callbacks.PriorSLocationPermissionAction;

import plans.PlansFragmentInjector;

import privacy.PrivacyFragmentInjector;

import app.ui.clicks.ProtocolComponent;

import app.cynero.CyneRoNavigator;

import app.reporting.ReportingListener;

import app.ui.server.ServerFragmentCallback;

import support.SupportFragmentComponent;

import forceupdate.ui.ForceUpdateFragmentInjector;

import vpnbehavior.VpnBehaviorFragmentComponent;

/**
 * Declares no members. It combines the injector and callback interface of each screen, so one
 * concrete subclass has to implement all of them. Like the other binding classes, it also
 * implements mc.a_2. Dropping an interface here removes that screen's entry point from the
 * component type.
 */
public abstract class VpnAppComponent implements ProtocolTestOverlayCallback, AboutFragmentInjector, AccountFragmentInjector, AdvancedFragmentInjector, BlockMaliciousSitesCallback, ConnectionFragmentInjector, ConnectionDetailsInjector, ConnectionLogFragmentInjector, ConnectionSettingsFragmentInjector, CountriesFragmentInjector, CustomDnsFragmentInjector, CustomizeFragmentListener, DnsFragmentCallback, FeatureDetailsFragmentInjector, KillSwitchFragmentListener, LaunchFragmentInjector, LicenseComponent, LoginFragmentInjector, MainFragmentCallback, LocationPermissionAction, PriorSLocationPermissionAction, PlansFragmentInjector, PrivacyFragmentInjector, ProtocolComponent, CyneRoNavigator, ReportingListener, ServerFragmentCallback, SupportFragmentComponent, ForceUpdateFragmentInjector, VpnBehaviorFragmentComponent, ic.a_2.b_2, mc.a_2 {
}
