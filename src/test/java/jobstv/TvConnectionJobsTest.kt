package jobstv

import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeItem
import com.rallerex.vyprvpn.app.ui.customization.ConnectionTypeTvDialogFragment
import com.rallerex.vyprvpn.app.ui.customization.CustomizationTvFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J17 on TV: the connection type dialog (CustomizationTvFragment). */
@RunWith(RobolectricTestRunner::class)
class TvConnectionJobsTest {
    private lateinit var tv: Tv

    @After
    fun tearDown() = tv.stop()

    /** J17: the connection type dialog opens on the stored type and stores the one picked. */
    @Test
    fun connectionTypeDialogStoresPickedType() {
        tv = Tv()
        tv.until { tv.destination == R.id.loginFragment }
        tv.go(R.id.customizationTvFragment)
        val customization = tv.fragment<CustomizationTvFragment>()
        val before = customization.connectionTypeViewModel().getConnectionType()
        customization.binding!!.connectionTypeButton.performClick()
        tv.idle()
        val dialog = customization.childFragmentManager.findFragmentByTag("ConnectionType") as ConnectionTypeTvDialogFragment
        val other = ConnectionTypeItem.entries.first { it.key != before }
        (dialog.binding.list as RecyclerView).findViewHolderForAdapterPosition(other.ordinal)!!.itemView.performClick()
        tv.idle()
        assertEquals(other.key, customization.connectionTypeViewModel().getConnectionType())
        assertNull(customization.childFragmentManager.findFragmentByTag("ConnectionType"))
    }
}
