package app.component;

import app.callbacks.ProtocolTestOverlayCallback;

import about.ui.AboutFragmentInjector;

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

import featuredetails.Hilt_FeatureDetailsFragment_GeneratedInjector;

import app.killswitch.KillSwitchFragmentListener;

import nav.args.LaunchFragmentInjector;

import app.license.LicenseComponent;

import logindi.LoginComponent;

import app.mainscreen.MainFragmentCallback;

import app.ui.callbacks.LocationPermissionAction;

import app.ui.callbacks.PriorSLocationPermissionAction;

import planhelpers.PlansFragment_GeneratedInjector;

import privacy.PrivacyFragmentInjector;

import protocol.ProtocolFragment_GeneratedInjector;

import app.cynero.CyneRoNavigator;

import app.reporting.ReportingListener;

import app.ui.server.ServerFragmentCallback;

import support.SupportFragmentComponent;

import forceupdate.ui.ForceUpdateFragmentInjector;

import vpnbehaviorinjector.VpnBehaviorFragment_GeneratedInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares no members. It combines the injector and callback interface of each screen, so one
 * concrete subclass has to implement all of them. Like the other binding classes, it also
 * implements GeneratedComponent. Dropping an interface here removes that screen's entry point from the
 * component type.
 */
public abstract class VpnAppComponent implements ProtocolTestOverlayCallback, AboutFragmentInjector, AccountFragmentInjector, AdvancedFragmentInjector, BlockMaliciousSitesCallback, ConnectionFragmentInjector, ConnectionDetailsInjector, ConnectionLogFragmentInjector, ConnectionSettingsFragmentInjector, CountriesFragmentInjector, CustomDnsFragmentInjector, CustomizeFragmentListener, DnsFragmentCallback, Hilt_FeatureDetailsFragment_GeneratedInjector, KillSwitchFragmentListener, LaunchFragmentInjector, LicenseComponent, LoginComponent, MainFragmentCallback, LocationPermissionAction, PriorSLocationPermissionAction, PlansFragment_GeneratedInjector, PrivacyFragmentInjector, ProtocolFragment_GeneratedInjector, CyneRoNavigator, ReportingListener, ServerFragmentCallback, SupportFragmentComponent, ForceUpdateFragmentInjector, VpnBehaviorFragment_GeneratedInjector, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
