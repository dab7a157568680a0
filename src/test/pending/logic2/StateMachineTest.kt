package com.rallerex.vyprvpn.app.service.businesslogic

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import app.component.VpnApplicationComponent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.app.common.AppConstants
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.common.states.ConnectionSubState
import com.rallerex.vyprvpn.app.service.NotificationActionService
import com.rallerex.vyprvpn.repository.apimodel.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * PENDING (src/test/pending): runs once StateMachine, BusinessLogicUi and NotificationActionService
 * compile in the normal build. Written by logic2, not yet run.
 * J25: the reconnect back-off schedules NotificationActionService alarms 2, 4, 8, 16 and 32 s ahead,
 * then gives up with DISCONNECTED. J28: a notification's disconnect action reaches the state machine.
 */
@RunWith(RobolectricTestRunner::class)
class StateMachineTest {
    private val app = RuntimeEnvironment.getApplication() as VpnApplication
    private val component get() = app.generatedComponent() as VpnApplicationComponent

    @Before
    fun signedIn() {
        // isLoggedIn: settings stored and sign-up complete.
        component.settingsRepository.get().settings = Settings()
        StateMachine.resetBackoff()
    }

    @Test
    fun reconnectBackOffDoublesThenGivesUp() {
        val stateMachine = component.stateMachine.get()
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarms = shadowOf(alarmManager)
        val delays = (1..5).map {
            stateMachine.scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
            alarms.peekNextScheduledAlarm()!!.triggerAtTime - SystemClock.elapsedRealtime()
        }
        assertEquals(listOf(2000L, 4000L, 8000L, 16000L, 32000L), delays)

        val alarm = alarms.peekNextScheduledAlarm()!!
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(NotificationActionService::class.java.name, intent.component!!.className)
        assertEquals("BACKOFF_RECONNECT_EVENT", intent.getStringExtra("EventKey"))

        alarmManager.cancel(alarm.operation!!)
        stateMachine.scheduleAutoReconnect(AppConstants.AutoconnectEvent.BACKOFF_RECONNECT_EVENT)
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(ConnectionState.DISCONNECTED, component.globalStateManager.get().connectionState.value.state)
    }

    @Test
    fun notificationDisconnectActionReachesStateMachine() {
        val state = component.globalStateManager.get()
        state.setState(ConnectionState.CONNECTED, true, ConnectionSubState.NONE)
        val intent = NotificationActionService.createEventIntent(
            app, NotificationActionService.ExternalEventCategory.NOTIFICATION.toString(),
            AppConstants.NotificationEvent.NOTIFICATION_CONNECTED_DISCONNECT.toString()
        )
        val service = Robolectric.buildIntentService(NotificationActionService::class.java, intent).create().get()
        service.onHandleIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ConnectionState.DISCONNECTING, state.connectionState.value.state)
    }
}
