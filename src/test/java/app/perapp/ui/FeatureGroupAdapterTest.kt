package app.perapp.ui

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.license.LicenseItem
import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J33: the licence list shows one row per library; a tap on a row shows its licence text below it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureGroupAdapterTest {

    @Test
    fun tappingALibraryShowsItsLicenceBelowIt() {
        val adapter = FeatureGroupAdapter(
            arrayListOf(LicenseItem("A", listOf(LicenseBody("text A"))), LicenseItem("B", listOf(LicenseBody("text B"))))
        )
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        assertEquals(2, adapter.itemCount)

        val second = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)) as FeatureGroupAdapter.GroupViewHolder
        adapter.onBindViewHolder(second, 1)
        assertEquals("B", second.title.text.toString())
        adapter.onGroupClick(1)

        // B's licence is now the row after B's header; A stays closed.
        assertEquals(3, adapter.itemCount)
        val child = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2))
        adapter.onBindViewHolder(child, 2)
        assertEquals("text B", child.itemView.findViewById<TextView>(R.id.childLabel)!!.text.toString())

        adapter.onGroupClick(1)
        assertEquals(2, adapter.itemCount)
    }
}
