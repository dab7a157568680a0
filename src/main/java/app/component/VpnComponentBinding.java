/*
 * Declares no members and gathers the application injector, the connectivity receiver's handler
 * provider and the widget's preferences provider into one abstract type. It also adds the Hilt
 * entry points for the fragment context fix and for the activity-retained and service builders, so
 * a concrete subclass must implement each of them.
 */
package app.component;

import com.rallerex.vyprvpn.app.common.util.ConnectivityBroadcastReceiver;
import com.rallerex.vyprvpn.app.widgets.VyprWidget;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class VpnComponentBinding implements VpnApplicationInjector, ConnectivityBroadcastReceiver.HandlerProvider, VyprWidget.PreferencesProvider, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
}
