package app.component;

import com.rallerex.vyprvpn.app.common.util.ConnectivityBroadcastReceiver;
import com.rallerex.vyprvpn.app.widgets.VyprWidget;

/**
 * Abstract and empty. It joins the application injector, the connectivity handler provider and the
 * widget preferences provider into one type.
 */
public abstract class VpnComponentBinding implements VpnApplicationInjector, ConnectivityBroadcastReceiver.HandlerProvider, VyprWidget.PreferencesProvider, gc.a_2.a_3, jc.c_2.a_2, jc.g_2.a_2, mc.a_2 {
}
