/*
 * Drives the app's automatic connection paths (reconnect back-off, boot job, untrusted Wi-Fi,
 * notification actions, home-screen widget) under Robolectric, with the VPN backends replaced by
 * the shadow classes listed in @Config. Each test builds its own VpnHarness, pushes the app
 * through its state machine, services or widget, and ends by waiting for a ConnectionState.
 * Services the app starts are not run by Robolectric on their own, so two tests take them from the
 * started-service queue and build them by hand. tearDown stops the harness after every test.
 */
package jobsvpn

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.TextView
import android.content.Context
import android.content.Intent
import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.rallerex.vyprvpn.app.common.NetworkTestService
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import android.os.SystemClock
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.service.ConnectionNotificationService
import com.rallerex.vyprvpn.app.service.NotificationActionService
import com.rallerex.vyprvpn.app.service.VyprOnBootJobService
import com.rallerex.vyprvpn.app.service.businesslogic.StateMachine
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import com.rallerex.vyprvpn.app.widgets.VyprWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.vpn.ShadowGoBackend
import stubs.vpn.ShadowLocalSocket
import stubs.vpn.ShadowVpnServiceBuilder
import stubs.widget.ShadowWidgetHost

/** J23 connect on untrusted Wi-Fi, J25 auto-reconnect, J26 connect on boot, J27 widget, J28 notification actions. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowLocalSocket::class, ShadowVpnServiceBuilder::class, ShadowGoBackend::class, ShadowWidgetHost::class],
    instrumentedPackages = ["com.wireguard.android.backend"]
)
class AutoAndNotifyTest {
    private lateinit var vpn: VpnHarness

    @After
    fun tearDown() = vpn.stop()

    /** J25: the back-off schedules NotificationActionService alarms 2..32 s ahead, then gives up. */
    @Test
    fun reconnectBackOffDoublesThenGivesUp() {
        vpn = VpnHarness()
        // resetBackoff is called on the class, not on the harness's state machine, so the back-off
        // count is not tied to one harness; the reset lets the first delay below be 2000 ms.
        StateMachine.resetBackoff()
        val stateMachine = vpn.component.stateMachine.get()
        val alarmManager = vpn.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarms = shadowOf(alarmManager)
        val delays = (1..5).map {
            stateMachine.scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
            // The Robolectric clock stands still between these calls, so each delay is the exact
            // offset the state machine chose.
            alarms.peekNextScheduledAlarm()!!.triggerAtTime - SystemClock.elapsedRealtime()
        }
        // Five calls double from 2 s: 2000, 4000, 8000, 16000, 32000.
        assertEquals(listOf(2000L, 4000L, 8000L, 16000L, 32000L), delays)
        val alarm = alarms.peekNextScheduledAlarm()!!
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(NotificationActionService::class.java.name, intent.component!!.className)
        assertEquals("BACKOFF_RECONNECT_EVENT", intent.getStringExtra("EventKey"))

        // The pending 32 s alarm is cancelled first; otherwise the peek below would still find it
        // and could not show that the sixth call schedules nothing.
        alarmManager.cancel(alarm.operation!!)
        stateMachine.scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
        assertNull(alarms.peekNextScheduledAlarm())
        // Giving up leaves the connection disconnected.
        assertEquals(ConnectionState.DISCONNECTED, vpn.state)
    }

    /** J26: with connect on Android start on, the boot job starts a connection. */
    @Test
    fun bootJobConnects() {
        vpn = VpnHarness()
        // The preference is written before the job runs, so the job reads connect on start as on.
        vpn.offMain { vpn.component.vyprPreferences.get().setDataStoreValue(PreferenceKey.ConnectOnAndroidStartTurnedOn, true) }
        val service = Robolectric.buildService(VyprOnBootJobService::class.java).create().get()
        // onHandleWork is not public, so reflection calls it directly with a boot-completed
        // intent.
        val onHandleWork = VyprOnBootJobService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        vpn.offMain { onHandleWork.invoke(service, Intent(Intent.ACTION_BOOT_COMPLETED)) }
        vpn.await(ConnectionState.CONNECTED)
    }

    /** J23: joining a Wi-Fi that is not trusted, with public Wi-Fi protection on, starts a connection. */
    @Test
    fun untrustedWifiConnects() {
        vpn = VpnHarness()
        shadowOf(vpn.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Both location permissions are granted and the CyneRoTurnedOn preference is set before
        // the Wi-Fi appears, so the broadcast below meets them already in place.
        vpn.offMain { vpn.component.vyprPreferences.get().setDataStoreValue(PreferenceKey.CyneRoTurnedOn, true) }
        // The device joins the Wi-Fi "cafe", which is not among the trusted networks.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The active network and SSID are set before the broadcast, so whatever handles it reads
        // the "cafe" Wi-Fi.
        shadowOf(vpn.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        shadowOf(vpn.app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("cafe") })
        vpn.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi))
        // The services the app starts, run as the system would: the network test, then its connect.
        for (service in listOf(NetworkTestService::class.java, NotificationActionService::class.java)) {
            var intent: Intent? = null
            for (i in 1..20) {
                // An empty queue makes the run block settle and yield null, and the elvis then
                // skips to the next try. Any other service in the queue is dropped: a
                // ConnectionNotificationService ahead of NetworkTestService is taken and passed
                // over.
                intent = shadowOf(vpn.app).nextStartedService ?: run { vpn.settle(); null } ?: continue
                if (intent.component?.className == service.name) break
            }
            // After 20 tries without a match, intent holds the last service seen, or null, and
            // this check fails.
            assertEquals(service.name, intent!!.component!!.className)
            // NetworkTestService is run as a started service; NotificationActionService is an
            // intent service whose onHandleIntent is called directly.
            if (service == NetworkTestService::class.java) Robolectric.buildService(NetworkTestService::class.java, intent).create().startCommand(0, 1)
            else Robolectric.buildIntentService(NotificationActionService::class.java, intent).create().get().onHandleIntent(intent)
        }
        // The Wi-Fi trigger ends in TRIGGER_CONNECTED, not CONNECTED.
        vpn.await(ConnectionState.TRIGGER_CONNECTED)
    }

    /** J28: reconnected by the back-off alarm, the notification reads "Reconnected"; its disconnect button ends the session. */
    @Test
    fun notificationDisconnectActionDisconnects() {
        vpn = VpnHarness()
        StateMachine.resetBackoff()
        // One back-off alarm is scheduled and its saved intent is handed to
        // NotificationActionService, as if the alarm had fired.
        vpn.component.stateMachine.get().scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
        val alarms = shadowOf(vpn.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent
        Robolectric.buildIntentService(NotificationActionService::class.java, alarm).create().get().onHandleIntent(alarm)
        vpn.await(ConnectionState.CONNECTED)
        // The connection notification is the foreground notification of ConnectionNotificationService
        var action: android.app.Notification.Action? = null
        var title: String? = null
        // Each started ConnectionNotificationService is built and started to read its foreground
        // notification; the loop stops at the first notification whose single action carries the
        // disconnect event, and title keeps that notification's title.
        for (i in 1..50) {
            val started = shadowOf(vpn.app).nextStartedService ?: run { vpn.settle(); null } ?: continue
            if (started.component?.className != ConnectionNotificationService::class.java.name) continue
            val shown = Robolectric.buildService(ConnectionNotificationService::class.java, started).create().startCommand(0, 1).get()
            // single() also requires the notification to have exactly one action.
            action = shadowOf(shown).lastForegroundNotification.actions.single()
            title = shadowOf(shown).lastForegroundNotification.extras.getString(android.app.Notification.EXTRA_TITLE)
            if (shadowOf(action.actionIntent).savedIntent.getStringExtra("EventKey") == "NOTIFICATION_CONNECTED_DISCONNECT") break
        }
        assertEquals("Reconnected", title)
        val intent = shadowOf(action!!.actionIntent).savedIntent
        assertEquals("NOTIFICATION_CONNECTED_DISCONNECT", intent.getStringExtra("EventKey"))
        // The action's saved intent goes straight to the service, as the system would deliver a
        // tap on the button.
        val service = Robolectric.buildIntentService(NotificationActionService::class.java, intent).create().get()
        service.onHandleIntent(intent)
        vpn.await(ConnectionState.DISCONNECTED)
    }

    /**
     * J27: the widget placed as a launcher places it (its provider info's first layout) follows the
     * connection state, and a tap on its button connects and disconnects (WorkManager runs the work).
     */
    @Test
    fun widgetShowsStateAndToggles() {
        vpn = VpnHarness()
        val pm = vpn.app.packageManager
        val info = pm.getReceiverInfo(ComponentName(vpn.app, VyprWidget::class.java), PackageManager.GET_META_DATA)
            .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)!!
        // The parser starts before the first tag, so it is advanced to the appwidget-provider
        // element before its attributes are read.
        while (info.name != "appwidget-provider") info.next()
        val widgets = shadowOf(AppWidgetManager.getInstance(vpn.app))
        val id = widgets.createWidget(VyprWidget::class.java,
            info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0))
        // Both lambdas read the widget's view anew on each call, so after an update the label
        // comes from the latest view.
        val button = { widgets.getViewFor(id).findViewById<ViewGroup>(R.id.widget_button_box)!! }
        // The label is the first child of the button box; if that child is not a TextView, the
        // text is the string "null".
        val label = { (button().getChildAt(0) as? TextView)?.text.toString() }
        assertEquals(vpn.app.getString(R.string.connect), label())

        // The click goes through the widget's own handler; the state is awaited rather than
        // checked, since the work runs later.
        button().performClick()
        vpn.await(ConnectionState.CONNECTED)
        vpn.until { label() == vpn.app.getString(R.string.disconnect) }
        button().performClick()
        vpn.await(ConnectionState.DISCONNECTED)
    }
}
