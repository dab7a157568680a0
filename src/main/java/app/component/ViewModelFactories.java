/*
 * Registers the app's view models with Hilt and builds each one on demand from the singleton
 * component's dependencies. The constructor creates one id-tagged SwitchingFactory per view model.
 * getHiltViewModelMap publishes those providers by view model class name. Calling a provider's
 * get() switches on its id and constructs a new view model. All providers read shared dependencies
 * from the same singletonComponent, and createAuthManager supplies a per-call sign-in manager to
 * the two view models that take one. The assisted map is empty.
 */
package app.component;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.common.auth.GoogleSignInManager;
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor;
import com.rallerex.vyprvpn.app.service.troubleshoot.TroubleshootLogManager;
import com.rallerex.vyprvpn.app.ui.MainActivityViewModel;
import com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsViewModel;
import com.rallerex.vyprvpn.app.ui.contact.ContactViewModel;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppViewModel;
import com.rallerex.vyprvpn.app.ui.dns.DnsViewModel;
import com.rallerex.vyprvpn.app.ui.login.LoginViewModel;
import com.rallerex.vyprvpn.app.ui.main.MainViewModel;
import com.rallerex.vyprvpn.app.ui.plans.PlansViewModel;
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel;
import com.rallerex.vyprvpn.billing.playstore.GoogleBillingClient;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerCollections;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one provider per view model, 29 in all, with ids 0 to 28. Each view model is wired up in
 * three places that must agree: a field built in the constructor with its id, the case for that id
 * in SwitchingFactory.get, and the entry under the view model's class name in viewModelFactories.
 */
public final class ViewModelFactories extends WidgetBinding implements ViewModelComponent {
  /**
   * Source of the dependencies every provider resolves. It is handed to each SwitchingFactory and
   * also read by createAuthManager.
   */
  public final VpnApplicationComponent singletonComponent;

  /**
   * Id 0, builds viewmodel.AboutViewModel.
   */
  public final SwitchingFactory b;

  /**
   * Id 1, builds account.ui.AccountViewModel.
   */
  public final SwitchingFactory c;

  /**
   * Id 2, builds AutoReconnectViewModel.
   */
  public final SwitchingFactory d;

  /**
   * Id 3, builds BlockMaliciousSitesViewModel.
   */
  public final SwitchingFactory e;

  /**
   * Id 4, builds ChooseTrustedNetworkViewModel.
   */
  public final SwitchingFactory f;

  /**
   * Id 5, builds PreferencesViewModel.
   */
  public final SwitchingFactory g;

  /**
   * Id 6, builds ConnectionDetailsViewModel.
   */
  public final SwitchingFactory h;

  /**
   * Id 7, builds ConnectionPerAppViewModel.
   */
  public final SwitchingFactory i;

  /**
   * Id 8, builds ConnectionTypeViewModel.
   */
  public final SwitchingFactory j;

  /**
   * Id 9, builds ContactViewModel.
   */
  public final SwitchingFactory k;

  /**
   * Id 10, builds CustomizeViewModel.
   */
  public final SwitchingFactory l;

  /**
   * Id 11, builds DnsViewModel.
   */
  public final SwitchingFactory m;

  /**
   * Id 12, builds FeatureDetailsViewModel.
   */
  public final SwitchingFactory n;

  /**
   * Id 13, builds ForceUpdateViewModel.
   */
  public final SwitchingFactory o;

  /**
   * Id 14, builds KillSwitchViewModelFactory.
   */
  public final SwitchingFactory p;

  /**
   * Id 15, builds LaunchViewModel.
   */
  public final SwitchingFactory q;

  /**
   * Id 16, builds LicenseViewModel.
   */
  public final SwitchingFactory r;

  /**
   * Id 17, builds LoginViewModel.
   */
  public final SwitchingFactory s;

  /**
   * Id 18, builds MainActivityViewModel.
   */
  public final SwitchingFactory t;

  /**
   * Id 19, builds MainViewModel.
   */
  public final SwitchingFactory u;

  /**
   * Id 20, builds PlansViewModel.
   */
  public final SwitchingFactory v;

  /**
   * Id 21, builds PortViewModel.
   */
  public final SwitchingFactory w;

