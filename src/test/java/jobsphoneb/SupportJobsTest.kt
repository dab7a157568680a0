package jobsphoneb

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.events.ConnectionEvent
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.common.exception.CrashTestException
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.rallerex.vyprvpn.app.ui.contact.ContactFragment
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import connection.ConnectionStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J29, J35 and J39 from MainActivity, signed in at the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {
    private lateinit var phone: Phone

    @Before fun signIn() { phone = Phone(signIn = true) }

    @After fun stop() = phone.stop()

    /** J29: support from the drawer, then the contact form reaches the API with the connection log. */
    @Test
    fun contactFormReachesTheApiWithTheLog() {
        phone.component.connectionLogger.get().logConnectionEvent(
            ConnectionEvent(System.currentTimeMillis(), "Connected", null, null, null, null, null, null, null, null, null, null, 0))
        val activity = phone.start()
        activity.binding.overflowSupport.performClick()
        phone.idle(300)
        phone.fragment<androidx.fragment.app.Fragment>().requireView().findViewById<View>(R.id.supportContact)!!.performClick()
        phone.idle(300)
        val form = phone.fragment<ContactFragment>().binding!!
        form.reportBugDescriptionTextbox.setText("It does not connect")
        form.reportBugIncludeLogsCheckBox.isChecked = true
        form.reportBugSubmitButton.performClick()
        phone.until(15) { phone.stub.contactRequests.isNotEmpty() }
        val parts = phone.stub.contactRequests.single()
        assertEquals("It does not connect", parts["message"])
        assertEquals(Phone.USER, parts["user_email"])
        assertEquals("6.1.0.115062.", parts["app_version"])
        assertTrue(parts.keys.any { it.startsWith("attachment") })
        phone.until { Phone.dialogTexts().contains(activity.getString(R.string.contact_form_sent)) }
    }

    /**
     * J35: three taps on the tab already shown open the hidden developer menu; its contact entry
     * opens the contact form with the troubleshooting log, and "Crash it!" throws CrashTestException.
     */
    @Test
    fun repeatedTabTapsOpenTheDeveloperMenu() {
        val activity = phone.start()
        assertEquals(R.id.mainFragment, phone.destination)
        val menu = {
            repeat(3) { activity.binding.bottomNavItem1.performClick() }
            phone.idle(200)
            ShadowDialog.getLatestDialog() as AlertDialog
        }
        var shown = menu()
        assertTrue(shown.isShowing)
        assertEquals(8, shown.listView.adapter.count)
        shown.listView.performItemClick(null, 6, 6)
        phone.idle(300)
        assertEquals(R.id.contactFragment, phone.destination)
        assertTrue(phone.fragment<ContactFragment>().requireArguments().getBoolean("include_troubleshooting_log"))

        activity.binding.bottomNavItem1.performClick()
        phone.idle(300)
        shown = menu()
        assertThrows(CrashTestException::class.java) { shown.listView.performItemClick(null, 7, 7) }
    }

    /** J39: the tenth successful connection while connected asks for a review once. */
    @Test
    fun reviewIsAskedOnceAfterTenConnections() {
        phone.start()
        // Nine before; the app's own connection-state handler counts the tenth (a count written
        // after the state would race with that handler's read-and-increment).
        runBlocking { phone.prefs.setDataStoreValue(PreferenceKey.SuccessfulConnectionCount, 9) }
        phone.component.globalStateManager.get().connectionState.value = ConnectionStatus(ConnectionState.CONNECTED, null, true)
        phone.until {
            runBlocking { phone.prefs.getDataStoreValue(PreferenceKey.IsAppReviewPromptPresented) } == true
        }
    }
}
