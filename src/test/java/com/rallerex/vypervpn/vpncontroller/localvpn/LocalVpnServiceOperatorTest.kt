/*
 * Builds a LocalVpnServiceOperator under Robolectric, gives it the manager of a freshly made
 * OpenVpnController, and calls establishVpn for the kill switch directly. ShadowVpnServiceBuilder
 * records what the VPN builder was given. ShadowVpnService.setPrepareResult decides whether the
 * VPN counts as allowed: null means allowed, and an intent means the user still has to agree.
 * Events from the controller's listener are collected in a list, so each test can check which ones
 * arrived.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn

import android.content.Intent
import app.vpn.core.DnsBlocker
import com.rallerex.vypervpn.vpncontroller.control.OpenVpnController
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener.VpnEvent
import com.rallerex.vyprvpn.app.VpnApplication
import com.rallerex.vyprvpn.mixpanel.DebugMessage
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.vpn.ShadowVpnServiceBuilder
import vpn.management.OpenVpnManager

/**
 * J21: the kill switch's local VPN takes every route into a tun at 10.0.0.1/24 that nothing reads,
 * leaves the app itself outside, and reports an error when the VPN is not allowed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class])
class LocalVpnServiceOperatorTest {
    /**
     * Filled by the listener built in operator(). JUnit makes a new instance of the class for each
     * test, so the list starts empty every time.
     */
    private val events = mutableListOf<VpnEvent>()

    private fun operator(): LocalVpnServiceOperator {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        val listener = object : VpnControllerEventListener {
            override fun onVpnEvent(event: VpnEvent, payload: Array<Any>?, msgRes: DebugMessage?) {
                events.add(event)
            }

            override fun onMessage(msg: String) {}
        }
        val settings = object : OpenVpnManager.Listener {
            override fun mixpanelDescription() = "Kill switch"
            override fun onOpenVpnLog(message: String) {}
            override fun getContentFilterTitle() = "Block malicious sites"
            override fun appName() = "VyprVPN"
        }
        val preferences = app.vyprPreferences // the graph's one: a second VyprPreferences would open the same DataStore file twice
        val controller = OpenVpnController(
            app, DnsBlocker(app, app.businessLogicVpnLazy.get()), settings, {}, {}, preferences, listener
        )
        // The service is built rather than bound, so its controller field is set here by hand to
        // the new controller's manager.
        return Robolectric.buildService(LocalVpnServiceOperator::class.java).get().apply {
            this.controller = controller.manager
        }
    }

    @Test
    fun killSwitchEstablishesTunWithAllRoutes() {
        // A null prepare result means the VPN counts as allowed, so establishVpn can build the
        // tun.
        ShadowVpnService.setPrepareResult(null)
        val operator = operator()

        operator.establishVpn(null, LocalVpnServiceOperator.Feature.KILL_SWITCH)

        assertNotNull(operator.tunnelInterface)
        // These values are read back from what ShadowVpnServiceBuilder recorded during the
        // establishVpn call above.
        assertEquals(listOf("10.0.0.1/24"), ShadowVpnServiceBuilder.addresses)
        assertTrue(ShadowVpnServiceBuilder.routes.contains("0.0.0.0/0"))
        assertTrue("the kill switch sets no DNS", ShadowVpnServiceBuilder.dnsServers.isEmpty())
        // Exactly one package is disallowed, and it is the operator's own.
        assertEquals(listOf(operator.packageName), ShadowVpnServiceBuilder.disallowedApplications)
        assertTrue(events.isEmpty())

        operator.stopThreads()
        assertNull(operator.tunnelInterface)
    }

    @Test
    fun killSwitchWithoutVpnPermissionReportsError() {
        // A non-null prepare intent means the VPN is not allowed yet. establishVpn must then leave
        // the tun unset and report exactly one event.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val operator = operator()

        operator.establishVpn(null, LocalVpnServiceOperator.Feature.KILL_SWITCH)

        assertNull(operator.tunnelInterface)
        assertEquals(listOf(VpnEvent.LOCALVPN_ERROR_CREATING_VIRTUAL_INTERFACE), events)
    }
}