  /**
   * Id 22, builds ProtocolViewModel.
   */
  public final SwitchingFactory x;

  /**
   * Id 23, builds NetworkListViewModel.
   */
  public final SwitchingFactory y;

  /**
   * Id 24, builds ReportingViewModelFactory.
   */
  public final SwitchingFactory z;

  /**
   * Id 25, builds ServerViewModel.
   */
  public final SwitchingFactory A;

  /**
   * Id 26, builds VpnBehaviorViewModel.
   */
  public final SwitchingFactory B;

  /**
   * Id 27, builds ServerTvViewModel.
   */
  public final SwitchingFactory C;

  /**
   * Id 28, builds EmailConfirmationViewModel.
   */
  public final SwitchingFactory D;

  /**
   * Only creates the providers. No view model or dependency is resolved until some provider's
   * get() is called.
   */
  public ViewModelFactories(VpnApplicationComponent singletonComponent,
      ActivityRetainedComponentImpl builder) {
    this.singletonComponent = singletonComponent;
    // Ids run from 0 to 28 in field order. The number, not the field name, picks the case in
    // SwitchingFactory.get, so reordering these lines changes which view model each field builds.
    this.b = new SwitchingFactory<>(singletonComponent, this, 0);
    this.c = new SwitchingFactory<>(singletonComponent, this, 1);
    this.d = new SwitchingFactory<>(singletonComponent, this, 2);
    this.e = new SwitchingFactory<>(singletonComponent, this, 3);
    this.f = new SwitchingFactory<>(singletonComponent, this, 4);
    this.g = new SwitchingFactory<>(singletonComponent, this, 5);
    this.h = new SwitchingFactory<>(singletonComponent, this, 6);
    this.i = new SwitchingFactory<>(singletonComponent, this, 7);
    this.j = new SwitchingFactory<>(singletonComponent, this, 8);
    this.k = new SwitchingFactory<>(singletonComponent, this, 9);
    this.l = new SwitchingFactory<>(singletonComponent, this, 10);
    this.m = new SwitchingFactory<>(singletonComponent, this, 11);
    this.n = new SwitchingFactory<>(singletonComponent, this, 12);
    this.o = new SwitchingFactory<>(singletonComponent, this, 13);
    this.p = new SwitchingFactory<>(singletonComponent, this, 14);
    this.q = new SwitchingFactory<>(singletonComponent, this, 15);
    this.r = new SwitchingFactory<>(singletonComponent, this, 16);
    this.s = new SwitchingFactory<>(singletonComponent, this, 17);
    this.t = new SwitchingFactory<>(singletonComponent, this, 18);
    this.u = new SwitchingFactory<>(singletonComponent, this, 19);
    this.v = new SwitchingFactory<>(singletonComponent, this, 20);
    this.w = new SwitchingFactory<>(singletonComponent, this, 21);
    this.x = new SwitchingFactory<>(singletonComponent, this, 22);
    this.y = new SwitchingFactory<>(singletonComponent, this, 23);
    this.z = new SwitchingFactory<>(singletonComponent, this, 24);
    this.A = new SwitchingFactory<>(singletonComponent, this, 25);
    this.B = new SwitchingFactory<>(singletonComponent, this, 26);
    this.C = new SwitchingFactory<>(singletonComponent, this, 27);
    this.D = new SwitchingFactory<>(singletonComponent, this, 28);
  }

