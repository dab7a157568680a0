/*
 * Fills the fields of single fragments and of the protocol test overlay when their injector method
 * is called, one method per fragment type. Values come from three places: singleton-component
 * providers read at injection time, objects made new on each call (a SnackbarBuilder for every
 * fragment with a notificationHandler field, and list adapters), and the parent activity
 * component, which supplies the activity and the view-model factory input. Several methods set no
 * fields at all. Because objects are made per call, none of them is shared between fragments.
 */
package app.component;

import androidx.fragment.app.Fragment;

import com.rallerex.vyprvpn.app.ui.ProtocolTestOverlay;
import com.rallerex.vyprvpn.app.ui.about.AboutFragment;
import com.rallerex.vyprvpn.app.ui.account.AccountFragment;
import com.rallerex.vyprvpn.app.ui.blockmalicioussites.BlockMaliciousSitesFragment;
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkFragment;
import com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsFragment;
import com.rallerex.vyprvpn.app.ui.contact.ContactFragment;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment;
import com.rallerex.vyprvpn.app.ui.customization.CustomizationTvFragment;
import com.rallerex.vyprvpn.app.ui.customize.CustomizeFragment;
import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment;
import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;
import com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationFragment;
import com.rallerex.vyprvpn.app.ui.getstarted.GetStartedFragment;
import com.rallerex.vyprvpn.app.ui.getstarted.GetStartedTvFragment;
import com.rallerex.vyprvpn.app.ui.killswitch.KillSwitchFragment;
import com.rallerex.vyprvpn.app.ui.launch.LaunchFragment;
import com.rallerex.vyprvpn.app.ui.license.LicenseFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginFragment;
import com.rallerex.vyprvpn.app.ui.main.MainFragment;
import com.rallerex.vyprvpn.app.ui.permissions.LocationPermissionFragmentAlongS;
import com.rallerex.vyprvpn.app.ui.permissions.LocationPermissionFragmentPriorS;
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment;
import com.rallerex.vyprvpn.app.ui.port.PortFragment;
import com.rallerex.vyprvpn.app.ui.reporting.ReportingFragment;
import com.rallerex.vyprvpn.app.ui.reset.ResetPasswordFragment;
import com.rallerex.vyprvpn.app.ui.server.ServerFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateFragment;
import com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorFragment;
import com.rallerex.vyprvpn.billing.playstore.GoogleBillingServicesValidator;

import app.perapp.ui.ConnectionPerAppAdapter;
import app.perapp.ui.ServerListAdapter;
import app.perapp.ui.WifiNetworkAdapter;
import snackbar.SnackbarBuilder;

import connectiontypedi.ConnectionTypeEntryPoint;
import connectonandroidstartdi.ConnectOnAndroidStartEntryPoint;
import contactdi.ContactFragmentEntryPoint;
import cpa.Hilt_ConnectionPerAppFragment_GeneratedInjector;
import di.FragmentInjector;
import emailconfirmationinjection.EmailConfirmationFragmentInjector;
import euladi.EulaTvEntryPoint;
import getstarteddi.GetStartedTvEntryPoint;
import listeners.TvDialogInjector;
import port.PortComponent;
import reconnect.AutoReconnectInjector;
import resetpasswordinjection.ResetPasswordFragmentInjector;
import trustednetworks.ChooseTrustedNetworkInjector;
import tvcustomization.ConnectionTypeTvDialogFragmentInjector;
import tvcustomization.CustomizationTvFragmentInjector;
import tvcustomization.ServerTvDialogFragmentInjector;

import com.rallerex.vyprvpn.app.ui.launch.LaunchTvFragment;
import com.rallerex.vyprvpn.app.ui.launch.LaunchTvFragment_GeneratedInjector;
import com.rallerex.vyprvpn.app.ui.license.LicenseTvFragment;
import com.rallerex.vyprvpn.app.ui.license.LicenseTvFragment_GeneratedInjector;
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment;
import com.rallerex.vyprvpn.app.ui.login.LoginTvFragment_GeneratedInjector;
import com.rallerex.vyprvpn.app.ui.main.MainTvFragment;
import com.rallerex.vyprvpn.app.ui.main.MainTvFragment_GeneratedInjector;
import com.rallerex.vyprvpn.app.ui.settings.SettingsMainTvFragment;
import com.rallerex.vyprvpn.app.ui.settings.SettingsMainTvFragment_GeneratedInjector;
import com.rallerex.vyprvpn.app.ui.support.SupportTvFragment;
import com.rallerex.vyprvpn.app.ui.support.SupportTvFragment_GeneratedInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * The component of one fragment: it injects the fragments whose Hilt base class casts to one of its
 * injector types, and shares its activity's view-model factory parts.
 */
