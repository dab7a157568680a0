/*
 * Compares favourite rows by the chosen sort. REGION and COUNTRY ignore case and treat null text
 * as empty, and SPEED hands off to SpeedComparator.
 */
package serverlist

import com.rallerex.vyprvpn.app.ui.server.ServerViewModel
import com.rallerex.vyprvpn.repository.databasemodel.Server

/** Orders favourite server rows the way the rest of the list is sorted. */
class FavoriteComparator(private val sort: Server.Sort) : Comparator<ServerViewModel.ListItem.Server> {
    override fun compare(a: ServerViewModel.ListItem.Server, b: ServerViewModel.ListItem.Server): Int = when (sort) {
        // compareValuesBy tries the selectors in turn, so two rows in one region are ordered by
        // name.
        Server.Sort.REGION -> compareValuesBy(a, b, { it.serverItem.region.orEmpty().lowercase() }, { it.serverItem.name.orEmpty().lowercase() })
        Server.Sort.COUNTRY -> compareValuesBy(a, b) { it.serverItem.name.orEmpty().lowercase() }
        Server.Sort.SPEED -> SpeedComparator().compare(a, b)
    }
}
