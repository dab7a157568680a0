/*
 * Routes a tap on a server list row to the fragment. Region items go to onRegionClicked with their
 * region, and every other item is cast to a server item and goes to onServerClicked.
 */
package app.perapp.ui

import android.view.View
import com.rallerex.vyprvpn.app.ui.server.ServerFragment
import com.rallerex.vyprvpn.app.ui.server.ServerViewModel.ListItem as ServerListItem

internal class OptionClickListener(
    private val fragment: ServerFragment?,
    private val item: ServerListItem) : View.OnClickListener {

    private val regionItem: ServerListItem.Region
        get() {
            return item as ServerListItem.Region
        }

    override fun onClick(v: View?) {
        when(item) {
            is ServerListItem.Region -> fragment?.onRegionClicked(regionItem.regionItem)
            else -> fragment?.onServerClicked((item as ServerListItem.Server).serverItem)
        }
    }
}