public final class FragmentComponentImpl extends VpnAppComponent implements FragmentComponent, AutoReconnectInjector, ChooseTrustedNetworkInjector, ConnectionTypeEntryPoint, ConnectOnAndroidStartEntryPoint, ContactFragmentEntryPoint, Hilt_ConnectionPerAppFragment_GeneratedInjector, ConnectionTypeTvDialogFragmentInjector, CustomizationTvFragmentInjector, ServerTvDialogFragmentInjector, EmailConfirmationFragmentInjector, EulaTvEntryPoint, FragmentInjector, GetStartedTvEntryPoint, PortComponent, ResetPasswordFragmentInjector, TvDialogInjector, LaunchTvFragment_GeneratedInjector, LicenseTvFragment_GeneratedInjector, LoginTvFragment_GeneratedInjector, MainTvFragment_GeneratedInjector, SettingsMainTvFragment_GeneratedInjector, SupportTvFragment_GeneratedInjector {
  /**
   * Holds every provider the injector methods below read from.
   */
  public final VpnApplicationComponent singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  /**
   * Source of the activity instance and of the view-model factory input for this fragment.
   */
  public final ActivityComponentImpl activityComponent;

  /**
   * The fragment this component belongs to; the injector methods do not read it and act only on
   * the instance passed to them.
   */
  public final Fragment fragment;

