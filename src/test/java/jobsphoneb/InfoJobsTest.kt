/*
 * Covers the information and reporting screens on a signed-in phone: a forced update driven by the
 * versions file, the about page with its web pages and licences, the reporting toggles with their
 * analytics and error reporting, and the feature details screen. signIn builds the phone before
 * each test and stop ends it after. phone.start() gives the activity, whose navigation each test
 * then drives directly. Web links are checked through shownUrl, which reads the URL from the
 * WebView in the latest dialog.
 */
package jobsphoneb

import android.webkit.WebView
import android.view.ViewGroup
import app.license.LicenseViewModel
import app.util2.BrowserLauncher
import app.util2.BuildConstants
import androidx.concurrent.futures.ResolvableFuture
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.rallerex.vyprvpn.app.common.workers.UpdatesListWorker
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.about.AboutFragment
import com.rallerex.vyprvpn.app.ui.license.LicenseFragment
import com.rallerex.vyprvpn.app.ui.reporting.ReportingFragment
import com.rallerex.vyprvpn.repository.preference.VyprPreferences.PreferenceKey
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J12, J32, J33 and J34 from MainActivity, signed in at the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class InfoJobsTest {
    private lateinit var phone: Phone

    @Before fun signIn() { phone = Phone(signIn = true) }

    @After fun stop() = phone.stop()

    /**
     * J12: UpdatesListWorker fetches the API stand-in's versions file; a minimum above this build
     * sends the start to the update screen.
     */
    @Test
    fun versionsFileAboveThisBuildShowsTheUpdateScreen() {
        // Sets the server's minimum supported version one above this build's code, so the fetch
        // finds this build too old.
        phone.stub.minSupportedVersion = (BuildConstants.buildCode + 1).toString()
        val executor = Executors.newSingleThreadExecutor()
        // Builds WorkerParameters by hand so the worker runs directly rather than through
        // WorkManager. The progress and foreground updaters each return a new, unresolved future.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), phone.app.workerFactory,
            { _, _, _ -> ResolvableFuture.create<Void>() }, { _, _, _ -> ResolvableFuture.create<Void>() })
        // Takes the worker's dependencies from the phone's component. doWork must report success,
        // and only then is the app started, whose first destination must be the force update
        // screen.
        val worker = UpdatesListWorker(phone.app, params, phone.prefs, phone.component.networkRepository.get(), phone.component.networkMonitor.get())
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        phone.start()
        assertEquals(R.id.forceUpdateFragment, phone.destination)
    }

    /** J33: about from the drawer; privacy policy from the account's registry, the EULA, the licences. */
    @Test
    fun aboutShowsPrivacyPolicyEulaAndLicences() {
        val activity = phone.start()
        activity.binding.overflowAbout.performClick()
        phone.idle(300)
        val about = phone.fragment<AboutFragment>().binding!!
        assertEquals("6.1.0", about.aboutVersion.text.toString())

        about.aboutPrivacyPolicy.performClick()
        // Privacy policy opens at a path under the server's base URL, while the EULA's address is
        // fixed.
        assertEquals(phone.stub.baseUrl() + "/privacy-policy", shownUrl())
        about.aboutEndUserLicenseAgreement.performClick()
        assertEquals("https://www.company.example/terms", shownUrl())

        about.aboutLicenses.performClick()
        phone.idle(300)
        val list = phone.fragment<LicenseFragment>().binding!!.recyclerView
        // The licence list needs one row for each entry in the view model's licenses map.
        assertEquals((LicenseViewModel.licenses as Map<*, *>).size, list.adapter!!.itemCount)
    }

    /**
     * J32: the reporting toggles store their settings; turning analytics on posts its event and
     * starts Sentry: an exception the app reports then reaches Sentry's server, none while both are off.
     */
    @Test
    fun reportingTogglesAreStoredAndAnalyticsIsPosted() {
        val activity = phone.start()
        activity.navController.navigate(R.id.reportingFragment)
        phone.idle(300)
        val reporting = phone.fragment<ReportingFragment>().binding!!
        // Each toggle is clicked once from its starting state, and the checks below require all
        // three to be off afterwards.
        reporting.reportingImproveCrashToggle.performClick()
        reporting.reportingImproveConnectionLogToggle.performClick()
        reporting.reportingImproveVyprToggle.performClick()
        phone.idle(500)
        runBlocking {
            assertFalse(phone.prefs.isCrashReporting())
            assertFalse(phone.prefs.isConnectionLogging())
            assertFalse(phone.prefs.isImproveVyprVpnEnabled())
        }
        // Exceptions are reported through the device info provider, and the one logged while every
        // setting is off must never reach Sentry's envelopes.
        val errors = phone.component.deviceInfoProvider.get()
        errors.logException(IllegalStateException("reported while off"))
        // Turning the improve toggle back on must post an analytics event containing both the
        // quoted name and "on". It must also enable error reporting, so the next exception
        // arrives.
        reporting.reportingImproveVyprToggle.performClick()
        phone.until { phone.stub.analyticsEvents.any { it.contains("\"Analytics\"") && it.contains("\"on\"") } }
        errors.logException(IllegalStateException("reported while on"))
        phone.until { phone.sentry.envelopes.any { it.contains("reported while on") } }
        assertFalse(phone.sentry.envelopes.any { it.contains("reported while off") })
    }

    /** J34: the feature details screen remembers the app version it was shown for. */
    @Test
    fun featureDetailsRememberTheVersionShown() {
        val activity = phone.start()
        activity.navController.navigate(R.id.action_global_featureDetailsFragment)
        phone.idle(500)
        assertEquals(R.id.featureDetailsFragment, phone.destination)
        // Opening the screen stores the version text, which must equal getVersionText for this
        // activity with false.
        val version = runBlocking { phone.prefs.getDataStoreValue(PreferenceKey.FeatureDetailDisplayedAppVersion) }
        assertEquals(BrowserLauncher.getVersionText(activity, false), version)
    }

    /**
     * Idles 200 so the dialog can appear, then takes the WebView as the first child of the first
     * child of the content view. It dismisses the dialog before returning the last URL that the
     * WebView's shadow recorded as loaded. A different dialog layout makes the casts fail.
     */
    private fun shownUrl(): String? {
        phone.idle(200)
        val dialog = ShadowDialog.getLatestDialog()
        val web = (dialog.window!!.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        dialog.dismiss()
        return shadowOf(web).lastLoadedUrl
    }
}
