/*
 * Drives the server list from the main screen. A signed-in Phone opens main, and the selector
 * button navigates to the server page. The test then works that page's view model and click
 * handlers in turn: search, sort, favourite, choose. Most steps wait through phone.until rather
 * than asserting at once, because loading, sorting and favouriting finish later. The search query
 * is cleared before sorting so the later steps see the whole list again. The chosen server is
 * checked both on main's location label and in the stored current host.
 */
package jobsphonea

import android.Manifest
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.main.MainFragment
import com.rallerex.vyprvpn.app.ui.server.ServerFragment
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel.ListItem
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.database.VyprDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J14 from MainActivity: the server list. */
@RunWith(RobolectricTestRunner::class)
class ServerListJobTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    /**
     * Grants the notification permission on the application's shadow before navigating to main,
     * then returns the fragment the nav host made primary.
     */
    private fun openMain(): MainFragment {
        shadowOf(phone.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        phone.go(R.id.mainFragment)
        return phone.fragment()
    }

    /** J14: list, search, sort, favourite, then a chosen server replaces the fastest one on main. */
    @Test
    fun serversAreListedSearchedSortedStarredAndChosen() {
        phone = Phone(signIn = true)
        val main = openMain()
        // Before any choice, main's location label reads the fastest-server text.
        assertEquals(main.getString(R.string.fastestserver_fastest_server), main.binding.locationTextView.text.toString())
        main.binding.mainServerSelectorButton.performClick()
        phone.idle()
        assertEquals(R.id.serverFragment, phone.destination)
        val list = phone.fragment<ServerFragment>()
        val model = list.viewModel
        // Keeps only the server rows of the current list and drops other ListItem kinds; an unset
        // value or null data gives an empty list.
        fun servers() = model.listItems.value?.data.orEmpty().filterIsInstance<ListItem.Server>().map { it.serverItem }
        // Waits for exactly four server rows, so last() below picks a fixed row.
        phone.until { servers().size == 4 }

        val target = servers().last()
        // Searching by the last server's name must narrow the list to that one row; clearing the
        // query afterwards restores the full list.
        model.searchQueryLiveData.value = target.name
        phone.until { servers().map { it.name } == listOf(target.name) }
        model.searchQueryLiveData.value = ""

        list.onSortClicked()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The region radio button is checked on the fragment first, and the dialog's positive
        // button then applies it as the sort mode.
        list.regionRadioButton!!.setChecked(true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.idle()
        assertEquals(Server.Sort.REGION, model.getSortMode())

        list.onFavoriteClicked(target)
        // Sorted by region the rows are region groups, so the star is read where it is stored.
        val db = VyprDatabase.getInstance(phone.app).serverDao()
        // Reads the DAO again on every check and matches the row by hostname; first() throws if
        // that host is not stored.
        phone.until { runBlocking { db.getServers() }.first { it.hostname == target.serverHost }.favorite }

        // Choosing a server returns to main, whose label must then show the server's name while
        // the stored current host becomes its host.
        list.onServerClicked(target)
        phone.until { phone.destination == R.id.mainFragment }
        val mainAgain = phone.fragment<MainFragment>()
        phone.until { mainAgain.binding.locationTextView.text.toString() == target.name }
        assertEquals(target.serverHost, runBlocking { phone.prefs.getCurrentServerHost() })
    }

}