  public FragmentComponentImpl(VpnApplicationComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent, ActivityComponentImpl activityComponent,
      Fragment fragment) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
    this.activityComponent = activityComponent;
    this.fragment = fragment;
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Fragments get the same key set and the same kind of view-model component builder as their
    // activity, so a view model is built the same way whether the activity or a fragment asks for
    // it.
    return activityComponent.getHiltInternalFactoryFactory();
  }

  @Override
  public void bindOverlay(ProtocolTestOverlay protocolTestOverlay) {
    // Six collaborators, each taken from its singleton provider at the moment of injection; until
    // this call runs, the overlay's fields stay unset.
    protocolTestOverlay.serverRepo = singletonComponent.serverRepository.get();
    protocolTestOverlay.accountManager = singletonComponent.accountManager.get();
    protocolTestOverlay.vyprPreferences = singletonComponent.vyprPreferences.get();
    protocolTestOverlay.businessLogicUi = singletonComponent.businessLogicUi.get();
    protocolTestOverlay.troubleshootManager = singletonComponent.troubleshootManager.get();
    protocolTestOverlay.globalStateManager = singletonComponent.globalStateManager.get();
  }

  /**
   * Sets no fields; the About fragment receives nothing from this component.
   */
  @Override
  public void inject(AboutFragment aboutFragment) {
  }

  @Override
  public void inject(AccountFragment accountFragment) {
  }

  @Override
  public void attachFragment(BlockMaliciousSitesFragment fragment) {
    // A new SnackbarBuilder on each injection, so every fragment instance has its own notification
    // handler.
    fragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void inject(ChooseTrustedNetworkFragment chooseTrustedNetworkFragment) {
    chooseTrustedNetworkFragment.notificationHandler = new SnackbarBuilder();
    // The adapter is given the application coroutine scope from the singleton component, not a
    // scope bound to this fragment.
    chooseTrustedNetworkFragment.adapter = new com.rallerex.vyprvpn.app.adapter.UntrustedNetworkAdapter(singletonComponent.appCoroutineScope.get());
  }

  @Override
  public void inject(ConnectionDetailsFragment connectionDetailsFragment) {
    connectionDetailsFragment.notificationHandler = new SnackbarBuilder();
  }

  /**
   * Sets no fields for the contact screen.
   */
  @Override
  public void injectContactFragment(ContactFragment contactFragment) {
  }

  @Override
  public void injectConnectionPerAppFragment(ConnectionPerAppFragment connectionPerAppFragment) {
    // Contexts.getApplication resolves the Application from the activity's application context, so
    // the adapter is handed the Application rather than the activity.
    connectionPerAppFragment.adapter = new ConnectionPerAppAdapter(Contexts.getApplication(activityComponent.activity.getApplicationContext()));
  }

  @Override
  public void injectCustomizationTvFragment(CustomizationTvFragment customizationTvFragment) {
  }

  @Override
  public void onFragmentReady(CustomizeFragment customizeFragment) {
    customizeFragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void navigate(CyneRoFragment cyneRoFragment) {
    cyneRoFragment.notificationHandler = new SnackbarBuilder();
    // Both objects are new for each injection; the Wi-Fi network adapter is not shared with other
    // fragments.
    cyneRoFragment.adapter = new WifiNetworkAdapter();
  }

  @Override
  public void applyToFragment(DnsFragment dnsFragment) {
    dnsFragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void injectEmailConfirmationFragment(EmailConfirmationFragment emailConfirmationFragment) {
    emailConfirmationFragment.notificationHandler = new SnackbarBuilder();
  }

  /**
   * Sets no fields; the same holds for the TV get-started fragment below.
   */
  @Override
  public void injectFragment(GetStartedFragment getStartedFragment) {
  }

  @Override
  public void inject(GetStartedTvFragment getStartedTvFragment) {
  }

  @Override
  public void configure(KillSwitchFragment fragment) {
    fragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void inject(LaunchFragment launchFragment) {
  }

  @Override
  public void inject(LicenseFragment fragment) {
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    loginFragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void onAttach(MainFragment mainFragment) {
    mainFragment.notificationHandler = new SnackbarBuilder();
    // The review helper is built here from three singleton values, preferences, device info and
    // the global state manager, read when the fragment is injected.
    mainFragment.appReviewHelper = new com.rallerex.vyprvpn.app.common.util.AppReviewHelper(singletonComponent.vyprPreferences.get(), singletonComponent.deviceInfo.get(), singletonComponent.globalStateManager.get());
  }

  /**
   * Neither location-permission variant, this one or the one for earlier platform versions below,
   * receives any fields.
   */
  @Override
  public void handleLocationPermission(LocationPermissionFragmentAlongS owner) {
  }

  @Override
  public void handlePriorSPermission(LocationPermissionFragmentPriorS owner) {
  }

  @Override
  public void injectPlansFragment(PlansFragment plansFragment) {
    // The validator is built with the activity itself, taken from the parent activity component,
    // not with the application.
    plansFragment.billingServicesValidator = new GoogleBillingServicesValidator(activityComponent.activity);
  }

  @Override
  public void inject(PortFragment portFragment) {
    portFragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void onReportingFragment(ReportingFragment transitionFragment) {
  }

  @Override
  public void injectResetPasswordFragment(ResetPasswordFragment resetPasswordFragment) {
  }

  @Override
  public void bindFragment(ServerFragment serverFragment) {
    // The same Application lookup as for the per-app adapter; the server list adapter and the
    // snackbar builder are created anew for each fragment.
    serverFragment.adapter = new ServerListAdapter(Contexts.getApplication(activityComponent.activity.getApplicationContext()));
    serverFragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void inject(ForceUpdateFragment forceUpdateFragment) {
  }

  @Override
  public void inject(VpnBehaviorFragment vpnBehaviorFragment) {
    vpnBehaviorFragment.notificationHandler = new SnackbarBuilder();
  }

  @Override
  public void injectLaunchTvFragment(LaunchTvFragment launchTvFragment) {
    // The TV launch screen receives only the connection state producer, read from its singleton
    // provider at injection time.
    launchTvFragment.vpnConnectionStateProducer = singletonComponent.vpnConnectionStateProducer.get();
  }

  @Override
  public void injectLicenseTvFragment(LicenseTvFragment licenseTvFragment) {
  }

  @Override
  public void injectLoginTvFragment(LoginTvFragment loginTvFragment) {
  }

  /**
   * The TV main, settings and support fragments below set no fields either.
   */
  @Override
  public void injectMainTvFragment(MainTvFragment mainTvFragment) {
  }

  @Override
  public void injectSettingsMainTvFragment(SettingsMainTvFragment settingsMainTvFragment) {
  }

  @Override
  public void injectSupportTvFragment(SupportTvFragment supportTvFragment) {
  }
}