  // Keys are the class names of the view models the providers create.
  @Override
  public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
    // Sized for the 29 entries put below, so adding a view model means raising this count too. The
    // cast throws ClassCastException if the presized map is not a LinkedHashMap.
    Map map = (LinkedHashMap) DaggerCollections.newLinkedHashMapWithExpectedSize(29);
    // The LinkedHashMap keeps insertion order. Keys must stay distinct: a repeated key replaces
    // the earlier provider and leaves the map with fewer than 29 entries.
    map.put("viewmodel.AboutViewModel", b);
    // Each value is one of the constructor's fields. Every call builds a new map, but it holds the
    // same provider objects each time.
    map.put("account.ui.AccountViewModel", c);
    map.put("com.rallerex.vyprvpn.app.ui.autoreconnect.AutoReconnectViewModel", d);
    map.put("app.gallenia.BlockMaliciousSitesViewModel", e);
    map.put("com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel", f);
    map.put("app.viewmodel.PreferencesViewModel", g);
    map.put("com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsViewModel", h);
    map.put("com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppViewModel", i);
    map.put("com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeViewModel", j);
    map.put("com.rallerex.vyprvpn.app.ui.contact.ContactViewModel", k);
    map.put("com.rallerex.vyprvpn.app.ui.customize.CustomizeViewModel", l);
    map.put("com.rallerex.vyprvpn.app.ui.dns.DnsViewModel", m);
    map.put("com.rallerex.vyprvpn.app.ui.featuredetails.FeatureDetailsViewModel", n);
    map.put("com.rallerex.vyprvpn.app.ui.update.ForceUpdateViewModel", o);
    map.put("app.killswitch.KillSwitchViewModelFactory", p);
    map.put("com.rallerex.vyprvpn.app.ui.launch.LaunchViewModel", q);
    map.put("app.license.LicenseViewModel", r);
    map.put("com.rallerex.vyprvpn.app.ui.login.LoginViewModel", s);
    map.put("com.rallerex.vyprvpn.app.ui.MainActivityViewModel", t);
    map.put("com.rallerex.vyprvpn.app.ui.main.MainViewModel", u);
    map.put("com.rallerex.vyprvpn.app.ui.plans.PlansViewModel", v);
    map.put("com.rallerex.vyprvpn.app.ui.port.PortViewModel", w);
    map.put("com.rallerex.vyprvpn.app.ui.protocol.ProtocolViewModel", x);
    map.put("app.cynero.NetworkListViewModel", y);
    map.put("app.reporting.ReportingViewModelFactory", z);
    map.put("com.rallerex.vyprvpn.app.ui.server.ServerViewModel", A);
    map.put("com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorViewModel", B);
    map.put("com.rallerex.vyprvpn.app.ui.customization.ServerTvViewModel", C);
    map.put("com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationViewModel", D);
    // The empty branch is never taken here, since 29 entries were just added. The returned map is
    // read-only, so callers cannot register or remove providers.
    Map result = map.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(map);
    // LazyClassKeyMap.of exposes this string-keyed map under the Class-keyed return type: a lookup
    // with a Class is answered by the entry named Class.getName(). Each key above must therefore
    // equal the fully qualified name of the class its provider builds. A view model that is
    // renamed or moved to another package needs its string changed here, or it will not be found.
    return LazyClassKeyMap.of(result);
  }

  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    // Always empty, so no view model here is created through an assisted factory.
    // Collections.EMPTY_MAP is the shared immutable empty map.
    Map map = Collections.EMPTY_MAP;
    return map;
  }

  /**
   * Builds a new GoogleSignInManager on every call, so cases 17 and 18 each get their own instance
   * rather than a shared one. The cast throws if the application context is not a
   * Hilt_VpnApplication.
   */
  public GoogleSignInManager createAuthManager() {
    // The application context and the two singleton dependencies are resolved again on each call,
    // and only then is the new manager constructed around them.
    return new GoogleSignInManager((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder), singletonComponent.deviceInfoProvider.get(), singletonComponent.connectionLogger.get());
  }

  /**
   * Defers building a view model. It holds only the component, its owner and an id, and does
   * nothing until get(). Each get() call constructs a new instance, and the provider itself caches
   * nothing. The cast to T is unchecked, so asking for the wrong T fails only where the result is
   * used.
   */
  public static final class SwitchingFactory<T> implements Provider<T> {
    /**
     * In the shown wiring this is the same object as owner.singletonComponent, since the
     * constructor passes its own component to every provider.
     */
    public final VpnApplicationComponent singletonComponent;

    /**
     * Read only by cases 9, 17 and 18: for owner.singletonComponent and createAuthManager.
     */
    public final ViewModelFactories owner;

    /**
     * Fixed at construction; it must be in 0..28 or get() throws AssertionError.
     */
    public final int providerId;

    public SwitchingFactory(VpnApplicationComponent singletonComponent,
        ViewModelFactories owner, int providerId) {
      this.singletonComponent = singletonComponent;
      this.owner = owner;
      this.providerId = providerId;
    }

    // Creates the view model registered under this provider's id.
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Every case gets the application the same way: it resolves the context from contextHolder,
      // casts it to Hilt_VpnApplication and passes it through Contexts.getApplication, so a
      // context of another type throws ClassCastException. The remaining arguments are positional,
      // so each list must follow its own view model's constructor order.
      switch (providerId) {
        case 0: {
          return (T) new viewmodel.AboutViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.settingsRepository.get());
        }

        case 1: {
          return (T) new account.ui.AccountViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.settingsRepository.get(), singletonComponent.accountManager.get());
        }

        case 2: {
          return (T) new com.rallerex.vyprvpn.app.ui.autoreconnect.AutoReconnectViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get());
        }

        // Takes the same five dependencies, in the same order, as case 14.
        case 3: {
          return (T) new app.gallenia.BlockMaliciousSitesViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.businessLogicUi.get(), singletonComponent.vyprPreferences.get(), singletonComponent.globalStateManager.get(), singletonComponent.accountManager.get());
        }

        case 4: {
          return (T) new com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.wifiNetworkDao.get(), singletonComponent.appCoroutineScope.get());
        }

        case 5: {
          return (T) new app.viewmodel.PreferencesViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get());
        }

        // Builds its own NetworkMonitor around the application on each call, while cases 9 and 21
        // take singletonComponent.networkMonitor instead.
        case 6: {
          return (T) new ConnectionDetailsViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.globalStateManager.get(), singletonComponent.networkRepository.get(), singletonComponent.serverRepository.get(), new NetworkMonitor(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder))));
        }

        case 7: {
          return (T) new ConnectionPerAppViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.packageInfoProvider.get(), singletonComponent.globalStateManager.get(), singletonComponent.appCoroutineScope.get());
        }

        case 8: {
          return (T) new com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.globalStateManager.get(), singletonComponent.serverRepository.get(), singletonComponent.vyprPreferences.get(), singletonComponent.uriConverter.get());
        }

        // A new TroubleshootLogManager is built per view model. It is reached through
        // owner.singletonComponent, which is the same component as singletonComponent here.
        case 9: {
          return (T) new ContactViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.settingsRepository.get(), singletonComponent.connectionLogger.get(), singletonComponent.accountManager.get(), singletonComponent.serverRepository.get(), singletonComponent.networkRepository.get(), singletonComponent.appCoroutineScope.get(), new TroubleshootLogManager((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(owner.singletonComponent.contextHolder), owner.singletonComponent.tumblerHostsRepository.get(), owner.singletonComponent.networkRepository.get()), singletonComponent.networkMonitor.get());
        }

        case 10: {
          return (T) new com.rallerex.vyprvpn.app.ui.customize.CustomizeViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.accountManager.get());
        }

        case 11: {
          return (T) new DnsViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.globalStateManager.get());
        }

        case 12: {
          return (T) new com.rallerex.vyprvpn.app.ui.featuredetails.FeatureDetailsViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get());
        }

        case 13: {
          return (T) new com.rallerex.vyprvpn.app.ui.update.ForceUpdateViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get());
        }

        // Same argument list as case 3.
        case 14: {
          return (T) new app.killswitch.KillSwitchViewModelFactory(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.businessLogicUi.get(), singletonComponent.vyprPreferences.get(), singletonComponent.globalStateManager.get(), singletonComponent.accountManager.get());
        }

        // Creates a new GoogleBillingClient per call, as case 20 does, so the two view models
        // never share one.
        case 15: {
          return (T) new com.rallerex.vyprvpn.app.ui.launch.LaunchViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.accountManager.get(), singletonComponent.vyprPreferences.get(), singletonComponent.vpnConnectionStateProducer.get(), new GoogleBillingClient((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.connectionLogger.get());
        }

        // Needs nothing but the application.
        case 16: {
          return (T) new app.license.LicenseViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)));
        }

        case 17: {
          return (T) new LoginViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.accountManager.get(), singletonComponent.vyprPreferences.get(), singletonComponent.appCoroutineScope.get(), owner.createAuthManager());
        }

        // DoubleCheck.lazy wraps the notification manager's provider in a Lazy that calls it on
        // first use and keeps that result for later uses.
        case 18: {
          // The notification manager is handed over through DoubleCheck.lazy rather than resolved with get() like the
          // other arguments.
          return (T) new MainActivityViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.businessLogicVpn.get(), singletonComponent.stateMachine.get(), singletonComponent.accountManager.get(), singletonComponent.globalStateManager.get(), singletonComponent.serverRepository.get(), singletonComponent.vyprPreferences.get(), singletonComponent.connectionLogger.get(), singletonComponent.businessLogicUi.get(), singletonComponent.userProfileSource.get(), singletonComponent.appCoroutineScope.get(), DoubleCheck.lazy(singletonComponent.vyprNotificationManager), owner.createAuthManager());
        }

        // Unlike case 18, globalStateManager comes before accountManager here. Each order must
        // match its own constructor, so the lists cannot be copied between cases.
        case 19: {
          return (T) new MainViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.businessLogicUi.get(), singletonComponent.stateMachine.get(), singletonComponent.globalStateManager.get(), singletonComponent.accountManager.get(), singletonComponent.vyprPreferences.get(), singletonComponent.userProfileSource.get(), singletonComponent.appCoroutineScope.get(), singletonComponent.alertManager.get(), singletonComponent.settingsRepository.get(), singletonComponent.vpnConnectionStateProducer.get());
        }

        // A new GoogleBillingClient is built for each PlansViewModel.
        case 20: {
          return (T) new PlansViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.accountManager.get(), singletonComponent.deviceInfoProvider.get(), singletonComponent.connectionLogger.get(), new GoogleBillingClient((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)));
        }

        case 21: {
          return (T) new com.rallerex.vyprvpn.app.ui.port.PortViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.settingsRepository.get(), singletonComponent.accountManager.get(), singletonComponent.globalStateManager.get(), singletonComponent.businessLogicUi.get(), singletonComponent.networkMonitor.get(), singletonComponent.appCoroutineScope.get());
        }

        case 22: {
          return (T) new com.rallerex.vyprvpn.app.ui.protocol.ProtocolViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.accountManager.get(), singletonComponent.serverRepository.get(), singletonComponent.userProfileSource.get(), singletonComponent.appCoroutineScope.get(), singletonComponent.globalStateManager.get());
        }

        case 23: {
          return (T) new app.cynero.NetworkListViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.accountManager.get(), singletonComponent.vyprPreferences.get(), singletonComponent.wifiNetworkDao.get(), singletonComponent.appCoroutineScope.get());
        }

        case 24: {
          return (T) new app.reporting.ReportingViewModelFactory(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.vyprPreferences.get(), singletonComponent.mixpanelManager.get(), singletonComponent.sentryManager.get());
        }

        case 25: {
          return (T) new ServerViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.serverRepository.get(), singletonComponent.vyprPreferences.get(), singletonComponent.accountManager.get(), singletonComponent.globalStateManager.get(), singletonComponent.serverListPresenter.get(), singletonComponent.uriConverter.get(), singletonComponent.settingsCache.get(), singletonComponent.alertManager.get());
        }

        // Takes no singleton dependency. A new PerAppRepository is built around the application on
        // every call.
        case 26: {
          return (T) new com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorViewModel(new com.rallerex.vyprvpn.repository.repositories.PerAppRepository(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder))));
        }

        case 27: {
          return (T) new com.rallerex.vyprvpn.app.ui.customization.ServerTvViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.serverRepository.get(), singletonComponent.vyprPreferences.get(), singletonComponent.uriConverter.get());
        }

        // Highest valid id. Any larger id falls to the default branch.
        case 28: {
          return (T) new com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationViewModel(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextHolder)), singletonComponent.accountManager.get(), singletonComponent.vyprPreferences.get(), singletonComponent.credentialsRepository.get(), singletonComponent.appCoroutineScope.get());
        }

        default: {
          // Reached only if a provider was built with an id outside 0..28.
          throw new AssertionError(providerId);
        }
      }
    }
  }
}
