/*
 * Exercises three settings view models and one adapter using the real preference store and
 * in-memory Room databases, built by hand rather than through the app's start-up. The first test
 * writes each toggle through a view model and reads it back from the same VyprPreferences. The
 * trusted-network test feeds both network lists into the callback objects directly. The adapter
 * test counts insert and remove notifications and compares the running total with itemCount after
 * each update.
 */
package com.rallerex.vyprvpn.app.ui

import android.app.Application
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.events.WifiNetwork
import app.viewmodel.PreferencesViewModel
import com.rallerex.vyprvpn.app.adapter.UntrustedNetworkAdapter
import com.rallerex.vyprvpn.app.ui.autoreconnect.AutoReconnectViewModel
import com.rallerex.vyprvpn.app.ui.autoreconnect.isAutoReconnectTurnedOn
import com.rallerex.vyprvpn.app.ui.autoreconnect.setAutoReconnect
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.AddTrustedWifiNetworkJob
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.NonTrustedNetworksLoaded
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.TrustedNetworksLoaded
import com.rallerex.vyprvpn.app.ui.connectonandroidstart.isConnectOnAndroidStartTurnedOn
import com.rallerex.vyprvpn.app.ui.connectonandroidstart.setConnectOnAndroidStart
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import com.rallerex.vyprvpn.repository.preference.TrayToDataStoreMigration
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings pages whose view models stand outside the app's start cycle (J23, J25, J26). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsPagesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance of the class for every test, so each test gets its own
     * VyprPreferences object on top of whatever the store already holds.
     */
    private val prefs = VyprPreferences(app, TrayToDataStoreMigration(app), 1, true, true, true, true, true)

    /** J25 and J26: the toggles are stored and read back through the preferences the app reads. */
    @Test
    fun autoReconnectAndConnectOnStartAreSaved() = runBlocking {
        val autoReconnect = AutoReconnectViewModel(app, prefs)
        // This relies on auto-reconnect reading as on before anything in this test has written it.
        assertTrue(autoReconnect.isAutoReconnectTurnedOn())
        autoReconnect.setAutoReconnect(false)
        // The value is read from prefs rather than from the view model, so the check proves it was
        // stored and not merely held by the view model.
        assertFalse(prefs.isAutoReconnectOn())

        val onStart = PreferencesViewModel(app, prefs)
        // setConnectOnAndroidStart and isConnectOnAndroidStartTurnedOn are extension functions
        // imported from the connectonandroidstart package and applied to PreferencesViewModel.
        onStart.setConnectOnAndroidStart(true)
        assertTrue(onStart.isConnectOnAndroidStartTurnedOn())
        assertTrue(prefs.isConnectOnAndroidStart())
    }

    /** J23: a trusted network is stored, and the choice list leaves it out. */
    @Test
    fun trustedNetworkIsAddedAndLeftOutOfTheChoices() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(app, VyprDatabase::class.java).allowMainThreadQueries().build()
        val viewModel = ChooseTrustedNetworkViewModel(app, db.wifiNetworkDao(), CoroutineScope(Dispatchers.IO))
        AddTrustedWifiNetworkJob(viewModel, WifiNetwork("Home")).run()
        assertNotNull(db.wifiNetworkDao().findBySsid("Home"))

        // The trusted list arrives first. The visible list of Home and Cafe is expected to lose
        // Home, now trusted, leaving only Cafe.
        TrustedNetworksLoaded(viewModel).invoke(listOf(WifiNetwork("Home")))
        NonTrustedNetworksLoaded(viewModel).invoke(listOf(WifiNetwork("Home"), WifiNetwork("Cafe")))
        // The value is read without idling any looper, so it must already be set when invoke
        // returns; data is the list held inside the posted wrapper.
        assertEquals(listOf(WifiNetwork("Cafe")), viewModel.networks.value!!.data)
        db.close()
    }

    /** J23: the choice list's rows change only as the change is announced, also when lists come quickly. */
    @Test
    fun choiceListAnnouncesEachChange() {
        // The scope's Job is what the wait loop below inspects, so any coroutine the adapter
        // launches in this scope is counted as unfinished until it ends.
        val scope = CoroutineScope(Dispatchers.Main + Job())
        val adapter = UntrustedNetworkAdapter(scope)
        // The count starts from itemCount, so announced equals the total the observer has been
        // told about. A row change made without a matching notification leaves the two apart.
        var announced = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { announced += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { announced -= itemCount }
        })
        adapter.setNetworkItems(listOf(WifiNetwork("Home"), WifiNetwork("Cafe")))
        // The counts must already agree straight after the first update, before any looper is
        // idled.
        assertEquals(announced, adapter.itemCount)
        adapter.setNetworkItems(listOf(WifiNetwork("Cafe")))
        // Each pass runs the queued main-looper tasks, then sleeps 10 ms so work on other threads
        // can post back. The loop ends once the Job has no children, and it is skipped entirely if
        // none were launched.
        while (scope.coroutineContext[Job]!!.children.any()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(2, adapter.itemCount)
        // The two counts match only if every insert and remove made during both updates was
        // announced with the right range size.
        assertEquals(announced, adapter.itemCount)
    }
}
