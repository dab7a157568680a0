package app.ext

import android.app.Application
import android.os.Build
import app.util2.BuildConstants
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J12: the versions file forces an update only for builds below the minimum on devices the latest release supports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckTest {
    private val sdk = Build.VERSION.SDK_INT.toString()
    private val below = (BuildConstants.buildCode + 1).toString()

    @Test
    fun updateIsRequiredOnlyBelowMinimumOnSupportedDevices() {
        assertTrue(UpdateCheckKt.isUpdateRequired(VersionsFile(below, sdk)))
        assertFalse(UpdateCheckKt.isUpdateRequired(VersionsFile(BuildConstants.buildCode.toString(), sdk)))
        // A device below the latest release's deployment target is never forced to update.
        assertFalse(UpdateCheckKt.isUpdateRequired(VersionsFile(below, (Build.VERSION.SDK_INT + 1).toString())))
        // Unreadable or missing values do not force an update.
        assertFalse(UpdateCheckKt.isUpdateRequired(VersionsFile("x", sdk)))
        assertFalse(UpdateCheckKt.isUpdateRequired(null))
    }
}
