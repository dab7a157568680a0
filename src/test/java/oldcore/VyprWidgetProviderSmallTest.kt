/*
 * Checks that the older small home-screen widget redraws on the reset broadcast, and that its
 * repeating refresh alarm is cancelled when the last widget is gone. A redraw shows the off or on
 * layout and the connection up time. Robolectric's widget manager shadow creates the widget and
 * returns its current view. Before each broadcast, state is set through
 * TrafficStats2.connectionState and the global connection time flow.
 */
package oldcore

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import app.tasks.TrafficStats2
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.widgets.VyprWidgetProviderSmall
import connection.ConnectionTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The older small widget is reset by the APPWIDGET_RESET broadcast VpnApplication sends at start,
 * like the current widget, and shows the connection state and up time.
 */
@RunWith(RobolectricTestRunner::class)
class VyprWidgetProviderSmallTest {

    /**
     * TrafficStats2.connectionState lives on TrafficStats2 itself, not on the per-test app, so the
     * CONNECTED value set below is put back for later tests.
     */
    @After
    fun tearDown() {
        TrafficStats2.connectionState = ConnectionState.DISCONNECTED
    }

    @Test
    fun resetBroadcastShowsStateAndUpTime() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The returned id is used to fetch the rendered view after each broadcast.
        val id = widgets.createWidget(VyprWidgetProviderSmall::class.java, R.layout.vypr_widget_layout_small)

        // Nothing is connected yet, so the reset must show the off layout and the empty time
        // string.
        app.sendBroadcast(Intent("com.rallerex.vyprvpn.app.APPWIDGET_RESET"))
        shadowOf(Looper.getMainLooper()).idle()
        var view = widgets.getViewFor(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widget_off)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.widget_on)!!.visibility)
        assertEquals(app.getString(R.string.widget_time_null),
            view.findViewById<TextView>(R.id.vpn_widget_connected_time)!!.text.toString())

        // Connected for 1 h 2 min 5 s.
        TrafficStats2.connectionState = ConnectionState.CONNECTED
        // The start time lies 3,725,000 ms back on the elapsed-realtime clock. That is 3725 s, or
        // 3600 s + 120 s + 5 s, which the widget formats zero-padded as 01, 02 and 05.
        app.globalStateManager.connectionTimeState.value =
            ConnectionTime(true, SystemClock.elapsedRealtime() - 3_725_000L)
        app.sendBroadcast(Intent("com.rallerex.vyprvpn.app.APPWIDGET_RESET"))
        shadowOf(Looper.getMainLooper()).idle()
        // The view is fetched again because getViewFor returns the one from the latest update.
        view = widgets.getViewFor(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widget_on)!!.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.widget_off)!!.visibility)
        assertEquals(app.getString(R.string.vpn_up_time_hourly_value, "01", "02", "05"),
            view.findViewById<TextView>(R.id.vpn_widget_connected_time)!!.text.toString())

        // The up time is refreshed by a repeating alarm until the last widget is removed.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // After the connected redraw, AlarmManager holds a scheduled alarm.
        assertNotNull(alarms.peekNextScheduledAlarm())
        // The home screen removes the widget, then tells the provider that none is left.
        ReflectionHelpers.getField<MutableMap<Int, Any>>(widgets, "widgetInfos").remove(id)
        // setClass makes the broadcast explicit, so it goes to this provider.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, VyprWidgetProviderSmall::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        // Handling the disabled broadcast cancels the refresh alarm, leaving nothing scheduled.
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
