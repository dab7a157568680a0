/*
 * Builds and holds the app-wide object graph. The constructor wraps one SwitchingProvider per
 * binding id in a caching provider. Each provider's get() builds its object by calling get() on
 * other fields of the same component, so objects are made lazily on first request and, for
 * DoubleCheck-wrapped bindings, reused after that. inject fills the application's fields, some at
 * once and some as lazy handles, and installs a WorkManager worker factory built from five
 * assisted worker factories keyed by class name. All fields are assigned before any get() can run,
 * which matters because the cases read sibling fields at call time.
 */
package app.component;

import android.app.Application;
import android.content.Context;

import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.rallerex.vyprvpn.app.Hilt_VpnApplication;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.alert.AlertManager;
import com.rallerex.vyprvpn.app.common.AccountManager;
import com.rallerex.vyprvpn.app.common.ConnectionStateHandler;
import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.common.analytics.SentryManager;
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.app.common.util.ConnectivityBroadcastHandler;
import com.rallerex.vyprvpn.app.common.util.NetworkMonitor;
import com.rallerex.vyprvpn.app.common.workers.ConnectOnUntrustedWorker;
import com.rallerex.vyprvpn.app.common.workers.LogsCleanupWorker;
import com.rallerex.vyprvpn.app.common.workers.SettingsStatusWorker;
import com.rallerex.vyprvpn.app.common.workers.UpdatesListWorker;
import com.rallerex.vyprvpn.app.service.VyprWidgetWorker;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.app.service.businesslogic.ConnectionValidator;
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager;
import com.rallerex.vyprvpn.app.service.troubleshoot.TroubleshootManager;
import com.rallerex.vyprvpn.app.ui.main.VpnConnectionStateProducer;
import com.rallerex.vyprvpn.app.ui.server.ServerPingManager;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.database.VyprDatabase;
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences;
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository;
import com.rallerex.vyprvpn.repository.repositories.InfoRepository;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.PlatformSettingsRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository;
import com.rallerex.vyprvpn.repository.repositories.TokenRepository;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator;

import app.intent.EmptyIntentSource;
import app.intent.IntentFactory;
import app.intent.IntentSource;
import app.intent.NavigationIntentFactory;
import app.network.ApiServiceFactory;
import com.rallerex.vyprvpn.repository.api.DNSTumbler;
import app.security.SecurityConfigProvider;
import app.security.SecurityConfigProviderImpl;
import app.util2.DeviceInfo;
import app.util2.DnsServerReader;
import app.util2.HostnameProvider;
import app.util2.VpnConnectionMonitor;
import app.wireguard.ConnectionEventDao;
import app.wireguard.OpenVpnEventDao;
import app.wireguard.PerAppDao;
import app.wireguard.WifiNetworkDao;
import app.wireguard.WireGuardVpnEventDao;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerCollections;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;
import reporting.ErrorReporter;
import local.AlertStorage;
import com.rallerex.vyprvpn.app.ui.contact.ExceptionLogger;
import modules.ApplicationModule;
import modules.IntentModule;
import modules.ProviderModule;
import reporter.DefaultErrorReporter;
import repository.RepositoryUtils;
import scope.MainCoroutineScope;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Singleton-level component. Each Provider field is assigned once in the constructor, and
 * SwitchingProvider reads these fields back through the self reference.
 */
