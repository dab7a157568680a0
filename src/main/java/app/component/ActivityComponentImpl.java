/*
 * Serves one activity. It fills the injected fields of the three activity types from providers
 * held by the singleton component, gives Hilt's view-model factory a fixed set of view-model keys
 * plus a view-model component builder, and starts fragment components. Every child builder it
 * creates gets the same singleton and activity-retained components, so the fragments and view
 * models of this activity share one retained scope.
 */
package app.component;

import android.app.Activity;

import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity;
import com.rallerex.vyprvpn.app.ui.ContentBlockingActivity_GeneratedInjector;
import com.rallerex.vyprvpn.app.ui.MainActivity;
import com.rallerex.vyprvpn.app.ui.MainTvActivity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.DaggerCollections;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;

import java.util.Collections;
import java.util.Map;

/**
 * The component of one activity: it injects the activities and hands out fragment components and
 * the view-model factory parts (the keys of the view models that ViewModelFactories builds).
 */
public final class ActivityComponentImpl extends DefaultAppBinding implements ActivityComponent, ContentBlockingActivity_GeneratedInjector {
  public final VpnApplicationComponent singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  /**
   * The activity this component was built for; fragment components read it to reach the
   * application context, or to hand an Activity to objects that need one.
   */
  public final Activity activity;

  public ActivityComponentImpl(VpnApplicationComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent, Activity activity) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
    this.activity = activity;
  }

  @Override
  public void bindActivity(MainActivity mainActivity) {
    mainActivity.globalStateManager = singletonComponent.globalStateManager.get();
    // DoubleCheck.lazy defers the first get() on the provider until the activity first uses the
    // value, and later calls return that same value.
    mainActivity.businessLogicUiLazy = DoubleCheck.lazy(singletonComponent.businessLogicUi);
  }

  @Override
  public void inject(MainTvActivity mainTvActivity) {
    // The same two fields as for MainActivity, set the same way: the state manager eagerly, the UI
    // business logic lazily.
    mainTvActivity.globalStateManager = singletonComponent.globalStateManager.get();
    mainTvActivity.businessLogicUiLazy = DoubleCheck.lazy(singletonComponent.businessLogicUi);
  }

  @Override
  public void injectContentBlockingActivity(ContentBlockingActivity contentBlockingActivity) {
    // Taken eagerly at injection; ModalActionCallback later reaches the VPN controller through
    // this field, so it must be set before that callback runs.
    contentBlockingActivity.businessLogic = singletonComponent.businessLogicVpn.get();
  }

  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Pairs the key set with a fresh view-model component builder; the keys tell the factory which
    // view-model classes it builds through a view-model component.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(singletonComponent, activityRetainedComponent));
  }

  /**
   * The class names of the view models ViewModelFactories builds, the same keys as its map.
   */
  public Map<Class<?>, Boolean> getViewModelKeys() {
    // Sized for the 29 entries below, so the map does not grow while they are added; adding or
    // removing a key should keep this count in step.
    Map<String, Boolean> keys = DaggerCollections.newLinkedHashMapWithExpectedSize(29);
    keys.put("viewmodel.AboutViewModel", true);
    keys.put("account.ui.AccountViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.autoreconnect.AutoReconnectViewModel", true);
    keys.put("app.gallenia.BlockMaliciousSitesViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel", true);
    keys.put("app.viewmodel.PreferencesViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.connectiontype.ConnectionTypeViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.contact.ContactViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.customize.CustomizeViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.dns.DnsViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.featuredetails.FeatureDetailsViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.update.ForceUpdateViewModel", true);
    keys.put("app.killswitch.KillSwitchViewModelFactory", true);
    keys.put("com.rallerex.vyprvpn.app.ui.launch.LaunchViewModel", true);
    keys.put("app.license.LicenseViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.login.LoginViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.MainActivityViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.main.MainViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.plans.PlansViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.port.PortViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.protocol.ProtocolViewModel", true);
    keys.put("app.cynero.NetworkListViewModel", true);
    keys.put("app.reporting.ReportingViewModelFactory", true);
    keys.put("com.rallerex.vyprvpn.app.ui.server.ServerViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.customization.ServerTvViewModel", true);
    keys.put("com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationViewModel", true);
    // LazyClassKeyMap lets callers look these entries up by Class while they are stored by class
    // name, so the classes are not loaded up front; the unmodifiable wrapper stops the key set
    // from being changed.
    return LazyClassKeyMap.of(Collections.unmodifiableMap(keys));
  }

  @Override
  public FragmentComponentBuilder fragmentComponentBuilder() {
    // Each call makes a new builder, so every fragment gets its own component tied to this
    // activity component.
    return new app.component.FragmentComponentBuilder(singletonComponent, activityRetainedComponent, this);
  }
}