public final class VpnApplicationComponent
    extends VpnComponentBinding  {

  public final ProviderModule providerModule;

  public final ApplicationModule applicationModule;

  /**
   * Source of the application Context. Many cases pass it to
   * ApplicationContextModule_ProvideContextFactory.provideContext and cast the result to
   * Hilt_VpnApplication, so the held context must be that class or a ClassCastException follows on
   * first use.
   */
  public final ApplicationContextModule contextHolder;

  public final IntentModule sentryConfig;

  /**
   * Same object as this. It is handed to every SwitchingProvider and child-component builder so
   * they can reach this component's cached providers.
   */
  public final VpnApplicationComponent self;

   public final  Provider<IntentSource> appDefaults;

   public final  Provider<TrayToDataStoreMigration> trayMigration;

   /**
    * Preferences singleton, id 1. Many other bindings take it as a constructor argument, so its
    * first get() usually happens while another binding is being built.
    */
   public final  Provider<VyprPreferences> vyprPreferences;

   public final  Provider<RepositoryUtils> repositoryUtils;

   public final  Provider<TumblerHostsRepository> tumblerHostsRepository;

   /**
    * Starts as a DelegateFactory placeholder and is pointed at the real cached provider, id 7, in
    * the constructor. Calling get() before setDelegate would throw IllegalStateException.
    */
   public final  Provider<ApiServiceFactory> vyprApiClient;

   /**
    * DNSTumbler, id 9. The API client receives this Provider itself rather than an instance, so
    * the tumbler is built only when the client asks for it.
    */
   public final  Provider<DNSTumbler> tumblerHostsController;

   public final  Provider<EncryptedPreferences> encryptedPreferences;

   public final  Provider<CredentialsRepository> credentialsRepository;

   public final  Provider<NetworkRepository> networkRepository;

   public final  Provider<ServersRepository> serverRepository;

   public final  Provider<SettingsRepository> settingsRepository;

   /**
    * Coroutine exception handler, id 13, an ExceptionLogger. It is passed to the analytics
    * manager, BusinessLogicVpn and StateMachine.
    */
   public final  Provider<CoroutineExceptionHandler> userProfileSource;

   /**
    * Application-wide scope, id 14, shared by many services. Its supervisor job means one failed
    * child coroutine does not cancel its siblings.
    */
   public final  Provider<CoroutineScope> appCoroutineScope;

   public final  Provider<MixpanelManager> mixpanelManager;

   public final  Provider<GlobalStateManager> globalStateManager;

   /**
    * Database handle, id 18. The DAO bindings 17, 19, 20, 23 and 41 each read their DAO from this
    * one cached instance.
    */
   public final  Provider<VyprDatabase> vyprDatabase;

   public final  Provider<ConnectionEventDao> appTrafficDao;

   public final  Provider<OpenVpnEventDao> connectionDao;

   public final  Provider<WireGuardVpnEventDao> logDao;

   public final  Provider<ConnectionLogger> connectionLogger;

   public final  Provider<MixpanelHelper> mixpanelHelper;

   public final  Provider<PerAppDao> packageInfoProvider;

   public final  Provider<UriConverter> uriConverter;

   public final  Provider<ErrorReporter> deviceInfoProvider;

   public final  Provider<SecurityConfigProvider> settingsCache;

   public final  Provider<TokenRepository> tokenRepository;

   public final  Provider<VpnConnectionMonitor> networkMonitor;

   public final  Provider<AccountManager> accountManager;

   public final  Provider<IntentFactory> notificationProvider;

   public final  Provider<VyprNotificationManager> vyprNotificationManager;

   public final  Provider<DnsServerReader> alertProvider;

   public final  Provider<AlertManager> alertManager;

   public final  Provider<BusinessLogicVpn> businessLogicVpn;

   /**
    * Typed as Object because these end up as values in the worker-factory map. SingleCheck caches
    * the first result without locking, so racing first calls may each build an assisted factory.
    */
   public final  Provider<Object> connectOnUntrustedWorker;

   public final  Provider<Object> logsCleanupWorker;

   public final  Provider<Object> settingsStatusWorker;

   public final  Provider<Object> updatesListWorker;

   public final  Provider<WifiNetworkDao> wifiNetworkDao;

   public final  Provider<TroubleshootManager> troubleshootManager;

   public final  Provider<StateMachine> stateMachine;

   public final  Provider<BusinessLogicUi> businessLogicUi;

   public final  Provider<Object> vyprWidgetWorker;

   public final  Provider<ConnectionStateHandler> connectionStateHandler;

   public final  Provider<SentryManager> sentryManager;

   /**
    * Connectivity broadcast handler, id 45, returned by getHandler.
    */
   public final  Provider<ConnectivityBroadcastHandler> utilityHelper;

   public final  Provider<DeviceInfo> deviceInfo;

   public final  Provider<VpnConnectionStateProducer> vpnConnectionStateProducer;

   /**
    * ServerPingManager, id 48, built with no dependencies.
    */
   public final  Provider<ServerPingManager> serverListPresenter;

  /**
   * Assigns the four modules, then one caching provider per binding. No get() runs here, so a
   * field may wrap an id whose dependencies are assigned later. For example, settingsRepository
   * (id 4) is assigned after networkRepository (id 6) and serverRepository (id 12), and that
   * causes no trouble. The only wiring that depends on order is the delegate set up for the API
   * client.
   */
  public VpnApplicationComponent(ProviderModule providerModuleParam,
      ApplicationContextModule contextHolderParam,
      IntentModule sentryConfigParam, ApplicationModule applicationModuleParam) {
    this.self = this;
    this.applicationModule = applicationModuleParam;
    this.contextHolder = contextHolderParam;
    this.sentryConfig = sentryConfigParam;
    this.providerModule = providerModuleParam;
    // DoubleCheck.provider caches the first result with double-checked locking, so every later
    // get() from any thread returns the same instance. The number is the SwitchingProvider case
    // that builds it.
    this.appDefaults = DoubleCheck.provider(new SwitchingProvider<>(self, 2));
    this.trayMigration = DoubleCheck.provider(new SwitchingProvider<>(self, 3));
    this.vyprPreferences = DoubleCheck.provider(new SwitchingProvider<>(self, 1));
    this.repositoryUtils = DoubleCheck.provider(new SwitchingProvider<>(self, 5));
    this.tumblerHostsRepository = DoubleCheck.provider(new SwitchingProvider<>(self, 8));
    // Placeholder, so that the API client's Provider exists before the provider that builds it is
    // created.
    this.vyprApiClient = new DelegateFactory<>();
    this.tumblerHostsController = DoubleCheck.provider(new SwitchingProvider<>(self, 9));
    // The API client and the tumbler hosts controller depend on each other, so the client goes through a delegate.
    Provider<ApiServiceFactory> apiClientDelegate = this.vyprApiClient;
    // Real cached provider for the API client, built by case 7.
    Provider<ApiServiceFactory> apiClientProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 7));
    // After this, vyprApiClient.get() forwards to apiClientProvider. setDelegate throws if a
    // delegate was already set, so this wiring can happen only once per component.
    DelegateFactory.setDelegate(apiClientDelegate, apiClientProvider);
    this.encryptedPreferences = DoubleCheck.provider(new SwitchingProvider<>(self, 11));
    this.credentialsRepository = DoubleCheck.provider(new SwitchingProvider<>(self, 10));
    this.networkRepository = DoubleCheck.provider(new SwitchingProvider<>(self, 6));
    this.serverRepository = DoubleCheck.provider(new SwitchingProvider<>(self, 12));
    this.settingsRepository = DoubleCheck.provider(new SwitchingProvider<>(self, 4));
    this.userProfileSource = DoubleCheck.provider(new SwitchingProvider<>(self, 13));
    this.appCoroutineScope = DoubleCheck.provider(new SwitchingProvider<>(self, 14));
    this.mixpanelManager = DoubleCheck.provider(new SwitchingProvider<>(self, 0));
    this.globalStateManager = DoubleCheck.provider(new SwitchingProvider<>(self, 15));
    this.vyprDatabase = DoubleCheck.provider(new SwitchingProvider<>(self, 18));
    this.appTrafficDao = DoubleCheck.provider(new SwitchingProvider<>(self, 17));
    this.connectionDao = DoubleCheck.provider(new SwitchingProvider<>(self, 19));
    this.logDao = DoubleCheck.provider(new SwitchingProvider<>(self, 20));
    this.connectionLogger = DoubleCheck.provider(new SwitchingProvider<>(self, 16));
    this.mixpanelHelper = DoubleCheck.provider(new SwitchingProvider<>(self, 22));
    this.packageInfoProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 23));
    this.uriConverter = DoubleCheck.provider(new SwitchingProvider<>(self, 24));
    this.deviceInfoProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 28));
    this.settingsCache = DoubleCheck.provider(new SwitchingProvider<>(self, 29));
    this.tokenRepository = DoubleCheck.provider(new SwitchingProvider<>(self, 27));
    this.networkMonitor = DoubleCheck.provider(new SwitchingProvider<>(self, 30));
    this.accountManager = DoubleCheck.provider(new SwitchingProvider<>(self, 26));
    this.notificationProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 31));
    this.vyprNotificationManager = DoubleCheck.provider(new SwitchingProvider<>(self, 25));
    this.alertProvider = DoubleCheck.provider(new SwitchingProvider<>(self, 32));
    this.alertManager = DoubleCheck.provider(new SwitchingProvider<>(self, 33));
    this.businessLogicVpn = DoubleCheck.provider(new SwitchingProvider<>(self, 21));
    // SingleCheck rather than DoubleCheck for the five worker factories: each is cached after its
    // first get(), but without a lock.
    this.connectOnUntrustedWorker = SingleCheck.provider(new SwitchingProvider<Object>(self, 34));
    this.logsCleanupWorker = SingleCheck.provider(new SwitchingProvider<Object>(self, 35));
    this.settingsStatusWorker = SingleCheck.provider(new SwitchingProvider<Object>(self, 36));
    this.updatesListWorker = SingleCheck.provider(new SwitchingProvider<Object>(self, 37));
    this.wifiNetworkDao = DoubleCheck.provider(new SwitchingProvider<>(self, 41));
    this.troubleshootManager = DoubleCheck.provider(new SwitchingProvider<>(self, 42));
    this.stateMachine = DoubleCheck.provider(new SwitchingProvider<>(self, 40));
    this.businessLogicUi = DoubleCheck.provider(new SwitchingProvider<>(self, 39));
    this.vyprWidgetWorker = SingleCheck.provider(new SwitchingProvider<Object>(self, 38));
    this.connectionStateHandler = DoubleCheck.provider(new SwitchingProvider<>(self, 43));
    this.sentryManager = DoubleCheck.provider(new SwitchingProvider<>(self, 44));
    this.utilityHelper = DoubleCheck.provider(new SwitchingProvider<>(self, 45));
    this.deviceInfo = DoubleCheck.provider(new SwitchingProvider<>(self, 46));
    this.vpnConnectionStateProducer = DoubleCheck.provider(new SwitchingProvider<>(self, 47));
    this.serverListPresenter = DoubleCheck.provider(new SwitchingProvider<>(self, 48));

  }

  @Override
  public final ConnectivityBroadcastHandler getHandler() {
    // The first call builds the handler together with BusinessLogicUi, the state machine, the
    // notification manager and the account manager it depends on. Later calls return the cached
    // instance.
    return this.utilityHelper.get();
  }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Each call returns a new builder that has this component as its parent.
    return new ActivityRetainedComponentBuilder(self);
  }

  @Override
  public final VyprPreferences getPreferences() {
    // Returns the cached preferences, building them and the tray migration on first call.
    return this.vyprPreferences.get();
  }

  @Override
  public final void inject(VpnApplication application) {
    // Fields filled with get() are built now, during injection, along with everything they depend
    // on. Fields filled with DoubleCheck.lazy receive a handle that builds or fetches the cached
    // instance on first use. As a result, BusinessLogicVpn, the servers repository, the
    // notification manager, the connection-state handler and the analytics manager are not built
    // by inject itself.
    application.mixpanelManagerLazy = DoubleCheck.lazy(mixpanelManager);
    application.globalStateManager = globalStateManager.get();
    application.vyprPreferences = vyprPreferences.get();
    // Building the connection logger here also opens the database and fetches its three event DAOs
    // (ids 17 to 20).
    application.connectionLogger = connectionLogger.get();
    application.businessLogicVpnLazy = DoubleCheck.lazy(businessLogicVpn);
    application.appCoroutineScope = appCoroutineScope.get();
    application.serversRepositoryLazy = DoubleCheck.lazy(serverRepository);
    application.vyprNotificationManagerLazy = DoubleCheck.lazy(vyprNotificationManager);
    // Worker factories keyed by the worker's class name.
    Map workerFactories = (LinkedHashMap) DaggerCollections.newLinkedHashMapWithExpectedSize(5);
    // Each key must equal the worker's fully qualified class name, because the worker factory
    // looks up the assisted factory by the class name WorkManager passes in. A key that does not
    // match leaves that worker without its injected factory.
    workerFactories.put("com.rallerex.vyprvpn.app.common.workers.ConnectOnUntrustedWorker", connectOnUntrustedWorker);
    workerFactories.put("com.rallerex.vyprvpn.app.common.workers.LogsCleanupWorker", logsCleanupWorker);
    workerFactories.put("com.rallerex.vyprvpn.app.common.workers.SettingsStatusWorker", settingsStatusWorker);
    workerFactories.put("com.rallerex.vyprvpn.app.common.workers.UpdatesListWorker", updatesListWorker);
    workerFactories.put("com.rallerex.vyprvpn.app.service.VyprWidgetWorker", vyprWidgetWorker);
    // The filled map is wrapped read-only before being handed to the factory. With five entries,
    // the empty branch is not taken.
    Map map = workerFactories.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(workerFactories);
    // Builds the WorkManager worker factory from this map of providers. Each provider yields a
    // WorkerAssistedFactory from cases 34 to 38.
    application.workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(map);
    application.connectionStateHandlerLazy = DoubleCheck.lazy(connectionStateHandler);
    // Built eagerly; it needs only the Hilt application and the preferences.
    application.sentryManager = sentryManager.get();
  }

  @Override
  public final Set<Boolean> getDisableFragmentGetContextFix() {
    // With no elements, the set carries no setting for this option.
    Set set = Collections.EMPTY_SET;
    return set;
  }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    // Each call returns a new service-level builder that has this component as its parent.
    return new ServiceComponentBuilder(self);
  }

  /**
   * One class serves every binding: id picks the case in get(), and singletonCImpl gives that case
   * access to the other cached providers. It does not cache by itself; caching comes from the
   * DoubleCheck or SingleCheck wrapper applied in the constructor, so get() on a bare instance
   * builds a new object on every call.
   */
  public static final class SwitchingProvider<T>
      implements Provider<T> {
    public final VpnApplicationComponent singletonCImpl;

    public final int id;

    public SwitchingProvider(VpnApplicationComponent singletonCImpl, int id) {
      this.singletonCImpl = singletonCImpl;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T get() {
      // Each case builds one binding and fetches its dependencies through the component's cached
      // providers, so the graph is built depth-first on demand. For example, the first request for
      // id 4 triggers ids 5, 1, 6 and 12 in argument order, and id 6 in turn pulls ids 7 and 10.
      switch (id) {
        case 0: // com.rallerex.vyprvpn.mixpanel.MixpanelManager
        // Analytics manager. Its settings argument (id 4) also brings in the servers repository
        // when it is built first here.
        return (T) new MixpanelManager(singletonCImpl.vyprPreferences.get(), singletonCImpl.settingsRepository.get(), singletonCImpl.networkRepository.get(), singletonCImpl.userProfileSource.get(), singletonCImpl.appCoroutineScope.get());

        case 1: { // com.rallerex.vyprvpn.repository.preference.VyprPreferences
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          // The held Context is cast to the Hilt application class and then unwrapped to its
          // Application before being passed to the preferences.
          Application application = Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder));
          // Fetching id 2 here creates and caches the intent source as a side effect of building
          // the preferences.
          IntentSource appDefaults = singletonCImpl.appDefaults.get();
          TrayToDataStoreMigration migration = singletonCImpl.trayMigration.get();
          return (T) new VyprPreferences(application, migration, 1, true, true, true, true, true);
        }

        case 2: { // app.intent.IntentSource
          IntentModule sentryConfig = singletonCImpl.sentryConfig;
          // A new EmptyIntentSource is made on each run of this case; the DoubleCheck wrapper
          // makes that happen once.
          return (T) new EmptyIntentSource();
        }

        case 3: // com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
        return (T) new TrayToDataStoreMigration((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder));

        case 4: // com.rallerex.vyprvpn.repository.repositories.SettingsRepository
        return (T) new SettingsRepository(singletonCImpl.repositoryUtils.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.networkRepository.get(), singletonCImpl.serverRepository.get());

        case 5: // repository.RepositoryUtils
        return (T) new RepositoryUtils();

        case 6: { // com.rallerex.vyprvpn.repository.repositories.NetworkRepository
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          Application application = Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder));
          RepositoryUtils repositoryUtils = singletonCImpl.repositoryUtils.get();
          // Reads through the delegate field, so the first network-repository request is where the
          // API client (id 7) gets built.
          ApiServiceFactory vyprApiClient = (ApiServiceFactory) singletonCImpl.vyprApiClient.get();
          CredentialsRepository credentialsRepository = singletonCImpl.credentialsRepository.get();
          // A new ApiPathGenerator is built for this repository from the shared preferences.
          ApiPathGenerator apiPathGenerator = new ApiPathGenerator(singletonCImpl.vyprPreferences.get());
          // The base host name is taken from the Application once, when this case first runs under
          // its cached wrapper.
          String baseHostname = HostnameProvider.getBaseHostname(application);
          return (T) new NetworkRepository(baseHostname, repositoryUtils, vyprApiClient, credentialsRepository, apiPathGenerator);
        }

        case 7: // app.network.ApiServiceFactory
        // Gets the tumbler-controller Provider field itself rather than its value, so the client
        // decides when to obtain the DNSTumbler.
        return (T) new ApiServiceFactory(singletonCImpl.repositoryUtils.get(), singletonCImpl.tumblerHostsRepository.get(), singletonCImpl.tumblerHostsController);

        case 8: // com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
        return (T) new TumblerHostsRepository(singletonCImpl.vyprPreferences.get());

        case 9: { // com.rallerex.vyprvpn.repository.api.DNSTumbler
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          TumblerHostsRepository tumblerHostsRepository = singletonCImpl.tumblerHostsRepository.get();
          // TYPE_API selects the API server list. The tumbler shares the hosts repository instance
          // cached under id 8.
          return (T) new DNSTumbler(DNSTumbler.ServerListType.TYPE_API, tumblerHostsRepository);
        }

        case 10: // com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
        // Combines plain and encrypted preferences; the first request also builds the encrypted
        // preferences (id 11).
        return (T) new CredentialsRepository(singletonCImpl.vyprPreferences.get(), singletonCImpl.encryptedPreferences.get());

        case 11: // com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
        return (T) new EncryptedPreferences((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder));

        case 12: // com.rallerex.vyprvpn.repository.repositories.ServersRepository
        return (T) new ServersRepository(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder)), singletonCImpl.vyprPreferences.get(), singletonCImpl.networkRepository.get());

        case 13: { // kotlinx.coroutines.CoroutineExceptionHandler
          ProviderModule providerModule = singletonCImpl.providerModule;
          CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key;
          // ExceptionLogger receives CoroutineExceptionHandler.Key, the key under which a
          // coroutine context stores its exception handler.
          return (T) new ExceptionLogger(key);
        }

        case 14: { // kotlinx.coroutines.CoroutineScope
          ProviderModule providerModule = singletonCImpl.providerModule;
          // SupervisorJob(null) has no parent, so the scope lives until its job is cancelled
          // explicitly, and a failing child does not cancel the others.
          CompletableJob job = SupervisorKt.SupervisorJob(null);
          CoroutineDispatcher defaultScheduler = Dispatchers.getDefault();
          // Combines the job, the IO dispatcher and a fixed CoroutineName into one context. The
          // name appears in coroutine debug output for work launched in this scope.
          return (T) CoroutineScopeKt.CoroutineScope(CoroutineContext.Element.DefaultImpls.plus(job, Dispatchers.getIO())
              .plus(new CoroutineName("App coroutine scope")));
        }

        case 15: // com.rallerex.vyprvpn.app.common.GlobalStateManager
        // The global state manager shares the application scope built by id 14.
        return (T) new GlobalStateManager(singletonCImpl.appCoroutineScope.get());

        case 16: // com.rallerex.vyprvpn.app.common.log.ConnectionLogger
        // Takes the three event DAOs plus the preferences and the app scope; the first request
        // opens the database through id 18.
        return (T) new ConnectionLogger(singletonCImpl.appTrafficDao.get(), singletonCImpl.connectionDao.get(), singletonCImpl.logDao.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.appCoroutineScope.get());

        case 17: { // app.wireguard.ConnectionEventDao
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          VyprDatabase database = singletonCImpl.vyprDatabase.get();
          ConnectionEventDao dao = database.connectionEventDao();
          // checkNotNullFromProvides throws a NullPointerException if the database hands back a
          // null DAO, so a null never gets cached.
          Preconditions.checkNotNullFromProvides(dao);
          return (T) dao;
        }

        case 18: { // com.rallerex.vyprvpn.repository.database.VyprDatabase
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          // The database comes from its companion's getInstance, which is given the unwrapped
          // Application.
          return (T) VyprDatabase.Companion.getInstance(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder)));
        }

        case 19: { // app.wireguard.OpenVpnEventDao
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          VyprDatabase database = singletonCImpl.vyprDatabase.get();
          OpenVpnEventDao dao = database.openVpnEventDao();
          Preconditions.checkNotNullFromProvides(dao);
          return (T) dao;
        }

        case 20: { // app.wireguard.WireGuardVpnEventDao
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          VyprDatabase database = singletonCImpl.vyprDatabase.get();
          WireGuardVpnEventDao dao = database.wireGuardVpnEventDao();
          Preconditions.checkNotNullFromProvides(dao);
          return (T) dao;
        }

        case 21: // com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
        // This is the widest constructor in the graph, with twenty arguments drawn from
        // repositories, logging, analytics, notifications and alerts. A NetworkMonitor and a
        // ConnectionValidator are created new on each run of this case. The validator receives the
        // same cached network repository, preferences, analytics helper and security config
        // instances as the other bindings.
        return (T) new BusinessLogicVpn((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder), singletonCImpl.serverRepository.get(), singletonCImpl.networkRepository.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.settingsRepository.get(), singletonCImpl.connectionLogger.get(), singletonCImpl.globalStateManager.get(), singletonCImpl.mixpanelHelper.get(), singletonCImpl.mixpanelManager.get(), singletonCImpl.packageInfoProvider.get(), singletonCImpl.userProfileSource.get(), singletonCImpl.credentialsRepository.get(), singletonCImpl.appCoroutineScope.get(), singletonCImpl.uriConverter.get(), new NetworkMonitor(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder))), singletonCImpl.vyprNotificationManager.get(), new ConnectionValidator(singletonCImpl.networkRepository.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.mixpanelHelper.get(), singletonCImpl.settingsCache.get()), singletonCImpl.notificationProvider.get(), singletonCImpl.alertProvider.get(), singletonCImpl.alertManager.get());

        case 22: // com.rallerex.vyprvpn.mixpanel.MixpanelHelper
        // Needs the servers repository, the preferences and the analytics manager, all from their
        // cached providers.
        return (T) new MixpanelHelper(singletonCImpl.serverRepository.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.mixpanelManager.get());

        case 23: { // app.wireguard.PerAppDao
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          VyprDatabase database = singletonCImpl.vyprDatabase.get();
          // Same null check as the other DAO cases, so a missing per-app DAO fails here rather
          // than later.
          PerAppDao dao = database.perAppDao();
          Preconditions.checkNotNullFromProvides(dao);
          return (T) dao;
        }

        case 24: // com.rallerex.vyprvpn.app.service.data.UriConverter
        return (T) new UriConverter(singletonCImpl.vyprPreferences.get(), singletonCImpl.appCoroutineScope.get());

        case 25: // com.rallerex.vyprvpn.app.service.notifications.VyprNotificationManager
        // Takes the account manager, so the first notification-manager request also builds the
        // account manager and token repository (ids 26 and 27).
        return (T) new VyprNotificationManager((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder), singletonCImpl.accountManager.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.globalStateManager.get(), singletonCImpl.serverRepository.get(), singletonCImpl.appCoroutineScope.get(), singletonCImpl.networkMonitor.get(), singletonCImpl.notificationProvider.get());

        case 26: // com.rallerex.vyprvpn.app.common.AccountManager
        // PlatformSettingsRepository is made inline from the network repository, the preferences
        // and the security config provider. A new one is created each time this case runs, which
        // happens once under the cached wrapper.
        return (T) new AccountManager(singletonCImpl.vyprPreferences.get(), singletonCImpl.settingsRepository.get(), singletonCImpl.serverRepository.get(), singletonCImpl.connectionLogger.get(), singletonCImpl.networkRepository.get(), singletonCImpl.tokenRepository.get(), singletonCImpl.mixpanelHelper.get(), singletonCImpl.uriConverter.get(), singletonCImpl.credentialsRepository.get(), singletonCImpl.appCoroutineScope.get(), singletonCImpl.networkMonitor.get(), new PlatformSettingsRepository(singletonCImpl.networkRepository.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.settingsCache.get()));

        // The main coroutine scope is created inline, per TokenRepository.
        case 27: // com.rallerex.vyprvpn.repository.repositories.TokenRepository
        // The field named deviceInfoProvider supplies the error reporter (id 28), and
        // settingsCache supplies the security config provider (id 29).
        return (T) new TokenRepository(singletonCImpl.networkRepository.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.encryptedPreferences.get(), singletonCImpl.deviceInfoProvider.get(), new MainCoroutineScope(), singletonCImpl.settingsCache.get());

        case 28: { // reporting.ErrorReporter
          ProviderModule providerModule = singletonCImpl.providerModule;
          return (T) new DefaultErrorReporter();
        }

        case 29: { // app.security.SecurityConfigProvider
          ProviderModule providerModule = singletonCImpl.providerModule;
          return (T) new SecurityConfigProviderImpl();
        }

        case 30: // app.util2.VpnConnectionMonitor
        // Takes the Hilt application context directly and the shared global state manager.
        return (T) new VpnConnectionMonitor((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder), singletonCImpl.globalStateManager.get());

        case 31: { // app.intent.IntentFactory
          IntentModule sentryConfig = singletonCImpl.sentryConfig;
          return (T) new NavigationIntentFactory();
        }

        case 32: // app.util2.DnsServerReader
        return (T) new DnsServerReader();

        case 33: // com.rallerex.vyprvpn.app.alert.AlertManager
        // InfoRepository and AlertStorage are made new for the alert manager; AlertStorage gets
        // the unwrapped Application.
        return (T) new AlertManager(new InfoRepository(singletonCImpl.networkRepository.get()), singletonCImpl.serverRepository.get(), new AlertStorage(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder))));

        case 34: // androidx.hilt.work.WorkerAssistedFactory
        // Anonymous assisted factory. WorkManager supplies the Context and WorkerParameters when
        // the worker is created, and the other arguments are pulled from this component's cached
        // providers at that moment, so every worker of this kind shares the same singletons.
        return (T) new WorkerAssistedFactory() {
          @Override
          public ListenableWorker create(Context context, WorkerParameters parameters) {
            return new ConnectOnUntrustedWorker(context, parameters, singletonCImpl.globalStateManager.get(), singletonCImpl.accountManager.get(), singletonCImpl.vyprPreferences.get());
          }
        };

        case 35: // androidx.hilt.work.WorkerAssistedFactory
        return (T) new WorkerAssistedFactory() {
          @Override
          public ListenableWorker create(Context context, WorkerParameters parameters) {
            // Hands the worker the same three DAO instances that the connection logger holds.
            return new LogsCleanupWorker(context, parameters, singletonCImpl.appTrafficDao.get(), singletonCImpl.connectionDao.get(), singletonCImpl.logDao.get());
          }
        };

        case 36: // androidx.hilt.work.WorkerAssistedFactory
        return (T) new WorkerAssistedFactory() {
          @Override
          public ListenableWorker create(Context context, WorkerParameters parameters) {
            // Creating this worker may build the account manager and analytics manager if inject's
            // lazy handles have not already done so.
            return new SettingsStatusWorker(context, parameters, singletonCImpl.vyprPreferences.get(), singletonCImpl.accountManager.get(), singletonCImpl.mixpanelManager.get());
          }
        };

        case 37: // androidx.hilt.work.WorkerAssistedFactory
        return (T) new WorkerAssistedFactory() {
          @Override
          public ListenableWorker create(Context context, WorkerParameters parameters) {
            // Takes the preferences, the network repository and the VPN connection monitor from
            // their cached providers.
            return new UpdatesListWorker(context, parameters, singletonCImpl.vyprPreferences.get(), singletonCImpl.networkRepository.get(), singletonCImpl.networkMonitor.get());
          }
        };

        case 38: // androidx.hilt.work.WorkerAssistedFactory
        return (T) new WorkerAssistedFactory() {
          @Override
          public ListenableWorker create(Context context, WorkerParameters parameters) {
            // Creating the widget worker forces BusinessLogicUi, and with it the state machine and
            // BusinessLogicVpn, if they do not exist yet.
            return new VyprWidgetWorker(context, parameters, singletonCImpl.businessLogicUi.get());
          }
        };

        case 39: // com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi
        // Depends on both the state machine (id 40) and BusinessLogicVpn (id 21). The state
        // machine also takes BusinessLogicVpn, and the DoubleCheck wrapper gives both the same
        // instance.
        return (T) new BusinessLogicUi((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder), singletonCImpl.stateMachine.get(), singletonCImpl.globalStateManager.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.businessLogicVpn.get(), singletonCImpl.accountManager.get(), singletonCImpl.credentialsRepository.get(), singletonCImpl.appCoroutineScope.get(), singletonCImpl.vyprNotificationManager.get(), singletonCImpl.networkMonitor.get(), singletonCImpl.notificationProvider.get());

        case 40: // com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
        // Gets its own NetworkMonitor, separate from the one made for BusinessLogicVpn, plus the
        // Wi-Fi network DAO (id 41) and the troubleshoot manager (id 42).
        return (T) new StateMachine((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder), singletonCImpl.globalStateManager.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.settingsRepository.get(), singletonCImpl.accountManager.get(), singletonCImpl.serverRepository.get(), singletonCImpl.wifiNetworkDao.get(), singletonCImpl.userProfileSource.get(), singletonCImpl.appCoroutineScope.get(), singletonCImpl.connectionLogger.get(), new NetworkMonitor(Contexts.getApplication((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder))), singletonCImpl.troubleshootManager.get(), singletonCImpl.businessLogicVpn.get());

        case 41: { // app.wireguard.WifiNetworkDao
          ApplicationModule applicationModule = singletonCImpl.applicationModule;
          VyprDatabase database = singletonCImpl.vyprDatabase.get();
          WifiNetworkDao dao = database.wifiNetworkDao();
          Preconditions.checkNotNullFromProvides(dao);
          return (T) dao;
        }

        case 42: // com.rallerex.vyprvpn.app.service.troubleshoot.TroubleshootManager
        return (T) new TroubleshootManager(singletonCImpl.globalStateManager.get(), singletonCImpl.vyprPreferences.get());

        case 43: // com.rallerex.vyprvpn.app.common.ConnectionStateHandler
        // Depends on both business-logic layers, which is why inject hands the application a lazy
        // handle instead of building this at start-up.
        return (T) new ConnectionStateHandler(singletonCImpl.globalStateManager.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.businessLogicVpn.get(), singletonCImpl.accountManager.get(), singletonCImpl.vyprNotificationManager.get(), singletonCImpl.networkMonitor.get(), singletonCImpl.businessLogicUi.get());

        case 44: // com.rallerex.vyprvpn.app.common.analytics.SentryManager
        return (T) new SentryManager((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder), singletonCImpl.vyprPreferences.get());

        case 45: // com.rallerex.vyprvpn.app.common.util.ConnectivityBroadcastHandler
        // Built on the first getHandler call. It shares the UI business logic, the notification
        // manager and the DNS server reader with the rest of the graph.
        return (T) new ConnectivityBroadcastHandler(singletonCImpl.globalStateManager.get(), singletonCImpl.businessLogicUi.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.vyprNotificationManager.get(), singletonCImpl.accountManager.get(), singletonCImpl.networkMonitor.get(), singletonCImpl.alertProvider.get());

        case 46: { // app.util2.DeviceInfo
          ProviderModule providerModule = singletonCImpl.providerModule;
          // DeviceInfoImpl receives the Hilt application context without unwrapping it to an
          // Application.
          return (T) new DeviceInfo.DeviceInfoImpl((Hilt_VpnApplication) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextHolder));
        }

        case 47: // com.rallerex.vyprvpn.app.ui.main.VpnConnectionStateProducer
        // Combines the alert manager, the repositories and the connection monitor; the first
        // request builds the alert manager (id 33) if needed.
        return (T) new VpnConnectionStateProducer(singletonCImpl.alertManager.get(), singletonCImpl.vyprPreferences.get(), singletonCImpl.serverRepository.get(), singletonCImpl.uriConverter.get(), singletonCImpl.networkMonitor.get(), singletonCImpl.globalStateManager.get());

        case 48: // com.rallerex.vyprvpn.app.ui.server.ServerPingManager
        return (T) new ServerPingManager();

        // Ids 0 to 48 each have a case, so this is reached only if a SwitchingProvider is created
        // with any other id. The AssertionError carries that id.
        default: throw new AssertionError(id);
      }
    }
  }
}
